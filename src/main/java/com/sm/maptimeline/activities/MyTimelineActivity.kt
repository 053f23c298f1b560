/*
 * Shows one day's saved places and the minutes spent per detected activity, with a horizontal date
 * strip and a pop-up calendar for choosing the day. init wires the DAO and both adapters, then
 * loads today. Every later date choice goes through loadHistoryData, which queries the place rows
 * on the IO dispatcher and swaps them into the timeline list on the main thread. It also starts
 * loadUserActivityData, which sums minutes per activity code and hands them to updateActivityBars
 * to size the insight bars. calendarDates and locationModels are given to their adapters once and
 * are then changed in place, each change followed by a notify call.
 */
package com.sm.maptimeline.activities

import app.util.dateKey
import app.util.formatDate
import app.util.getDatesBetween
import app.util.locationDetailKey
import app.util.parseDate
import app.util.timeLineIdKey
import app.timeline.CalendarDateAdapter
import app.timeline.TimelinePlacesAdapter
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.CalendarView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.location.DetectedActivity
import com.google.gson.Gson
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.model.CalendarDateModel
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.storage.MyTimeLineDao
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import app.binding.MyTimelineBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.callbacks.AdHost
import app.listener.OnDateClickListener
import app.listener.OnPlaceClickListener
import app.logging.DebugLogger
import utils.ActivityUtils
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * The My Timeline screen displays a list of your past locations in a timeline format, showing where you’ve been and when.
 * You can switch between "Timeline" and "Insights" views using tabs, and pick a date from a calendar to see your day’s journey.
 * "Timeline" shows a scrollable list of locations, and "Insights" shows a breakdown of activities with colored bars.
 * Tapping a location in the timeline opens a detail screen, and a map icon shows your route on a map.
 * The top toolbar has a back button, a title, a calendar button, and a sort button.
 * The data comes from a database, processed in the background.
 * The layout updates when you select a date or sort the list.
 */

class MyTimelineActivity: BaseActivity(), OnDateClickListener, OnPlaceClickListener, AdHost {

    private lateinit var binding: MyTimelineBinding

    /**
     * Assigned first in init; every later query, all run on the IO dispatcher, goes through this
     * DAO.
     */
    private lateinit var dao: MyTimeLineDao


    /*
     Adapters and Lists
     */
    private var calendarAdapter: CalendarDateAdapter?= null
    private var timelineAdapter: TimelinePlacesAdapter?= null

    /**
     * The same instance is passed to CalendarDateAdapter in setupDateAdapter, so loadCalendarData
     * and onDateClick change its contents in place and never replace the list.
     */
    private val calendarDates = arrayListOf<CalendarDateModel>()

    /**
     * The same instance is passed to TimelinePlacesAdapter; loadHistoryData refills it and
     * toggleSortOrder reverses it, each followed by notifyDataSetChanged. onPlaceClick reads an
     * entry from it by the adapter's position.
     */
    private val locationModels = arrayListOf<LocationModel>()

    /**
     * Set by showProgressDialog, which only runs inside a load, so onDestroy checks isInitialized
     * before dismissing it.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * Replaced on every history load, and set to null when the DAO has no row for that day;
     * openRouteMap needs it non-null, and onPlaceClick sends its date along.
     */
    private var timeLineTable: TimeLineTable ?= null

    private val SORT_ASC = 1
    private val SORT_DSC = 2
    /**
     * Read on the IO dispatcher in loadHistoryData to decide whether freshly loaded rows are
     * reversed, so the chosen order also holds for the next date loaded.
     */
    private var SELECTED_SORT = SORT_ASC

    /**
     * Pairs of (DetectedActivity code, whole minutes), each code at most once, replaced as a whole
     * on the main thread by loadUserActivityData.
     */
    private  val activityDuration = arrayListOf<Pair<Int, Int>>()


    /**
     * Each of these one-line handlers ignores its view and is attached in setupClickListeners.
     */
    private fun onBackClicked(view: View) = onBackPressed()


    private fun onCalendarToggleClicked(view: View) = toggleCalendarVisibility()

    private fun onRouteMapClicked(view: View) = openRouteMap()


    private fun onSortClicked(view: View) = toggleSortOrder()


    private fun onTimelineTabClicked(view: View) = selectTimelineTab()


    private fun onInsightsTabClicked(view: View) = selectInsightsTab()


