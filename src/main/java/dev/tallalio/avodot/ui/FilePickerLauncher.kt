/*
 * A handle whose launch opens a file picker; rememberFilePicker returns one.
 */
package dev.tallalio.avodot.ui

interface FilePickerLauncher {
    fun launch()
}
