package com.dalmedor.yaniongo

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationsTest : AppTest() {
    private fun unreadOnServer() = stub.client("061234567").notifications.count { it.status == "unread" }

    @Test
    fun listThenMarkOneAndAllRead() {
        signIn("061234567")
        launch(Intent().putExtra("open", "notifications"))
        awaitText("Rappel de paiement")
        awaitText("Bienvenue")
        awaitText("2 non lus")
        // The client notices follow the app notifications, the most severe first.
        val texts = screenTexts()
        assertTrue(texts.indexOf("Bienvenue") < texts.indexOf("Alerte fraude"))
        assertTrue(texts.indexOf("Alerte fraude") < texts.indexOf("Horaires des fêtes"))

        click("Marquer lu")
        awaitText("1 non lu")
        assertEquals(1, unreadOnServer())

        click("Tout marquer lu")
        awaitText("Tout est lu")
        assertEquals(0, unreadOnServer())
    }
}
