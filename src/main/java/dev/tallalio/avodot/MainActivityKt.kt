@file:JvmName("MainActivityKt")

package dev.tallalio.avodot

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun AppAndroidPreview() {
    App()
}
