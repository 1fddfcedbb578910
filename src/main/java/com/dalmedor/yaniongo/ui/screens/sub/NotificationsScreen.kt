/*
 * Renders the full-page messages list. NotificationsScreen hides certain topics from both the app
 * notifications and the client notifications, ranks the client ones by severity, and draws each
 * one through NotificationCard below a header that shows the unread count and a mark-all action.
 * Read state is held by the caller: it passes markingId and markingAll to show progress, and it
 * receives taps through onMarkRead and onMarkAllRead. Keyword helpers work on the title and body
 * text, while notifVisual and notifOpBadge pick each card's icon, colours and operator label.
 */
package com.dalmedor.yaniongo.ui.screens.sub

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.ui.common.EmptyState
import com.dalmedor.yaniongo.ui.common.SectionCard
import com.dalmedor.yaniongo.ui.theme.brandBlue
import com.dalmedor.yaniongo.ui.theme.dangerRed
import com.dalmedor.yaniongo.ui.theme.hairlineBorder
import com.dalmedor.yaniongo.ui.theme.inkPrimary
import com.dalmedor.yaniongo.ui.theme.mutedForeground
import com.dalmedor.yaniongo.ui.theme.successGreen
import com.dalmedor.yaniongo.ui.theme.warnAmber
import com.dalmedor.yaniongo.util.formatDateFR
import com.dalmedor.yaniongo.util.formatDateRelative
import com.dalmedor.yaniongo.util.formatFCFA

private val NotifCardShape = RoundedCornerShape(22.dp)

/**
 * Every card on this screen, including the empty state and the header, uses this 22dp rounded
 * border, so changing NotifCardShape here changes all of them.
 */
private fun Modifier.notifFrame(): Modifier = this.border(1.dp, hairlineBorder, NotifCardShape)

/**
 * Liste des notifications en pleine page, dans le [SubPageScaffold] commun.
 * Regroupe les notifications de l'application et les notifications client
 * (ces dernières triées par gravité). Tap → marque lu.
 */
@Composable
fun NotificationsScreen(
    data: ClientDataset,
    markingId: String?,
    markingAll: Boolean,
    onMarkRead: (String) -> Unit,
    onMarkAllRead: () -> Unit,
    onBack: () -> Unit,
) {
    // Hidden topics are dropped first, so they neither appear nor count toward hasAny. App
    // notifications keep the order the dataset gives them.
    val appNotifications = data.appNotifications.items.filter { !isHiddenNotificationTopic(it.title, it.body) }
    // Client notifications are ranked destructive 0, warning 1, info 2, and any other or null
    // severity 3. sortedBy is stable, so two warnings keep their relative order and always come
    // after every destructive item.
    val legacyNotifications = data.notifications.items
        .filter { !isHiddenNotificationTopic(it.title, it.body) }
        .sortedBy { if (it.severity == "destructive") 0 else if (it.severity == "warning") 1 else if (it.severity == "info") 2 else 3 }
    val hasAny = appNotifications.isNotEmpty() || legacyNotifications.isNotEmpty()

    SubPageScaffold(
        title = "Messages",
        subtitle = "Paiements, alertes et informations utiles",
        onBack = onBack,
    ) {
        // When nothing is left after filtering, only the empty state is shown.
        // return@SubPageScaffold leaves the content lambda, so the header and its mark-all button
        // are skipped as well.
        if (!hasAny) {
            SectionCard(Modifier.notifFrame()) {
                EmptyState("Aucune notification", "Vous êtes à jour, il n'y a rien de nouveau.")
            }
            return@SubPageScaffold
        }
        // unreadCount is taken as the dataset reports it, not counted from the filtered list.
        NotificationsHeader(
            unreadCount = data.appNotifications.unreadCount,
            markingAll = markingAll,
            onMarkAllRead = onMarkAllRead,
        )
        // Metadata is used only when its kind is "payment"; otherwise amount, due date and
        // operator stay null, though the card can still be styled as a payment from its wording.
        // marking is true only for the card whose id matches markingId. remember keeps one
        // callback instance per onMarkRead and item pair across recompositions.
        appNotifications.forEach { item ->
            val payment = item.metadata?.takeIf { it.kind == "payment" }
            NotificationCard(
                title = item.title,
                body = item.body,
                createdAt = item.createdAt,
                severity = item.severity,
                isPayment = payment != null || isPaymentNotification(item.title, item.body),
                unread = item.status == "unread",
                amount = payment?.amount,
                echeance = payment?.echeance,
                operator = payment?.operator,
                marking = markingId == item.id,
                onMarkRead = remember(onMarkRead, item) { { onMarkRead(item.id) } },
            )
        }
        // Client notifications are shown read-only: unread is false and no callback is passed, so
        // they get no accent bar, no dot, no click handling and no mark-read button.
        legacyNotifications.forEach { item ->
            NotificationCard(
                title = item.title,
                body = item.body,
                createdAt = item.createdAt,
                severity = item.severity,
                isPayment = isPaymentNotification(item.title, item.body),
                unread = false,
            )
        }
    }
}

