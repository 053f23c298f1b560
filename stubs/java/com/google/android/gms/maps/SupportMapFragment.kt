// Stand-in for Google Play services maps (play-services-maps), which needs Google Play services
// that these machines lack: a plain map that draws nothing but keeps what it is given.
package com.google.android.gms.maps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * A fragment (usable from a layout's <fragment android:name=...> tag) whose view is a plain
 * FrameLayout. getMapAsync hands the map over once the view exists (at once if it already does),
 * then reports the map loaded. A click on the view is a tap at the camera target.
 */
class SupportMapFragment : Fragment() {

    private val map = GoogleMap()
    private val pending = ArrayList<OnMapReadyCallback>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val frame = FrameLayout(inflater.context)
        frame.isClickable = true
        frame.setOnClickListener { map.onTap() }
        return frame
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map.container = view as FrameLayout
        if (pending.isNotEmpty()) {
            val callbacks = ArrayList(pending)
            pending.clear()
            callbacks.forEach { it.onMapReady(map) }
            map.reportLoaded()
        }
    }

    override fun onDestroyView() {
        map.container = null
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) {
            callback.onMapReady(map)
            map.reportLoaded()
        } else {
            pending.add(callback)
        }
    }
}
