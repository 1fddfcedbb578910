/*
 * Checks the update flow. A newer seeded version is announced, and a download made while the
 * server is down fails and offers a retry. The retried download then reaches the installer with
 * exactly the stub's APK bytes.
 */
package com.dalmedor.yaniongo

import android.content.Intent
import java.net.URI
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import stubs.api.ClientPortalStub

class UpdateTest : AppTest() {
    @Test
    fun newerVersionIsDownloadedAndHandedToTheInstaller() {
        stub.seed.appVersion = stub.seed.appVersion.copy(latestVersionCode = 15, latestVersionName = "1.1.0")
        launch()
        awaitText("Mise à jour disponible")
        awaitText("Version 1.1.0")

        // The server goes down: the download fails and offers a retry.
        val port = URI(stub.url).port
        stub.stop()
        click("Mettre à jour")
        awaitText("Échec du téléchargement")

        // Restarting on the same port keeps reachable the APK address the app already received,
        // since the stub builds that address from the request's Host header.
        stub = ClientPortalStub().start(port)
        click("Réessayer")
        var install: Intent? = null
        await(seconds = 20) { install = startedIntent(); install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        val bytes = app.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() }
        assertArrayEquals(stub.apk, bytes)
    }
}
