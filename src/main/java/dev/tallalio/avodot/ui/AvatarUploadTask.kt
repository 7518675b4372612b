/*
 * Uploads avatar bytes for a resource and stores the returned Resource in the shared Compose
 * state.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.Resource

class AvatarUploadTask(private val api: AvodotApi, private val currentResourceId: String, private val bytes: ByteArray, private val resourceState: MutableState<Resource?>)
{
    suspend fun run()
    {
        try
        {
            val updated = api.uploadAvatar(currentResourceId, bytes)
            // Skipped when the upload throws, so the prior value stays.
            resourceState.value = updated
        }
        catch (e: Exception) {}
    }
}
