package com.dalmedor.yaniongo

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertFalse
import org.junit.Test

class LinksTest : AppTest() {
    @Test
    fun extrasAndLinksOpenTheirPage() {
        signIn("061234567")
        launch(Intent().putExtra("open", "notifications"))
        awaitText("Paiements, alertes et informations utiles")
        scenario!!.close()

        launch(Intent().putExtra("open", "profile"))
        awaitText("Détails du contrat")
        scenario!!.close()

        launch(Intent(Intent.ACTION_VIEW, Uri.parse("yaniongo://pay")))
        awaitText("Payer par USSD")
        scenario!!.close()

        // A reminder's tap: credit, with the USSD payment started by itself.
        launch(Intent().putExtra("open", "payment").putExtra("autoUssd", true))
        awaitText("Composer le code")
        // A rotation keeps the page that the user went on to.
        click("Annuler")
        compose.onNodeWithContentDescription("Support").performClick()
        awaitText("Problèmes courants")
        scenario!!.recreate()
        awaitText("Problèmes courants")
        assertFalse(shows("Payer par USSD"))
    }
}
