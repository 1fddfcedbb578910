/*
 * Keeps one notification's fields and its click callback as fixed properties. Each time Compose
 * invokes this object, the row content is drawn again with exactly the same inputs.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import androidx.compose.runtime.Composer

/**
 * Contenu composable d'une notification de [NotificationsScreen] : transmet les
 * valeurs capturées à [notificationsScreenContent] avec le [Composer] courant.
 */
class NotificationsScreenLambda1(
    private val title: String,
    private val message: String,
    private val date: String,
    private val type: String,
    private val isRead: Boolean,
    private val isSelected: Boolean,
    private val amount: Double?,
    private val status: String,
    private val reference: String,
    private val isEnabled: Boolean,
    private val onClick: () -> Unit,
    private val iconRes: Int,
    private val tint: Int,
    private val flags: Int,
) : (Composer, Int) -> Unit {
    /**
     * The arguments must stay in the order of notificationsScreenContent's parameters. composer
     * and changed are passed through unchanged after the captured values.
     */
    override fun invoke(composer: Composer, changed: Int) {
        notificationsScreenContent(
            title, message, date, type, isRead, isSelected, amount, status,
            reference, isEnabled, onClick, iconRes, tint, flags, composer, changed,
        )
    }
}
