/*
 * Drives the support screen for a signed-in client. It checks the border colour of the card that
 * holds the served number. It then checks the WhatsApp link built for a chosen problem, and the
 * phone-call intent.
 */
package com.dalmedor.yaniongo

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalmedor.yaniongo.ui.theme.hairlineBorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics puts drawn pixels in the screenshot, which the border colour check needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SupportTest : AppTest() {
    @Test
    fun whatsappMessageAndCall() {
        signIn("061234567")
        launch()
        awaitText("Payer par USSD")
        compose.onNodeWithContentDescription("Support").performClick()
        awaitText("Problèmes courants")
        // The number served by the API, on a card drawn with its hairline border.
        val number = compose.onNodeWithText("+242065550100").fetchSemanticsNode().boundsInWindow
        // Samples the pixel at the number node's left edge, at mid-height, expecting the card's
        // hairline border there.
        assertEquals(hairlineBorder.toArgb(), screenshot().getPixel(number.left.toInt(), number.center.y.toInt()))

        click("Réinitialisation code PIN")
        click("Contacter")
        val whatsapp = startedIntent()
        assertEquals(Intent.ACTION_VIEW, whatsapp.action)
        assertEquals("wa.me", whatsapp.data!!.host)
        assertEquals("/242065550100", whatsapp.data!!.path)
        val message = Uri.decode(whatsapp.data!!.getQueryParameter("text"))
        // Each fragment must appear somewhere in the message, and assertTrue names the missing
        // fragment when one is absent.
        listOf("Grâce Mabiala", "061234567 / 051234567", "TYN-2026-0001", "Problème : Réinitialisation code PIN", "pièce d'identité")
            .forEach { assertTrue(it, message.contains(it)) }

        click("Appeler")
        val call = startedIntent()
        // ACTION_CALL places the call directly rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+242065550100", call.data.toString())
    }
}
