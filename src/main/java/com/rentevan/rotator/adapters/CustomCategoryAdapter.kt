/*
 * Feeds a list of categories to a RecyclerView, one row per Category. At bind time it reads each
 * row's unlocked-level count and lock state from the shared preferences. Taps go back through the
 * constructor's callback with the row position, so the caller decides what to open.
 */
package com.rentevan.rotator.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rentevan.rotator.R
import com.rentevan.rotator.models.Category
import com.rentevan.rotator.prefs

/**
 * clickListner takes a level and a position; this adapter always passes 0 as the level.
 */
class CustomCategoryAdapter(val categoryModels: ArrayList<Category>,
                            val clickListner:(level:Int, position:Int) -> Unit)
    : RecyclerView.Adapter<CustomCategoryAdapter.ItemViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomCategoryAdapter.ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).
                inflate(R.layout.category_list_item,
                        parent, false))
    }

    override fun getItemCount(): Int {
        return categoryModels.size
    }

    override fun onBindViewHolder(holder: CustomCategoryAdapter.ItemViewHolder, position: Int) {
        holder.name.text = categoryModels[position].name
        // The unlocked count is read once for the label and again for the progress bar; for
        // example, 7 unlocked shows "7-25 " and sets the bar value to 7.
        holder.levels.text = "${prefs.getUnlockedLevels(categoryModels[position].id)}-25 "
        // Both icons use INVISIBLE rather than GONE, so they keep their space and the rows line
        // up.
        holder.isNew.visibility = if (categoryModels[position].isNew) View.VISIBLE else View.INVISIBLE
        holder.padlock.visibility = if (prefs.isUnLocked(categoryModels[position].id)) View.INVISIBLE else View.VISIBLE
        holder.progress.progress = prefs.getUnlockedLevels(categoryModels[position].id)
        // Only def_level values 1 to 4 set the label; any other value leaves whatever text the
        // bound view already held.
        when (categoryModels[position].def_level) {
            1 -> holder.def_level.text = "Beginner"
            2 -> holder.def_level.text = "Easy"
            3 -> holder.def_level.text = "Intermediate"
            4 -> holder.def_level.text = "Expert"
        }
        // Rebinding replaces the click listener, so a recycled view reports the position it
        // currently shows.
        holder.bind(position, clickListner)
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.name)
        val def_level = itemView.findViewById<TextView>(R.id.def_level)
        val levels = itemView.findViewById<TextView>(R.id.levels)
        val isNew = itemView.findViewById<ImageView>(R.id.isNew)
        val padlock = itemView.findViewById<ImageView>(R.id.padlock)
        val progress = itemView.findViewById<ProgressBar>(R.id.progress)

        fun bind(pos:Int, clickListner: (level:Int, position:Int) -> Unit) {
            itemView.setOnClickListener{clickListner(0, pos)}
        }
    }
}
