/*
 * Shows a horizontal row of calendar dates in a RecyclerView, with one highlighted position and
 * greyed-out dates that cannot be chosen. onBindViewHolder reads each date's text, day and
 * isSelectable flag, then sets the enabled state, the selected state and the text colours by
 * comparing the row with selectedPosition. Tapping a selectable date sends the tapped position,
 * the old position and the numeric date to the listener, and only then stores the new position.
 * setSelectedPosition lets outside code move the highlight and redraws every row.
 */
package app.timeline

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding.HorizontalCalendarItemBinding
import app.listener.OnDateClickListener
import com.module.R
import com.sm.maptimeline.datalayers.model.CalendarDateModel

class CalendarDateAdapter(private val context: Context, private val listener: OnDateClickListener,
                          private var dates: ArrayList<CalendarDateModel>) :
        RecyclerView.Adapter<CalendarDateAdapter.CalendarViewHolder>() {

    /**
     * Index of the highlighted row. It starts at 0, so the first date is highlighted until a tap
     * or setSelectedPosition changes it.
     */
    private var selectedPosition = 0

    class CalendarViewHolder(val binding: HorizontalCalendarItemBinding) :
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): CalendarViewHolder {
        val view = HorizontalCalendarItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
        )
        return CalendarViewHolder(view)
    }

    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        val dateData = this.dates[position]
        holder.binding.dateText.text = dateData.calendarDate
        holder.binding.dayText.text = dateData.calendarDay
        holder.binding.dateLayout.isEnabled = dateData.isSelectable
        // The check uses the holder's current adapter position rather than the bound position
        // argument.
        holder.binding.dateLayout.isSelected = holder.adapterPosition == selectedPosition

        // The highlighted row always gets white text, even if its date is not selectable. Other
        // rows get textColor when selectable and gray_dialog when not.
        if (holder.adapterPosition == selectedPosition) {
            holder.binding.dateText.setTextColor(ContextCompat.getColor(context, R.color.white))
            holder.binding.dayText.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            if (dateData.isSelectable) {
                holder.binding.dateText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.textColor
                    )
                )
                holder.binding.dayText.setTextColor(ContextCompat.getColor(context, R.color.textColor))
            } else {
                holder.binding.dateText.setTextColor(ContextCompat.getColor(context, R.color.gray_dialog))
                holder.binding.dayText.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.gray_dialog
                    )
                )
            }
        }

        holder.binding.dateLayout.setOnClickListener {
            if (dateData.isSelectable) {
                listener.onDateClick(
                        holder.adapterPosition,
                        selectedPosition,
                        dateData.calendarDate.toInt()
                )
                selectedPosition = holder.adapterPosition

            }
        }
    }

    override fun getItemCount() = dates.size

    /**
     * notifyDataSetChanged rebinds all rows, so both the old and the new highlighted rows repaint.
     */
    fun setSelectedPosition(index: Int) {
        selectedPosition = index
        notifyDataSetChanged()
    }
}
