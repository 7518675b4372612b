package dev.tallalio.avodot.ui

/**
 * Shows a message made of a title and a body to the user; senderId names the chat it comes from,
 * if any.
 */
interface NotificationManager {
    fun showNotification(title: String, message: String, senderId: String = "")
}
