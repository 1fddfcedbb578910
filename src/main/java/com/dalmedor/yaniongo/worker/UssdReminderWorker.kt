/*
 * Runs one USSD reminder step: it loads the amount due now, shows a payment, lock-warning or
 * locked notification, and re-enqueues itself through UssdReminderScheduler until the count
 * reaches the configured maximum. The count and overdue flag travel in the input data, and
 * returning success without re-enqueueing ends the chain.
 */
package com.dalmedor.yaniongo.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.dalmedor.yaniongo.TecnoApp
import com.dalmedor.yaniongo.data.remote.dto.UssdOverdueDto
import com.dalmedor.yaniongo.notifications.UssdNotifications
import com.dalmedor.yaniongo.util.formatFCFA
import java.time.Duration
import java.time.Instant

class UssdReminderWorker(
    context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // Without the app instance or a stored token the job succeeds without rescheduling, which
        // ends the chain.
        val app = applicationContext as? TecnoApp ?: return Result.success()
        val token = app.tokenStore.get() ?: return Result.success()
        val count = inputData.getInt(KEY_COUNT, 0)
        val overdue = inputData.getBoolean(KEY_OVERDUE, false)

        return try {
            val payload = app.repository.loadRepayment(token)
            val amount = payload.details?.amountDueNow ?: 0.0
            // Nothing due, or no details, also ends the chain here.
            if (amount <= 0) return Result.success()

            // A failing USSD config load is tolerated, and the defaults below apply.
            val ussd = runCatching { app.repository.loadUssdConfig(token) }.getOrNull()

            if (overdue) {
                val overdueCfg = ussd?.reminders?.overdue ?: UssdOverdueDto()
                if (!overdueCfg.enabled || overdueCfg.maxCount <= 0) return Result.success()

                // The pay trigger expiry wins, and the next repayment time is the fallback.
                val expiresAt = payload.details?.contract?.payTriggerExpiresAt
                    ?: payload.details?.contract?.nextRepaymentAt
                val hoursLeft = hoursUntilLock(expiresAt)

                // A lock time still in the future gets the countdown warning, while a missing,
                // unparseable or past time gets the locked message.
                if (hoursLeft != null) {
                    val msg = overdueCfg.messageTemplate
                        .replace("{heures}", hoursLeft.toString())
                        .replace("{montant}", formatFCFA(amount))
                    UssdNotifications.showLockWarning(applicationContext, msg)
                } else {
                    val msg = overdueCfg.lockedMessageTemplate.replace("{montant}", formatFCFA(amount))
                    UssdNotifications.showLockedReminder(applicationContext, msg)
                }

                val nextCount = count + 1
                // Count starts at zero, so with maxCount 3 the runs carry counts 0, 1 and 2 and
                // show three notifications before stopping.
                if (nextCount < overdueCfg.maxCount) {
                    UssdReminderScheduler.enqueue(
                        applicationContext,
                        delayMinutes = overdueCfg.intervalHours.toLong() * 60,
                        count = nextCount,
                        overdue = true,
                    )
                }
            } else {
                val reminders = ussd?.reminders
                // Without config, three reminders are sent 24 hours apart.
                val maxCount = reminders?.maxCount ?: 3
                val intervalHours = (reminders?.intervalHours ?: 24).toLong()

                UssdNotifications.showPaymentReminder(applicationContext, amount)

                val nextCount = count + 1
                if (nextCount < maxCount) {
                    UssdReminderScheduler.enqueue(
                        applicationContext,
                        delayMinutes = intervalHours * 60,
                        count = nextCount,
                        overdue = false,
                    )
                }
            }
            Result.success()
        } catch (e: Exception) {
            // Any exception, such as a failed repayment load, asks WorkManager to retry the same
            // step with the same count.
            Result.retry()
        }
    }

    // Whole hours left until the lock, rounded up; null when unknown or already passed.
    private fun hoursUntilLock(expiresAtIso: String?): Long? {
        if (expiresAtIso == null) return null
        val expiry = runCatching { Instant.parse(expiresAtIso) }.getOrNull() ?: return null
        val minutes = Duration.between(Instant.now(), expiry).toMinutes()
        if (minutes <= 0L) return null
        // Rounds up, so 61 minutes gives (61 + 59) / 60 = 2 hours.
        return ((minutes + 59L) / 60L).coerceAtLeast(1L)
    }

    companion object {
        const val WORK_NAME = "ussd_payment_reminder"
        const val KEY_COUNT = "count"
        const val KEY_OVERDUE = "overdue"
    }
}
