/*
 * Shows tag labels in a RecyclerView, styling each by its labType and the night flag and passing
 * taps to a LabItemClickListener. getItemViewType returns labType, so onCreateViewHolder picks the
 * holder class for that type and onBindViewHolder casts to the same class. All holders inflate the
 * same layout. tag_list is changed in place by addLabs, removeItem and removeHotNewsItem, and each
 * returns the new count. removeItem records the removed tag in click_tag so that a later addLabs
 * filters that label out.
 */
package com.netease.nim.demo.News.Adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.hm.op.yg_news.R
import com.netease.nim.demo.News.Bean.Lab
import com.netease.nim.demo.News.Utils.StringUtils
import com.netease.nim.demo.News.Utils.ToolsUtils

import org.xutils.view.annotation.ViewInject
import org.xutils.x

/*** 宫格 标签
 */
class GridLabAdapter(private val context: Context, private val isNight: Boolean, private var tag_list: ArrayList<Lab>,
                     private val listen: LabItemClickListener) : RecyclerView.Adapter<GridLabAdapter.BaseViewHolder>() {

    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the tag of the label last removed through removeItem; addLabs drops incoming labels
     * with this tag.
     */
    private var click_tag = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Only view types -1 to 2 assign holder; for any other labType the return reads an unset
        // lateinit and throws.
        lateinit var holder: BaseViewHolder
        when (viewType) {
            -1 -> {
                val view = mInflater.inflate(R.layout.lab_item, parent, false)
                holder = OldTxtViewHolder(view)
            }
            0 -> {
                val view = mInflater.inflate(R.layout.lab_item, parent, false)
                holder = NewTxtViewHolder(view)
            }
            1 -> {
                val view = mInflater.inflate(R.layout.lab_item, parent, false)
                holder = RDZX_TxtViewHolder(view)
            }
            2 -> {
                val view = mInflater.inflate(R.layout.lab_item, parent, false)
                holder = XGXW_TxtViewHolder(view)
            }
        }
        return holder
    }

    /**
     * Mutates the caller's list, removing entries whose tag matches an existing label or
     * click_tag, then puts the rest in front. Example: shown [A,B], incoming [B,C,D], click_tag D
     * gives [C,A,B] and returns 3. When tag_list is empty the loop body never runs, so nothing is
     * filtered, not even click_tag.
     */
    fun addLabs(list: MutableList<Lab>): Int {
        for (info in tag_list) {
            // drop labels already shown or the one just clicked away
            list.removeAll { inf -> inf.tag == info.tag || inf.tag == click_tag }
        }
        // Incoming order is kept at the head; the full refresh rebinds every item so click
        // listeners pick up their shifted positions.
        tag_list.addAll(0, list)
        notifyDataSetChanged()
        return itemCount
    }

    /**
     * The guard only protects reading the tag; an index at or past the size still reaches
     * removeAt, which throws.
     */
    fun removeItem(index: Int): Int {
        if (index < tag_list.size) {
            click_tag = tag_list[index].tag
        }
        ToolsUtils.showLog("点击的索引", "$index")
        tag_list.removeAt(index)
        notifyItemRemoved(index)
        // Rebinds every item from index to the end, because each listener holds the position it
        // was bound with. Example: 5 items, remove index 1, count becomes 4, so 3 items are
        // rebound.
        notifyItemRangeChanged(index, itemCount - index)
        return itemCount
    }

    fun removeHotNewsItem(): Int {
        var position = -1
        // Finds only the first labType 1 label; if there is none, nothing changes and the current
        // count is returned.
        for (i in 0 until itemCount) {
            if (tag_list[i].labType == 1) {
                position = i
                break
            }
        }
        if (position >= 0) {
            tag_list.removeAt(position)
            // Later items are rebound here, so their listeners capture their new positions.
            notifyItemRemoved(position)
            notifyItemRangeChanged(position, itemCount - position)
        }

        return itemCount
    }

    /**
     * The cast matches because the view type is the labType. The tag text passes through
     * removeAnyTypeStr. Types -1 and 0 use their own old and new backgrounds, while 1 and 2 share
     * one. The listener captures this bind's position.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val message = tag_list[position]
        when (message.labType) {
            -1 -> {
                (holder as OldTxtViewHolder).txtLab.text = StringUtils.removeAnyTypeStr(message.tag)
                if (isNight) {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab_old_night)
                } else {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab_old)
                }
                holder.txtLab.setOnClickListener { listen.onItemClick(position, message) }
            }
            0 -> {
                holder as NewTxtViewHolder
                holder.txtLab.text = StringUtils.removeAnyTypeStr(message.tag)
                if (isNight) {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab_new_night)
                } else {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab_new)
                }
                holder.txtLab.setOnClickListener { listen.onItemClick(position, message) }
            }
            1 -> {
                holder as RDZX_TxtViewHolder
                holder.txtLab.text = StringUtils.removeAnyTypeStr(message.tag)
                if (isNight) {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab_night)
                } else {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab)
                }
                holder.txtLab.setOnClickListener { listen.onItemClick(position, message) }
            }
            2 -> {
                holder as XGXW_TxtViewHolder
                holder.txtLab.text = StringUtils.removeAnyTypeStr(message.tag)
                if (isNight) {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.index_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab_night)
                } else {
                    holder.txtLab.setTextColor(ContextCompat.getColor(context, R.color.zt_color))
                    holder.txtLab.setBackgroundResource(R.drawable.shape_lab)
                }
                holder.txtLab.setOnClickListener { listen.onItemClick(position, message) }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return tag_list[position].labType
    }

    override fun getItemCount(): Int {
        return tag_list.size
    }

    open inner class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            x.view().inject(this, itemView)
        }
    }

    inner class NewTxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.name)
        lateinit var txtLab: TextView
    }

    inner class OldTxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.name)
        lateinit var txtLab: TextView
    }

    inner class XGXW_TxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.name)
        lateinit var txtLab: TextView
    }

    inner class RDZX_TxtViewHolder(itemView: View) : BaseViewHolder(itemView) {
        @ViewInject(R.id.name)
        lateinit var txtLab: TextView
    }

    /**
     * Receives the position the item was last bound at, together with its Lab.
     */
    interface LabItemClickListener {
        fun onItemClick(position: Int, info: Lab)
    }
}
