/*
 * Builds a registration request from form state, then either navigates to verification with the
 * new user id or writes an error message into shared state; isLoading is reset to false on every
 * path.
 */
package dev.tallalio.avodot.ui

import androidx.compose.runtime.MutableState
import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.RegisterRequest
import dev.tallalio.avodot.api.UserRole

class RegisterSubmitTask(private val api: AvodotApi, private val onGoToVerify: (String) -> (Unit), private val email: MutableState<String>, private val password: MutableState<String>, private val name: MutableState<String>, private val title: MutableState<String>, private val location: MutableState<String>, private val selectedRole: MutableState<UserRole>, private val errorMessage: MutableState<String?>, private val isLoading: MutableState<Boolean>)
{
    suspend fun run()
    {
        try
        {
            // Only the email is trimmed; the other fields are sent exactly as typed.
            val request = RegisterRequest(email.value.trim(), password.value, name.value, title.value, location.value, selectedRole.value)

            val response = api.register(request)

            // A non-null userId means success, whatever error holds.
            if (response.userId != null)
            {
                onGoToVerify(response.userId)
            }
            else if (response.error == "USER_ALREADY_EXISTS")
            {
                errorMessage.value = "Este correo ya está registrado. Por favor, inicia sesión."
            }
            else
            {
                // Falls back to a fixed message when the server sends no error text.
                errorMessage.value = response.error ?: "Error inesperado del servidor"
            }
        }
        catch (e: Exception)
        {
            // Any exception from the call or the navigation callback lands here with one generic
            // message.
            errorMessage.value = "Este correo ya existe o hay un error de conexión."
        }
        finally
        {
            isLoading.value = false
        }
    }
}
