package com.dalmedor.yaniongo.notifications

import android.content.Context

/** Account notifications: the reminder to set a PIN, which opens the profile. */
object AccountNotifications {
    private const val CHANNEL = "account"
    const val PIN_REMINDER_ID = 3001

    fun showSetPinReminder(context: Context) {
        SystemNotifications.post(
            context, CHANNEL, "Compte", PIN_REMINDER_ID,
            "Protégez votre compte",
            "Définissez un code PIN pour sécuriser l'accès à l'application.",
            open = "profile",
        )
    }
}
