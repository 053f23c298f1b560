/*
 * Keeps one string, such as a JSON response, in a file named by adDataFileName in the app's
 * private data directory; the read, overwrite and delete helpers all build that same path.
 */
package app.util

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException

/**
 * Reads the whole file into a buffer sized by available(). A missing or unreadable file raises an
 * IOException here, so the result is an empty string.
 */
fun readCacheFile(context: Context): String {
    try {
        val file = File(context.applicationInfo.dataDir + "/" + adDataFileName)
        val inputStream = FileInputStream(file)
        val bytes = ByteArray(inputStream.available())
        inputStream.read(bytes)
        inputStream.close()
        return String(bytes)
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return ""
}


fun writeCacheFile(context: Context, mJsonResponse: String) {
    try {
        // Without append mode this replaces any earlier cache contents.
        // use closes the writer even when writing or flushing throws.
        FileWriter(context.applicationInfo.dataDir + "/" + adDataFileName).use { writer ->
            writer.write(mJsonResponse)
            writer.flush()
        }
    } catch (e: IOException) {
        e.printStackTrace()

    }
}

/**
 * Does nothing when the file is absent; the result of delete is not checked.
 */
fun deleteCacheFile(context: Context) {
    val file = File(context.applicationInfo.dataDir + "/" + adDataFileName)
    if (file.exists()) {
        file.delete()
    }
}
