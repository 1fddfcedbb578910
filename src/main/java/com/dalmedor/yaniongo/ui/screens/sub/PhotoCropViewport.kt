/*
 * Draws the pan-and-zoom image area of the photo crop view, with a dimmed overlay that leaves a
 * circular window. Zoom and pan values live in scaleState and offsetState, which are passed in
 * from outside: the gesture handler writes both, and the graphics layer reads them to scale and
 * shift the image. The current viewport width in pixels is written to viewportPxState on every
 * composition, so the state's holder sees the same width the gesture bounds use.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min

internal class PhotoCropViewport(
    private val density: Density,
    private val bw: Float,
    private val bh: Float,
    private val source: Bitmap,
    private val viewportPxState: MutableFloatState,
    private val scaleState: MutableState<Float>,
    private val offsetState: MutableState<Offset>,
) : @Composable (BoxWithConstraintsScope) -> Unit {

    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        // The viewport is taken as square, sized by the box's maximum width. Both the clamping
        // bounds and the overlay circle assume that width.
        val viewportPx = with(density) { boxScope.maxWidth.toPx() }
        // This is rewritten on each composition, so a width change reaches the state's holder
        // together with the new bounds.
        viewportPxState.floatValue = viewportPx
        // Scale that makes the shorter bitmap side fill the viewport
        val base = viewportPx / min(bw, bh)

        Image(
            bitmap = source.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    scaleX = scaleState.value
                    scaleY = scaleState.value
                    translationX = offsetState.value.x
                    translationY = offsetState.value.y
                }
                .pointerInput(viewportPx, base) {
                    // Each zoom event multiplies the current scale, and the result is clamped to
                    // 1..5. The image therefore never shrinks below the size that fills the
                    // viewport.
                    detectTransformGestures { _, pan, zoom, _ ->
                        val newScale = (scaleState.value * zoom).coerceIn(1f, 5f)
                        // Keep the scaled image covering the viewport while panning
                        val maxX = max(0f, (bw * base * newScale - viewportPx) / 2f)
                        // Worked example: with bw=1000, bh=800 and a viewport of 400, base is 0.5.
                        // At scale 1 the image spans 500×400, so maxX is 50 and maxY is 0
                        // (horizontal pan only). At scale 2, maxX is 300 and maxY is 200.
                        val maxY = max(0f, (bh * base * newScale - viewportPx) / 2f)
                        // The pan is added first and then clamped. Zooming out therefore also
                        // pulls an off-edge offset back inside the new, smaller bounds in the same
                        // event.
                        val moved = offsetState.value + pan
                        // Scale and offset are written together in one callback, so the graphics
                        // layer never pairs a new scale with an offset clamped for the old one.
                        scaleState.value = newScale
                        offsetState.value = Offset(
                            moved.x.coerceIn(-maxX, maxX),
                            moved.y.coerceIn(-maxY, maxY),
                        )
                    }
                },
            contentScale = ContentScale.Crop,
        )

        // Dimmed overlay with a circular cut-out and a white outline
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Half the smaller side gives a circle that touches the edges of the square viewport.
            val radius = size.minDimension / 2f
            val path = Path().apply {
                addRect(Rect(0f, 0f, size.width, size.height))
                addOval(Rect(center, radius))
                // With the even-odd fill rule, the oval overlapping the full rectangle becomes a
                // hole. The dimming is painted only outside the circle.
                fillType = PathFillType.EvenOdd
            }
            drawPath(path, Color.Black.copy(alpha = 0.45f))
            // The 2dp outline is drawn on the same radius as the cut-out, marking the exact crop
            // edge.
            drawCircle(
                color = Color.White,
                radius = radius,
                style = Stroke(width = 2.dp.toPx()),
            )
        }
    }
}
