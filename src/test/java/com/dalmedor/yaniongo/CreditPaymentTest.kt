package com.dalmedor.yaniongo

import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class CreditPaymentTest : AppTest() {
    private fun pullDown() {
        awaitText("Bonjour").performScrollTo()
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
    }

    @Test
    fun repaymentDetailsThenPaymentByApiAndByUssd() {
        signIn("061234567")
        launch()
        awaitText("Payer par USSD")
        listOf("10 000 FCFA", "08/01/2027", "Déverrouillé", "MTN Mobile Money", "Airtel Money", "Actif", "Aucun paiement")
            .forEach { awaitText(it) }

        type("Numéro qui paie", "071234567")
        awaitText("Numéro invalide")
        type("Numéro qui paie", "061234567")
        click("Payer 10 000 FCFA")
        awaitText("Paiement initié")
        val txn = stub.client("061234567").transactions.single()
        assertEquals("mtn-momo" to "pending", txn.operator to txn.status)
        awaitText(txn.externalReference!!)
        // The payment shows in "Mes paiements" once the page is pulled down: the app's time is let
        // go on slower than the clock, so that its 20 s polling can't bring it first.
        assertFalse(shows("En attente"))
        pullDown()
        await(stepMillis = 10) { shows("En attente") }

        click("Payer par USSD")
        awaitText("Composer le code")
        click("Composer")
        // No telephony answers here: the silent request times out and the dialer takes the code.
        await(seconds = 60, stepMillis = 1000) { shows("Composez le code affiché") }
        val call = startedIntent()
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("*105*1*061000001*10000#", call.data!!.schemeSpecificPart)

        operatorConfirms(txn.externalReference!!)
        pullDown()
        awaitText("Confirmé")
    }
}