    /*
    Daily minutes per activity: in vehicle, on bicycle, walking and running
     */
    private fun updateActivityBars() {
        // Starting at 1 keeps the divisor of the bar heights above zero, even when every listed
        // activity has 0 minutes.
        var sum = 1
        // First pass writes the minute labels and builds the total that the bar heights are shared
        // out against.
        activityDuration.forEach {
            when (it.first) {
                DetectedActivity.IN_VEHICLE -> {
                    binding.insightSection.tvVehicleTime.text = "${it.second} Min"
                    binding.insightSection.tvVehicleDuration.text = "${it.second} Min"
                }
                DetectedActivity.ON_BICYCLE -> {
                    binding.insightSection.tvBicycleTime.text = "${it.second} Min"
                    binding.insightSection.tvBicycleDuration.text = "${it.second} Min"
                }
                DetectedActivity.WALKING -> {
                    binding.insightSection.tvWalkTime.text = "${it.second} Min"
                    binding.insightSection.tvWalkDuration.text = "${it.second} Min"
                }
                DetectedActivity.RUNNING -> {
                    binding.insightSection.tvRunningTime.text = "${it.second} Min"
                    binding.insightSection.tvRunningDuration.text = "${it.second} Min"
                }
                else -> return@forEach
            }

            // Only these four activities reach this line; any other code returns from the lambda
            // first and is left out of the total.
            sum += it.second

        }


        //walk
        if (!activityDuration.any { it.first == DetectedActivity.WALKING }){
            // An activity with no entry gets a 5 px bar in its colour and the "no minutes" text,
            // so stale values from an earlier date are overwritten; the same holds for the three
            // blocks below.
            val walkLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                5
            )
            binding.insightSection.cvWalk.setLayoutParams(walkLayoutParams)
            binding.insightSection.cvWalk.setCardBackgroundColor(getColor(R.color.theme_walk))
            binding.insightSection.tvWalkTime.text = getString(R.string.no_min)
            binding.insightSection.tvWalkDuration.text = getString(R.string.no_min)
        }


