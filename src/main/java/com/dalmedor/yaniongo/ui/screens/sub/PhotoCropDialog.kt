/*
 * Shows a dialog where the user pans and zooms a bitmap inside a square viewport, then turns the
 * visible square into a new 512 by 512 bitmap. PhotoCropDialog keeps three state holders (zoom
 * factor, pan offset and viewport size in pixels) and passes the holders themselves, not their
 * values, to PhotoCropViewport so that call can write them. When "Valider" is clicked,
 * cropToSquare reads the latest values. It assumes that at zoom 1 the image is centred and its
 * shorter side exactly spans the viewport.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.theme.inkPrimary
import com.dalmedor.yaniongo.ui.theme.mutedForeground
import kotlin.math.min

/**
 * Dialog de recadrage : la photo peut etre deplacee (drag) et zoomee (pinch),
 * puis la zone visible est exportee en bitmap carre.
 */
@Composable
fun PhotoCropDialog(
    source: Bitmap,
    onConfirm: (Bitmap) -> Unit,
    onDismiss: () -> Unit,
) {
    val density = LocalDensity.current
    val bw = source.width.toFloat()
    val bh = source.height.toFloat()
    // Scale 1 means no zoom beyond the base fit, and a zero offset means the image is centred.
    val scaleState = remember { mutableStateOf(1f) }
    val offsetState = remember { mutableStateOf(Offset.Zero) }
    // Stays 0 until it is set with the measured viewport width. Confirming while it is 0 dismisses
    // the dialog instead of cropping, which keeps cropToSquare from dividing by zero.
    val viewportPxState = remember { mutableFloatStateOf(0f) }
    // Delegated reads run at each access, so the click lambda below sees the values current when
    // it fires, not those from composition.
    val scale by scaleState
    val offset by offsetState
    val viewportPx by viewportPxState

    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .background(Color.White, RoundedCornerShape(24.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("Cadrer votre photo", color = inkPrimary, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.size(4.dp))
            Text("Glissez pour déplacer, pincez pour zoomer.", color = mutedForeground, fontSize = 12.sp)
            Spacer(Modifier.size(16.dp))

            // Zone de visee : PhotoCropViewport gere les gestes et met a jour les etats de zoom/deplacement.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clipToBounds()
                    .background(Color(0xFF111827), RoundedCornerShape(16.dp)),
            ) {
                // The call's result is invoked with the BoxWithConstraints scope as its argument,
                // giving it access to that box's scope.
                PhotoCropViewport(
                    density,
                    bw,
                    bh,
                    source,
                    viewportPxState,
                    scaleState,
                    offsetState,
                )(this)
            }

            Spacer(Modifier.size(18.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights split the row width evenly between the two buttons.
                DialogButton(Modifier.weight(1f), Color(0xFFEFF2F7), "Annuler", inkPrimary, onDismiss)
                // Confirm crops only once a viewport size is known; otherwise it behaves like
                // cancel.
                DialogButton(
                    Modifier.weight(1f),
                    brandBlue,
                    "Valider",
                    Color.White,
                    onClick = { if (viewportPx > 0f) onConfirm(cropToSquare(source, viewportPx, scale, offset)) else onDismiss() },
                )
            }
        }
    }
}

@Composable
internal fun DialogButton(modifier: Modifier, color: Color, text: String, textColor: Color, onClick: () -> Unit) {
    // clickable comes before the padding, so the padded area is also part of the touch target.
    Box(
        modifier = modifier
            .background(color, RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(vertical = 14.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Exporte le carre visible (selon zoom + deplacement) en bitmap carre `out` x `out`. */
private fun cropToSquare(source: Bitmap, viewportPx: Float, scale: Float, offset: Offset, out: Int = 512): Bitmap {
    val bw = source.width.toFloat()
    val bh = source.height.toFloat()
    // Fits the shorter side to the viewport. For example, a 1000x800 image in a 400 px viewport
    // gives 400/800 = 0.5.
    val baseScale = viewportPx / min(bw, bh)
    // Converts viewport pixels to output pixels. With those numbers, 512/400 = 1.28, so finalScale
    // at zoom 1 is 0.5 × 1.28 = 0.64, and the 800 px side becomes 512.
    val displayToOut = out.toFloat() / viewportPx
    val finalScale = baseScale * scale * displayToOut
    val centered = out / 2f

    val matrix = Matrix()
    matrix.setScale(finalScale, finalScale)
    // Centres the scaled image on the output, then applies the pan converted to output pixels. For
    // example, x = 256 - 500 × 0.64 = -64, so 64 px are cut from each side of the 640 px-wide
    // result.
    matrix.postTranslate(
        centered - bw / 2f * finalScale + offset.x * displayToOut,
        centered - bh / 2f * finalScale + offset.y * displayToOut,
    )

    // A new ARGB_8888 bitmap starts fully transparent, so any part the image does not cover stays
    // transparent.
    val result = Bitmap.createBitmap(out, out, Bitmap.Config.ARGB_8888)
    // The filter flag smooths the image when the matrix scales it.
    Canvas(result).drawBitmap(source, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
    return result
}
