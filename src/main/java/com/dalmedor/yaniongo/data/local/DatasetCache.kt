/*
 * Gives every Context a lazily created preferences DataStore backed by the file named tecno_cache.
 */
package com.dalmedor.yaniongo.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

private val Context.cacheDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_cache")
