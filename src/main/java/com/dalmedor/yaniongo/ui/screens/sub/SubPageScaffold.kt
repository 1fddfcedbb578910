/*
 * Lays out a sub-page as a column with the app background and 20 dp side padding, holding a fixed
 * top bar above a scrolling column for the caller's content.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalmedor.yaniongo.ui.common.AppTopBar
import com.dalmedor.yaniongo.ui.theme.appBackground

/** Cadre partagé des sous-pages : top-bar (retour) + contenu scrollable. */
@Composable
fun SubPageScaffold(
    title: String,
    subtitle: String? = null,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        Modifier.fillMaxSize().background(appBackground).padding(horizontal = 20.dp),
    ) {
        // Sits outside the scrolling column, so the back bar stays in place while the content
        // scrolls.
        AppTopBar(title = title, subtitle = subtitle, onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(top = 6.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            content()
            // With the 16 dp spacing, this leaves 34 dp below the last item when content emits at
            // least one child, or only 18 dp when it emits none.
            Spacer(Modifier.size(18.dp))
        }
    }
}
