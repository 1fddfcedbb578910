/*
 * Composable that fills all the space it is given with the theme's chrome colour and shows no
 * content.
 */
package com.dalmedor.yaniongo.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dalmedor.yaniongo.ui.theme.chrome

/** Empty chrome-coloured screen. */
@Composable
fun BlankScreen() {
    // fillMaxSize comes before background, so the colour covers the full area the parent allows
    // rather than a zero-size box.
    Box(Modifier.fillMaxSize().background(chrome))
}
