// Stand-in for the maker's shared module (com.common.module.view.CustomRecyclerView), which is not
// served: a RecyclerView that shows a given empty view, instead of itself, while its adapter has no
// rows. The empty view's children are found by the ids in stubs/res/values/ids.xml:
// tvEmptyTitle (TextView, the title), tvEmptyMessage (TextView, the message) and
// ivEmptyImage (ImageView, the image); a child that is missing is skipped.
package com.common.module.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.module.R

class CustomRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private var emptyView: View? = null
    private var emptyTitle: String? = null
    private var emptyMessage: String? = null
    private var emptyImageRes: Int = 0
    private var hideEmptyImage = false
    private var hasEmptyData = false
    private var observedAdapter: RecyclerView.Adapter<*>? = null

    private val rowsObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = updateEmptyState()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmptyState()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmptyState()
    }

    override fun setAdapter(adapter: RecyclerView.Adapter<*>?) {
        observedAdapter?.unregisterAdapterDataObserver(rowsObserver)
        super.setAdapter(adapter)
        adapter?.registerAdapterDataObserver(rowsObserver)
        observedAdapter = adapter
        updateEmptyState()
    }

    /** The view shown in place of the list while the adapter has no rows. */
    fun setEmptyView(view: View?) {
        emptyView = view
        fillEmptyView()
        updateEmptyState()
    }

    /** What the empty view shows; hideImage hides its image (so does an imageRes of 0). */
    fun setEmptyData(title: String?, message: String?, imageRes: Int, hideImage: Boolean) {
        emptyTitle = title
        emptyMessage = message
        emptyImageRes = imageRes
        hideEmptyImage = hideImage
        hasEmptyData = true
        fillEmptyView()
    }

    private fun fillEmptyView() {
        val view = emptyView ?: return
        if (!hasEmptyData) return
        view.findViewById<TextView>(R.id.tvEmptyTitle)?.text = emptyTitle
        view.findViewById<TextView>(R.id.tvEmptyMessage)?.text = emptyMessage
        view.findViewById<ImageView>(R.id.ivEmptyImage)?.let { image ->
            if (hideEmptyImage || emptyImageRes == 0) {
                image.visibility = View.GONE
            } else {
                image.setImageResource(emptyImageRes)
                image.visibility = View.VISIBLE
            }
        }
    }

    /** Without an empty view the list always stays visible. */
    private fun updateEmptyState() {
        val view = emptyView ?: return
        val empty = (adapter?.itemCount ?: 0) == 0
        view.visibility = if (empty) View.VISIBLE else View.GONE
        visibility = if (empty) View.GONE else View.VISIBLE
    }
}
