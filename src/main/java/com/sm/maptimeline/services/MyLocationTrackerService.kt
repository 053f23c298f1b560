/*
 * Runs a foreground location service that keeps a per-day timeline of places and a per-day log of
 * physical activity in the local database. onStartCommand registers an in-app activity receiver
 * and a date-change receiver and posts the ongoing notification. When permissions and location
 * services allow, it also requests one current fix, GPS updates and activity-transition updates.
 * Every location goes through getLocationDetailsAndSaveInDatabase, which tags it with today's
 * latest non-STILL activity and geocodes it on an IO coroutine; 2.5 seconds later
 * saveTimelineEntry appends it to today's row or starts a new one. On a date change, the last
 * activity and last location of the previous day are closed and copied as the first entries of new
 * rows for today; lastLocationTime and lastUpdateTime are shared between that receiver and the
 * save path.
 */
package com.sm.maptimeline.services

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope
import app.listener.LocationCallback
import app.logging.DebugLogger
import app.util.formatDate
import app.util.hasPermissions
import app.util.isLocationEnabled
import app.util.isNetworkConnected
import app.util.locationPermissions
import app.util.requestCurrentLocation
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.SplashActivity
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.model.UserPhysicalActivityModel
import com.sm.maptimeline.datalayers.storage.MyTimeLineDao
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import com.sm.maptimeline.datalayers.storage.tables.UserActivityTable
import com.sm.maptimeline.receiver.UserActivityDetectReceiver
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Extends LifecycleService so the geocoding and database coroutines launched in lifecycleScope are
 * cancelled when the service is destroyed.
 */
