/*
 * Saves a work experience entry, built from the add-experience form fields, for the given
 * resource. It then refetches that resource into the shared state and hides the form. The steps
 * run in order, so a failed API call throws before the form is hidden.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.api.Resource

internal suspend fun addExperience(
    api: AvodotApi,
    currentResourceId: String,
    resource: MutableState<Resource?>,
    newRole: MutableState<String>,
    newCompany: MutableState<String>,
    newStartDate: MutableState<String>,
    newEndDate: MutableState<String>,
    newExpDesc: MutableState<String>,
    showAddExperience: MutableState<Boolean>
) {
    val exp = Experience(
        role = newRole.value,
        company = newCompany.value,
        startDate = newStartDate.value,
        endDate = newEndDate.value,
        period = "${newStartDate.value} - ${newEndDate.value}",
        description = newExpDesc.value
    )
    api.addExperience(currentResourceId, exp)
    val freshResource = api.getResource(currentResourceId)
    resource.value = freshResource
    showAddExperience.value = false
}
