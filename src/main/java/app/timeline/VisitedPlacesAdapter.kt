/*
 * Fills a RecyclerView list of the user's places, one row per LocationModel, with address and
 * title. The time text depends on the static MyPlacesActivity.sortMode: mode 1 shows a visit
 * count, and any other mode shows a duration. A row tap passes the bound position to
 * OnPlaceClickListener.onPlaceClick.
 */
package app.timeline

import app.util.formatDuration
import app.util.formatTime
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.VisitedPlaceItemBinding
import app.listener.OnPlaceClickListener
import com.sm.maptimeline.R
import com.sm.maptimeline.activities.MyPlacesActivity
import com.sm.maptimeline.datalayers.model.LocationModel

/**
 *
 * Adapter to provide the ui of Visited places
 */
class VisitedPlacesAdapter(
        private val context: Context,
        private var listener: OnPlaceClickListener,
        private var places: ArrayList<LocationModel>,
) : RecyclerView.Adapter<VisitedPlacesAdapter.VisitedPlaceViewHolder>() {

    class VisitedPlaceViewHolder(val binding: VisitedPlaceItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): VisitedPlaceViewHolder {
        val view = VisitedPlaceItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VisitedPlaceViewHolder(view)
    }

    override fun onBindViewHolder(holder: VisitedPlaceViewHolder, position: Int) {
        val model = places[position]
        holder.binding.tvAddress.text = model.address
        holder.binding.timeText.text = formatTime(model.timeFrom).plus(
                " To "
        ).plus(formatTime(model.timeTo))
        holder.binding.tvPlaceTitle.text = model.featureName

        holder.binding.llPlaces.setOnClickListener {
            this.listener.onPlaceClick(position)
        }

        // With sortMode 1 and a count of 3, the text becomes "3" followed by the _visits string.
        // Otherwise it shows formatDuration of timeFrom and timeTo.
        if (MyPlacesActivity.sortMode == 1) {
            holder.binding.timeText.text = "${model.count}${context.getString(R.string._visits)}"
        } else {
            holder.binding.timeText.text = formatDuration(model.timeFrom, model.timeTo)
        }
    }

    override fun getItemCount() = places.size
}
