/*
 * Saves reviewed CV extraction results to a resource, then closes the review and clears the
 * pending data. Extracted experiences and education are upserted one at a time against the
 * resource held in resourceState. Skills from both sources are merged, and a final profile update
 * returns the resource that replaces the state. The consumed callback and state resets run only
 * after every call succeeds. Any exception stops the sequence and shows an error snackbar instead,
 * which leaves the review open.
 */
package dev.tallalio.avodot.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Education
import dev.tallalio.avodot.api.Experience
import dev.tallalio.avodot.api.Resource

internal class SaveExtractedCv(
    private val api: AvodotApi,
    private val currentResourceId: String,
    private val onCvDataConsumed: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val resourceState: MutableState<Resource?>,
    private val extractedExperiencesState: MutableState<List<Experience>>,
    private val extractedEducationState: MutableState<List<Education>>,
    private val extractedSkillsWithYearsState: MutableState<List<String>>,
    private val extractedNameState: MutableState<String?>,
    private val extractedTitleState: MutableState<String?>,
    private val extractedBioState: MutableState<String?>,
    private val lastRawCvJsonState: MutableState<String?>,
    private val showReviewExtractedState: MutableState<Boolean>
  ) {
    suspend operator fun invoke() {
      try {
        val currentResource = resourceState.value
        val existingExps = currentResource?.experiences ?: emptyList()

        // Add to Experience Vault - UPSERT logic
        extractedExperiencesState.value.forEach { extExp ->
          val duplicate =
                  existingExps.find {
                    // Matching ignores surrounding whitespace and case on both role and company.
                    // The list is the snapshot taken before the loop, so entries added here are
                    // not matched against later ones.
                    it.role.trim().equals(extExp.role.trim(), ignoreCase = true) &&
                            it.company.trim().equals(extExp.company.trim(), ignoreCase = true)
                  }

          if (duplicate != null) {
            api.updateExperience(duplicate.id!!, extExp)
          } else {
            api.addExperience(currentResourceId, extExp)
          }
        }

        // Add to Education Vault - UPSERT logic
        val existingEdu = currentResource?.education ?: emptyList()
        extractedEducationState.value.forEach { extEdu ->
          val duplicate =
                  existingEdu.find {
                    it.degree.trim().equals(extEdu.degree.trim(), ignoreCase = true) &&
                            it.institution.trim().equals(extEdu.institution.trim(), ignoreCase = true)
                  }

          if (duplicate != null) {
            api.updateEducation(duplicate.id!!, extEdu)
          } else {
            api.addEducation(currentResourceId, extEdu)
          }
        }

        // Merge existing and extracted skills with deduplication
        val skillMap = mutableMapOf<String, Int>()
        // Existing skills come first, so the map keeps their order (mutableMapOf preserves
        // insertion order) and new names are appended after them.
        val rawSkills = (currentResource?.skills ?: emptyList()) + extractedSkillsWithYearsState.value

        rawSkills.forEach { skillStr ->
          val name = skillStr.split("(")[0].trim()
          // Years come from a "(N año)" or "(N años)" suffix. For example, "Kotlin (3 años)" and
          // "Kotlin (5 años)" both give the key "Kotlin", and 5 is kept.
          val years =
                  Regex("\\((\\d+)\\s+años?\\)").find(skillStr)?.groupValues?.get(1)?.toIntOrNull()
                          ?: 0

          // Take the max years if duplicated
          val currentMax = skillMap[name] ?: -1
          // The -1 default lets a skill without years still be stored with 0.
          if (years > currentMax) {
            skillMap[name] = years
          }
        }

        // Zero years writes the bare name, so "Kotlin" stays "Kotlin".
        val skillsToUpdate =
                skillMap.map { (name, years) -> if (years > 0) "$name ($years años)" else name }

        // Blank name, title or bio values are passed as null.
        val updatedResource =
                api.updateProfile(
                        id = currentResourceId,
                        name = extractedNameState.value?.takeIf { it.isNotBlank() },
                        title = extractedTitleState.value?.takeIf { it.isNotBlank() },
                        bio = extractedBioState.value?.takeIf { it.isNotBlank() },
                        skills = skillsToUpdate,
                        rawCvData = lastRawCvJsonState.value
                )

        resourceState.value = updatedResource
        showReviewExtractedState.value = false
        onCvDataConsumed()
        snackbarHostState.showSnackbar("✨ Perfil actualizado exitosamente")
      } catch (e: Exception) {
        snackbarHostState.showSnackbar("Error al guardar: ${e.message}")
      }
    }
  }
