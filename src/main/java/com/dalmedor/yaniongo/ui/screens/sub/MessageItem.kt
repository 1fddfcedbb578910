/*
 * Private immutable message row; id and createdAt are nullable, and the three pay fields default
 * to null.
 */
package com.dalmedor.yaniongo.ui.screens.sub

private data class MessageItem(
    val key: String,
    val id: String?,
    val title: String,
    val body: String,
    val createdAt: String?,
    val severity: String,
    val kind: MessageKind,
    val unread: Boolean,
    // Renseigné pour un message de paiement.
    val payAmount: Double? = null,
    val payEcheance: String? = null,
    val payOperator: String? = null,
)
