/*
 * Turns incoming intents into navigation requests, then hosts the Compose app. Launch and relaunch
 * share one handler, so a yaniongo link or an "open" extra picks a screen either way.
 */
package com.dalmedor.yaniongo

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import com.dalmedor.yaniongo.ui.NavigationRequests

class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // A recreated activity (after a rotation) has handled its launch intent already.
        if (savedInstanceState == null) handleIntent(intent)
        setContent { TecnoYaniongoApp() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps intent pointing at the newest intent rather than the launch one.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // A yaniongo view link always opens credit, and its extras are never read.
        if (intent?.action == Intent.ACTION_VIEW && intent.data?.scheme == "yaniongo") {
            NavigationRequests.request("credit")
            return
        }
        val open = intent?.getStringExtra("open") ?: return
        // Unrecognised open values fall through and request nothing.
        when (open) {
            "credit", "payment" -> {
                if (intent.getBooleanExtra("autoUssd", false)) NavigationRequests.requestAutoUssd()
                NavigationRequests.request("credit")
            }
            "notifications" -> NavigationRequests.request("notifications")
            "profile" -> NavigationRequests.request("profile")
        }
    }
}
