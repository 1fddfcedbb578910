/*
 * Fills the screen with brand blue and centres the logo header with an optional caption below it.
 * The column sits inside a centred box, so the logo and caption move together as one block.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalmedor.yaniongo.ui.theme.brandBlue

@Composable
fun BrandLoadingScreen(label: String) {
    // systemBarsPadding comes after background, so the blue still paints behind the system bars
    // while the content is kept clear of them. The 24dp side padding then keeps long captions off
    // the screen edges.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(brandBlue)
            .systemBarsPadding()
            .padding(horizontal = 24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            BrandLogoHeader()
            // A blank label, such as "" or only spaces, drops both the spacer and the text, so the
            // logo is centred alone without an empty gap below it.
            if (label.isNotBlank()) {
                Spacer(Modifier.height(20.dp))
                // fillMaxWidth with centre alignment lets a long caption wrap onto several lines,
                // each centred within the padded width.
                Text(
                    label,
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = interFamily,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