@Composable
private fun NotificationsHeader(
    unreadCount: Int,
    markingAll: Boolean,
    onMarkAllRead: () -> Unit,
) {
    SectionCard(Modifier.notifFrame()) {
        Row(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The left block carries weight(1f), so the mark-all pill keeps its own width and the
            // title column takes whatever space remains.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(brandBlue.copy(alpha = 0.12f), CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(Icons.Filled.Notifications, null, modifier = Modifier.size(20.dp), tint = brandBlue)
                }
                Spacer(Modifier.size(12.dp))
                Column {
                    Text("Notifications", color = inkPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // Adds an "s" for the plural: 1 gives "1 non lu", 3 gives "3 non lus", and 0
                    // shows "Tout est lu".
                    Text(
                        if (unreadCount > 0) "$unreadCount non lu${if (unreadCount > 1) "s" else ""}" else "Tout est lu",
                        color = mutedForeground,
                        fontSize = 12.sp,
                    )
                }
            }
            // The mark-all pill appears only while something is unread. Its clicks are disabled
            // during markingAll, so a second request cannot start while the first runs, and the
            // label switches to the progress text.
            if (unreadCount > 0) {
                Row(
                    modifier = Modifier
                        .background(brandBlue.copy(alpha = 0.1f), RoundedCornerShape(999.dp))
                        .clickable(enabled = !markingAll) { onMarkAllRead() }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Filled.DoneAll, null, modifier = Modifier.size(14.dp), tint = brandBlue)
                    Text(
                        if (markingAll) "Traitement..." else "Tout marquer lu",
                        color = brandBlue,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

@Composable
private fun NotificationCard(
    title: String,
    body: String,
    createdAt: String,
    severity: String?,
    isPayment: Boolean,
    unread: Boolean,
    amount: Double? = null,
    echeance: String? = null,
    operator: String? = null,
    marking: Boolean = false,
    onMarkRead: (() -> Unit)? = null,
) {
    // The icon and colour are chosen by payment detection first and by severity second. The
    // preview drops any "via import" marker before it is displayed.
    val visual = notifVisual(severity, isPayment)
    val previewText = cleanNotifText(body)
    // Any one of the three payment fields is enough to show the payment row and to cut the preview
    // from four lines to three.
    val hasPaymentMeta = amount != null || echeance != null || operator != null
    // The whole card is tappable only for unread items that have a callback, and the tap is
    // disabled while this card is being marked.
    val clickableModifier = if (unread && onMarkRead != null) Modifier.clickable(enabled = !marking) { onMarkRead() } else Modifier
    SectionCard(Modifier.notifFrame()) {
        // IntrinsicSize.Min gives the row a definite height taken from its tallest child. This
        // lets the 4dp accent bar's fillMaxHeight span the card instead of facing an unbounded
        // height.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .then(clickableModifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (unread) {
                Box(Modifier.fillMaxHeight().width(4.dp).background(visual.color))
            }
            Column(Modifier.weight(1f).padding(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        modifier = Modifier
                            .size(46.dp)
                            .clip(RoundedCornerShape(14.dp))
                            .background(visual.color.copy(alpha = 0.14f)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Icon(visual.icon, null, modifier = Modifier.size(22.dp), tint = visual.color)
                    }
                    Spacer(Modifier.size(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            cleanNotifText(title),
                            color = inkPrimary,
                            fontSize = 14.5.sp,
                            fontWeight = FontWeight.Black,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Spacer(Modifier.size(2.dp))
                        Text(formatDateRelative(createdAt), color = mutedForeground, fontSize = 10.5.sp)
                    }
                    if (unread) {
                        Spacer(Modifier.size(8.dp))
                        Box(Modifier.size(8.dp).background(visual.color, CircleShape))
                    }
                }
                // If the text is blank after cleaning, for example a body that was only "(via
                // import)", the preview and its spacer are left out.
                if (previewText.isNotBlank()) {
                    Spacer(Modifier.size(10.dp))
                    Text(
                        previewText,
                        color = mutedForeground,
                        fontSize = 12.5.sp,
                        lineHeight = 18.sp,
                        maxLines = if (hasPaymentMeta) 3 else 4,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (hasPaymentMeta) {
                    Spacer(Modifier.size(12.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (amount != null) {
                            Text(
                                formatFCFA(amount),
                                color = successGreen,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Black,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                        if (operator != null) {
                            val badge = notifOpBadge(operator)
                            Box(
                                modifier = Modifier
                                    .background(badge.bg, RoundedCornerShape(8.dp))
                                    .padding(horizontal = 10.dp, vertical = 6.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(badge.label, color = badge.fg, fontSize = 10.sp, fontWeight = FontWeight.Black)
                            }
                        }
                        // The due-date text takes the remaining width through weight(1f) and
                        // ellipsizes, so the amount and the badge keep their full size.
                        if (echeance != null) {
                            Text(
                                "Échéance : ${formatDateFR(echeance)}",
                                color = mutedForeground,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.SemiBold,
                                modifier = Modifier.weight(1f),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
                // The button repeats the card's own click action. Applying clip before background
                // and clickable keeps both the pill and its ripple rounded.
                if (unread && onMarkRead != null) {
                    Spacer(Modifier.size(14.dp))
                    Row(
                        modifier = Modifier
                            .align(Alignment.End)
                            .clip(RoundedCornerShape(999.dp))
                            .background(visual.color.copy(alpha = 0.12f))
                            .clickable(enabled = !marking) { onMarkRead() }
                            .padding(horizontal = 14.dp, vertical = 9.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(Icons.Filled.Check, null, modifier = Modifier.size(14.dp), tint = visual.color)
                        Text(if (marking) "Traitement..." else "Marquer lu", color = visual.color, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}

/**
 * Matches the operator text case-insensitively and checks the first name before the second, so a
 * string containing both gets the first label. Null or unmatched operators fall back to the
 * default label on successGreen.
 */
private fun notifOpBadge(operator: String?): NotifOpBadge {
    return when {
        operator?.contains("mtn", ignoreCase = true) == true -> NotifOpBadge("MTN MONEY", Color(0xFFFBBF24), Color(0xFF1C1917))
        operator?.contains("airtel", ignoreCase = true) == true -> NotifOpBadge("AIRTEL MONEY", Color(0xFFEF4444), Color.White)
        else -> NotifOpBadge("OpenMoney", successGreen, Color.White)
    }
}

/**
 * Joins title and body and lowercases them. It then hides a notification that mentions "prochaine"
 * together with either spelling of "échéance", or "appareil" together with "statut", "état" or
 * "etat". Example: title "Rappel" with body "Votre prochaine echeance approche" gives true. These
 * are plain substring tests, so longer words containing these letters also match.
 */
private fun isHiddenNotificationTopic(title: String, body: String): Boolean {
    val text = "$title $body".lowercase()
    val appointmentDueMessage =
        text.contains("prochaine") &&
            (text.contains("échéance") || text.contains("echeance"))
    val deviceMaintenanceMessage =
        text.contains("appareil") &&
            (text.contains("statut") || text.contains("état") || text.contains("etat"))
    return appointmentDueMessage || deviceMaintenanceMessage
}

/**
 * Removes every case-insensitive "via import" marker, along with optional brackets and the
 * whitespace before it, then trims. For example, "Paiement reçu (via import)" becomes "Paiement
 * reçu". A lone bracket is removed too, since each bracket is optional on its own.
 */
private fun cleanNotifText(text: String): String = text
    .replace(Regex("""(?i)\s*\(?via\s+import\)?"""), "")
    .trim()

/**
 * Flags a payment when the combined lowercase text contains any listed keyword, with or without
 * accents. "encaiss" is a stem that covers words such as "encaissé" or "encaissement". Example:
 * "Versement confirmé" is true through "versement".
 */
private fun isPaymentNotification(title: String, body: String): Boolean {
    val text = "$title $body".lowercase()
    return text.contains("openmoney")
        || text.contains("paiement")
        || text.contains("payé")
        || text.contains("paye")
        || text.contains("transaction")
        || text.contains("versement")
        || text.contains("reçu")
        || text.contains("recu")
        || text.contains("encaiss")
}

/**
 * Payment wins over severity, so a destructive payment still gets the payments icon in green.
 * Destructive and warning share the warning icon with different colours, and any other or null
 * severity uses the blue active-bell icon.
 */
private fun notifVisual(severity: String?, isPayment: Boolean): NotifVisual = when {
    isPayment -> NotifVisual(Icons.Filled.Payments, successGreen)
    severity == "destructive" -> NotifVisual(Icons.Filled.WarningAmber, dangerRed)
    severity == "warning" -> NotifVisual(Icons.Filled.WarningAmber, warnAmber)
    else -> NotifVisual(Icons.Filled.NotificationsActive, brandBlue)
}
