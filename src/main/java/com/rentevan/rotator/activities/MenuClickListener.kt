/*
 * Opens a level-select dialog with a close button and a five-column grid built from the current
 * and unlocked levels. The dialog is kept in activity.dialog so CloseClickListener can dismiss it,
 * and each click builds a fresh one.
 */
package com.rentevan.rotator.activities

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.rentevan.rotator.R
import com.rentevan.rotator.adapters.CustomMenuAdapter
import com.rentevan.rotator.prefs
import com.mlsdev.animatedrv.AnimatedRecyclerView

class MenuClickListener(val activity: GridActivity) : View.OnClickListener {
    override fun onClick(p0: View) {
        activity.dialog = MaterialDialog(activity)
            .customView(R.layout.menu_dialog)
        val customView = activity.dialog.getCustomView()
        val list = customView.findViewById<AnimatedRecyclerView>(R.id.menuList)
        list.layoutManager = GridLayoutManager(activity, 5)
        list.adapter = CustomMenuAdapter(
            activity.currentLevel,
            prefs.getUnlockedLevels(activity.id)
        ) {
            // A tapped level is passed straight to the activity's clickListner.
            activity.clickListner(it)
        }
        customView.findViewById<ImageView>(R.id.closeButtton)
            .setOnClickListener(CloseClickListener(this))
        activity.dialog.cornerRadius(16f)
        activity.dialog.show()
    }
}
