/*
 * Handles deep-link strings: an auth link's query is parsed into key-value pairs, and when token,
 * userId and role are all present the session is saved and the shared logged-in flag set true;
 * other links are ignored.
 */
package dev.tallalio.avodot

import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.auth.SessionManager

import kotlinx.coroutines.flow.FlowCollector
import java.net.URLDecoder

internal class DeeplinkCollector(
    private val sessionManager: SessionManager,
    private val isLogged: MutableState<Boolean>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        println("DEEPLINK_DEBUG: Procesando $value")
        if (value.startsWith("avodot://auth")) {
            // Splits each pair at its first '=' only, so values may contain '='; a key without '='
            // maps to an empty value, and a repeated key keeps its last value.
            val params = value.substringAfter("?").split("&").associate {
                val parts = it.split("=", limit = 2)
                parts[0] to (parts.getOrElse(1) { "" })
            }

            val token = params["token"]
            val userId = params["userId"]
            // Turns '+' into spaces and %XX escapes into UTF-8 text; with a malformed escape the name
            // is kept as sent.
            val userName = params["userName"]?.let { runCatching { URLDecoder.decode(it, "UTF-8") }.getOrDefault(it) }
            val userRole = params["role"]

            if (token != null && userId != null && userRole != null) {
                println("DEEPLINK_DEBUG: Login por Deeplink exitoso")
                sessionManager.saveSession(token, userId, userName ?: "Usuario", userRole)
                isLogged.value = true
            }
        }
    }
}
