/*
 * Fills a list of project cells. Position 0 is a fixed new-project button, and every later
 * position shows the project whose number is projectSeq[position - 1], along with an optional
 * capture image decoded from stored bytes. One isRemoveMode flag, shared by all holders, decides
 * whether remove buttons show; after each change the code calls activity.reloadCell() so every
 * cell rebinds. Holders cast the context to MainActivity and hand opening and removal of projects
 * to it.
 */
package com.obsavik.advancedcoding.wiget

import android.content.Context
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obsavik.advancedcoding.R
import com.obsavik.advancedcoding.activity.MainActivity
import com.obsavik.advancedcoding.extension.locale
import com.obsavik.advancedcoding.extension.isHidden
import com.obsavik.advancedcoding.library.RealmManager
import com.obsavik.advancedcoding.library.SoundPlayer
import com.obsavik.advancedcoding.wiget.ui.MainRecyclerViewAdapterUI

import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onLongClick

class MainRecyclerViewAdapter(val context: Context, val projectSeq: MutableList<Int>) : RecyclerView.Adapter<MainRecyclerViewAdapter.IconViewHolder>() {
    var isRemoveMode = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IconViewHolder {
        val view = MainRecyclerViewAdapterUI().createView(AnkoContext.create(parent.context, parent, false))
        return IconViewHolder(view)
    }

    /**
     * One extra slot holds the leading new-project cell, so an empty projectSeq still gives 1;
     * with projectSeq [3, 7], position 2 maps to project 7.
     */
    override fun getItemCount(): Int = projectSeq.size + 1

    override fun onBindViewHolder(holder: IconViewHolder, position: Int) {
        // A reused holder may have shown a project before, so every project-only view is reset
        // here.
        if (position == 0) {
            holder.imageView.setImageResource(R.drawable.img_project_btn_new)
            holder.textView.text = ""
            holder.btnRemove.isHidden = true
            holder.imgCapture.isHidden = true
        }
        else {
            // Holders are reused, so imgCapture is hidden when no capture exists; otherwise the
            // previous project's image would stay.
            val data = RealmManager.getInstance().getCapture(projectSeq[position-1])
            if (data != null) {
                val image = BitmapFactory.decodeByteArray(data, 0, data.size)
                holder.imgCapture.setImageBitmap(image)
                holder.imgCapture.isHidden = false
            }
            else holder.imgCapture.isHidden = true
            holder.imageView.setImageResource(R.drawable.img_project_btn_thum)
            // The label is the title_prefix string, a space and the project number, for example
            // "<prefix> 7" for project 7.
            holder.textView.text = String.format("%s %d", R.string.title_prefix.locale, projectSeq[position-1])
            // Only project cells show the remove button, and only while remove mode is on.
            holder.btnRemove.isHidden = isRemoveMode.not()
        }
    }

    /**
     * It is inner so the listeners can read and change the adapter's isRemoveMode and projectSeq.
     */
    inner class IconViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var imageView: ImageView
        lateinit var textView: TextView
        lateinit var imgCapture: ImageView
        lateinit var btnRemove: ImageView

        init {
            // This throws if the adapter was built with a context that is not a MainActivity.
            val activity = context as MainActivity

            imageView = itemView.findViewById<ImageView>(R.id.imgCell) // 아이콘 이미지

            textView = itemView.findViewById<TextView>(R.id.label)

            imgCapture = itemView.findViewById(R.id.capture)

            btnRemove = itemView.findViewById(R.id.btnRemove)

            // Remove mode is cleared before removal, and layoutPosition - 1 turns the cell
            // position into a projectSeq index.
            btnRemove.onClick {
                SoundPlayer.getInstance().toggle()
                isRemoveMode = false
                activity.removeCell(layoutPosition - 1)
            }

            // 아이콘 길게 누르면 removeMode 변경.
            imageView.onLongClick {
                // reloadCell makes every visible cell rebind, so all remove buttons appear or hide
                // together.
                isRemoveMode = !isRemoveMode
                activity.reloadCell()
            }

            imageView.onClick {
                SoundPlayer.getInstance().toggle()
                // removeMode 일때 누르면 해제
                // 최근 프로젝트가 아니라면 지정한 seq 값으로 프로젝트 실행.
                if(isRemoveMode) {
                    isRemoveMode = false
                    activity.reloadCell()
                } else {
                    // The new-project cell opens the project stored as lastProject in
                    // RealmManager.
                    if(layoutPosition == 0) {
                        activity.startActivity(RealmManager.getInstance().lastProject)
                    } else {
                        activity.startActivity(projectSeq[layoutPosition - 1])
                    }
                }
            }
        }
    }
}
