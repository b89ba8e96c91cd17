/*
 * Dismisses the menu dialog that MenuClickListener stored on the activity.
 */
package com.rentevan.rotator.activities

import android.view.View

class CloseClickListener(private val listener: MenuClickListener) : View.OnClickListener {
    override fun onClick(p0: View) {
        listener.activity.dialog.dismiss()
    }
}
