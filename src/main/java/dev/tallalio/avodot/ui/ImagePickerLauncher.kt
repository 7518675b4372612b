/*
 * Hides how an image picker opens behind a single launch call, as returned by rememberImagePicker.
 */
package dev.tallalio.avodot.ui

interface ImagePickerLauncher {
    fun launch()
}
