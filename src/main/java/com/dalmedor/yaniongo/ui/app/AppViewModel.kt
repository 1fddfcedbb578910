/*
 * Holds the app-wide UI state in one StateFlow and drives it from the token store, the local
 * caches, the remote repository and a realtime notification channel. At startup, init restores
 * consent, security flags, the cached support contacts and the cached dataset. It then starts an
 * update-check loop and an API-reachability loop, and calls refresh when a token exists. refresh
 * loads the dataset, decides whether the app must lock, starts realtime delivery, reloads the USSD
 * config and reschedules reminders; a polling job takes over when realtime does not connect.
 * Notification changes from user actions, realtime events or polling are all merged into the same
 * state by copy-on-update, and logout stops realtime and polling and resets the state while
 * keeping consent.
 */
package com.dalmedor.yaniongo.ui.app

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.dalmedor.yaniongo.TecnoApp
import com.dalmedor.yaniongo.data.remote.ApiException
import com.dalmedor.yaniongo.data.remote.dto.AppNotificationDto
import com.dalmedor.yaniongo.data.remote.dto.RealtimeNotificationEvent
import com.dalmedor.yaniongo.data.repository.ClientDataset
import com.dalmedor.yaniongo.notifications.AccountNotifications
import com.dalmedor.yaniongo.notifications.PaymentNotifications
import com.dalmedor.yaniongo.realtime.RealtimeNotificationManager
import com.dalmedor.yaniongo.ui.common.operatorLabel
import com.dalmedor.yaniongo.update.AppUpdateManager
import com.dalmedor.yaniongo.util.NotificationSound
import com.dalmedor.yaniongo.worker.UssdReminderScheduler
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AppViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Every store and cache comes from the application object, and these fields are shared by all
     * the coroutines launched below.
     */
    private val tokenStore = TecnoApp.from(app).tokenStore
    private val repository = TecnoApp.from(app).repository
    private val datasetCache = TecnoApp.from(app).datasetCache
    private val securityStore = TecnoApp.from(app).securityStore
    private val profilePhotoStore = TecnoApp.from(app).profilePhotoStore
    /**
     * The realtime client is built with fixed connection settings. startRealtime checks its
     * isConfigured flag before starting it and falls back to polling otherwise.
     */
    private val realtime = RealtimeNotificationManager(
        apiUrl = "https://api.lending-app.example",
        pusherKey = "YOUR_PUSHER_APP_KEY",
        pusherCluster = "eu",
        eventCreated = "notification.created",
        eventRead = "notification.read",
    )

    /**
     * Single source of truth for the UI. Every change goes through update with copy, so each
     * coroutine applies an atomic read-modify-write step instead of overwriting fields set by
     * another.
     */
    private val _state = MutableStateFlow(AppUiState())
    val state: StateFlow<AppUiState> = _state.asStateFlow()
    /**
     * Holds the polling fallback coroutine. startPollingFallback checks isActive on it so a second
     * loop is not launched while one runs, and onConnected and stopRealtimeAndPolling cancel it.
     */
    private var pollingJob: Job? = null

    /**
     * Written by the realtime listener callbacks and read by the 8-second check and the polling
     * loop; volatile makes those writes visible to the coroutines that read the flag.
     */
    @Volatile
    private var realtimeActive = false

    init {
        // Any unauthorized response seen by the repository also routes into logout, so a session
        // expiry detected inside any repository call resets the state.
        repository.onUnauthorized = { logout() }
        viewModelScope.launch {
            val consentGiven = tokenStore.hasConsent()
            val biometricEnabled = securityStore.isBiometricEnabled()
            val profilePhotoPath = profilePhotoStore.load()
            // Les contacts du support sont restaurés depuis le cache avant tout
            // appel réseau afin de les avoir même hors ligne.
            val cachedSupport = datasetCache.loadSupportContacts()
            // First state emission: consent is marked as checked and the lock is cleared before
            // the token is read. The cached support contact replaces the default only when one was
            // stored.
            _state.update {
                it.copy(
                    consentChecked = true,
                    consentGiven = consentGiven,
                    locked = false,
                    biometricEnabled = biometricEnabled,
                    profilePhotoPath = profilePhotoPath,
                    supportContact = cachedSupport ?: it.supportContact,
                )
            }
            // A child coroutine, so the network fetch for support contacts does not delay the
            // token check. On failure runCatching yields null, and the cached contacts stay in
            // place.
            launch {
                val contacts = runCatching { repository.loadSupportContacts() }.getOrNull()
                if (contacts != null) {
                    datasetCache.saveSupportContacts(contacts)
                    _state.update { it.copy(supportContact = contacts) }
                }
            }
            // Both loops live as long as viewModelScope and are started before the token check, so
            // they also run on logged-out screens.
            startUpdateCheckLoop()
            startApiWatchdogLoop()
            val token = tokenStore.get()
            // A null or blank token ends startup here with loading cleared. refresh is not called,
            // so no dataset request and no realtime start happen until onLoggedIn.
            if (token.isNullOrBlank()) {
                _state.update { it.copy(loading = false, token = null) }
                return@launch
            }

            val cached = datasetCache.load()
            val cachedUssd = datasetCache.loadUssd()
            // With a cached dataset the UI shows data at once without a spinner. The lock comes
            // from the cached hasPin flag or from biometrics, and refresh later recomputes it from
            // fresh data.
            if (cached != null) {
                val needsPin = cached.profile.hasPin
                _state.update {
                    it.copy(
                        loading = false,
                        locked = (needsPin || biometricEnabled),
                        hasPin = needsPin,
                        appLockEnabled = needsPin,
                        token = token,
                        refreshing = false,
                        data = cached,
                        ussd = cachedUssd ?: it.ussd,
                    )
                }
            } else {
                // Without a cache the spinner is shown through refreshing. refresh then sees
                // hadData as false and enforces the minimum loading time.
                _state.update {
                    it.copy(
                        loading = false,
                        token = token,
                        refreshing = true,
                        ussd = cachedUssd ?: it.ussd,
                    )
                }
            }
            // Runs in both branches to replace cached data with the server copy. It reads the
            // token just written to state, so it must come after the updates above.
            refresh()
        }
    }

    /**
     * Saves the token before updating state. It clears the previous data and error so refresh
     * treats this as a first load (hadData false), and passes promptPinReminder so the one-time
     * set-PIN notification can fire.
     */
    fun onLoggedIn(token: String) {
        viewModelScope.launch {
            tokenStore.save(token)
            _state.update {
                it.copy(
                    token = token,
                    refreshing = true,
                    data = null,
                    error = null,
                )
            }
            refresh(promptPinReminder = true)
        }
    }

    /**
     * Stops realtime and polling synchronously and resets the UI state immediately, while the
     * token, dataset cache and photo are cleared in a background coroutine. The new state copies
     * only the two consent flags; every other field gets its AppUiState default.
     */
    fun logout() {
        stopRealtimeAndPolling()
        viewModelScope.launch {
            tokenStore.clear()
            datasetCache.clear()
            profilePhotoStore.clear()
        }
        _state.update {
            AppUiState(
                loading = false,
                // Le consentement survit à la déconnexion.
                consentChecked = it.consentChecked,
                consentGiven = it.consentGiven,
                token = null,
            )
        }
    }

    /**
     * Saves consent asynchronously but updates state right away, so the UI moves on without
     * waiting for storage.
     */
    fun giveConsent() {
        viewModelScope.launch { tokenStore.setConsent(true) }
        _state.update { it.copy(consentGiven = true) }
    }

    companion object {
        private const val TAG = "AppViewModel"
        /**
         * Minimum time the first-load spinner stays visible, enforced by waitForMinimumLoading.
         */
        const val MIN_LOADING_SCREEN_MS = 500L
        /**
         * Pause between fallback polls. The loop sleeps before polling, so the first poll comes
         * one interval after the loop starts.
         */
        const val POLL_INTERVAL_MS = 20_000L
    }

    // Surveillance automatique des mises à jour : vérification au démarrage puis
    // toutes les 10 s tant que l'application tourne.
    private fun startUpdateCheckLoop() {
        // Endless loop, stopped only when viewModelScope is cancelled.
        viewModelScope.launch {
            while (true) {
                checkForUpdate()
                delay(10_000L)
            }
        }
    }

    // Ping réseau de l'API toutes les 5 s via une lecture légère (contacts support) ;
    // le résultat alimente `apiReachable`.
    private fun startApiWatchdogLoop() {
        viewModelScope.launch {
            while (true) {
                // Success only means loadSupportContacts returned without throwing. The contacts
                // are discarded and just the flag is stored.
                val apiOk = runCatching { repository.loadSupportContacts() }.isSuccess
                _state.update { it.copy(apiReachable = apiOk) }
                delay(5_000L)
            }
        }
    }

    // Version d'une mise à jour facultative écartée : la boucle ne la repropose pas.
    private var dismissedUpdateCode: Int? = null

    private suspend fun checkForUpdate() {
        // A failure or a null result skips this pass; the loop tries again 10 s later.
        val latest = runCatching { repository.getAppVersion(14) }.getOrNull() ?: return
        // An update is offered only when the reported code is above 14 and an APK URL is present.
        // For example, latestVersionCode 14 or a blank apkUrl ends the check here.
        if (latest.latestVersionCode <= 14 || latest.apkUrl.isBlank()) return
        // A dismissed optional update stays hidden only while the server keeps reporting that same
        // code. A higher code, or a mandatory flag, shows it again.
        if (!latest.mandatory && latest.latestVersionCode == dismissedUpdateCode) return

        // Repeated on every loop pass while the update qualifies.
        _state.update { it.copy(updateInfo = latest) }
    }

    fun dismissUpdate() {
        // A mandatory update cannot be dismissed, so the state is returned unchanged. Otherwise
        // the offered code is remembered, and checkForUpdate skips it on later passes.
        _state.update { state ->
            if (state.updateInfo?.mandatory == true) {
                state
            } else {
                dismissedUpdateCode = state.updateInfo?.latestVersionCode
                state.copy(updateInfo = null)
            }
        }
    }

    // Lance le téléchargement de l'APK via AppUpdateManager. La progression remonte
    // dans `updateDownloadPercent` (-1 en cas d'échec).
    fun startUpdateDownload(context: Context) {
        // With no pending update there is nothing to download.
        val info = _state.value.updateInfo ?: return
        val url = info.apkUrl
        _state.update { it.copy(updateDownloadInProgress = true, updateDownloadPercent = 0) }

        // The callback reports percentages. A negative value means failure: it clears the
        // in-progress flag and stores -1. Non-negative values only update the percent and leave
        // updateDownloadInProgress set.
        AppUpdateManager.startUpdate(context, url) { percent ->
            _state.update {
                if (percent < 0) {
                    it.copy(
                        updateDownloadInProgress = false,
                        updateDownloadPercent = -1,
                    )
                } else {
                    it.copy(updateDownloadPercent = percent)
                }
            }
        }
    }

    // Déverrouille l'application pour la session en cours.
    fun unlockApp() {
        // pinUnlocked outlasts later refreshes, because refresh locks only when it is false. Once
        // unlocked, the session stays unlocked until logout resets the state.
        _state.update {
            it.copy(
                locked = false,
                pinUnlocked = true,
            )
        }
    }

    // Vérifie le PIN auprès de l'API ; le résultat est renvoyé via `onResult`.
    fun tryUnlockWithPin(pin: String, onResult: (Boolean) -> Unit) {
        // The token is captured before launching, so the request uses the token present at call
        // time.
        val token = _state.value.token
        viewModelScope.launch {
            if (token == null) {
                onResult(false)
                return@launch
            }
            try {
                // A false verification reports failure without changing state; only a verified PIN
                // unlocks.
                if (!repository.verifyClientPin(token, pin)) return@launch onResult(false)
                unlockApp()
                onResult(true)
            } catch (e: ApiException) {
                // A 401 ends the session. A 423 keeps the app locked and raises the account-locked
                // screen. Every other failure, including non-API exceptions, just reports false.
                if (e.status == 401) {
                    logout()
                    onResult(false)
                } else if (e.status == 423) {
                    // Compte verrouillé : on bascule sur l'écran dédié.
                    _state.update { it.copy(locked = true, accountLocked = true) }
                    onResult(false)
                } else {
                    // Autre erreur : l'utilisateur peut réessayer.
                    onResult(false)
                }
            } catch (_: Exception) {
                onResult(false)
            }
        }
    }

    // Définit le code PIN de l'application.
    fun setAppPin(pin: String) {
        // After the PIN is saved the whole dataset is reloaded, so profile.hasPin in data reflects
        // it. The hasPin and appLockEnabled flags in state are only recomputed by the next
        // refresh.
        val token = _state.value.token
        viewModelScope.launch {
            if (token == null) return@launch
            try {
                repository.setClientPin(token, pin)
                val dataset = repository.loadDataset(token)
                datasetCache.save(dataset)
                _state.update {
                    it.copy(
                        data = dataset,
                        toast = "Code PIN enregistré.",
                    )
                }
            } catch (e: ApiException) {
                // Same status mapping as tryUnlockWithPin, except that other API errors show the
                // server message as a toast.
                if (e.status == 401) {
                    logout()
                } else if (e.status == 423) {
                    _state.update { it.copy(locked = true, accountLocked = true) }
                } else {
                    _state.update { it.copy(toast = e.message) }
                }
            } catch (_: Exception) {
                // Réseau : le PIN n'a pas été créé, l'utilisateur peut réessayer.
                _state.update { it.copy(toast = "Erreur réseau. Vérifiez votre connexion.") }
            }
        }
    }

    fun setProfilePhoto(bitmap: Bitmap) {
        viewModelScope.launch {
            // State changes only after the store has written the bitmap, and the path it returns
            // is what the state exposes.
            val path = profilePhotoStore.save(bitmap)
            _state.update {
                it.copy(
                    profilePhotoPath = path,
                    toast = "Photo de profil mise à jour.",
                )
            }
        }
    }

    fun removeProfilePhoto() {
        viewModelScope.launch {
            profilePhotoStore.clear()
            _state.update { it.copy(profilePhotoPath = null) }
        }
    }

    /**
     * The setting is written to the store before the state changes.
     */
    fun setBiometricEnabled(enabled: Boolean) {
        viewModelScope.launch {
            securityStore.setBiometricEnabled(enabled)
            _state.update { it.copy(biometricEnabled = enabled) }
        }
    }

    /**
     * Clears the security store and unlocks. pinUnlocked is set so the next refresh does not lock
     * again on a server-side PIN.
     */
    fun disableAppLock() {
        viewModelScope.launch {
            securityStore.clear()
            _state.update {
                it.copy(
                    locked = false,
                    pinUnlocked = true,
                    biometricEnabled = false,
                )
            }
        }
    }

    // Programme (ou annule) les rappels USSD selon le montant dû et la
    // configuration `UssdConfig`. Annulé si rien n'est dû.
    private fun scheduleUssdReminders(dataset: ClientDataset) {
        // A missing repayment details object counts as 0.0 due.
        val details = dataset.repayment.details
        val due = details?.amountDueNow ?: 0.0
        val context = getApplication<Application>()
        // When nothing is due, the reminder schedule is cancelled instead of leaving an earlier
        // one in place.
        if (due <= 0.0) {
            UssdReminderScheduler.cancel(context)
            return
        }
        // Uses the USSD config already in state; refresh stores the fresh config before calling
        // this.
        val config = _state.value.ussd
        val overdue = config?.reminders?.overdue

        // Rappels de retard : ils démarrent `startBeforeHours` heures avant l'expiration
        // de la porte de paiement (ou, à défaut, de la prochaine échéance).
        val expiryInstant = parseIsoInstant(details?.contract?.payTriggerExpiresAt)
            ?: parseIsoInstant(details?.contract?.nextRepaymentAt)
        val now = Instant.now()

        // Overdue mode needs reminders enabled, a positive maxCount and a parseable expiry;
        // otherwise the simple reminder below is used.
        if (overdue != null && overdue.enabled && overdue.maxCount > 0 && expiryInstant != null) {
            // Example: expiry at 18:00 with startBeforeHours 6 gives a start of 12:00, so at 10:30
            // delayMinutes is 90. If the start has already passed, the negative delay is passed on
            // unchanged.
            val start = expiryInstant.minusSeconds(overdue.startBeforeHours.toLong() * 3600L)
            val delayMinutes = Duration.between(now, start).toMinutes()
            UssdReminderScheduler.scheduleOverdue(context, delayMinutes)
            return
        }

        // Sinon, rappel simple après `firstDelayHours` (24 h par défaut).
        val hours = config?.reminders?.firstDelayHours?.toLong() ?: 24L
        // Example: with no config, or no firstDelayHours, the delay is 24 hours; with
        // firstDelayHours 12 it is 12.
        UssdReminderScheduler.schedule(context, hours)
    }

    /**
     * A null input, or a string Instant.parse rejects, yields null, which lets the caller fall
     * back to the next field.
     */
    private fun parseIsoInstant(value: String?): Instant? =
        value?.let { runCatching { Instant.parse(it) }.getOrNull() }

    /**
     * Without a token in state, nothing happens.
     */
    fun refresh(promptPinReminder: Boolean = false) {
        val token = _state.value.token ?: return
        viewModelScope.launch {
            // hadData sets the loading behaviour. With data already shown, the refresh runs
            // silently and only clears the error. Without data, the spinner shows and lasts at
            // least MIN_LOADING_SCREEN_MS.
            val hadData = _state.value.data != null
            val startedAt = System.currentTimeMillis()
            if (!hadData) {
                _state.update { it.copy(refreshing = true, error = null) }
            } else {
                _state.update { it.copy(error = null) }
            }
            try {
                val dataset = repository.loadDataset(token)
                // The cache is saved before the state update, so a restart restores this dataset.
                datasetCache.save(dataset)
                val needsPin = dataset.profile.hasPin
                _state.update {
                    // Verrouille si un code PIN ou la biométrie est actif et que
                    // l'app n'a pas déjà été déverrouillée.
                    val shouldLock = (needsPin || it.biometricEnabled) && !it.pinUnlocked
                    // Example: hasPin true and pinUnlocked false give locked; after unlockApp sets
                    // pinUnlocked, later refreshes leave the app unlocked. accountLocked is
                    // cleared because the request succeeded.
                    it.copy(
                        locked = shouldLock,
                        hasPin = needsPin,
                        appLockEnabled = needsPin,
                        data = dataset,
                        accountLocked = false,
                    )
                }
                // Called on every successful refresh. Each call resets realtimeActive, starts the
                // client and arms a new 8-second check.
                startRealtime(token)
                // Config USSD rechargée à chaque sync ; en cas d'échec, la config
                // précédente est conservée.
                val freshUssd = runCatching { repository.loadUssdConfig(token) }.getOrNull()
                if (freshUssd != null) {
                    _state.update { it.copy(ussd = freshUssd) }
                    datasetCache.saveUssd(freshUssd)
                }
                // Replanifie les rappels USSD après chaque sync.
                scheduleUssdReminders(dataset)
                // Rappel unique de définition du code PIN si aucun n'est défini.
                if (promptPinReminder && !needsPin) {
                    // The sent flag lives in securityStore, which logout leaves untouched, so the
                    // reminder is posted once until that store is cleared.
                    if (!securityStore.isPinReminderSent()) {
                        AccountNotifications.showSetPinReminder(getApplication<Application>())
                        securityStore.setPinReminderSent(true)
                    }
                }
            } catch (error: ApiException) {
                // After logout the return still runs the finally block, so refreshing is cleared
                // and the minimum spinner time still applies.
                if (error.status == 401) {
                    // Session expirée : déconnexion.
                    logout()
                    return@launch
                }
                // A 423 shows the account-locked screen with no error message.
                if (error.status == 423) {
                    _state.update {
                        it.copy(refreshing = false, error = null, accountLocked = true)
                    }
                    return@launch
                }
                // Other API errors surface only when nothing is displayed. With data already
                // shown, the failure is dropped and the old data stays.
                if (_state.value.data == null) {
                    _state.update {
                        it.copy(
                            error = error.message,
                        )
                    }
                }
            } finally {
                // The minimum spinner time applies only to first loads, where the spinner was
                // shown.
                if (!hadData) {
                    waitForMinimumLoading(startedAt)
                }
                _state.update { it.copy(refreshing = false) }
            }
        }
    }

    /**
     * Reloads and caches the dataset without touching the loading, error or lock flags. onDone
     * runs on success and on failure, so callers can chain navigation on it.
     */
    fun silentRefresh(onDone: (() -> Unit)? = null) {
        val token = _state.value.token ?: return
        viewModelScope.launch {
            try {
                val dataset = repository.loadDataset(token)
                datasetCache.save(dataset)
                _state.update { it.copy(data = dataset) }
            } catch (_: Exception) {
                // intentionnellement silencieux — ne pas perturber la navigation si l'actualisation échoue
            } finally {
                onDone?.invoke()
            }
        }
    }

    /**
     * pendingNotificationId marks the item being processed, and finally resets it whatever the
     * outcome.
     */
    fun markNotificationRead(id: String) {
        val token = _state.value.token ?: return
        viewModelScope.launch {
            _state.update {
                it.copy(
                    pendingNotificationId = id,
                )
            }
            try {
                // Persisté sur l'API, puis reflété dans l'état local.
                repository.markNotificationRead(token, id)
                // Local state changes only after the API confirms; a failure leaves the item as it
                // was.
                applyNotificationRead(id)
            } catch (error: ApiException) {
                if (error.status == 401) {
                    logout()
                } else {
                    _state.update {
                        it.copy(
                            toast = error.message,
                        )
                    }
                }
            } finally {
                _state.update { it.copy(pendingNotificationId = null) }
            }
        }
    }

    /**
     * bulkMarkingRead is set for the whole request and reset in finally.
     */
    fun markAllNotificationsRead() {
        val token = _state.value.token ?: return
        viewModelScope.launch {
            _state.update {
                it.copy(
                    bulkMarkingRead = true,
                )
            }
            try {
                repository.markAllNotificationsRead(token)
                // Applied locally only after the API call succeeds.
                applyAllNotificationsRead()
            } catch (error: ApiException) {
                if (error.status == 401) {
                    logout()
                } else {
                    _state.update {
                        it.copy(
                            toast = error.message,
                        )
                    }
                }
            } finally {
                _state.update { it.copy(bulkMarkingRead = false) }
            }
        }
    }

    fun dismissToast() {
        _state.update { it.copy(toast = null) }
    }

    fun dismissPaymentCelebration() {
        _state.update { it.copy(paymentCelebration = null) }
    }

    /**
     * Public entry into the same path used for payment notifications from realtime and polling.
     */
    fun celebratePayment(operator: String, amount: Double?) {
        triggerPaymentCelebration(operator, amount)
    }

    private fun triggerPaymentCelebration(operator: String, amount: Double?) {
        _state.update {
            it.copy(
                paymentCelebration = PaymentCelebration(operator = operator, amount = amount),
            )
        }
        // Besides the in-app state, posts a system notification, with the operator code turned
        // into a display label.
        PaymentNotifications.showPaymentReceived(getApplication<Application>(), amount, operatorLabel(operator))
    }

    // ── Temps réel : notifications in-app via Pusher, remontées sans pull-to-refresh ──
    // Les événements reçus sont fusionnés dans l'état local. Si la connexion échoue
    // ou n'aboutit pas, on bascule sur un polling toutes les 20 s.

    private val realtimeListener = object : RealtimeNotificationManager.Listener {
        // A confirmed connection cancels the polling fallback, so the two delivery paths do not
        // both run.
        override fun onConnected() {
            realtimeActive = true
            _state.update { it.copy(realtimeConnected = true) }
            pollingJob?.cancel()
            pollingJob = null
        }

        // Logs the reason and starts polling; startPollingFallback ignores the call if a loop is
        // already active.
        override fun onUnavailable(reason: String) {
            Log.w(TAG, "Temps réel indisponible: $reason -> polling fallback")
            realtimeActive = false
            _state.update { it.copy(realtimeConnected = false) }
            startPollingFallback()
        }

        override fun onNotificationCreated(event: RealtimeNotificationEvent) {
            mergeRealtimeNotification(event)
        }

        override fun onNotificationRead(event: RealtimeNotificationEvent) {
            // Read events reuse the same local update as markNotificationRead.
            applyNotificationRead(event.id)
        }
    }

    /**
     * realtimeActive is reset first, so the 8-second check below only sees a connection made after
     * this start.
     */
    private fun startRealtime(token: String) {
        realtimeActive = false
        if (realtime.isConfigured) {
            realtime.start(token, realtimeListener)
            // Filet de sécurité : après 8 s sans `onConnected`, on démarre le polling.
            viewModelScope.launch {
                // If onConnected has not set realtimeActive after 8 s, polling starts. A later
                // connection still cancels it through onConnected.
                delay(8_000L)
                if (!realtimeActive) {
                    Log.i(TAG, "Pusher non connecté sous 8s -> démarrage du polling fallback")
                    startPollingFallback()
                }
            }
        } else {
            // Pas de config Pusher : on passe directement au polling.
            startPollingFallback()
        }
    }

    private fun startPollingFallback() {
        // Keeps a single active loop.
        if (pollingJob?.isActive == true) return
        pollingJob = viewModelScope.launch {
            while (true) {
                delay(POLL_INTERVAL_MS)
                // The loop ends for good once no data is held, for example after logout. While
                // realtime is connected it skips the round instead of ending.
                if (_state.value.data == null) return@launch
                // On ne poll que si on n'est pas déjà connecté en temps réel.
                if (!realtimeActive) pollNotifications()
            }
        }
    }

    /**
     * Fetches the full dataset and compares notification ids with the current list. A failed fetch
     * returns quietly, and the next interval tries again.
     */
    private suspend fun pollNotifications() {
        val token = _state.value.token ?: return
        val fresh = try {
            repository.loadDataset(token)
        } catch (_: Exception) {
            return
        }
        try {
            val previous = _state.value.data?.appNotifications?.items?.map { it.id }?.toSet()
                ?: emptySet()
            // Only the first new unread item triggers alerts. Example: previous ids {a, b} and
            // fresh items [c unread, d unread, a] give a toast for c only, although both c and d
            // are stored.
            val newUnread = fresh.appNotifications.items
                .firstOrNull { !previous.contains(it.id) && it.status == "unread" }

            // Si une notification vient d'arriver, on le signale à l'utilisateur :
            // toast in-app + son, puis célébration si c'est un paiement.
            _state.update { it.copy(data = fresh) }
            if (newUnread != null) {
                _state.update { it.copy(toast = newUnread.title) }
                NotificationSound.play()
                // A celebration needs metadata kind "payment"; a missing operator becomes an empty
                // string.
                val metadata = newUnread.metadata?.takeIf { it.kind == "payment" }
                if (metadata != null) {
                    triggerPaymentCelebration(metadata.operator ?: "", metadata.amount)
                }
            }
        } catch (_: Exception) {
            // intentionnellement silencieux — le polling reste robuste aux bascules réseau
        }
    }

    /**
     * Upserts an event into the local list. An existing id is replaced in place; a new id is put
     * first and the list is cut to list.take, or to 50 when take is zero or negative.
     */
    private fun mergeRealtimeNotification(event: RealtimeNotificationEvent) {
        _state.update { current ->
            val data = current.data ?: return@update current
            val list = data.appNotifications
            val existing = list.items.firstOrNull { it.id == event.id }
            val newItem = AppNotificationDto(
                id = event.id,
                type = event.type,
                severity = event.severity,
                title = event.title,
                body = event.body,
                // La notification peut arriver déjà lue.
                status = event.status,
                readAt = if (event.status == "read") event.createdAt else null,
                createdAt = event.createdAt,
                metadata = event.metadata,
            )
            // Example: with take 20 and 20 items, the new item goes first and the last item is
            // dropped.
            val updatedItems = if (existing != null) {
                list.items.map { if (it.id == event.id) newItem else it }
            } else {
                (listOf(newItem) + list.items).take(list.take.takeIf { it > 0 } ?: 50)
            }
            // Counters move only for new ids. A new unread event adds 1 to both unreadCount and
            // total, and a new read event adds 1 to total only. Replacing an existing item changes
            // neither count, even if its status changes.
            val statusUnread = event.status == "unread"
            val unreadDelta = if (existing == null && statusUnread) 1 else 0
            val totalDelta = if (existing == null) 1 else 0
            val newData = data.copy(
                appNotifications = list.copy(
                    unreadCount = list.unreadCount + unreadDelta,
                    total = list.total + totalDelta,
                    items = updatedItems,
                ),
            )
            current.copy(data = newData)
        }
        // Alerts fire for every unread event, including one that replaces an existing id, and also
        // when no data was loaded and the merge was skipped.
        if (event.status == "unread") {
            _state.update { it.copy(toast = event.title) }
            NotificationSound.play()
            val metadata = event.metadata?.takeIf { it.kind == "payment" }
            if (metadata != null) {
                triggerPaymentCelebration(metadata.operator ?: "", metadata.amount)
            }
        }
    }

    /**
     * Marks one id as read and keeps any existing readAt. unreadCount drops by one only if the
     * item was unread locally, never below zero; an unknown id leaves the counts as they are.
     */
    private fun applyNotificationRead(id: String) {
        _state.update { current ->
            val data = current.data ?: return@update current
            val list = data.appNotifications
            val wasUnread = list.items.any { it.id == id && it.status == "unread" }
            val updatedItems = list.items.map {
                if (it.id == id) it.copy(status = "read", readAt = it.readAt ?: "") else it
            }
            val unreadCount = if (wasUnread) (list.unreadCount - 1).coerceAtLeast(0) else list.unreadCount
            val newData = data.copy(
                appNotifications = list.copy(
                    unreadCount = unreadCount,
                    items = updatedItems,
                ),
            )
            current.copy(data = newData)
        }
    }

    /**
     * Marks every loaded item as read and sets unreadCount to 0; total is left as is.
     */
    private fun applyAllNotificationsRead() {
        _state.update { current ->
            val data = current.data ?: return@update current
            val list = data.appNotifications
            val updatedItems = list.items.map { it.copy(status = "read", readAt = it.readAt ?: "") }
            val newData = data.copy(
                appNotifications = list.copy(
                    unreadCount = 0,
                    items = updatedItems,
                ),
            )
            current.copy(data = newData)
        }
    }

    /**
     * Shared by logout and onCleared to stop both delivery paths at once.
     */
    private fun stopRealtimeAndPolling() {
        realtimeActive = false
        realtime.stop()
        pollingJob?.cancel()
        pollingJob = null
    }

    /**
     * Example: a load that took 200 ms waits 300 ms more; a load that took 700 ms does not wait.
     */
    private suspend fun waitForMinimumLoading(startedAt: Long) {
        val elapsed = System.currentTimeMillis() - startedAt
        val remaining = MIN_LOADING_SCREEN_MS - elapsed
        if (remaining > 0) delay(remaining)
    }

    /**
     * The update and watchdog loops end with viewModelScope, while the realtime client and polling
     * job are stopped explicitly here.
     */
    override fun onCleared() {
        super.onCleared()
        stopRealtimeAndPolling()
    }
}
