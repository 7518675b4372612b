/*
 * Opens the peekaboo image picker in single-selection mode and hands the caller's callback the
 * bytes of the first image returned. It is exposed only through the ImagePickerLauncher interface.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope

import com.preat.peekaboo.image.picker.SelectionMode
import com.preat.peekaboo.image.picker.rememberImagePickerLauncher

@Composable
fun rememberImagePicker(onImageSelected: (ByteArray) -> Unit): ImagePickerLauncher {
    val scope = rememberCoroutineScope()

    val selectionMode = SelectionMode.Single
    // Only the first picked image is passed on.
    val onResults = remember(onImageSelected) {
        { byteArrays: List<ByteArray> ->
            byteArrays.firstOrNull()?.let { onImageSelected(it) }
        }
    }

    val launcher = rememberImagePickerLauncher(
        selectionMode = selectionMode,
        scope = scope,
        onResult = onResults
    )

    return object : ImagePickerLauncher {
        override fun launch() {
            launcher.launch()
        }
    }
}
