/*
 * The README's start command: starts the API stand-in, points the app at it through its own server
 * address setting, launches MainActivity under Robolectric as the launcher does, then prints the
 * texts of each screen it passes (consent, then login once accepted) and writes target/screen.png.
 * Run it with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.run

import android.graphics.Bitmap
import com.dalmedor.yaniongo.AppTest
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    override val consentGiven = false

    @Test
    fun start() {
        println("API stand-in at ${stub.url}; the app's server address: ${app.endpointStore.current}")
        launch()
        awaitText("Avant de commencer")
        printScreen("consent")
        click("J'accepte")
        awaitText("Connexion")
        printScreen("login")
        File("target/screen.png").outputStream().use { screenshot().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screen.png")
    }

    private fun printScreen(name: String) {
        println("== The $name screen shows:")
        screenTexts().forEach { println("  $it") }
    }
}
