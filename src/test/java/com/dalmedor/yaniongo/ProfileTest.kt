package com.dalmedor.yaniongo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest : AppTest() {
    @Test
    fun contractPhotoAndLogout() {
        signIn("061234567")
        launch(Intent().putExtra("open", "profile"))
        listOf("Détails du contrat", "TYN-2026-0001", "Hebdomadaire", "Boutique Poto-Poto", "TECNO Spark 20").forEach { awaitText(it) }

        // Pick an image: the system picker answers with a file.
        val image = File(app.cacheDir, "picked.png")
        image.outputStream().use {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        click("Changer la photo")
        scenario!!.onActivity { activity ->
            val pick = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        awaitText("Cadrer votre photo")
        click("Valider")
        awaitText("Retirer")
        assertNotNull(runBlocking { app.profilePhotoStore.load() })

        scenario!!.close()
        launch(Intent().putExtra("open", "profile"))
        awaitText("Retirer") // kept across a restart
        click("Retirer")
        await { !shows("Retirer") }
        assertNull(runBlocking { app.profilePhotoStore.load() })

        click("Se déconnecter")
        awaitText("Connexion")
        assertNull(runBlocking { app.tokenStore.get() })
    }
}
