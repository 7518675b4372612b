package dev.tallalio.avodot.ui

/**
 * Shows a message made of a title and a body to the user.
 */
interface NotificationManager {
    fun showNotification(title: String, message: String)
}
