/*
 * Shows address search results in a RecyclerView. One row is marked as selected, and the part of
 * each name that matches the user's input is drawn in color. setItems replaces both the list and
 * the input and resets the selection to the first row. bindItem fills each row, and a tap moves
 * the selection, redraws all rows and then tells the OnItemClickListener which position was
 * tapped.
 */
package com.selreno.hyt.wedate.view.adapter.recycler

import android.content.Context
import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selreno.hyt.wedate.R
import com.selreno.hyt.wedate.bean.InputItem
import java.util.Locale

class AddressSearchAdapter(private val context:Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val messageView: TextView = itemView.findViewById(R.id.tv_message)
        val selectedIcon: ImageView = itemView.findViewById(R.id.imgSelected)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Null until setItems is first called, and getItemCount treats that as an empty list.
     */
    private var items: List<InputItem>? = null
    private var itemClickListener: OnItemClickListener? = null
    private var userInput = ""
    /**
     * -1 means no row is selected before any list has been set.
     */
    private var selectedPosition: Int = -1

    private fun setSelectedPosition(value: Int) {
        selectedPosition = value
        notifyDataSetChanged()
    }

    fun setItems(list: List<InputItem>, userInput: String) {
        // A new result list always starts with its first row selected.
        selectedPosition = 0
        this.userInput = userInput
        this.items = list
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as SearchHolder, position)
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createHolder(parent, viewType)

    fun createHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_address_info, parent, false)
        return SearchHolder(view)
    }

    fun bindItem(holder: SearchHolder, position: Int) {
        // The bound position is kept in the tag so the click handler reads the row's current
        // position, not one left over from an earlier bind.
        holder.itemView.tag = position
        val item = items!![position]

        if (position == selectedPosition) {
            holder.selectedIcon.visibility = View.VISIBLE
        } else {
            holder.selectedIcon.visibility = View.INVISIBLE
        }
        val name = item.name
        if (TextUtils.isEmpty(userInput)) {
            holder.titleView.text = name
        } else {
            try {
                // Matching is case-sensitive, and only the first occurrence is highlighted. For
                // the name "Central Park" and the input "Park", startIndex is 8 and length is 4,
                // giving the parts "Central ", "Park" and "".
                if (name != null && name.contains(userInput)) {
                    val startIndex = name.indexOf(userInput)
                    val length = userInput.length
                    val part1 = name.substring(0, startIndex)
                    val part2 = name.substring(startIndex, length + startIndex)
                    val part3 = name.substring(length + startIndex, name.length)
                    val str = part1 + "<font color=" + "#007efa" + ">" + part2 + "</font>" + part3
                    // Android N and later need a mode flag for fromHtml, while earlier versions
                    // use the one-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        holder.titleView.text = Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        holder.titleView.text = Html.fromHtml(str)
                    }
                } else {
                    holder.titleView.text = name
                }
            } catch (e: Exception) {
                e.printStackTrace()
                holder.titleView.text = name
            }

        }

        // The district and the address are joined with no separator between them.
        val address = java.lang.String.format(Locale.getDefault(), "%s%s", item.district, item.address)
        holder.messageView.text = address

        holder.itemView.setOnClickListener { view ->
            val position = view.tag as Int
            // Marks the tapped row and redraws every row before the listener runs.
            setSelectedPosition(position)
            itemClickListener?.onItemClick(position)
        }

    }
}
