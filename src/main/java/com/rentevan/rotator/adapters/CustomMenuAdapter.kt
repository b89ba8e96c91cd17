/*
 * Fills a fixed 25-cell level grid numbered 1 to 25. It highlights the selected cell and the cells
 * below total, and reports taps by zero-based position.
 */
package com.rentevan.rotator.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.rentevan.rotator.R

/**
 * selected is one-based while positions are zero-based; total counts active cells starting from
 * position 0.
 */
class CustomMenuAdapter(val selected:Int, val total:Int,
                        val clickListner:(position:Int) -> Unit)
    : RecyclerView.Adapter<CustomMenuAdapter.ItemViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder, which RecyclerView runs before any bind that
     * uses it.
     */
    lateinit var context:Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomMenuAdapter.ItemViewHolder {
        context = parent.context
        return ItemViewHolder(LayoutInflater.from(parent.context).
                inflate(R.layout.menu_grid_item,
                        parent, false))
    }

    override fun onBindViewHolder(holder: CustomMenuAdapter.ItemViewHolder, position: Int) {
        holder.level.text = (position + 1).toString()
        // Selected takes priority over active: with selected 3 and total 5, position 2 gets
        // menu_selected, positions 0, 1, 3 and 4 get menu_active, and positions 5 to 24 keep their
        // existing background.
        if (position == selected - 1)
            holder.level.background = ContextCompat.getDrawable(context, R.drawable.menu_selected)
        else if (position < total)
            holder.level.background = ContextCompat.getDrawable(context, R.drawable.menu_active)
        holder.bind(position, clickListner)
    }

    override fun getItemCount(): Int {
        // Always 25 cells, whatever total is.
        return 25
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val level = itemView.findViewById<TextView>(R.id.level)
        fun bind(pos: Int, clickListner: (position:Int) -> Unit) {
            itemView.setOnClickListener{clickListner(pos)}
        }
    }
}
