/*
 * Holds app-wide constants and mutable globals: intent and storage key strings, the
 * external-storage folder tree, the runtime location permission set and the screen size that
 * dialog code reads.
 */
package app.util

import android.Manifest
import android.os.Build
import android.os.Environment
import java.io.File

/**
 * Starts at 0; dialog helpers size their windows from this value as read at show time, so while it
 * is 0 their width is 0.
 */
var screenWidth = 0
val adDataFileName = "adDataFile"
val launchedFromNotifKey = "launchedFromNotif"
var launchedFromNotifFlag = false
val photoBlenderDir =
    Environment.getExternalStorageDirectory().toString() + File.separator + "Photo Blender"
val photoBlenderImagesDir =
    photoBlenderDir + File.separator + "Photo Blender Images"
val tempDir = photoBlenderDir + File.separator + ".temp"
/**
 * From Q onward ACTIVITY_RECOGNITION is requested with the two location permissions; older
 * versions get only the location pair.
 */
val locationPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACTIVITY_RECOGNITION
    )
} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACTIVITY_RECOGNITION
    )
} else {
    arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )
}
val notificationHour = 9
val locationDetailKey = "PASS_LOCATIONDETAIL_ACTIVITY"
var screenHeight  = 0
val dateKey = "PASS_DATE"
val timeLineIdKey = "timeLineId"
val sortOrder = arrayOf(
    3,
    0,
    1,
    8
)
