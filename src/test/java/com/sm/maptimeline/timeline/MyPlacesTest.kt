/*
 * Checks MyPlacesActivity, which lists visited places over a date range built from days stored
 * through the app's DAO. Each test resets the database, stores whole days, builds the activity and
 * then polls until the RecyclerView shows the expected rows, because the list fills in after setup
 * returns. Rows are read through the activity's private binding field and turned into "title time"
 * strings, so assertions compare plain text. Sorting is chosen from a popup menu. By visits groups
 * stays by address and counts them, while by hours lists single stays, longest first.
 */
package com.sm.maptimeline.timeline

import android.app.Activity
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import app.binding.MyPlacesBinding
import app.timeline.VisitedPlacesAdapter
import app.util.dateKey
import app.util.formatDate
import app.util.locationDetailKey
import com.google.gson.Gson
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.LocationHistoryActivity
import com.sm.maptimeline.activities.MyPlacesActivity
import com.sm.maptimeline.datalayers.model.LocationModel
import com.sm.maptimeline.datalayers.storage.MyTimelineDatabase
import com.sm.maptimeline.datalayers.storage.tables.TimeLineTable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.util.Calendar

/** My Places on days stored through the app's own DAO. */
@RunWith(RobolectricTestRunner::class)
class MyPlacesTest {

