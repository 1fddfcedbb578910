package com.dalmedor.yaniongo

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test

class OfflineStartTest : AppTest() {
    @Test
    fun serverDownShowsCachedData() {
        signIn("061234567")
        launch()
        awaitText("Airtel Money")
        scenario!!.close()
        stub.stop()

        launch()
        listOf("Grâce Mabiala", "10 000 FCFA", "MTN Mobile Money", "Airtel Money", "Hors ligne").forEach { awaitText(it) }
        compose.onNodeWithContentDescription("Support").performClick()
        awaitText("Problèmes courants")
        click("Appeler")
        assertEquals("tel:+242065550100", startedIntent().data.toString())
    }
}
