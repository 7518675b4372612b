package dev.tallalio.avodot.api

import dev.tallalio.avodot.auth.SessionManager

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.plugins.auth.providers.bearer
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.sse.SSE
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

fun createHttpClient(sessionManager: SessionManager) = HttpClient {
    // Non-2xx responses throw instead of returning, so callers must catch failures.
    expectSuccess = true
    
    // SSE Engine: Essencial para recebermos o stream de notificações em tempo real.
    install(SSE)

    install(HttpTimeout) {
        // Limite total de 30 segundos para a operação.
        requestTimeoutMillis = 30_000
        // Limite para estabelecer a conexão TCP.
        connectTimeoutMillis = 10_000
        // Limite para o tráfego de dados uma vez estabelecido.
        socketTimeoutMillis = 30_000
    }

    install(ContentNegotiation) {
        // Unknown keys are ignored so newer server fields don't break decoding.
        json(Json {
            ignoreUnknownKeys = true
            useAlternativeNames = false
        })
    }

    install(Auth) {
        bearer {
            loadTokens {
                val token = sessionManager.getToken()
                // With no stored token no bearer header is attached; the refresh token is left
                // empty.
                if (token != null) BearerTokens(token, "") else null
            }
            // Não enviar o token antecipadamente em rotas de autenticação.
            sendWithoutRequest { request ->
                !request.url.encodedPath.contains("/auth/")
            }
        }
    }
}
