/*
 * Bitmap helpers: one decodes an asset file by name, and the other returns a rotated copy of a
 * bitmap.
 */
package com.rentevan.rotator

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import java.io.IOException
import java.io.InputStream

fun getBitmapFromAsset(context: Context, strName: String): Bitmap {
    val assetManager = context.assets
    var istr: InputStream? = null
    try {
        istr = assetManager.open(strName)
    } catch (e: IOException) {
        e.printStackTrace()
    }
    val bitmap = BitmapFactory.decodeStream(istr)
    istr?.close()
    return bitmap
}

fun Bitmap.rotate(degrees: Float): Bitmap {
    return Matrix().let {
        it.postRotate(degrees)
        // The matrix carries the rotation, and the result takes the rotated bounds, so turning a
        // 100x50 bitmap by 90 degrees yields a 50x100 one.
        Bitmap.createBitmap(this, 0, 0, width, height, it, true)
    }
}
