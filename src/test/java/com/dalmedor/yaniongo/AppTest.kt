package com.dalmedor.yaniongo

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ClientPortalStub

/** Starts the API stand-in, points the app at it through its own server address setting, and drives MainActivity. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    lateinit var stub: ClientPortalStub
    val app: TecnoApp get() = ApplicationProvider.getApplicationContext()
    var scenario: ActivityScenario<MainActivity>? = null

    /** Whether the consent is given before the start; the consent test starts without it. */
    open val consentGiven = true

    @Before
    fun startStub() {
        stub = ClientPortalStub().start()
        runBlocking {
            app.endpointStore.setManualOverride(stub.url)
            app.tokenStore.setConsent(consentGiven)
        }
    }

    @After
    fun stopStub() {
        scenario?.close()
        stub.stop()
    }

    fun signIn(phone: String) = runBlocking { app.tokenStore.save(stub.token(stub.client(phone))) }

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)): ActivityScenario<MainActivity> =
        ActivityScenario.launch<MainActivity>(intent.setClass(app, MainActivity::class.java)).also { scenario = it }

    /** Lets the app's time and network go on until [condition] holds (real seconds at most). */
    fun await(seconds: Long = 15, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun awaitText(text: String, seconds: Long = 15): SemanticsNodeInteraction {
        await(seconds) { shows(text) }
        return compose.onAllNodesWithText(text, substring = true)[0]
    }

    fun node(text: String) = compose.onNodeWithText(text, substring = true, useUnmergedTree = true)
}
