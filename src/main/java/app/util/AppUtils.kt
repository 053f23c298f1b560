/*
 * Gathers top-level Android helpers: location and network checks, day ranges, notification timing,
 * opening settings, store and share screens, posting notifications, and checking which package
 * installed the app. The only shared state is package-level values. getDatesBetween parses with
 * datePattern. getMinutesUntilNextWindow reads notificationHour. storeScreenSize writes
 * screenWidth and screenHeight. createSplashIntent marks its intent with launchedFromNotifKey.
 * Several system calls sit in try blocks that turn a failure into false or a fallback value
 * instead of throwing.
 */
package app.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Point
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.view.Display
import android.view.WindowManager

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.common.module.storage.AppPref
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.firebase.messaging.FirebaseMessaging
import com.module.R
import com.sm.maptimeline.activities.SplashActivity

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import app.listener.LocationCallback

/**
 * Returns true only when both the GPS and the network providers are on. A provider whose check
 * throws counts as off, so one failing check makes the whole result false.
 */
fun isLocationEnabled(locationManager: LocationManager): Boolean {
    var gpsEnabled = false
    var networkEnabled = false
    try {
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    } catch (_: Exception) {
    }
    try {
        networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    } catch (_: Exception) {
    }
    return gpsEnabled && networkEnabled
}

/**
 * Builds an intent that starts the splash screen in a fresh task and clears any existing one. It
 * carries a boolean extra under launchedFromNotifKey set to true.
 */
fun Context.createSplashIntent(): Intent {
    val splashIntent = Intent(this, SplashActivity::class.java)
    splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
    splashIntent.putExtra(launchedFromNotifKey, true)
    return splashIntent
}

/**
 * Deletes this install's messaging token only when the REMOVE_ADS_KEY preference is true. When the
 * key is absent it reads as false and nothing happens.
 */
fun deleteFcmToken() {
    val removeAds = AppPref.getInstance().sharedPreferences
        .getBoolean("REMOVE_ADS_KEY", false)
    if (removeAds) {
        FirebaseMessaging.getInstance().deleteToken()
    }
}

/**
 * Lists one Date per calendar day from start to end inclusive, each set to 1:00, with both strings
 * parsed by datePattern. A start two days before the end gives three entries. A start after the
 * end gives an empty list.
 */
fun getDatesBetween(startDateString: String, endDateString: String): List<Date> {
    val datesInRange = mutableListOf<Date>()
    val sdf = SimpleDateFormat(datePattern)

    var startDate: Date
    var endDate: Date

    // If either string fails to parse, both bounds fall back to the current time. Then startCal
    // holds the current time while endCal is today at 1:00. After 1:00 the result is empty; before
    // 1:00 it holds one entry.
    try {
        startDate = sdf.parse(startDateString)
        endDate = sdf.parse(endDateString)
    } catch (e: ParseException) {
        e.printStackTrace()
        startDate = Date(System.currentTimeMillis())
        endDate = Date(System.currentTimeMillis())
    } catch (e: Exception) {
        startDate = Date(System.currentTimeMillis())
        endDate = Date(System.currentTimeMillis())
    }

    val startCal = Calendar.getInstance().apply {
        time = startDate
    }

    // The end is pinned to 1:00 to match the 1:00 each loop entry gets. A parsed date sits at
    // midnight, before 1:00, so the end day itself is included.
    val endCal = Calendar.getInstance().apply {
        time = endDate
        set(Calendar.HOUR_OF_DAY, 1)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    while (!startCal.after(endCal)) {
        // Set the time to 1:00 AM for the current date
        startCal.set(Calendar.HOUR_OF_DAY, 1)
        startCal.set(Calendar.MINUTE, 0)
        startCal.set(Calendar.SECOND, 0)
        startCal.set(Calendar.MILLISECOND, 0)

        datesInRange.add(startCal.time)
        // Calendar.add rolls month and year over, so stepping past a month's last day continues on
        // the first of the next.
        startCal.add(Calendar.DATE, 1)
    }

    return datesInRange
}

/**
 * Windows are at hour notificationHour and twelve hours later, at minute zero. With hour 9 and the
 * time 10:30, the first has passed, so the result is the 630 minutes to 21:00. Once both have
 * passed, the result is zero or negative.
 */
fun getMinutesUntilNextWindow(): Long {
    val now = Calendar.getInstance()

    // Neither window clears MILLISECOND, so both keep the current millisecond. Calendar is lenient
    // by default, so a notificationHour of 12 or more pushes the second window into the next day.
    val todayRunWindow = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, notificationHour)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
    }

    val todaySecondRunWindow = Calendar.getInstance().apply {
        set(Calendar.HOUR_OF_DAY, notificationHour + 12)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
    }

    val nowDate = now.time
    val runWindowDate = todayRunWindow.time
    val secondRunWindowDate = todaySecondRunWindow.time

    val diffMillis = runWindowDate.time - nowDate.time

    // If first window has past, second run window diff will be used
    val finalMillis = if (diffMillis <= 0) secondRunWindowDate.time - nowDate.time else diffMillis
    // toMinutes truncates toward zero. At 10:30:15 with hour 9, the 21:00 window is 629 minutes 45
    // seconds away, so this returns 629.
    val minutes = TimeUnit.MILLISECONDS.toMinutes(finalMillis)

    return minutes
}