class MyLocationTrackerService : LifecycleService() {
    /**
     * Filled by whichever of onStartCommand, startGpsUpdates or startLocationTracking runs first.
     * stopLocationUpdates uses a safe call, so destruction before any start skips removal.
     */
    private var locationManager: LocationManager? = null
    /**
     * Assigned in onStartCommand; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timeLineDao: MyTimeLineDao
    /**
     * Time of the last location flagged as a timeline entry; 0 means none yet in this service
     * instance, which makes the next appended location flagged.
     */
    private var lastLocationTime: Long = 0
    /**
     * Enter and exit transitions for vehicle, running, still, walking and cycling, ten in all,
     * sent together as one ActivityTransitionRequest.
     */
    private val activityTransitions: ArrayList<ActivityTransition> = arrayListOf(
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.IN_VEHICLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.IN_VEHICLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.RUNNING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.RUNNING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.STILL)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.STILL)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.WALKING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.WALKING)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.ON_BICYCLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
            .build(),
        ActivityTransition.Builder()
            .setActivityType(DetectedActivity.ON_BICYCLE)
            .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
            .build()
    )
    /**
     * Set by requestActivityUpdates; while null, stopActivityRecognition does nothing.
     */
    private var transitionIntent: PendingIntent? = null
    /**
     * Seeded in onCreate and reset on each save; saveTimelineEntry uses it as the end time of the
     * previous last location, so that entry ends when the previous save happened.
     */
    private var lastUpdateTime: Long = 0
    private val notificationId = 1291
    private val tag = MyLocationTrackerService::class.java.simpleName

    /**
     * Registered without a looper from the main thread, so updates arrive on the main looper.
     * Provider enable and disable events are ignored, so updates are neither stopped nor restarted
     * by them.
     */
    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            getLocationDetailsAndSaveInDatabase(location)
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {}
        override fun onProviderEnabled(provider: String) {}
        override fun onProviderDisabled(provider: String) {}
    }

    /**
     * Tears down in reverse of setup. unregisterReceiver throws IllegalArgumentException for a
     * receiver that is not registered, for example when the service dies before onStartCommand,
     * hence the empty catch.
     */
    override fun onDestroy() {
        stopLocationUpdates()
        unregisterDateChangedReceiver()
        stopActivityRecognition()
        try {
            unregisterReceiver(activityReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()
        lastUpdateTime = System.currentTimeMillis()
    }

    @SuppressLint("MissingPermission")
    private fun stopActivityRecognition() {
        // Only transitions that were requested have an intent to remove.
        transitionIntent?.let {
            val task = ActivityRecognition.getClient(this).removeActivityTransitionUpdates(it)
            task.addOnSuccessListener {
                // The PendingIntent is cancelled only after the client confirms removal; on
                // failure it is left as it is.
                transitionIntent?.cancel()
            }
            task.addOnFailureListener { }
        }
    }

    /**
     * May run more than once; each call repeats the registrations and requests below. START_STICKY
     * lets the system restart the service with a null intent, which takes the same path because
     * the intent is not read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        registerActivityReceiver()
        // A service started as a foreground service must call startForeground soon after starting,
        // so this comes before the database and location setup.
        startForegroundNotification()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        timeLineDao = MyTimelineDatabase.getInstance(this).timelineDao()
        registerDateChangedReceiver()
        startLocationTracking()
        return START_STICKY
    }

    @SuppressLint("MissingPermission")
    private fun startGpsUpdates() {
        if (locationManager == null) {
            locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        }
        // Minimum interval 3 * 60 * 1000 = 180000 ms and minimum distance 200 metres between GPS
        // updates.
        locationManager?.requestLocationUpdates(
            LocationManager.GPS_PROVIDER,
            3 * 60 * 1000L,
            200f,
            locationListener
        )
    }

    private fun startForegroundNotification() {
        // Derived from the package name, so it is the same on every start and
        // createNotificationChannel with an existing id does not add a second channel.
        val NOTIFICATION_CHANNEL_ID = packageName + "ANDROID_SERVICE"
        val channelName = getString(R.string.app_name) + " Service"
        val mNotificationManager = getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Notification channels exist only from Android O; older versions use the builder settings
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val chan = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            chan.enableVibration(false)
            chan.setShowBadge(false)
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            mNotificationManager.createNotificationChannel(chan)
        }
        val notificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
        // Silent, ongoing and of secret visibility, so it makes no sound, cannot be swiped away
        // and is hidden on a secure lock screen.
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setVibrate(
                longArrayOf(0L)
            )
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setOngoing(true)
            .setSilent(true)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
        val action_intent = Intent(this, SplashActivity::class.java)
        notificationBuilder.setShowWhen(false)
        // Tapping the notification opens SplashActivity.
        notificationBuilder.setContentIntent(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.getActivity(
                this,
                0,
                action_intent,
                PendingIntent.FLAG_MUTABLE
            ) else PendingIntent.getActivity(
                this,
                0,
                action_intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        )
        // From Android Q the location type is declared with startForeground; older versions take
        // no type argument.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(
                notificationId,
                notificationBuilder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
            )
        } else {
            startForeground(notificationId, notificationBuilder.build())
        }
    }

    private fun unregisterDateChangedReceiver() {
        try {
            unregisterReceiver(dateChangedReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Registered as not exported, so only broadcasts from this app reach it. A VALUE_RECEIVED
     * intent without the VALUE extra yields activity -1. Start and end are both now; the end is
     * moved when the next activity arrives.
     */
    private val activityReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            when (intent.action) {
                "VALUE_RECEIVED" -> {
                    val userActivityModel = UserPhysicalActivityModel(
                        intent.getIntExtra("VALUE", -1),
                        System.currentTimeMillis(),
                        System.currentTimeMillis()
                    )
                    // Database work runs on the IO dispatcher, off the main thread that delivers
                    // broadcasts.
                    lifecycleScope.launch(Dispatchers.IO) {
                        saveTodayPhysicalActivity(userActivityModel)
                    }
                }
            }
        }
    }

    /**
     * Closes today's last activity at the current time and appends the new one. Example: WALKING
     * started at 10:00, IN_VEHICLE arrives at 10:25, so WALKING ends at 10:25 and IN_VEHICLE
     * starts and ends at 10:25. Without a row for today, a new row holding only the new model is
     * written.
     */
    private fun saveTodayPhysicalActivity(model: UserPhysicalActivityModel) {
        // formatDate(now) is the day key shared by every read and insert in this service.
        val dayEntryData = timeLineDao.getTodayPhysicalActivity(formatDate(System.currentTimeMillis()))
        if (dayEntryData != null) {
            // Cast to ArrayList so the stored list can be edited in place before the update.
            val dayList = dayEntryData.lstUserActivities as ArrayList<UserPhysicalActivityModel>
            val modelChild = dayList[dayList.size - 1]
            modelChild.userEndTime = System.currentTimeMillis()
            dayList[dayList.size - 1] = modelChild
            dayList.add(model)
            dayEntryData.lstUserActivities = dayList

            timeLineDao.updateUserPhysicalActivity(dayEntryData)
        } else {
            timeLineDao.insertNewPhysicalActivityModel(
                UserActivityTable(
                    0,
                    arrayListOf(
                        model
                    ),
                    formatDate(System.currentTimeMillis())
                )
            )
        }
    }

    /**
     * Handles ACTION_DATE_CHANGED in two halves, activities then locations. Each half acts only
     * when the newest stored row is dated before today, so once new rows for today exist, a
     * repeated broadcast on the same day changes nothing.
     */
    private val dateChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val dayEntryData = timeLineDao.getLastDayPhysicalEntry()
            // Without a row, or with a row already dated today, the activity half does nothing.
            if (dayEntryData != null && dayEntryData.date != formatDate(System.currentTimeMillis())) {
                val dayList = dayEntryData.lstUserActivities
                if (dayList != null) {
                    val listToUpdate = dayList.toMutableList()

                    // An empty list leaves nothing to close or carry over.
                    if (dayList.isNotEmpty()) {
                        val modelChild: UserPhysicalActivityModel? = dayList[dayList.size - 1]
                        modelChild?.userEndTime = System.currentTimeMillis()
                        modelChild?.let { listToUpdate[dayList.size - 1] = it }
                        dayEntryData.lstUserActivities = listToUpdate
                        try {
                            timeLineDao.updateUserPhysicalActivity(dayEntryData)
                        } catch (e: Exception) {
                        }

                        // The last activity carries over as the first entry of the new day. Its
                        // times are changed only after the previous day's row has been written
                        // with the closing end time.
                        modelChild?.userStartTime = System.currentTimeMillis()
                        modelChild?.userEndTime = System.currentTimeMillis()
                        try {
                            // The insert result is compared with 0 only to decide whether to log
                            // the new row.
                            if (modelChild != null && timeLineDao.insertNewPhysicalActivityModel(
                                    UserActivityTable(
                                        0,
                                        listOf(
                                            modelChild
                                        ),
                                        formatDate(System.currentTimeMillis())
                                    )
                                ) > 0
                            ) {
                                DebugLogger.log(
                                    tag,
                                    "NEW DAY ENTRY SUCCESS DATE " + formatDate(
                                        System.currentTimeMillis()
                                    )
                                )
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }


            // The timeline half reads through a DAO fetched from the database instance.
            val dao = MyTimelineDatabase.getInstance(this@MyLocationTrackerService).timelineDao()
            val lastDayEntry = dao.getLastDayEntry()
            if (lastDayEntry != null && lastDayEntry.date != formatDate(System.currentTimeMillis())) {
                val locationList = lastDayEntry.lstLocationModel
                // A null or empty location list leaves the previous day's timeline and both time
                // fields unchanged.
                if (locationList != null && locationList.isNotEmpty()) {
                    val modelChild: LocationModel = locationList[locationList.size - 1]
                    // Close the last location of the previous day at the end of that day.
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = modelChild.timeFrom
                    // Calendar is lenient by default, so hour 24 rolls to 00:00 of the next day.
                    // Example: a last location starting at 21:40 gets timeTo 00:00:00.000 of the
                    // following day.
                    cal[Calendar.HOUR_OF_DAY] = 24
                    cal[Calendar.MINUTE] = 0
                    cal[Calendar.SECOND] = 0
                    cal[Calendar.MILLISECOND] = 0
                    modelChild.timeTo = cal.timeInMillis
                    val list = locationList.toMutableList()
                    list[locationList.size - 1] = modelChild
                    lastDayEntry.lstLocationModel = list
                    // modelChild is the same object held in list, so these flags still reach the
                    // update below.
                    modelChild.isMarker = true
                    modelChild.isTimeLine = true
                    try {
                        dao.updateTimelineTable(lastDayEntry)
                    } catch (e: Exception) {
                    }
                    // cal2 starts at the current time and keeps its hour. For a broadcast at
                    // 00:00:05 the new timeFrom is 00:00:00.001, one millisecond after the
                    // previous day's closing timeTo.
                    val cal2 = Calendar.getInstance()
                    cal2[Calendar.MINUTE] = 0
                    cal2[Calendar.SECOND] = 0
                    cal2[Calendar.MILLISECOND] = 1
                    // The same object is reused as the first entry of today's row; its start is
                    // changed only after the update call for the previous day.
                    modelChild.timeFrom = cal2.timeInMillis
                    modelChild.isMarker = true
                    modelChild.isTimeLine = true
                    try {
                        dao.insertNewTimelineModel(
                            TimeLineTable(
                                0,
                                listOf(
                                    modelChild
                                ),
                                formatDate(System.currentTimeMillis())
                            )
                        )
                    } catch (e: Exception) {
                    }
                    // Both clocks restart at the day change, so the next saveTimelineEntry
                    // measures its 10-minute windows and the previous entry's end time from here.
                    lastLocationTime = System.currentTimeMillis()
                    setLastUpdateTime(System.currentTimeMillis())
                }
            }
        }
    }

    /**
     * Gives an immediate fix instead of waiting for the first GPS update; a null location is
     * ignored.
     */
    private fun requestSingleLocation() {
        requestCurrentLocation(object : LocationCallback {
            override fun onLocationReceived(location: Location?) {
                location?.let {
                    DebugLogger.log("TAGGG", "callToGetDeviceLocation")
                    getLocationDetailsAndSaveInDatabase(it)
                }
            }
        })
    }


    /**
     * Success and failure are both ignored; transitionIntent stays set either way, so onDestroy
     * still tries to remove the updates.
     */
    @SuppressLint("MissingPermission")
    private fun requestActivityUpdates() {
        val client = ActivityRecognition.getClient(this)
        // Kept so that onDestroy removes these updates again.
        transitionIntent = createActivityPendingIntent()
        val task = client.requestActivityTransitionUpdates(
            ActivityTransitionRequest(activityTransitions),
            transitionIntent!!
        )
        task.addOnSuccessListener {}

        task.addOnFailureListener {}
    }

    /**
     * Builds the activity tag and starts the timed geocode-then-save sequence for one location; a
     * null location is ignored.
     */
    private fun getLocationDetailsAndSaveInDatabase(location: Location?) {
        var physicalActivityListToday: List<UserPhysicalActivityModel>? = null
        val dayActivityData = timeLineDao.getTodayPhysicalActivity(formatDate(System.currentTimeMillis()))
        if (dayActivityData != null) {
            physicalActivityListToday = dayActivityData.lstUserActivities
        }
        // -1 when today has no activity row or every entry is STILL.
        var activityType = -1

        // Latest recorded activity of today that is not STILL.
        if (physicalActivityListToday != null) {
            // Newest first. Example: [WALKING, STILL, IN_VEHICLE, STILL] yields IN_VEHICLE.
            for (model: UserPhysicalActivityModel in physicalActivityListToday.reversed()) {
                if (model.userActivity != DetectedActivity.STILL) {
                    activityType = model.userActivity
                    break
                }
            }
        }

        if (location != null) {
            // Captured by reference; the delayed runnable reads it when it runs, so it holds the
            // geocoded model only if geocoding finished within 2.5 seconds, and null otherwise.
            var modelToSave: LocationModel? = null



            val job = lifecycleScope.launch(Dispatchers.IO) {
                modelToSave = geocodeLocation(location, activityType)
            }
            // Geocoding gets 2.5 seconds; afterwards whatever was resolved is saved.
            Handler(Looper.getMainLooper()).postDelayed({
                cancelJobAfterDelay(
                    job,
                    modelToSave,
                    location,
                    activityType
                )
            }, 2500)
        }
    }

    /**
     * Always returns a model: the geocoded address when the network is up and the geocoder returns
     * a result, otherwise a placeholder. Both carry the current time as start and end and the
     * given activity type.
     */
    private fun geocodeLocation(location: Location, activityType: Int): LocationModel {
        if (isNetworkConnected(this@MyLocationTrackerService)) {
            val geocoder = Geocoder(this@MyLocationTrackerService, Locale.getDefault())
            var addresses: List<Address>? = null

            try {
                // Blocking lookup limited to one result; any exception leaves addresses null,
                // which leads to the placeholder.
                addresses =
                    geocoder.getFromLocation(location.latitude, location.longitude, 1)
            } catch (ignored: Exception) {
            }

            if (!addresses.isNullOrEmpty()) {
                val address: String = addresses[0].getAddressLine(0)
                val addressArray =
                    address.split(",")
                val name = addresses[0].featureName

                // The title is built from the first address line. Example: "12 Main St,
                // Springfield, IL, USA" gives "12 Main St,  Springfield", because the second part
                // keeps its leading space. A line without commas gives featureName, or the whole
                // line when featureName is null.
                val title: String = when {
                    addressArray.size > 1 -> {
                        "${addressArray[0]}, ${addressArray[1]}"
                    }
                    name == null -> {
                        if (addressArray.isNotEmpty()) {
                            addressArray[0]
                        } else {
                            address
                        }
                    }
                    else -> name
                }
                // Each missing address part is stored as "NA".
                val cityName: String = addresses[0].locality ?: "NA"
                val stateName: String = addresses[0].adminArea ?: "NA"
                val countryName: String = addresses[0].countryName ?: "NA"
                val postalCode: String = addresses[0].postalCode ?: "NA"

                return LocationModel(
                    location.latitude,
                    location.longitude,
                    address,
                    title,
                    cityName,
                    stateName,
                    countryName,
                    postalCode,
                    System.currentTimeMillis(),
                    System.currentTimeMillis(),
                    false,
                    false,
                    0,
                    activityType
                )
            }
        }

        // Placeholder when there is no network or no geocoder result.
        return LocationModel(
            location.latitude,
            location.longitude,
            "NA",
            this@MyLocationTrackerService.getString(R.string.missing_timeline),
            "NA",
            "NA",
            "NA",
            "NA",
            System.currentTimeMillis(),
            System.currentTimeMillis(),
            false,
            false,
            0,
            activityType
        )
    }

    /**
     * Runs on the main thread after the 2.5 second wait. Cancelling the job means a geocode that
     * finishes later is never saved; the save itself runs on the IO dispatcher.
     */
    private fun cancelJobAfterDelay(
        job: Job?,
        modelToSave: LocationModel?,
        location: Location,
        activityType: Int
    ) {
        job?.cancel()
        lifecycleScope.launch(Dispatchers.IO) {
            saveTimelineEntry(modelToSave, location, activityType)
        }
    }

    /**
     * Appends a location to today's timeline row, or starts the row. The previous last entry gets
     * its end time and, when it has lasted long enough, the marker and timeline flags.
     */
    private fun saveTimelineEntry(
        modelToSave: LocationModel?,
        location: Location,
        activityType: Int
    ) {
        val dayEntryData =
            timeLineDao.getTodayLocationModel(formatDate(System.currentTimeMillis()))
        if (dayEntryData != null) {
            // Cast to ArrayList so the stored list is edited in place; a null list falls through
            // to inserting a new row.
            val dayList = dayEntryData.lstLocationModel as ArrayList<LocationModel>?
            if (dayList != null) {
                val modelChild = dayList[dayList.size - 1]
                // 10 * 60 * 1000 = 600000 ms. Example: an entry starting at 09:00 reached at 09:15
                // has lasted 15 minutes and is flagged; at 09:05 it is not.
                if (System.currentTimeMillis() - modelChild.timeFrom > 10 * 60 * 1000) {
                    modelChild.isMarker = true
                    modelChild.isTimeLine = true
                    setLastUpdateTime(System.currentTimeMillis())
                }
                // The new model is flagged as a timeline entry when no flagged entry exists yet in
                // this instance or at least 10 minutes have passed since the last one. A
                // placeholder built below is never flagged here.
                if (lastLocationTime == 0L || System.currentTimeMillis() - lastLocationTime >= 10 * 60 * 1000
                ) {
                    modelToSave?.isTimeLine = true
                    lastLocationTime = System.currentTimeMillis()
                }
                // When the branch above ran, lastUpdateTime is already now. Otherwise it is the
                // time of the previous save, e.g. an entry saved at 09:00 and followed at 09:03
                // ends at 09:00.
                modelChild.timeTo = lastUpdateTime
                setLastUpdateTime(System.currentTimeMillis())
                dayList[dayList.size - 1] = modelChild
                // A model that was not geocoded in time is saved as a placeholder, as below.
                dayList.add(
                    modelToSave ?: LocationModel(
                        location.latitude,
                        location.longitude,
                        "NA",
                        this@MyLocationTrackerService.getString(R.string.missing_timeline),
                        "NA",
                        "NA",
                        "NA",
                        "NA",
                        System.currentTimeMillis(),
                        System.currentTimeMillis(),
                        false,
                        false,
                        0,
                        activityType
                    )
                )
                dayEntryData.lstLocationModel = dayList
                timeLineDao.updateTimelineTable(dayEntryData)
                return
            }
        }
        // First entry of the day. A geocoded model is flagged both ways and restarts the 10-minute
        // timeline window.
        if (modelToSave != null) {
            modelToSave.isTimeLine = true
            modelToSave.isMarker = true
            lastLocationTime = System.currentTimeMillis()
            timeLineDao.insertNewTimelineModel(
                TimeLineTable(
                    0,
                    arrayListOf(
                        modelToSave
                    ),
                    formatDate(System.currentTimeMillis())
                )
            )
        } else {
            // A placeholder first entry keeps both flags false and leaves lastLocationTime
            // untouched.
            val model = LocationModel(
                location.latitude,
                location.longitude,
                "NA",
                this@MyLocationTrackerService.getString(R.string.missing_timeline),
                "NA",
                "NA",
                "NA",
                "NA",
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                false,
                false,
                0,
                activityType
            )


            timeLineDao.insertNewTimelineModel(
                TimeLineTable(
                    0,
                    arrayListOf(
                        model
                    ),
                    formatDate(System.currentTimeMillis())
                )
            )
        }
    }

    /**
     * Explicit broadcast to UserActivityDetectReceiver. The fixed request code and
     * FLAG_UPDATE_CURRENT make repeated calls return the same PendingIntent. From Android S it
     * must be mutable so the transition results can be added to it as extras.
     */
    private fun createActivityPendingIntent(): PendingIntent {

        val intent = Intent(this, UserActivityDetectReceiver::class.java)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getBroadcast(
                this,
                122,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        } else {
            PendingIntent.getBroadcast(
                this,
                122,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
    }

    /**
     * Nothing is requested without the location permissions or with location turned off; the
     * service then stays in the foreground with no updates. The order gives one immediate fix,
     * then periodic GPS updates, then activity transitions.
     */
    private fun startLocationTracking() {
        if (locationManager == null) {
            locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        }
        if (hasPermissions(this, locationPermissions) && isLocationEnabled(
                locationManager!!
            )
        ) {
            requestSingleLocation()
            startGpsUpdates()
            requestActivityUpdates()
        }
    }

    /**
     * ACTION_DATE_CHANGED is a system broadcast; the receiver stays registered until onDestroy.
     */
    private fun registerDateChangedReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction(Intent.ACTION_DATE_CHANGED)
        }
        registerReceiver(dateChangedReceiver, intentFilter)
    }

    /**
     * Both actions are registered, but onReceive acts only on VALUE_RECEIVED.
     */
    private fun registerActivityReceiver() {
        val intentFilter = IntentFilter().apply {
            addAction("VALUE_RECEIVED")
            addAction("STILL_EXIT")
        }
        ContextCompat.registerReceiver(
            this,
            activityReceiver,
            intentFilter,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * Exceptions are swallowed so the rest of onDestroy still runs.
     */
    private fun stopLocationUpdates() {
        try {
            locationManager?.removeUpdates(locationListener)
        } catch (e: Exception) {
        }
    }

    /**
     * Time of the most recent timeline save, or of service creation before any save.
     */
    fun getLastUpdateTime(): Long {
        return lastUpdateTime
    }

    /**
     * Also called internally by saveTimelineEntry and the date-change receiver, which rely on it
     * for the previous entry's end time.
     */
    fun setLastUpdateTime(lastUpdateTime: Long) {
        this.lastUpdateTime = lastUpdateTime
    }
}
