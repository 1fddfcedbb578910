/*
 * Private filter choices, each carrying its French display label.
 */
package com.dalmedor.yaniongo.ui.screens.sub

private enum class MessageFilter(val label: String) { All("Tous"), Payments("Paiements"), Alerts("Alertes") }
