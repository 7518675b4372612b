/*
 * Deletes one education entry, then refetches the profile and stores it in Compose state.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.api.Resource

/** Elimina una entrada de educación y recarga el perfil */
suspend fun deleteEducationAndReload(
    api: AvodotApi,
    edu: Education,
    res: Resource,
    resource: MutableState<Resource?>
) {
    // An entry with a null id throws here, so nothing is deleted or reloaded.
    api.deleteEducation(edu.id!!)
    val fresh = api.getResource(res.id)
    resource.value = fresh
}
