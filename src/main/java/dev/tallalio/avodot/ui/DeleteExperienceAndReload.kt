/*
 * Deletes one work experience entry, then refetches the profile and stores it in Compose state.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.api.Resource

/** Elimina una experiencia laboral y recarga el perfil */
suspend fun deleteExperienceAndReload(
    api: AvodotApi,
    exp: Experience,
    res: Resource,
    resource: MutableState<Resource?>
) {
    api.deleteExperience(exp.id!!)
    // The reload runs only after the delete returns; an exception from either call propagates and
    // leaves resource unchanged.
    val fresh = api.getResource(res.id)
    resource.value = fresh
}
