package com.dalmedor.yaniongo.ui.theme

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DrawModifierNode
import kotlinx.coroutines.launch

/**
 * Feedback de pression DISCRET : une très légère réduction (scale ~0.96)
 * + un léger voile (alpha ~0.6). L'animation est pilotée par l'[InteractionSource]
 * réel du composant (rappel appui / relâche), donc elle suit bien le geste du doigt.
 */
object PressIndication : IndicationNodeFactory {
    override fun create(interactionSource: InteractionSource): DelegatableNode = PressNode(interactionSource)

    /**
     * Equality is by identity with the singleton, so Compose sees the same indication on every
     * recomposition and keeps its existing node.
     */
    override fun hashCode(): Int = javaClass.hashCode()
    override fun equals(other: Any?): Boolean = other === this

    /** Nœud de draw : anime une progression et redessine la cible réduite et voilée en appui. */
    private class PressNode(private val source: InteractionSource) : Modifier.Node(), DrawModifierNode {
        // 0f = repos, 1f = pressé. Animé entre les deux au gré des interactions.
        private val progress = Animatable(0f)

        override fun onAttach() {
            // This coroutine scope is cancelled when the node detaches, which ends the collection
            // and any running animation.
            coroutineScope.launch {
                source.interactions.collect { interaction ->
                    when (interaction) {
                        is PressInteraction.Press -> launch {
                            progress.animateTo(1f, tween(durationMillis = 90))
                        }
                        is PressInteraction.Release,
                        is PressInteraction.Cancel -> launch {
                            progress.animateTo(0f, tween(durationMillis = 220))
                        }
                    }
                }
            }
        }

        override fun ContentDrawScope.draw() {
            val p = progress.value
            // Au repos (p = 0), on dessine le contenu tel quel, sans coût de saveLayer.
            if (p == 0f) {
                drawContent()
                return
            }
            // For example, at p = 0.5 the scale is 1 - 0.04 * 0.5 = 0.98 and the alpha is 1 - 0.4
            // * 0.5 = 0.8.
            val scale = 1f - (1f - PRESSED_SCALE) * p      // 1.00 -> 0.96
            val alpha = 1f - (1f - PRESSED_ALPHA) * p     // 1.00 -> 0.60
            val pivot = center

            // Sauvegarde l'état Canvas (matrice/clip) dans un bloc try/finally :
            // une exception pendant le draw ne doit JAMAIS laisser la matrice
            // scalée (ce qui dessinerait tout le reste de l'écran écrasé).
            val dc = drawContext
            // The draw size is captured here so it can be put back in the finally block together
            // with the canvas state.
            val saved = dc.size
            dc.canvas.save()
            try {
                dc.transform.scale(scale, scale, pivot)
                // saveLayer applique l'alpha au contenu dessiné jusqu'au restore() qui suit.
                dc.canvas.saveLayer(
                    bounds = Rect(0f, 0f, size.width, size.height),
                    paint = Paint().apply { this.alpha = alpha },
                )
                drawContent()
                // This restore pops the alpha layer. The restore in the finally block pops the
                // save that came before the scale.
                dc.canvas.restore()
            } finally {
                dc.canvas.restore()
                dc.size = saved
            }
        }
    }

    /**
     * The scale reached when fully pressed, used with a 90 ms press animation and a 220 ms release
     * animation.
     */
    private const val PRESSED_SCALE = 0.96f
    private const val PRESSED_ALPHA = 0.6f
}
