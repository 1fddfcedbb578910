package com.dalmedor.yaniongo

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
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
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // The device is online: its active network reaches the internet.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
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
    fun await(seconds: Long = 15, stepMillis: Long = 100, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis))
            compose.waitForIdle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out; the screen shows: ${screenTexts()}" }
            Thread.sleep(20)
        }
    }

    fun screenTexts(): List<String> =
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

    fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun awaitText(text: String, seconds: Long = 15): SemanticsNodeInteraction {
        await(seconds) { shows(text) }
        return compose.onAllNodesWithText(text, substring = true)[0]
    }

    /** Types [text] into the text field labelled [label], replacing what it held. */
    fun type(label: String, text: String) {
        compose.onNode(hasSetTextAction() and hasText(label, substring = true)).apply {
            performTextClearance()
            performTextInput(text)
        }
    }

    fun click(text: String) {
        compose.onAllNodesWithText(text)[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** The operator tells the API that the payment [reference] went through. */
    fun operatorConfirms(reference: String) {
        val confirm = Request.Builder().url(stub.url + "/operator/confirm")
            .post("""{"externalReference":"$reference"}""".toRequestBody("application/json".toMediaType())).build()
        OkHttpClient().newCall(confirm).execute().use { assertEquals(200, it.code) }
    }

    /** The activity's window as it draws now (drawn for real under GraphicsMode NATIVE). */
    fun screenshot(): Bitmap {
        lateinit var bitmap: Bitmap
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        }
        return bitmap
    }

    /** The activity that the app started last (intents are recorded, not run). */
    fun startedIntent(): Intent = shadowOf(app).nextStartedActivity

    /** The system notifications that the app has posted, by title. */
    fun notifications(): Map<String, Notification> =
        shadowOf(app.getSystemService(NotificationManager::class.java)!!).allNotifications
            .associateBy { it.extras.getString(Notification.EXTRA_TITLE).orEmpty() }
}