    /**
     * A getter, so it names the current test's application on every access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() = resetDatabase()

    @Test
    fun placesOfStoredDaysOpenDetailsAndPickedDateReloads() {
        // Three days ending today, with Home on each and Park and Gym once, so sorting by visits
        // puts Home first with 3.
        store(day(-2), place("Home", day(-2), 8, 120, 7), place("Park", day(-2), 11, 30, 1))
        store(day(-1), place("Home", day(-1), 8, 60, 7), place("Gym", day(-1), 18, 45, 8))
        store(day(0), place("Home", day(0), 8, 10, 7))
        val a = Robolectric.buildActivity(MyPlacesActivity::class.java).setup().get()
        val b = binding(a)
        // The range runs from the earliest stored day to today.
        waitFor(a) { rows(a, b).size == 3 }
        assertEquals(formatDate(day(-2)), b.fromDate.text.toString())
        assertEquals(formatDate(day(0)), b.toDate.text.toString())
        assertEquals("Home 3 visits", rows(a, b)[0])
        // Park and Gym tie at one visit, so their order is not checked.
        assertEquals(setOf("Park 1 visits", "Gym 1 visits"), rows(a, b).drop(1).toSet())

        // Tapping the Home row sends that place's stay as JSON, along with the date of the
        // earliest day.
        row(a, b, 0).binding.llPlaces.performClick()
        val details = shadowOf(a).nextStartedActivity
        assertEquals(LocationHistoryActivity::class.java.name, details.component!!.className)
        val sent = Gson().fromJson(details.getStringExtra(locationDetailKey), LocationModel::class.java)
        assertEquals("Home street", sent.address)
        assertEquals(formatDate(day(-2)), details.getStringExtra(dateKey))

        // The From field opens the date dialog (no day after today); the picked day reloads the range.
        b.fromDateButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.from_date), dialog.findViewById<TextView>(R.id.tvPopUpTitle).text.toString())
        val cv = dialog.findViewById<CalendarView>(R.id.cvDateSelect)
        assertTrue(cv.maxDate <= System.currentTimeMillis())
        // Picking yesterday drops day(-2) from the range: Home falls to 2 visits and Park leaves
        // the list.
        pickDay(cv, day(-1))
        waitFor(a) { rows(a, b).size == 2 }
        assertEquals(formatDate(day(-1)), b.fromDate.text.toString())
        assertEquals(listOf("Home 2 visits", "Gym 1 visits"), rows(a, b))
    }

    @Test
    fun staysOfTwoMinutesGroupedByVisitsOrLongestFirst() {
        // Nine stays on one day that probe the filters: Short and Plain appear in neither list, Y1
        // counts through its timeline flag although it is not a marker, and NoAddress appears only
        // when sorting by hours.
        store(day(0),
            place("X1", day(0), 1, 2, 7, address = "X"),
            place("Short", day(0), 2, 1, 7, extraMs = 59_999),
            place("Y1", day(0), 3, 5, 7, marker = false, timeline = true, address = "Y"),
            place("Plain", day(0), 4, 60, 7, marker = false),
            place("X2", day(0), 5, 30, 7, address = "X"),
            place("NoAddress", day(0), 6, 20, 7).apply { address = null },
            place("Y2", day(0), 7, 40, 7, address = "Y"),
            place("X3", day(0), 8, 10, 7, address = "X"),
            place("Z", day(0), 9, 90, 7, address = "Z"))
        val a = Robolectric.buildActivity(MyPlacesActivity::class.java).setup().get()
        val b = binding(a)
        waitFor(a) { rows(a, b).size == 3 }
        // By visits (the default): one row per address, most visited first; no address, no row.
        assertEquals(listOf("X1 3 visits", "Y1 2 visits", "Z 1 visits"), rows(a, b))

        choose(a, b, R.id.tvByHours)
        assertEquals(a.getString(R.string.by_hours), b.sortBy.text.toString())
        waitFor(a) { rows(a, b).size == 7 }
        // By hours lists each stay on its own, longest first, with the duration as HH:mm. For
        // example, Z, stored with 90, shows 01:30.
        assertEquals(listOf("Z 01:30", "Y2 00:40", "X2 00:30", "NoAddress 00:20", "X3 00:10", "Y1 00:05", "X1 00:02"), rows(a, b))

        // The by-time item switches back to the by-visit label and the grouped list.
        choose(a, b, R.id.tvByTime)
        assertEquals(a.getString(R.string.by_visit), b.sortBy.text.toString())
        waitFor(a) { rows(a, b).size == 3 }
        assertEquals(listOf("X1 3 visits", "Y1 2 visits", "Z 1 visits"), rows(a, b))
    }

    @Test
    fun rowTappedWhileAReloadRunsOpensThePlaceItShows() {
        // Long alone against two A stays, so the two sort orders put different places first.
        store(day(0), place("Long", day(0), 1, 90, 7), place("A1", day(0), 3, 5, 7, address = "A"),
            place("A2", day(0), 4, 5, 7, address = "A"))
        val a = Robolectric.buildActivity(MyPlacesActivity::class.java).setup().get()
        val b = binding(a)
        waitFor(a) { rows(a, b) == listOf("A1 2 visits", "Long 1 visits") }
        b.menuButton.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvByHours).performClick()
        // The reload's query runs meanwhile; the list has not been told of it yet.
        Thread.sleep(1000)
        // The tap opens the place the row still shows, A1, even though the by-hours order would
        // put Long first.
        row(a, b, 0).binding.llPlaces.performClick()
        val sent = shadowOf(a).nextStartedActivity.getStringExtra(locationDetailKey)
        assertEquals("A1", Gson().fromJson(sent, LocationModel::class.java).featureName)
        waitFor(a) { rows(a, b).first() == "Long 01:30" }
    }

    @Test
    fun longRangeStartsSixDaysEarlierAndNoPlacesShowEmptyState() {
        // Stored days over a month's end, more than 7 days apart.
        store(fixedDay(2024, Calendar.FEBRUARY, 26), place("Early", fixedDay(2024, Calendar.FEBRUARY, 26), 9, 30, 7))
        store(fixedDay(2024, Calendar.MARCH, 6), place("Late", fixedDay(2024, Calendar.MARCH, 6), 9, 60, 7))
        var a = Robolectric.buildActivity(MyPlacesActivity::class.java).setup().get()
        var b = binding(a)
        // The From field shows 20 February, six days before the earliest stored day of 26
        // February, so the range crosses the month's end and both places are listed.
        waitFor(a) { rows(a, b).size == 2 }
        assertEquals(formatDate(fixedDay(2024, Calendar.FEBRUARY, 20)), b.fromDate.text.toString())
        assertEquals(formatDate(fixedDay(2024, Calendar.MARCH, 6)), b.toDate.text.toString())
        assertEquals(setOf("Early 1 visits", "Late 1 visits"), rows(a, b).toSet())

        // With no stored days, the range is today only and the empty state replaces the list once
        // the latest dialog is hidden.
        resetDatabase()
        a = Robolectric.buildActivity(MyPlacesActivity::class.java).setup().get()
        b = binding(a)
        waitFor(a) { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(formatDate(System.currentTimeMillis()), b.fromDate.text.toString())
        assertEquals(View.GONE, b.recyclerView.visibility)
        assertEquals(View.VISIBLE, b.emptyState.root.visibility)
        assertEquals(a.getString(R.string.no_place_history_title), b.emptyState.tvEmptyTitle.text.toString())
        assertEquals(a.getString(R.string.no_place_history_description), b.emptyState.tvEmptyMessage.text.toString())
    }

    /**
     * Stores the places as one row under the formatted date of dayMillis.
     */
    private fun store(dayMillis: Long, vararg p: LocationModel) =
        MyTimelineDatabase.getInstance(app).timelineDao().insertNewTimelineModel(TimeLineTable(0, p.toList(), formatDate(dayMillis)))

    /**
     * Reads the activity's private field by reflection, so the name "binding" must match that
     * field.
     */
    private fun binding(a: Activity) = ReflectionHelpers.getField<MyPlacesBinding>(a, "binding")

    private fun row(a: Activity, b: MyPlacesBinding, i: Int) = holder(a, b.recyclerView, i) as VisitedPlacesAdapter.VisitedPlaceViewHolder

    /**
     * Turns every adapter position into its title and time text, in list order.
     */
    private fun rows(a: Activity, b: MyPlacesBinding) = (0 until b.recyclerView.adapter!!.itemCount).map {
        row(a, b, it).binding.let { r -> "${r.tvPlaceTitle.text} ${r.timeText.text}" }
    }

    /** Opens the sort menu and taps one of its items. */
    private fun choose(a: Activity, b: MyPlacesBinding, item: Int) {
        b.menuButton.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(item).performClick()
        // Idles so the new sort has started before the caller begins waiting.
        idle(a)
    }
}
