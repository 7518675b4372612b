package dev.tallalio.avodot.ui

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import dev.tallalio.avodot.MainActivity

/**
 * Posts system notifications from the given activity; tapping one brings MainActivity back.
 */
class AndroidNotificationManager(private val activity: Activity) : NotificationManager {

    private val channelId = "avodot_events"

    override fun showNotification(title: String, message: String, senderId: String) {
        val manager = NotificationManagerCompat.from(activity)
        // The channel only exists on API 26+; on older versions this call does nothing.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_HIGH).setName("Avodot").build()
        )
        val intent = Intent(activity, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val notification = NotificationCompat.Builder(activity, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE))
            .build()
        // Messages from one sender replace each other; every other notification gets its own id.
        val id = if (senderId.isEmpty()) System.currentTimeMillis().toInt() else senderId.hashCode()
        // On API 33+ the system drops it unless POST_NOTIFICATIONS was granted.
        manager.notify(id, notification)
    }
}
