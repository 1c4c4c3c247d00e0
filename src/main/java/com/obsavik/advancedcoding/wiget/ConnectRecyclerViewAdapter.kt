/*
 * Shows one row per ConnectData entry in a RecyclerView, building each row's views with
 * ConnectRecyclerViewAdapterUI. It fills the rows from the shared bluetooth and data objects. The
 * adapter position doubles as the device index passed to bluetooth and data, so the list order
 * must match their indexing. Binding picks an enabled or disabled image, greys the name when
 * disconnected, shows an update icon when firmware dates differ, and shows the loading indicator
 * on the row being connected.
 */
package com.obsavik.advancedcoding.wiget

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.ConnectData
import com.obsavik.advancedcoding.bluetooth.bluetooth
import com.obsavik.advancedcoding.extension.resourceId
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.library.data
import com.obsavik.advancedcoding.library.kId
import com.obsavik.advancedcoding.wiget.ui.ConnectRecyclerViewAdapterUI
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.textColor

class ConnectRecyclerViewAdapter(private val dataList: List<ConnectData>) : RecyclerView.Adapter<ConnectRecyclerViewAdapter.IconViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view = ConnectRecyclerViewAdapterUI().createView(AnkoContext.create(parent.context, parent))
        return IconViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        val item = dataList[position]
        val isConnected = bluetooth.isConnected(position)
        // The disabled image is the same resource name with "_disabled" appended, so both
        // resources must exist for every item.
        val idImage = (if (isConnected) item.imageName else item.imageName + "_disabled").resourceId
        val firmwareDate = bluetooth.getFirmwareDate(position)
        val dataFirmwareDate = data.getFirmwareDate(position)
        holder.imageView.setImageResource(idImage)
        holder.imageUpdate.setImageResource(item.icon)
        holder.textView.text = item.name
        holder.indicatorView.setIndicatorColor(item.color)
        holder.textView.textColor = if (isConnected) item.color else Color.parseColor("#cdcdcd")
        // Hidden when the device reports no firmware date (zero or negative) or when that date
        // equals the stored one. For example, a reported date of 0 always hides it, and a positive
        // date that differs from the stored value shows it.
        holder.imageUpdate.isHidden = firmwareDate <= 0 || firmwareDate == dataFirmwareDate

        // Only the row at connectingIndex shows the indicator. Every other row hides it
        // explicitly, because recycled holders may still show it from an earlier binding.
        if (bluetooth.connectingIndex == position)
            holder.indicatorView.smoothToShow()
        else
            holder.indicatorView.hide()
    }

    inner class IconViewHolder : RecyclerView.ViewHolder {
        var imageView: ImageView
        var imageUpdate: ImageView
        var textView: TextView
        var indicatorView: AVLoadingIndicatorView

        /**
         * These ids must match the views created by ConnectRecyclerViewAdapterUI. The text view is
         * looked up through kId rather than R.id.
         */
        constructor(itemView: View) : super(itemView) {
            imageView = itemView.findViewById(R.id.imageView)
            imageUpdate = itemView.findViewById(R.id.imgUpdate)
            textView = itemView.findViewById(kId.textView)
            indicatorView = itemView.findViewById(R.id.indicator)
        }
    }
}
