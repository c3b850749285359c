/*
 * Feeds a list of upgrade-note strings into a RecyclerView, one text row per string.
 * onCreateViewHolder inflates each row and keeps its TextView in the holder, and onBindViewHolder
 * copies the string at the row's position into that view. A null list is treated like an empty
 * one, so the list shows no rows.
 */
package com.renvivex.cc.component.ota.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvivex.cc.R

class UpgradeInfoListAdapter(context: Context, dataList: List<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val mContext: Context = context
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    private val mDataList: List<String>? = dataList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = mInflater.inflate(R.layout.upgrade_info_list_item, parent, false)
        return UpgradeInfoViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is UpgradeInfoViewHolder) {
            mDataList?.let {
                val item: String = it[position]
                viewHolder.upgradeInfoTextView.text = item
            }
        }
    }

    override fun getItemCount(): Int {
        // Example: null or an empty list gives 0 and a list of three notes gives 3, so
        // onBindViewHolder is never asked for a position in a null list.
        return mDataList.let {
            when {
                it.isNullOrEmpty() -> 0
                else -> it.size
            }
        }
    }

    inner class UpgradeInfoViewHolder : RecyclerView.ViewHolder {
        var upgradeInfoTextView: TextView

        constructor(itemView: View) : super(itemView) {
            upgradeInfoTextView = itemView.findViewById(R.id.upgrade_item_tv)
        }
    }
}
