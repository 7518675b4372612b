// Stand-in for the peekaboo image picker, which no registry here serves: only the members that
// ImagePicker.android.kt calls, done on the androidx photo picker contract. Not the library's code.
package com.preat.peekaboo.image.picker

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** How many images one pick may return. */
sealed class SelectionMode {
    object Single : SelectionMode()
}

class ImagePickerLauncher(private val onLaunch: () -> Unit) {
    fun launch() = onLaunch()
}

/** Opens the system photo picker; the bytes of the picked images are read off the main thread. */
@Composable
fun rememberImagePickerLauncher(
    selectionMode: SelectionMode = SelectionMode.Single,
    scope: CoroutineScope,
    onResult: (List<ByteArray>) -> Unit?
): ImagePickerLauncher {
    val context = LocalContext.current
    // This stub ignores selectionMode and always picks one image, unlike peekaboo, which also
    // supports multiple selection.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri: Uri? ->
        if (uri != null) scope.launch {
            val bytes = withContext(Dispatchers.IO) {
                context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }
            onResult(listOfNotNull(bytes))
        }
    }
    return remember(launcher) {
        ImagePickerLauncher { launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }
    }
}
