/*
 * Checks that an amount due schedules unique reminder work and that each run posts an overdue
 * notification naming the amount. Each run also queues the next, and the chain stops after six
 * runs. Tapping the notification opens the USSD dialing screen.
 */
package com.dalmedor.yaniongo

import android.app.Notification
import android.content.Intent
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.dalmedor.yaniongo.worker.UssdReminderWorker
import java.time.Duration
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class UssdReminderTest : AppTest() {
    /**
     * Only ENQUEUED entries count, so runs of the same unique work that are running or finished
     * are left out.
     */
    private fun enqueued() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(UssdReminderWorker.WORK_NAME).get()
        .filter { it.state == WorkInfo.State.ENQUEUED }

    @Test
    fun amountDueSchedulesRemindersWhoseTapStartsTheUssdPayment() {
        signIn("061234567")
        val client = stub.client("061234567")
        client.contract = client.contract.copy(payTriggerExpiresAt = Instant.now().plus(Duration.ofDays(3)).toString())
        launch()
        awaitText("Payer par USSD")
        await { enqueued().isNotEmpty() }
        val first = enqueued().single()

        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // The test driver releases the constraints and the initial delay, so the work runs at once
        // instead of waiting.
        driver.setAllConstraintsMet(first.id)
        driver.setInitialDelayMet(first.id)
        await { "Paiement en retard" in notifications() }
        await { enqueued().any { it.id != first.id } }

        val reminder = notifications().getValue("Paiement en retard")
        assertTrue(reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("10 000 FCFA"))
        val tap: Intent = shadowOf(reminder.contentIntent).savedIntent
        assertEquals("credit", tap.getStringExtra("open"))
        scenario!!.close()

        // Each reminder schedules the next, up to the configured number (6 in the seed).
        var reminders = 1
        while (true) {
            val next = enqueued().singleOrNull() ?: break
            driver.setAllConstraintsMet(next.id)
            driver.setInitialDelayMet(next.id)
            // Waits until that run has finished, or its info is gone (a null state), before
            // counting it and looking for the next.
            await { WorkManager.getInstance(app).getWorkInfoById(next.id).get()?.state?.isFinished != false }
            reminders++
        }
        assertEquals(6, reminders)
        launch(tap)
        awaitText("Composer le code")
    }
}
