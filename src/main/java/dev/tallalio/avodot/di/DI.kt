package dev.tallalio.avodot.di

import dev.tallalio.avodot.api.AvodotApi
import dev.tallalio.avodot.api.createHttpClient
import dev.tallalio.avodot.auth.BiometricManager
import dev.tallalio.avodot.auth.SessionManager
import dev.tallalio.avodot.ui.NotificationManager
import io.ktor.client.HttpClient
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Define el grafo de dependencias compartido.
 */
fun commonModule() = module {
    // Cliente HTTP configurado con Ktor
    single<HttpClient> { createHttpClient(get<SessionManager>()) }
    
    // Cliente de alto nivel para acceder a la API de Avo.Dot
    single<AvodotApi> { AvodotApi(client = get(), sessionManager = get()) }
    
    // Both activity managers are factories, so each lookup takes the current activity and none
    // keeps a destroyed one.
    // Gestor Biométrico (inyectado desde la implementación nativa)
    factory<BiometricManager> { getBiometricManager() }
    
    // Gestor de Notificaciones Nativas
    factory<NotificationManager> { getNotificationManager() }
}

/**
 * Inicializador global de Koin.
 */
fun initKoin() {
    // Any exception, such as Koin already having been started, is swallowed, so a second call is
    // harmless but real module errors go unnoticed.
    try {
        startKoin {
            modules(commonModule(), platformModule())
        }
    } catch (e: Exception) {
        // Los errores de inicialización se ignoran
    }
}
