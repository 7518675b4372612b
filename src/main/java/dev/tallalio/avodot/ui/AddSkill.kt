/*
 * Appends one skill to the resource's skill list and sends the whole list back, then reloads the
 * resource and closes the form.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Resource

internal suspend fun addSkill(
    api: AvodotApi,
    currentResourceId: String,
    resource: MutableState<Resource?>,
    newSkillName: MutableState<String>,
    newSkillYears: MutableState<Float>,
    showAddSkill: MutableState<Boolean>
) {
    // With no loaded resource, the list starts empty. Only the new skill is then sent.
    val currentSkills = resource.value?.skills ?: emptyList()
    // The name is trimmed and the years are truncated, so " Kotlin " with 3.7 gives "Kotlin (3
    // años)".
    val formattedSkill = "${newSkillName.value.trim()} (${newSkillYears.value.toInt()} años)"
    val newSkills = currentSkills + formattedSkill
    api.updateResourceSkills(currentResourceId, newSkills)
    val freshResource = api.getResource(currentResourceId)
    resource.value = freshResource
    showAddSkill.value = false
}
