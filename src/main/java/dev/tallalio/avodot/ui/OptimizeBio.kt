/*
 * Fills the editable bio with a backend suggestion built from the profile's title and skills, and
 * raises a busy flag while waiting.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Resource

/** Llama a suggestBio y rellena el campo de Biografía */
suspend fun optimizeBio(
    api: AvodotApi,
    res: Resource,
    isOptimizingBio: MutableState<Boolean>,
    editedBio: MutableState<String>
) {
    try {
        isOptimizingBio.value = true
        val suggested = api.suggestBio(res.title, res.skills)
        // On any exception this assignment is skipped, so the edited bio keeps its previous text.
        editedBio.value = suggested
    } catch (e: Exception) {
        // silencioso
    } finally {
        // Clearing the flag in finally means a failed request never leaves it stuck true.
        isOptimizingBio.value = false
    }
}