/**
 * Requests one high-accuracy fix and passes it to the listener on success. Without the permissions
 * in locationPermissions it returns and the listener is never called. The token given never
 * reports cancellation and never registers the cancel listener it is handed. No failure listener
 * is attached, so a failed request reaches no callback.
 */
@SuppressLint("MissingPermission")
fun Context.requestCurrentLocation(locationRequestListener: LocationCallback) {
    val fusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(this)

    if (!hasPermissions(this, locationPermissions)) {
        return
    }
    fusedLocationProviderClient.getCurrentLocation(
        Priority.PRIORITY_HIGH_ACCURACY,
        object : CancellationToken() {
            override fun onCanceledRequested(listener: OnTokenCanceledListener)
                    : CancellationToken {
                return CancellationTokenSource().token
            }

            override fun isCancellationRequested(): Boolean {
                return false
            }

        })
        .addOnSuccessListener { location ->
            locationRequestListener.onLocationReceived(location)
        }

}

/**
 * Returns true only when the active network's capabilities include system validation of internet
 * access. No active network gives null capabilities and so false, and any exception also gives
 * false.
 */
fun Context.isInternetAvailable(): Boolean {
    return try {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
    } catch (e: Exception) {
        try {
            e.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return false
    }
}

/**
 * Runs the same validated-capability check as isInternetAvailable, taking the context as an
 * argument instead of as the receiver.
 */
fun isNetworkConnected(context: Context): Boolean {
    return try {
        val connectivityManager = context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) == true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * Scans running services for one whose class name equals the fully qualified name of serviceClass.
 * On newer Android versions this call reports only the caller's own services.
 */
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    @Suppress("DEPRECATION")
    for (service in activityManager.getRunningServices(Integer.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

/**
 * Opens this app's system details page. A positive requestCode starts it for a result under that
 * code; zero or a negative code starts it without one.
 */
fun Activity.openAppSettings(requestCode: Int) {
    val myAppSettings = Intent(
        android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    )
    myAppSettings.data = Uri.fromParts(
        "package",
        packageName, null
    )
    if (requestCode > 0) { // whether need result or not
        startActivityForResult(myAppSettings, requestCode)
    } else startActivity(myAppSettings)
}

/**
 * Tries the market scheme first, which an installed store app handles. If no activity handles it,
 * the web store page for the same package opens instead.
 */
fun Context.openPlayStore() {
    val uri: Uri = Uri.parse("market://details?id=" + packageName)
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    goToMarket.addFlags(
        Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
    )
    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
            )
        )
    }
}

/**
 * Saves the default display's size in pixels into screenWidth and screenHeight, measured in the
 * orientation current at the time of the call.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
@Suppress("DEPRECATION")
fun Context.storeScreenSize() {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display: Display = windowManager.defaultDisplay
    val size = Point()
    display.getSize(size)
    // getSize reports the usable area, not always the full panel.
    screenWidth = size.x
    screenHeight = size.y
}

/**
 * Opens a chooser that sends the text, then a blank line, then a store link for this package.
 */
fun Context.shareText(shareText: String) {
    val shareIntent = Intent()
    shareIntent.action = Intent.ACTION_SEND
    shareIntent.putExtra(
        Intent.EXTRA_TEXT, shareText +
                "\n" + "\nhttps://play.google.com/store/apps/details?id=" + packageName
    )
    shareIntent.type = "text/plain"
    startActivity(Intent.createChooser(shareIntent, "Share"))
}

/**
 * Posts a notification that opens intent when tapped and cancels itself once tapped. On Android 8
 * and later a channel with channelId is created first, because the builder's channel must exist
 * for the notification to show there.
 */
fun Context.showNotification(
    channelId: String,
    notificationId: Int,
    title: String,
    message: String,
    intent: Intent,
) {
    val notificationManager =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    // Every call uses request code 0, and PendingIntent matching ignores extras. An existing
    // pending intent with the same action and target is therefore matched. The one-shot flag is
    // added only below Android 12.
    val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
    } else {
        PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_ONE_SHOT
        )
    }

    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val notificationColor = ContextCompat.getColor(this, R.color.colorPrimary)

    // Creating a channel whose id already exists changes only its name and description.
    // Importance, lights and vibration keep the values from the first creation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val name: CharSequence =
            getString(com.sm.maptimeline.R.string.scheduled_notification)
        val description: String =
            getString(com.sm.maptimeline.R.string.scheduled_notification)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(channelId, name, importance)
        mChannel.description = description
        mChannel.enableLights(true)
        mChannel.lightColor = Color.BLUE
        mChannel.enableVibration(true)
        mChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(mChannel)
    }

    // On Android 8 and later the channel governs sound and vibration; the builder's sound and
    // defaults apply on older versions.
    val notificationBuilder = NotificationCompat.Builder(this, channelId)
    notificationBuilder.setSmallIcon(com.sm.maptimeline.R.mipmap.ic_launcher_round)
    notificationBuilder.setContentTitle(title).setContentText(message)
        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setDefaults(NotificationCompat.DEFAULT_ALL)
        .setColor(notificationColor)
        .setContentIntent(pendingIntent)
    val notification = notificationBuilder.build()
    notificationManager.notify(notificationId, notification)
}

/**
 * Returns true when the installer package name contains any listed entry as a substring, so the
 * short entries match any name that holds those words. A null installer or a NameNotFoundException
 * gives false.
 */
fun Context.wasInstalledFromStore(): Boolean {
    val validStores = arrayListOf(
        "com.android.vending", // Google Play
        "com.google.android.feedback", // Google Play
        "com.sec.android.app.samsungapps", // Samsung Galaxy Store
        "com.realmestore.app", // Realme Store
        "com.amazon.venezia", // Amazon App Store
        "vivo", // VIVO
        "xiaomi", // Mi / Redmi Store
        "com.heytap.market",
    )

    return try {
        // From Android 11 the package that initiated the install is read; earlier versions read
        // the installer package name.
        val initiatingPackage: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            packageManager?.getInstallSourceInfo(packageName)
                ?.initiatingPackageName
        } else {
            packageManager?.getInstallerPackageName(packageName)
        }

        initiatingPackage?.let {
            validStores.any { store -> initiatingPackage.contains(store) }
        } ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
