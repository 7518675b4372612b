/*
 * Builds an education entry from the add-education form fields and saves it for the given
 * resource. It then reloads the resource, so the screen shows what the server stored, and closes
 * the form. If either API call throws, the exception propagates and the form stays open.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.api.Resource

internal suspend fun addEducation(
    api: AvodotApi,
    currentResourceId: String,
    resource: MutableState<Resource?>,
    newDegree: MutableState<String>,
    newInstitution: MutableState<String>,
    newEduStart: MutableState<String>,
    newEduEnd: MutableState<String>,
    showAddEducation: MutableState<Boolean>
) {
    val edu = Education(
        degree = newDegree.value,
        institution = newInstitution.value,
        startDate = newEduStart.value,
        endDate = newEduEnd.value,
        period = "${newEduStart.value} - ${newEduEnd.value}"
    )
    api.addEducation(currentResourceId, edu)
    val freshResource = api.getResource(currentResourceId)
    resource.value = freshResource
    showAddEducation.value = false
}
