package dev.tallalio.avodot

import androidx.compose.runtime.MutableState

import dev.tallalio.avodot.auth.SessionManager

import kotlinx.coroutines.flow.FlowCollector

internal class DeeplinkCollector(
    private val sessionManager: SessionManager,
    private val isLogged: MutableState<Boolean>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        println("DEEPLINK_DEBUG: Procesando $value")
        if (value.startsWith("avodot://auth")) {
            val params = value.substringAfter("?").split("&").associate {
                val parts = it.split("=")
                parts[0] to (parts.getOrElse(1) { "" })
            }

            val token = params["token"]
            val userId = params["userId"]
            // Turns '+' into spaces and each %XX escape into a single character
            val userName = params["userName"]?.replace("+", " ")?.split("%")?.mapIndexed { index, s ->
                if (index == 0) s else {
                    val code = s.substring(0, 2).toInt(16).toChar()
                    code + s.substring(2)
                }
            }?.joinToString("")
            val userRole = params["role"]

            if (token != null && userId != null && userRole != null) {
                println("DEEPLINK_DEBUG: Login por Deeplink exitoso")
                sessionManager.saveSession(token, userId, userName ?: "Usuario", userRole)
                isLogged.value = true
            }
        }
    }
}
