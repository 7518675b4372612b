/*
 * Keeps the auth token, user identity and a dark mode flag under separate keys in the injected
 * Settings store. A session counts as logged in whenever the token key holds a value.
 */
package dev.tallalio.avodot.auth

import com.russhwolf.settings.Settings

/**
 * Gestiona la persistencia local del token, identidad del usuario y preferencias.
 */
class SessionManager(private val settings: Settings) {

    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_USER_ROLE = "user_role"
        private const val KEY_DARK_MODE = "dark_mode"
    }

    /**
     * Reads false until a value has been written.
     */
    var isDarkMode: Boolean
        get() = settings.getBoolean(KEY_DARK_MODE, false)
        set(value) = settings.putBoolean(KEY_DARK_MODE, value)

    /**
     * Overwrites all four keys. Empty strings are stored as they are, and an empty token still
     * makes isLogged true.
     */
    fun saveSession(token: String, userId: String, userName: String, userRole: String) {
        settings.putString(KEY_TOKEN, token)
        settings.putString(KEY_USER_ID, userId)
        settings.putString(KEY_USER_NAME, userName)
        settings.putString(KEY_USER_ROLE, userRole)
    }

    fun getToken(): String? = settings.getStringOrNull(KEY_TOKEN)
    val userId: String? get() = settings.getStringOrNull(KEY_USER_ID)
    fun getUserName(): String? = settings.getStringOrNull(KEY_USER_NAME)
    val userRole: String? get() = settings.getStringOrNull(KEY_USER_ROLE)

    // Conserva nombre y rol del usuario
    fun clearSession() {
        settings.remove(KEY_TOKEN)
        settings.remove(KEY_USER_ID)
    }
    /**
     * Removes all four session keys, name and role included, but leaves the dark mode preference.
     */
    fun fullClear() {
        settings.remove(KEY_TOKEN)
        settings.remove(KEY_USER_ID)
        settings.remove(KEY_USER_NAME)
        settings.remove(KEY_USER_ROLE)
    }
    val isLogged: Boolean get() = getToken() != null
}
