/*
 * Checks that a launch without consent shows the consent screen first.
 */
package com.dalmedor.yaniongo

import org.junit.Test

class StartTest : AppTest() {
    override val consentGiven = false

    @Test
    fun launcherStartShowsConsentFirst() {
        launch()
        awaitText("Avant de commencer")
    }
}
