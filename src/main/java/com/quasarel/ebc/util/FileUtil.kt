/*
 * Deletes files older than a given age, either one file or each direct entry of a directory.
 */
package com.quasarel.ebc.util

import java.io.File
import java.util.concurrent.TimeUnit

import org.joda.time.DateTime

fun deleteIfOlderThan(file: File, time: Int, timeUnit: TimeUnit): Boolean =
    fileIsOlderThan(file, time, timeUnit) && file.delete()

/**
 * The cutoff is now minus the age; for example, 1 HOURS at now 5,000,000 ms gives 1,400,000, and
 * any earlier lastModified matches.
 */
fun fileIsOlderThan(file: File, time: Int, timeUnit: TimeUnit) =
    DateTime.now().millis - timeUnit.toMillis(time.toLong()) > file.lastModified()

fun cleanupDirectoryFilesOlderThan(directory: File, time: Int, timeUnit: TimeUnit) {
    directory.listFiles()?.let { files ->
        for (file in files) {
            deleteIfOlderThan(file, time, timeUnit)
        }
    }
}
