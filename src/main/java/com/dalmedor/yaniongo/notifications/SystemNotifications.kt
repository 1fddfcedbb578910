/*
 * Posts the app's system notifications: each on its channel, opening MainActivity with the extras
 * that MainActivity reads ("open", "autoUssd") when tapped.
 */
package com.dalmedor.yaniongo.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.dalmedor.yaniongo.MainActivity
import com.dalmedor.yaniongo.R

internal object SystemNotifications {
    fun post(
        context: Context,
        channelId: String,
        channelName: String,
        notificationId: Int,
        title: String,
        text: String,
        open: String,
        autoUssd: Boolean = false,
    ) {
        // Without a NotificationManager the call returns and nothing is posted.
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Runs before every post. For a channel id that already exists, Android keeps the user's
        // settings for it, so this mostly matters on the first post.
        manager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH))
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP removes
        // activities above an existing MainActivity.
        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra("open", open)
            .putExtra("autoUssd", autoUssd)
        // The notification id doubles as the request code, so each id keeps its own PendingIntent,
        // and UPDATE_CURRENT replaces its extras with the newest ones. IMMUTABLE is required for
        // PendingIntents on recent Android.
        val pending = PendingIntent.getActivity(
            context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.brand_logo)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(pending)
            .setAutoCancel(true)
            .build()
        // Without the notification permission nothing is shown, and nothing is thrown.
        runCatching { NotificationManagerCompat.from(context).notify(notificationId, notification) }
    }
}
