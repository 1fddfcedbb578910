package com.dalmedor.yaniongo

import com.dalmedor.yaniongo.data.remote.ApiEndpointStore
import com.dalmedor.yaniongo.data.remote.apiErrorMessage
import com.dalmedor.yaniongo.telephony.UssdDialer
import com.dalmedor.yaniongo.ui.screens.wizard.operatorsFromContact
import com.dalmedor.yaniongo.ui.screens.wizard.remainingInstallmentCount
import com.dalmedor.yaniongo.util.PhoneProblem
import com.dalmedor.yaniongo.util.formatFCFA
import com.dalmedor.yaniongo.util.phoneProblem
import com.dalmedor.yaniongo.util.phoneProblemWhileTyping
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules that the payment and server-address jobs rest on. */
class RulesTest {
    @Test
    fun payerPhoneRules() {
        assertNull(phoneProblem("06 123 45 67"))
        assertNull(phoneProblem("+242 5 123 45 67"))
        assertEquals(PhoneProblem.WrongPrefix, phoneProblem("071234567"))
        assertEquals(PhoneProblem.TooLong, phoneProblem("0612345678"))
        assertEquals(PhoneProblem.Incomplete, phoneProblem("00242"))
        // While typing, an unfinished number is no problem yet.
        assertNull(phoneProblemWhileTyping("0612"))
    }

    @Test
    fun operatorsAndInstalmentsFromTheContract() {
        assertEquals(listOf("mtn-momo", "airtel-money"), operatorsFromContact("+242 06 123 45 67 / 04 765 43 21 / 061111111 / 0912"))
        assertEquals(7, remainingInstallmentCount(65000.0, 10000.0))
        assertEquals(0, remainingInstallmentCount(65000.0, 0.0))
    }

    @Test
    fun ussdCodeFromTheOperatorTemplate() {
        assertEquals("*105*1*061000001*12500#", UssdDialer.buildCode("*105*1*{merchant}*{amount}#", 12500, " 061000001 "))
        assertEquals("*128*7500*#", UssdDialer.buildCode("*128*{montant}*{pin}#", 7500, null))
        assertEquals("12 500 FCFA", formatFCFA(12499.6))
    }

    @Test
    fun serverAddressMustBeHttp() {
        assertEquals("http://127.0.0.1:8080/api", ApiEndpointStore.normalize(" http://127.0.0.1:8080/api/ "))
        assertEquals("https://api.example.org", ApiEndpointStore.normalize("HTTPS://api.example.org"))
        assertNull(ApiEndpointStore.normalize("ftp://api.example.org"))
        assertNull(ApiEndpointStore.normalize("api.example.org"))
    }

    @Test
    fun errorMessagesPreferTheServersOwn() {
        assertEquals("Compte désactivé.", apiErrorMessage(423, "Compte désactivé."))
        assertEquals("Achat introuvable.", apiErrorMessage(404, " "))
        assertEquals("Connexion impossible. Vérifiez votre réseau.", apiErrorMessage(0))
    }
}
