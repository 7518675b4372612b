/*
 * Removes one skill from a resource through the API and publishes the returned resource to the
 * shared Compose state.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Resource

internal class RemoveResourceSkill(
    private val api: AvodotApi,
    private val resource: Resource,
    private val skill: String,
    private val resourceState: MutableState<Resource?>
  ) {
    suspend operator fun invoke() {
      val newSkills =
              resource.skills.filter { it != skill }
      val updated = api.updateResourceSkills(resource.id, newSkills)
      resourceState.value = updated
    }
  }
