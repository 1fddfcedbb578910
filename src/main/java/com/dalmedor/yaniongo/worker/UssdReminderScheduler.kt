/*
 * Builds and enqueues the one-shot WorkManager job behind USSD payment reminders, and
 * UssdReminderWorker calls enqueue again with a higher count to chain the next reminder.
 */
package com.dalmedor.yaniongo.worker

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import java.util.concurrent.TimeUnit

object UssdReminderScheduler {

    /**
     * Converts hours to minutes and starts a normal reminder chain at count zero.
     */
    fun schedule(context: Context, firstDelayHours: Long) {
        enqueue(context, delayMinutes = firstDelayHours * 60, count = 0, overdue = false)
    }

    fun scheduleOverdue(context: Context, firstDelayMinutes: Long) {
        enqueue(context, delayMinutes = firstDelayMinutes, count = 0, overdue = true)
    }

    /**
     * Delays under 15 minutes are raised to 15, so a delay of 5 still waits 15 minutes, and the
     * job also waits for a network connection.
     */
    fun enqueue(context: Context, delayMinutes: Long, count: Int, overdue: Boolean) {
        val request = OneTimeWorkRequestBuilder<UssdReminderWorker>()
            .setInitialDelay(delayMinutes.coerceAtLeast(15), TimeUnit.MINUTES)
            .setInputData(
                workDataOf(
                    UssdReminderWorker.KEY_COUNT to count,
                    UssdReminderWorker.KEY_OVERDUE to overdue,
                ),
            )
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build(),
            )
            .addTag(UssdReminderWorker.WORK_NAME)
            .build()

        // REPLACE under one unique name means each call discards any pending reminder, so at most
        // one chain is queued.
        WorkManager.getInstance(context).enqueueUniqueWork(
            UssdReminderWorker.WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            request,
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UssdReminderWorker.WORK_NAME)
    }
}
