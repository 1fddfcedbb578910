/*
 * Holds one immutable snapshot of the app's screen state: token and consent checks, lock and PIN
 * flags, loaded client data, transient error and toast messages, realtime link, USSD and support
 * settings, payment celebration, update download and API reachability.
 */
package com.dalmedor.yaniongo.ui.app

import com.dalmedor.yaniongo.data.remote.dto.AppVersionDto
import com.dalmedor.yaniongo.data.remote.dto.SupportContactsDto
import com.dalmedor.yaniongo.data.remote.dto.UssdConfigDto
import com.dalmedor.yaniongo.data.repository.ClientDataset

/**
 * Defaults describe startup: loading and apiReachable begin true, updateDownloadPercent starts at
 * 0, other flags start false and every optional value starts null.
 */
data class AppUiState(

    val loading: Boolean = true,
    val consentChecked: Boolean = false,
    val consentGiven: Boolean = false,
    val locked: Boolean = false,
    val hasPin: Boolean = false,
    val pinUnlocked: Boolean = false,
    val appLockEnabled: Boolean = false,
    val biometricEnabled: Boolean = false,
    val token: String? = null,
    val refreshing: Boolean = false,
    val data: ClientDataset? = null,
    val error: String? = null,
    val toast: String? = null,
    val bulkMarkingRead: Boolean = false,
    val pendingNotificationId: String? = null,
    val realtimeConnected: Boolean = false,

    val ussd: UssdConfigDto? = null,

    val supportContact: SupportContactsDto? = null,

    val paymentCelebration: PaymentCelebration? = null,

    val profilePhotoPath: String? = null,

    val updateInfo: AppVersionDto? = null,

    val updateDownloadInProgress: Boolean = false,

    val updateDownloadPercent: Int = 0,
    val accountLocked: Boolean = false,

    val apiReachable: Boolean = true
)
