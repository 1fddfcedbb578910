/*
 * Declares the "tecno_security" preferences DataStore on Context; the delegate keeps one instance
 * per process, shared by every caller.
 */
@file:JvmName("SecurityStoreKt")

package com.dalmedor.yaniongo.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.securityDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_security")
