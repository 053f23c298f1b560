/*
 * Lists the places visited between two dates, read from the timeline database. setDateRange works
 * out the range, fills dates and calls loadPlaces. loadPlaces reads each day's entries on the IO
 * dispatcher, keeps stays of at least two minutes, and then either ranks single stays by length or
 * groups them by address and ranks by visit count. The results are copied into the list the
 * adapter shows, on the main thread. The sort popup changes sortMode and reloads, and a picked
 * calendar date re-enters setDateRange; onCreate must inflate binding before init runs.
 */
package com.sm.maptimeline.activities

import app.util.dateKey
import app.util.formatDate
import app.util.getDatesBetween
import app.util.locationDetailKey
import app.util.parseDate
import app.util.showDatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.binding.MyPlacesBinding
import app.callbacks.AdHost
import app.interfaces.CalendarPopupListener
import app.listener.OnPlaceClickListener
import app.logging.DebugLogger
import app.timeline.VisitedPlacesAdapter
import app.util.AppNavigation
import com.google.gson.Gson
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.storage.MyTimeLineDao
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyPlacesActivity : BaseActivity(), CalendarPopupListener, AdHost {

    private lateinit var binding: MyPlacesBinding
    private var popupWindow: PopupWindow? = null
    private var adapter: VisitedPlacesAdapter? = null
    private var timelineDao: MyTimeLineDao? = null
    /**
     * The resolved range, in formatDate's string form; only setDateRange writes these.
     */
    private var fromDate: String? = null
    private var toDate: String? = null
    /**
     * A new dialog is created by each loadPlaces call, and the load that created it dismisses it
     * when its results arrive.
     */
    private lateinit var progressDialog: ProgressDialog

    /**
     * This same instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned; click positions index into it.
     */
    private var locationModels = ArrayList<LocationModel>()

    /**
     * Every day in the current range; loadPlaces runs one DAO query per entry.
     */
    private val dates: ArrayList<Date> = ArrayList()

    companion object {
        // 1 groups stays by address and ranks them by visit count, 2 ranks single stays by length;
        // readable anywhere but set only here.
        var sortMode: Int = 2
            private set
    }

    private fun init() {
        // The DAO must exist before setDateRange, which falls back to stored dates through it.
        timelineDao = MyTimelineDatabase.getInstance(this).timelineDao()
        sortMode = 1
        setupToolbar()
        setupRecyclerView()
        // Both fields are still null here, so the first range comes from stored entries or today.
        setDateRange(fromDate, toDate)
        setupClickListeners()
        setupViews()
    }

    private fun dismissProgressDialog() {
        progressDialog.dismiss()
    }

    override fun onDestroy() {
        // A load still running is cancelled with the screen before it dismisses its dialog.
        if (::progressDialog.isInitialized) dismissProgressDialog()
        super.onDestroy()
    }

    private fun setupViews() {
        AppNavigation.attachToolbar(this, binding.navigation.statusBar)
        AppNavigation.applyEdgeToEdge(this)
    }

    private fun loadPlaces() {
        showProgressDialog()
        lifecycleScope.launch(Dispatchers.IO) {
            // locationModels is the list given to the adapter, so the new contents are built here
            // and handed to it, with the notify call, on the main thread.
            val locationModels = ArrayList<LocationModel>()

            val timeLineTables = ArrayList<TimeLineTable>()

            // A day with no rows, or a null DAO, adds nothing.
            dates.forEach { date ->
                timelineDao?.getAllLocationsModelsForDate(formatDate(date.time))?.let {
                    timeLineTables.addAll(it)
                }
            }

            val locationModelList = ArrayList<LocationModel>()
            timeLineTables.forEach {
                it.lstLocationModel?.let { list ->
                    locationModelList.addAll(list)
                }
            }

            // Keep timeline entries and markers that lasted at least two minutes
            val filteredModels = ArrayList<LocationModel>()
            locationModelList.forEach {
                // The threshold is 1000*60*2 = 120000 ms, so a stay from 0 to 119999 ms is dropped
                // and one of exactly 120000 ms is kept; it must also be a timeline entry or a
                // marker.
                if ((it.isTimeLine || it.isMarker) && (it.timeTo - it.timeFrom >= (1000 * 60 * 2))) {
                    filteredModels.add(it)
                }
            }

            if (sortMode == 2) {
                if (filteredModels.size > 1) {
                    // TimeSpanComparator puts the longest stay first.
                    filteredModels.sortWith(TimeSpanComparator())
                }
                locationModels.addAll(filteredModels)
            } else {
                // The first model seen for an address is kept with count set to 1, and each later
                // one only raises that count; models with a null address are dropped. Three stays
                // at address A and one at B give A=3 and B=1, shown A first.
                val hashMap = HashMap<String, LocationModel>()
                filteredModels.forEach {
                    val address = it.address
                    if (address != null) {
                        if (hashMap.containsKey(address)) {
                            hashMap[address]?.let { place -> place.count += 1 }
                        } else {
                            hashMap[address] = it.apply { count = 1 }
                        }
                    }
                }
                // HashMap values have no order, so only the count sort orders them, and ties come
                // out in no set order.
                val models = hashMap.values
                locationModels.addAll(models)
                if (locationModels.size > 1) {
                    locationModels.sortWith(CountComparator())
                }
            }
            DebugLogger.log("count", locationModels.size.toString())
            // The adapter's list is changed and notified only on the main thread.
            withContext(Dispatchers.Main) {
                this@MyPlacesActivity.locationModels.clear()
                this@MyPlacesActivity.locationModels.addAll(locationModels)
                adapter?.notifyDataSetChanged()
                dismissProgressDialog()
            }
        }
    }

    private fun setupRecyclerView() {
        adapter =
            VisitedPlacesAdapter(this,
                object : OnPlaceClickListener {
                    override fun onPlaceClick(position: Int) {
                        // The tapped model is sent as Gson JSON, with its start day as the date
                        // extra.
                        val model = locationModels[position]
                        val json = Gson().toJson(model)
                        launchActivity(
                            Intent(this@MyPlacesActivity, LocationHistoryActivity::class.java)
                                .putExtra(locationDetailKey, json)
                                .putExtra(dateKey, formatDate(model.timeFrom))
                        )
                    }
                },
                locationModels
            )
        binding.recyclerView.adapter = adapter
        // The empty-state view and its texts stand in when the list has no items.
        binding.recyclerView.setEmptyView(binding.emptyState.root)
        binding.recyclerView.setEmptyData(
            getString(R.string.no_place_history_title),
            getString(R.string.no_place_history_description),
            R.drawable.img_empty_timeline,
            false
        )
    }

    private fun showPopupMenu(view: View) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.item_popup_menu, null)
        // The popup is as wide as the anchor button and as tall as its content.
        val localPopupWindow = PopupWindow(v, view.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Being focusable and touchable from outside, a tap elsewhere closes it, which fires the
        // dismiss listener set in togglePopupMenu.
        localPopupWindow.setFocusable(true)
        this.popupWindow = localPopupWindow
        localPopupWindow.elevation = resources.getDimensionPixelOffset(R.dimen.normalPadding).toFloat()
        v.findViewById<AppCompatTextView>(R.id.tvByTime).setOnClickListener {
            // Each choice sets the mode and its label, closes the popup and reloads with the
            // current dates.
            sortMode = 1
            binding.sortBy.text = getString(R.string.by_visit)
            popupWindow?.dismiss()
            loadPlaces()
        }
        v.findViewById<AppCompatTextView>(R.id.tvByHours).setOnClickListener {
            sortMode = 2
            binding.sortBy.text = getString(R.string.by_hours)
            popupWindow?.dismiss()
            loadPlaces()
        }
        localPopupWindow.setOutsideTouchable(true)
        localPopupWindow.showAsDropDown(view)
    }

    private fun togglePopupMenu(view: View) {
        // A second tap on the button closes the open popup; otherwise the dismiss listener clears
        // the reference so the next tap opens a new one.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
            popupWindow = null
        } else {
            showPopupMenu(view)
            if (popupWindow != null) popupWindow?.setOnDismissListener { popupWindow = null
            }
        }
    }

    private fun setupClickListeners() {
        binding.apply {
            toolbar.backButton.setOnClickListener { onBackPressed() }
            menuButton.setOnClickListener { togglePopupMenu(it) }
            fromDateButton.setOnClickListener {
                // The title string is passed back in onCalendarDateSelected, which uses it to tell
                // which end of the range was picked; the label's current text is the starting
                // date.
                val fromDate = getString(R.string.from_date)
                this@MyPlacesActivity.showDatePickerDialog(this@MyPlacesActivity, fromDate, binding.fromDate.text.toString())
            }
            toDateButton.setOnClickListener {
                val toDate = getString(R.string.to_date)
                this@MyPlacesActivity.showDatePickerDialog(this@MyPlacesActivity, toDate, binding.toDate.text.toString())
            }
        }
    }

    private fun setupToolbar() {
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Asks for dark status bar icons.
        insetsController?.isAppearanceLightStatusBars = true
        binding.toolbar.titleText.text = getString(R.string.my_places)
    }

    private fun showProgressDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog.setMessage(getString(R.string.please_wait))
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    /**
     * Descending by count: a place with count 5 sorts before one with count 2.
     */
    private class CountComparator : Comparator<LocationModel> {
        override fun compare(m1: LocationModel, m2: LocationModel): Int {
            return m2.count.compareTo(m1.count)
        }
    }

    /**
     * Descending by duration: a 30-minute stay sorts before a 5-minute one.
     */
    private class TimeSpanComparator : Comparator<LocationModel> {
        override fun compare(m1: LocationModel, m2: LocationModel): Int {
            val m2TimeDifference = m2.timeTo - m2.timeFrom
            val m1TimeDifference = m1.timeTo - m1.timeFrom
            return m2TimeDifference.compareTo(m1TimeDifference)
        }
    }

    /**
     * A null argument means "use stored data": the earliest or latest stored date, or today when
     * the table is empty. Each stored date must parse, since the !! throws on a null parse.
     */
    private fun setDateRange(fromDate: String?, toDate: String?) {
        val dateString = formatDate(System.currentTimeMillis())
        val from = fromDate ?: timelineDao?.getAllTimeLineDateEntries()?.minByOrNull { parseDate(it)!! } ?: dateString
        val to = toDate ?: timelineDao?.getAllTimeLineDateEntries()?.maxByOrNull { parseDate(it)!! } ?: dateString
        val dates = getDatesBetween(from, to)
        val calendar = Calendar.getInstance(Locale.ENGLISH)
        val resultFromDate: String
        if (fromDate == null && dates.size > 7) {
            val date = parseDate(from)
            // For a start of the 10th, the six-day step back gives the 4th.
            calendar.time = date
            calendar.add(Calendar.DATE, -6)
            resultFromDate = formatDate(calendar.timeInMillis)
            getDatesBetween(resultFromDate, to)
        } else {
            resultFromDate = from
        }
        this@MyPlacesActivity.fromDate = resultFromDate
        this@MyPlacesActivity.toDate = to
        this.dates.clear()
        this.dates.addAll(dates)
        // The labels show the caller's values when given, otherwise the resolved ones.
        binding.fromDate.text = fromDate ?: resultFromDate
        binding.toDate.text = toDate ?: to
        loadPlaces()
    }

    override fun onCalendarDateSelected(date: Date, title: String) {
        // The end that was picked is found by comparing the title with the from_date string; the
        // other end is read from its label, so the range keeps the value already shown there.
        val isFromDate = (title == getString(R.string.from_date))
        if (isFromDate) {
            val fromDate = formatDate(date.time)
            setDateRange(fromDate, binding.toDate.text.toString())
        } else {
            val toDate = formatDate(date.time)
            setDateRange(binding.fromDate.text.toString(), toDate)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // The screen's exit animation is run after the default back handling.
        AppNavigation.finishWithAnimation(this)
    }

    override fun onComplete() {
        // Once the ad host reports completion, the navigation bar and edge-to-edge insets are set
        // up again.
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyPlacesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        init()
    }

    override fun getAdCallback(): AdHost {
        // The activity serves as its own ad host.
        return this
    }

    override fun getAdHeight(): Int? {
        // A null height is returned; no ad height is given.
        return null
    }
}