        //cycle
        if (!activityDuration.any { it.first == DetectedActivity.ON_BICYCLE }){
            val cycleLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                5
            )
            binding.insightSection.cvBicycle.setLayoutParams(cycleLayoutParams)
            binding.insightSection.cvBicycle.setCardBackgroundColor(getColor(R.color.theme_bicycle))
            binding.insightSection.tvBicycleTime.text = getString(R.string.no_min)
            binding.insightSection.tvBicycleDuration.text = getString(R.string.no_min)
        }


        //run
        if (!activityDuration.any { it.first == DetectedActivity.RUNNING }){
            val runLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                5
            )
            binding.insightSection.cvRunning.setLayoutParams(runLayoutParams)
            binding.insightSection.cvRunning.setCardBackgroundColor(getColor(R.color.theme_running))
            binding.insightSection.tvRunningTime.text = getString(R.string.no_min)
            binding.insightSection.tvRunningDuration.text = getString(R.string.no_min)
        }


        //vehicle
        if (!activityDuration.any { it.first == DetectedActivity.IN_VEHICLE }){
            val driveLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                5
            )
            binding.insightSection.cvVehicle.setLayoutParams(driveLayoutParams)
            binding.insightSection.cvVehicle.setCardBackgroundColor(getColor(R.color.theme_vehicle))
            binding.insightSection.tvVehicleTime.text = getString(R.string.no_min)
            binding.insightSection.tvVehicleDuration.text = getString(R.string.no_min)
        }


        // Each known activity gets a share of a 140 dp column: height = minutes * fullHeight /
        // sum, using integer division. Example with fullHeight 280 px, walking 30 and vehicle 60
        // minutes: sum = 1 + 30 + 60 = 91, so walking is 8400 / 91 = 92 px and vehicle is 16800 /
        // 91 = 184 px.
        activityDuration.forEach {
            // Converted to pixels on every pass through the loop; at density 2.0 this is 280 px.
            val fullHeight = dpToPx(140, this)
            when (it.first) {
                DetectedActivity.IN_VEHICLE -> {

                    // A share that truncates to 0, such as 0 minutes or a tiny fraction of the
                    // total, still gets a 5 px bar so the card stays visible.
                    if (it.second*fullHeight/sum == 0){
                        val driveLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            5
                        )
                        binding.insightSection.cvVehicle.setLayoutParams(driveLayoutParams)
                    }else{
                        val driveLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (it.second*fullHeight)/sum
                        )
                        binding.insightSection.cvVehicle.setLayoutParams(driveLayoutParams)
                    }


                    binding.insightSection.cvVehicle.setCardBackgroundColor(getColor(R.color.theme_vehicle))
                }
                DetectedActivity.ON_BICYCLE -> {

                    if (it.second*fullHeight/sum == 0){
                        val cycleLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            5
                        )
                        binding.insightSection.cvBicycle.setLayoutParams(cycleLayoutParams)
                    }else{
                        val cycleLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (it.second*fullHeight)/sum
                        )
                        binding.insightSection.cvBicycle.setLayoutParams(cycleLayoutParams)
                    }

                    binding.insightSection.cvBicycle.setCardBackgroundColor(getColor(R.color.theme_bicycle))
                }
                DetectedActivity.WALKING -> {

                    if (it.second*fullHeight/sum == 0){
                        val walkLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            5
                        )
                        binding.insightSection.cvWalk.setLayoutParams(walkLayoutParams)
                    }else{
                        val walkLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (it.second*fullHeight)/sum
                        )
                        binding.insightSection.cvWalk.setLayoutParams(walkLayoutParams)
                    }


                    binding.insightSection.cvWalk.setCardBackgroundColor(getColor(R.color.theme_walk))
                }
                DetectedActivity.RUNNING -> {
                    if (it.second*fullHeight/sum == 0){
                        val runLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            5
                        )
                        binding.insightSection.cvRunning.setLayoutParams(runLayoutParams)
                    }else{
                        val runLayoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            (it.second*fullHeight)/sum
                        )
                        binding.insightSection.cvRunning.setLayoutParams(runLayoutParams)
                    }


                    binding.insightSection.cvRunning.setCardBackgroundColor(getColor(R.color.theme_running))
                }
            }

        }

    }

    private fun setupToolbar(){
        binding.toolbarSection.ivSort.visibility = View.VISIBLE
        // Asks for dark status-bar icons, which suit a light background behind the status bar.
        WindowCompat.getInsetsController(window, window.decorView)?.isAppearanceLightStatusBars = true
        binding.toolbarSection.ivBack.visibility = View.VISIBLE
        binding.toolbarSection.tvActivityTitle.visibility = View.VISIBLE
        binding.toolbarSection.tvActivityTitle.text = getString(R.string.my_timeline)
        binding.toolbarSection.ivCalender.visibility = View.VISIBLE

    }

    private fun showProgressDialog() {
        // Each call builds and shows a new non-cancellable dialog and stores it in the field,
        // which the load's main-thread step later dismisses.
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.please_wait))
        progressDialog.setCancelable(false)
        progressDialog.show()
    }


    /**
     * AdHost callback; it runs setupBanner again so the banner container gets a fresh load.
     */
    override fun onComplete() {
        setupBanner()
    }

    override fun getAdCallback(): AdHost = this@MyTimelineActivity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyTimelineBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun onDestroy() {
        // A load still running is cancelled with the screen before it dismisses its dialog.
        if (::progressDialog.isInitialized) dismissProgressDialog()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While the pop-up calendar is open, Back only closes it; the screen is left only on a
        // press made while it is hidden.
        if (binding.calendarView.visibility == View.VISIBLE){
            binding.calendarView.visibility = View.GONE
        }else {
            super.onBackPressed()
            // Requested after the normal back handling has already started finishing the screen.
            ActivityUtils.showInterstitial(this)
        }
    }

    private fun selectTimelineTab(){

        binding.timelineTab.setTextColor(getColor(R.color.white))
        binding.insightsTab.setTextColor(getColor(R.color.textColor))

        // Sorting only reorders the timeline list, so the button is shown only with this tab.
        binding.toolbarSection.ivSort.visibility = View.VISIBLE

        binding.timelineTab.background = ContextCompat.getDrawable(this, R.drawable.drawable_selected_date)
        binding.insightsTab.background = ContextCompat.getDrawable(this, R.drawable.drawable_unselected_date)

        binding.timelineSection.timelineContainer.visibility = View.VISIBLE
        binding.insightSection.insightsContainer.visibility = View.GONE
    }

    private fun selectInsightsTab(){

        binding.insightsTab.setTextColor(getColor(R.color.white))
        binding.timelineTab.setTextColor(getColor(R.color.textColor))

        // Hidden here because the insights view has no list to reorder.
        binding.toolbarSection.ivSort.visibility = View.GONE

        binding.insightsTab.background = ContextCompat.getDrawable(this, R.drawable.drawable_selected_date)
        binding.timelineTab.background = ContextCompat.getDrawable(this, R.drawable.drawable_unselected_date)

        binding.timelineSection.timelineContainer.visibility = View.GONE
        binding.insightSection.insightsContainer.visibility = View.VISIBLE

    }

    private fun init(){
        dao = MyTimelineDatabase.getInstance(this).timelineDao()

        binding.calendarView.visibility = View.GONE

        setupToolbar()

        // Both adapters are created before any load starts, because the loads reach them through
        // nullable calls that would silently do nothing if they were still null.
        setupDateAdapter()

        setupTimelineList()

        // Loads today's places and activity minutes; later dates come from onDateClick or
        // onCalendarDateChanged.
        loadHistoryData(System.currentTimeMillis())

        loadCalendarData()

        // Runs after the loads are launched; the calendar stays hidden until the toolbar button
        // toggles it.
        setupCalendarView()

        setupClickListeners()
        setupBanner()

    }

    private fun dismissProgressDialog(){
        progressDialog.dismiss()
    }



    private fun setupBanner(){
        ActivityUtils.initAds(this)
        ActivityUtils.loadBanner(this, binding.rlAds.layoutAds)

    }



    /**
     * Multiplies dp by the display density and rounds, e.g. 140 dp at density 2.625 is 367.5,
     * which rounds to 368 px.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics
        )
            .roundToInt()
    }



    private fun loadCalendarData(){
        lifecycleScope.launch(Dispatchers.IO) {
            // The earliest and latest stored day keys set the strip's range; the DAO is queried
            // twice, once for each bound.
            val minDate = dao.getAllTimeLineDateEntries()?.minByOrNull { parseDate(it)!! }
            val maxDate = dao.getAllTimeLineDateEntries()?.maxByOrNull { parseDate(it)!! }

            DebugLogger.log("TAGAAA", "get min : $minDate")

            val todayDateStr = formatDate(System.currentTimeMillis())

            // With no stored days, both ends fall back to today, giving a one-day range.
            var dates = getDatesBetween(minDate?: todayDateStr, maxDate?: todayDateStr)

            val calendar = Calendar.getInstance(Locale.ENGLISH)
            // A range under 10 days is replaced by a fixed window around today: from 4 days before
            // it to 11 days after it.
            if (dates.size < 10){

                calendar.time = parseDate(todayDateStr)
                calendar.add(Calendar.DAY_OF_MONTH, -4)
                val startDate = formatDate(calendar.timeInMillis)

                calendar.add(Calendar.DAY_OF_MONTH, 15)

                // Keeps the later of the window end and now, so the strip never ends before the
                // current day.
                val endDate = if (calendar.timeInMillis <= System.currentTimeMillis()){
                    formatDate(System.currentTimeMillis())
                }else{
                    formatDate(calendar.timeInMillis)
                }

                dates = getDatesBetween(startDate, endDate)
            }

            var selectedPos = 0

            val finalCalendarDates = arrayListOf<CalendarDateModel>()

            // Today is found by comparing formatted day strings; it is marked selectable and its
            // index is kept. Other days after the current instant are not selectable, and earlier
            // days are.
            dates.forEachIndexed { index, date ->
                if (todayDateStr == formatDate(date.time)){
                    selectedPos  = index
                    finalCalendarDates.add(CalendarDateModel(date, true))
                }else{
                    if (date.time > System.currentTimeMillis()){
                        finalCalendarDates.add(CalendarDateModel(date, false))
                    }else{
                        finalCalendarDates.add(CalendarDateModel(date, true))
                    }
                }
            }



            // The shared list is changed only on the main thread, where the adapter reads it.
            withContext(Dispatchers.Main){
                calendarDates.clear()
                calendarDates.addAll(finalCalendarDates)
                calendarAdapter?.setSelectedPosition(selectedPos)
                if (selectedPos == 0){
                    binding.calendarRecycler.scrollToPosition(selectedPos)
                }else{
                    // Scrolls to the entry before today so one earlier day shows ahead of it;
                    // index 0 is used as is because there is nothing before it.
                    binding.calendarRecycler.scrollToPosition(selectedPos -1)
                }
            }


        }
    }


    private fun loadHistoryData(time: Long){
        // The dialog blocks input until the main-thread step below dismisses it.
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.IO) {
            // The day's rows are built here and handed to the adapter's list on the main thread.
            val dayModels = arrayListOf<LocationModel>()
            // Rows are looked up by the formatted day string of the given instant, so any time
            // within the day finds the same row.
            val table = dao.getTodayLocationModel(formatDate(time))

            table?.lstLocationModel?.let {

                // Only entries flagged as a marker or a timeline entry are listed; other stored
                // points are dropped.
                val list = it.filter {model ->
                    model.isMarker || model.isTimeLine
                }

                dayModels.addAll(list)
            }
            try {
                // The stored order is kept for SORT_DSC and reversed for SORT_ASC.
                if (SELECTED_SORT == SORT_ASC)
                    dayModels.reverse()
            }catch (e: Exception){
                e.printStackTrace()
                DebugLogger.log("MyTimelineActivity", Unit.toString())
            }

            withContext(Dispatchers.Main){
                // Stored even when null, so the route map and the detail screen always refer to
                // the day now shown.
                timeLineTable = table
                locationModels.clear()
                locationModels.addAll(dayModels)
                // The route button is offered only when the day has at least one listed place.
                if (locationModels.isEmpty()){
                    binding.showOnMapIcon.visibility = View.GONE
                }else{
                    binding.showOnMapIcon.visibility = View.VISIBLE
                }
                timelineAdapter?.notifyDataSetChanged()
                dismissProgressDialog()
            }
        }

        // Started at once rather than after the place load, so the two queries run side by side
        // and finish in any order.
        loadUserActivityData(time)
    }


    private fun loadUserActivityData(time: Long){

        lifecycleScope.launch(Dispatchers.IO) {
            // Built anew for every load and handed over on the main thread, so the bars reflect
            // only the date passed in.
            val activityDuration = arrayListOf<Pair<Int, Int>>()
            // Looked up by the same day string as the places, so both views describe one day.
            val activityTable = dao.getPhysicalActivityForDate(formatDate(time))

            activityTable?.let {

                // Minutes from intervals with the same activity code are added into one pair.
                // Example: walking for 20 minutes and later for 5 minutes gives a single (WALKING,
                // 25) entry.
                activityTable.lstUserActivities?.forEach { activity ->
                    if (activityDuration.any { x -> x.first == activity.userActivity }){
                        activityDuration.forEach { x ->
                            if (x.first == activity.userActivity){
                                // toMinutes drops partial minutes, so an interval of 90 seconds
                                // counts as 1 minute.
                                val minute = x.second + TimeUnit.MILLISECONDS.toMinutes(activity.userEndTime - activity.userStartTime).toInt()
                                activityDuration[activityDuration.indexOf(x)] =
                                    x.first to minute
                            }
                        }
                    }else{
                        val minute = TimeUnit.MILLISECONDS.toMinutes(activity.userEndTime - activity.userStartTime).toInt()
                        activityDuration.add(activity.userActivity to minute)
                    }
                }

            }


            // The field is replaced only on the main thread, right before updateActivityBars reads
            // it.
            withContext(Dispatchers.Main){
                this@MyTimelineActivity.activityDuration.clear()
                this@MyTimelineActivity.activityDuration.addAll(activityDuration)
                updateActivityBars()
            }
        }

    }


    private fun setupCalendarView(){
        // Days after the current moment cannot be picked in the pop-up calendar.
        binding.calendarView.setMaxDate(System.currentTimeMillis())
        binding.calendarView.setOnDateChangeListener { view, year, month, dayOfMonth ->
            onCalendarDateChanged(view, year, month, dayOfMonth)
        }
    }


    private fun onCalendarDateChanged(view: CalendarView, year: Int, month: Int, dayOfMonth: Int){
        // The picked day is set to 01:00:00.000 local time; that instant is used both to find the
        // strip entry and for the day lookup in loadHistoryData.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        calendar.set(Calendar.HOUR_OF_DAY, 1)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)

        val date = Date(calendar.timeInMillis)

        // Needs a strip Date equal to that exact instant; if none matches, the index is -1.
        val indexof = calendarDates.map {
            it.data
        }.indexOf(date)

        // Passed on even when -1; only the scroll below is guarded by the bounds check.
        calendarAdapter?.setSelectedPosition(indexof)

        if (indexof >= 0 && calendarDates.size > indexof){
            binding.calendarRecycler.scrollToPosition(indexof)
        }

        // The calendar is open when a date is picked, so this toggle closes it.
        toggleCalendarVisibility()

        loadHistoryData(calendar.timeInMillis)
    }

    private fun setupDateAdapter(){

        // The screen is both the context and the date-click listener, and the strip list is shared
        // rather than copied here.
        calendarAdapter = CalendarDateAdapter(this, this, calendarDates)
        binding.calendarRecycler.adapter = calendarAdapter

    }

    private fun setupTimelineList(){

        // Clicks on places come back to onPlaceClick.
        timelineAdapter = TimelinePlacesAdapter(this, this ,locationModels)
        binding.timelineSection.rvTimeline.adapter = timelineAdapter
        // The empty view is given a title, message, image and a false flag for days with no
        // places.
        binding.timelineSection.rvTimeline.setEmptyView(binding.timelineSection.emptyView.root)
        binding.timelineSection.rvTimeline.setEmptyData(
            getString(R.string.no_timeline_title),
            getString(R.string.no_timeline_msg),
            R.drawable.img_empty_timeline,
            false)

    }

    private fun toggleCalendarVisibility(){
        // Used both by the toolbar button and after a date is picked in the calendar.
        if (binding.calendarView.visibility == View.VISIBLE){
            binding.calendarView.visibility = View.GONE
        }else{
            binding.calendarView.visibility = View.VISIBLE
        }
    }

    private fun openRouteMap(){

        // Any open calendar is closed before leaving the screen.
        if (binding.calendarView.visibility == View.VISIBLE)
            binding.calendarView.visibility = View.GONE

        // Nothing opens until a load has produced a table; its id is what the route screen
        // receives.
        if (timeLineTable != null) {
            val intent = Intent(this, PolyLineActivity::class.java)
            intent.putExtra(timeLineIdKey, timeLineTable?.id)
            launchActivity(intent)
        }
    }

    private fun toggleSortOrder(){
        // Each switch also swaps the button's icon to the other one.
        if (SELECTED_SORT == SORT_ASC){
            SELECTED_SORT = SORT_DSC
            binding.toolbarSection.ivSort.setImageResource(R.drawable.ic_sort_asc)
        }else{
            SELECTED_SORT = SORT_ASC
            binding.toolbarSection.ivSort.setImageResource(R.drawable.ic_sort_desc)
        }
        // The rows already loaded are reversed in place rather than fetched again.
        locationModels.reverse()
        timelineAdapter?.notifyDataSetChanged()
    }

    /**
     * The first tab shows the timeline and the second shows insights.
     */
    private fun setupClickListeners(){
        binding.toolbarSection.ivBack.setOnClickListener {

            onBackClicked(it)
        }
        binding.toolbarSection.ivCalender.setOnClickListener {

            onCalendarToggleClicked(it)
        }
        binding.showOnMapIcon.setOnClickListener {

            onRouteMapClicked(it)
        }
        binding.toolbarSection.ivSort.setOnClickListener {

            onSortClicked(it)
        }
        binding.timelineTab.setOnClickListener {

            onTimelineTabClicked(it)
        }
        binding.insightsTab.setOnClickListener {

            onInsightsTabClicked(it)
        }
    }

    /**
     * No ad height is supplied to the AdHost caller.
     */
    override fun getAdHeight(): Int? {
        return null
    }

    override fun onDateClick(position: Int, previousSelectedPosition: Int, dayOfMonth: Int) {

        try {
            // Both entries are rebuilt from their own data and selectable flag, and each is
            // refreshed only when its position is not negative.
            if (previousSelectedPosition >= 0)
                calendarDates[previousSelectedPosition] = CalendarDateModel(calendarDates[previousSelectedPosition].data, calendarDates[previousSelectedPosition].isSelectable)

            if (position >= 0)
                calendarDates[position] = CalendarDateModel(calendarDates[position].data, calendarDates[position].isSelectable)

            if (previousSelectedPosition >= 0)
                calendarAdapter?.notifyItemChanged(previousSelectedPosition)

            if (position >= 0)
                calendarAdapter?.notifyItemChanged(position)


            // Loads the clicked day only if the position is inside the list and the entry has a
            // date.
            if (calendarDates.size > position) {
                calendarDates[position].data?.let {
                    loadHistoryData(it.time)
                }
            }
        }catch (e: Exception){
            e.printStackTrace()
        }


    }

    override fun onPlaceClick(position: Int) {
        if (binding.calendarView.visibility == View.VISIBLE)
            binding.calendarView.visibility = View.GONE
        // Uses the adapter position directly as the index into the list it was built from.
        val model = locationModels[position]
        // The whole model is sent as a JSON string in the intent extra.
        val json = Gson().toJson(model)
        launchActivity(Intent(this, LocationHistoryActivity::class.java)
            .putExtra(locationDetailKey, json)
            .putExtra(dateKey, timeLineTable?.date))
    }
}
