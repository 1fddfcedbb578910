/*
 * Keeps the app's PIN lock, biometric flag and PIN-reminder flag in a preferences DataStore,
 * storing the PIN only as a salted, iterated SHA-256 hash in Base64. Setting a PIN writes a fresh
 * salt and hash together and drops any plain-text legacy entry. Verification recomputes the hash
 * with the stored salt, or else compares the legacy value and upgrades it on a match.
 */
package com.dalmedor.yaniongo.data.local

import android.content.Context
import android.util.Base64
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.security.MessageDigest
import java.security.SecureRandom

// Declares the "tecno_security" preferences DataStore on Context; the delegate keeps one instance
// per process, shared by every caller.
internal val Context.securityDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_security")

/**
 * Stores app security metadata.
 *
 * The PIN is never persisted in plain text. New entries are hashed with a random salt
 * using 10,000 rounds of SHA-256.
 */
class SecurityStore(private val context: Context) {
    private val legacyPinKey = stringPreferencesKey("app_pin")
    private val pinHashKey = stringPreferencesKey("app_pin_hash")
    private val saltKey = stringPreferencesKey("app_pin_salt")
    private val bioKey = booleanPreferencesKey("biometric_enabled")
    internal val pinReminderKey = booleanPreferencesKey("pin_reminder_sent")

    // Gives a fresh random 16-byte salt on each call, so setting the same PIN twice stores
    // different hashes.
    private fun newSalt(): ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }

    private fun hash(pin: String, salt: ByteArray): String {
        val digest = MessageDigest.getInstance("SHA-256")
        // The salt goes before the UTF-8 PIN bytes once. Each of the 10,000 rounds then hashes the
        // previous digest, so verifying needs the same salt, order and round count.
        var result = salt + pin.toByteArray(Charsets.UTF_8)
        repeat(10_000) { result = digest.digest(result) }
        return Base64.encodeToString(result, Base64.NO_WRAP)
    }

    suspend fun hasPin(): Boolean {
        return context.securityDataStore.data.map {
            // A blank value counts as no PIN, in either the hashed or the legacy form.
            !it[pinHashKey].isNullOrBlank() || !it[legacyPinKey].isNullOrBlank()
        }.first()
    }

    suspend fun setPin(pin: String) {
        val salt = newSalt()
        val pinHash = hash(pin, salt)
        context.securityDataStore.edit {
            // Salt and hash are written in one edit so a stored hash always has its matching salt.
            it[saltKey] = Base64.encodeToString(salt, Base64.NO_WRAP)
            it[pinHashKey] = pinHash
            it.remove(legacyPinKey)
        }
    }

    suspend fun verifyPin(pin: String): Boolean {
        val prefs = context.securityDataStore.data.first()
        val expectedHash = prefs[pinHashKey]
        val saltText = prefs[saltKey]
        // Both values must be present. If the hash exists without a salt, the check falls through
        // to the legacy comparison.
        if (!expectedHash.isNullOrBlank() && !saltText.isNullOrBlank()) {
            val salt = Base64.decode(saltText, Base64.NO_WRAP)
            return hash(pin, salt) == expectedHash
        }

        // A matching plain-text legacy PIN is migrated to the salted hash.
        val legacy = prefs[legacyPinKey]
        if (!legacy.isNullOrBlank() && legacy == pin) {
            // Re-hashes the matched PIN under a new salt and deletes the legacy key, so a
            // successful legacy check also writes to the store.
            setPin(pin)
            return true
        }
        return false
    }

    suspend fun isBiometricEnabled(): Boolean =
        context.securityDataStore.data.map { it[bioKey] ?: false }.first()

    suspend fun setBiometricEnabled(enabled: Boolean) {
        context.securityDataStore.edit { it[bioKey] = enabled }
    }

    suspend fun isPinReminderSent(): Boolean =
        context.securityDataStore.data.map { it[pinReminderKey] ?: false }.first()

    suspend fun setPinReminderSent(value: Boolean) {
        context.securityDataStore.edit { it[pinReminderKey] = value }
    }

    suspend fun clear() {
        context.securityDataStore.edit {
            it.remove(legacyPinKey)
            it.remove(pinHashKey)
            it.remove(saltKey)
            it.remove(bioKey)
            it.remove(pinReminderKey)
        }
    }

    // The lock counts as on whenever a PIN exists in either form.
    suspend fun isLockEnabled(): Boolean = hasPin()
}
