/*
 * Shows MessageItemData as rows of a message list. onCreateViewHolder inflates the row layout, and
 * bindItem, called through ItemAdapter, writes each item's label and time strings into that row's
 * two text views.
 */
package app.news

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import app.adapter.ItemAdapter
import app.adapter.ItemViewHolder
import quarovex.hauster.R

class CollectionAdapter(context: Context,list:List<MessageItemData>): ItemAdapter<MessageItemData>(list) {
    private val inflater = LayoutInflater.from(context)

    override fun bindItem(holder: ItemViewHolder<MessageItemData>, data: MessageItemData, position: Int) {
        val label = holder.findView(R.id.collection_recyclerv_item_label) as TextView
        val time = holder.findView(R.id.collection_recyclerv_item_time) as TextView
        label.text = data.label
        // The time string is shown exactly as stored, and MessageDateComparator reads the same
        // string by character position when sorting.
        time.text = data.time
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<MessageItemData> {
        return ItemViewHolder(inflater.inflate(R.layout.fragment_collection_recyclerv_item, parent, false))
    }

}
