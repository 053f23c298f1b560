/*
 * Gives a Google Map marker its info window from one view that is inflated once. bindInfo writes a
 * title, an address and, when both times are given, a "from - to" time into that view. Both
 * getInfoWindow and getInfoContents return the same view, so bindInfo must run before a window is
 * shown.
 */
package app.timeline

import app.util.formatTime
import android.app.Activity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.sm.maptimeline.R

class MapInfoWindowAdapter(private var activity: Activity) : GoogleMap.InfoWindowAdapter {

    /**
     * Inflated with no parent, and reused for every marker.
     */
    private var infoView: View? = activity.getLayoutInflater().inflate(R.layout.item_custom_info_window, null)

    fun bindInfo(title: String?,
                 address: String?,
                 timeFrom: Long?,
                 timeTo: Long?) {
        infoView?.findViewById<AppCompatTextView>(R.id.tvTitle)?.text = title
        infoView?.findViewById<AppCompatTextView>(R.id.tvAddress)?.text = address

        // If either time is null, the time text is left as it was, so text from an earlier bind
        // stays on screen.
        if (timeFrom != null && timeTo != null) {
            infoView?.findViewById<AppCompatTextView>(R.id.tvTime)?.text = formatTime(timeFrom) + " - " + formatTime(timeTo)
        }

    }
    override fun getInfoWindow(marker: Marker): View? {
        return infoView
    }

    override fun getInfoContents(marker: Marker): View? {
        return infoView
    }
}
