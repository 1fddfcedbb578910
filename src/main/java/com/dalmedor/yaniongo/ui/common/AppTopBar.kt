/*
 * Draws the shared header row of the sub-pages: a back arrow that calls onBack, then the title
 * with an optional subtitle below it.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalmedor.yaniongo.ui.theme.inkPrimary
import com.dalmedor.yaniongo.ui.theme.mutedForeground

/** Top bar of the sub-pages: back arrow, title and optional subtitle. */
@Composable
fun AppTopBar(title: String, subtitle: String?, onBack: () -> Unit) {
    // statusBarsPadding pushes the row below the status bar when content is drawn edge to edge, so
    // the arrow stays tappable.
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description "Retour" is what screen readers announce for the back button.
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = inkPrimary) }
        Spacer(Modifier.size(4.dp))
        Column {
            Text(title, color = inkPrimary, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // A null subtitle leaves only the title in the column.
            subtitle?.let { Text(it, color = mutedForeground, fontSize = 12.sp) }
        }
    }
}
