package com.dalmedor.yaniongo.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class UssdOverdueDto(
    val enabled: Boolean = true,
    /** Heures avant la date d’échéance où les notifications commencent (ex. 24). */
    val startBeforeHours: Int = 24,
    /** Intervalle en heures entre chaque message (ex. 12). */
    val intervalHours: Int = 12,
    /** Nombre max de messages (ex. 6). */
    val maxCount: Int = 6,
    /** Message en cas de retard (avant app verrouillée). Placeholders : {heures}, {montant}. */
    val messageTemplate: String = "Votre téléphone sera bloqué dans {heures}h. Montant dû : {montant}.",
    /** Message quand l’app est bloquée. Placeholder : {montant}. */
    val lockedMessageTemplate: String = "Téléphone bloqué : échéance impayée. Payez {montant} pour débloquer votre téléphone."
)
