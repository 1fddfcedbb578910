/*
 * Three message categories, internal so the whole module can use them.
 */
package com.dalmedor.yaniongo.ui.screens.sub

internal enum class MessageKind { Payment, Alert, Info }
