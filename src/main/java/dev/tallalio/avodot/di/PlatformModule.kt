package dev.tallalio.avodot.di

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.russhwolf.settings.SharedPreferencesSettings
import dev.tallalio.avodot.auth.AndroidBiometricManagerImpl
import dev.tallalio.avodot.auth.BiometricManager
import dev.tallalio.avodot.auth.SessionManager
import dev.tallalio.avodot.ui.AndroidNotificationManager
import dev.tallalio.avodot.ui.NotificationManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * Referencia global a la actividad actual, usada por los gestores biométrico y de notificaciones.
 */
private var currentActivity: AppCompatActivity? = null

/**
 * Must be called before the biometric or notification managers are resolved; each one takes
 * whichever activity is set at that moment.
 */
fun setCurrentActivity(activity: AppCompatActivity) {
    currentActivity = activity
}

/**
 * Implementación del DI para plataforma Android.
 */
fun platformModule() = module {
    // Almacenamiento persistente usando SharedPreferences
    single<SessionManager> { 
        // MODE_PRIVATE limits the preferences file, which holds the auth token, to this app.
        val sharedPrefs = androidContext().getSharedPreferences("avodot_prefs", Context.MODE_PRIVATE)
        SessionManager(SharedPreferencesSettings(sharedPrefs))
    }
}

/**
 * Proveedor actual de BiometricManager para Android.
 */
fun getBiometricManager(): BiometricManager {
    // Throws if no activity has been set yet. Resolved anew for each lookup (a factory), so a
    // recreated activity is picked up.
    val activity = currentActivity!!
    return AndroidBiometricManagerImpl(activity)
}

/**
 * Proveedor actual de NotificationManager para Android.
 */
fun getNotificationManager(): NotificationManager {
    // Same precondition as the biometric provider: fails with a null activity.
    val activity = currentActivity!!
    return AndroidNotificationManager(activity)
}
