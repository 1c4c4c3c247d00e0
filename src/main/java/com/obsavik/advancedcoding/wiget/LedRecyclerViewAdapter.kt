/*
 * Draws 64 LED dots, each showing an on or off image according to the shared selected array at its
 * adapter position. Each holder's view is built by LedRecyclerViewAdapterUI, and when the context
 * is a StageActivity, taps and long presses pass the holder's position to that activity.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.StageActivity
import com.obsavik.advancedcoding.wiget.ui.LedRecyclerViewAdapterUI
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick

class LedRecyclerViewAdapter(val context: Context,var selected:BooleanArray) : RecyclerView.Adapter<LedRecyclerViewAdapter.IconViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val ledMatrixAdapterUI=LedRecyclerViewAdapterUI()
        return IconViewHolder(ledMatrixAdapterUI.createView(AnkoContext.create(context,parent,false)))
    }

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        // A true entry shows the on image and a false entry the off one, so selected must hold at
        // least 64 entries or binding throws.
        holder.imageView.setImageResource(when(selected[position]) {
            true->R.drawable.img_led_make_dot_on
            false->R.drawable.img_led_make_dot_off
        })
    }

    // 8x8 LED matrix
    override fun getItemCount(): Int {
        return 64;
    }

    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imageView: ImageView = itemView.findViewById(R.id.imageView);

        init {
            imageView.isSelected=false
            // With the safe cast, any other context leaves the dots without click handlers.
            val stageActivity=context as? StageActivity
            if (stageActivity!=null){
                // The layoutPosition is read when the click happens, not when the holder is
                // created.
                itemView.onClick { stageActivity.reloadLedMatrix(layoutPosition) }
                itemView.onLongClick { stageActivity.reloadDragLedMatrix(layoutPosition) }
            }

        }


    }
}
