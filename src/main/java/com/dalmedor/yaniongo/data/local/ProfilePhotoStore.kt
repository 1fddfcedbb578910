/*
 * Keeps at most one profile photo. save deletes any older files, writes the new JPEG, then records
 * its path. load reads the path back and rejects it once the file is gone. clear removes the
 * folder before the key. File work in save and clear runs on Dispatchers.IO.
 */
package com.dalmedor.yaniongo.data.local

import android.content.Context
import android.graphics.Bitmap
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

// Preferences DataStore holding the profile photo
internal val Context.photoDataStore: DataStore<Preferences> by preferencesDataStore(name = "tecno_profile_photo")

/**
 * Stores the profile photo as a JPEG file in app-private storage and keeps its
 * absolute path in DataStore.
 */
class ProfilePhotoStore(private val context: Context) {

    private val key = stringPreferencesKey("profile_photo_path")

    /** Loads the persisted photo path from DataStore, or null if none is set. */
    suspend fun load(): String? {
        // first takes the current snapshot and stops collecting.
        val path = context.photoDataStore.data.map { it[key] }.first()
        // Guard against a persisted path that no longer exists on disk.
        if (path != null && !File(path).exists()) return null
        return path
    }

    /** Writes [bitmap] to private storage as a JPEG and persists its absolute path. Returns the path. */
    suspend fun save(bitmap: Bitmap): String = withContext(Dispatchers.IO) {
        // mkdirs does nothing if the folder exists; listFiles may return null, hence the safe
        // call.
        val dir = File(context.filesDir, "profile").apply { mkdirs() }
        // Remove any previous photo files.
        dir.listFiles()?.forEach { it.delete() }

        // The timestamp gives each save a new file name.
        val file = File(dir, "avatar_${System.currentTimeMillis()}.jpg")
        FileOutputStream(file).use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
        }

        val absolutePath = file.absolutePath
        // The path is stored only after the file is fully written and closed.
        context.photoDataStore.edit { it[key] = absolutePath }
        absolutePath
    }

    /** Removes the stored photo file and clears the persisted path. */
    suspend fun clear() = withContext(Dispatchers.IO) {
        File(context.filesDir, "profile").deleteRecursively()
        context.photoDataStore.edit { it.remove(key) }
        // Makes clear return Unit rather than the edited preferences.
        Unit
    }
}
