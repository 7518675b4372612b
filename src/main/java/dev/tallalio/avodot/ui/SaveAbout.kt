/*
 * Sends the edited bio with the profile's current fields to the backend, then shows the returned
 * profile and closes the About editor.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Resource

/** Guarda la Biografía editada en el backend */
suspend fun saveAbout(
    api: AvodotApi,
    res: Resource,
    editedBio: MutableState<String>,
    resource: MutableState<Resource?>,
    isEditingAbout: MutableState<Boolean>
) {
    // Every other field is resent unchanged from res, so only the bio differs; a null title is
    // sent as an empty string.
    val updated = api.updateProfile(
        id = res.id,
        name = res.name,
        title = res.title ?: "",
        bio = editedBio.value,
        location = res.location,
        isLookingForWork = res.isLookingForWork,
        availableFrom = res.availableFrom,
        avatarUrl = res.avatarUrl
    )
    // These run only if the update succeeds; an exception leaves the editor open and the old
    // profile shown.
    resource.value = updated
    isEditingAbout.value = false
}
