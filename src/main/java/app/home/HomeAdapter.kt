/*
 * Shows HomeItemData as rows of the home list. onCreateViewHolder inflates the row layout, and
 * ItemAdapter calls bindItem to put each item's icon and label into that row's image and text
 * views.
 */
package app.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.adapter.ItemAdapter
import app.adapter.ItemViewHolder
import quarovex.hauster.R

class HomeAdapter(context: Context,list:List<HomeItemData>): ItemAdapter<HomeItemData>(list) {

    private val inflater = LayoutInflater.from(context)

    override fun bindItem(holder: ItemViewHolder<HomeItemData>, data: HomeItemData, position: Int) {
        val imageView = holder.findView(R.id.home_recyclerv_item_imgv) as ImageView
        val textView = holder.findView(R.id.home_recyclerv_item_textv) as TextView
        imageView.setImageDrawable(data.icon)
        textView.text = data.label
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<HomeItemData> {
        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching it to the RecyclerView.
        return ItemViewHolder(inflater.inflate(R.layout.fragment_home_recyclerv_item, parent, false))
    }
}
