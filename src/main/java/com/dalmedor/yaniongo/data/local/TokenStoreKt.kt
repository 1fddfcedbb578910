/*
 * Declares the "tecno_auth" preferences DataStore on Context, with one instance per process, which
 * TokenStore reads and writes.
 */
@file:JvmName("TokenStoreKt")

package com.dalmedor.yaniongo.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_auth")
