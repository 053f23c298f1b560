/*
 * Fills a RecyclerView list of visited places, one row per LocationModel. Each row shows an icon
 * for the physical activity type, the place's featureName as its title, the address and a time
 * span. The span is built from formatTime, and an end time of "00:00" is shown as the midnight
 * string. Tapping a row passes the row's position to OnPlaceClickListener.onPlaceClick.
 */
package app.timeline

import app.util.formatTime
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.HistoryDataItemBinding
import app.listener.OnPlaceClickListener
import app.logging.DebugLogger
import com.google.android.gms.location.DetectedActivity
import com.sm.maptimeline.R
import com.sm.maptimeline.datalayers.model.LocationModel

/**
 *
 * ui to show visited places timeline
 */
class TimelinePlacesAdapter(
        private val context: Context,
        private var listener: OnPlaceClickListener,
        private var places: ArrayList<LocationModel>,
) : RecyclerView.Adapter<TimelinePlacesAdapter.TimelineViewHolder>() {

    class TimelineViewHolder(val binding: HistoryDataItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): TimelineViewHolder {
        val view = HistoryDataItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TimelineViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimelineViewHolder, position: Int) {
        val model = places[position]
        DebugLogger.log("TAG", "event : ${model.userPhysicalActivityType}")
        // The old background is cleared first because RecyclerView hands back recycled views that
        // still hold the previous row's icon.
        holder.binding.physicalActivityIcon.setBackgroundResource(0)
        // Cycling, walking, running and driving pick their own drawables. Any other value
        // shows the unknown icon.
        when (model.userPhysicalActivityType) {
            DetectedActivity.ON_BICYCLE -> {
                holder.binding.physicalActivityIcon.background = ContextCompat.getDrawable(context,
                        R.drawable.ic_timeline_cycle)
            }
            DetectedActivity.WALKING -> {
                holder.binding.physicalActivityIcon.background = ContextCompat.getDrawable(context,
                        R.drawable.ic_timeline__walk)
            }
            DetectedActivity.RUNNING -> {
                holder.binding.physicalActivityIcon.background = ContextCompat.getDrawable(context,
                        R.drawable.ic_timeline_run)
            }
            DetectedActivity.IN_VEHICLE -> {
                holder.binding.physicalActivityIcon.background = ContextCompat.getDrawable(context,
                        R.drawable.ic_tiimeline_vehicle)
            }
            else -> {
                holder.binding.physicalActivityIcon.background = ContextCompat.getDrawable(context,
                        R.drawable.ic_unkown)
            }
        }
        holder.binding.tvTitle.text = ""
        holder.binding.tvAddress.text = model.address
        // Only the end time gets the midnight substitution. The start time is always shown exactly
        // as formatTime returns it.
        var time = formatTime(model.timeTo)
        if(time == "00:00"){
            time = context.getString(R.string.mid_night)
        }
        // For example, a start of "09:30" and an end of "00:00" give "09:30", then the _to_
        // string, a space and the midnight string.
        holder.binding.tvTime.text = formatTime(model.timeFrom).plus(
                context.getString(R.string._to_)
        ).plus(" ").plus(time)
        holder.binding.tvTitle.text = model.featureName

        // The lambda captures the position as it was when the row was bound, not the holder's
        // current adapter position.
        holder.binding.llHistoryData.setOnClickListener {
            this.listener.onPlaceClick(position)
        }
    }

    override fun getItemCount() = places.size
}
