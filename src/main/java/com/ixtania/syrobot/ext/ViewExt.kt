/*
 * Helpers for view visibility, adding or replacing a fragment in one committed transaction, and
 * copying a view's drawing cache into a Bitmap.
 */
package com.ixtania.syrobot.ext

import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.setVisible(visible: Boolean) {
    // false maps to GONE rather than INVISIBLE, so the view also gives up its layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}

//使用扩展函数添加Fragment
fun AppCompatActivity.addFragment(fragment: Fragment, frameId: Int) {
    supportFragmentManager.inTransaction { add(frameId, fragment) }
}

//使用扩展函数替换Fragment
fun AppCompatActivity.replaceFragment(fragment: Fragment, frameId: Int) {
    supportFragmentManager.inTransaction { replace(frameId, fragment) }
}

//FragmentManager扩展函数，开启事务、提交事务
inline fun FragmentManager.inTransaction(func: FragmentTransaction.() -> FragmentTransaction) {
    // commit is asynchronous and throws if called after the activity has saved its state.
    beginTransaction().func().commit()
}

/*
    view转bitmap
 */
fun View.toBitmap(view: View): Bitmap? {
    // Works on the view argument, not the receiver; the cache is copied before
    // destroyDrawingCache, and null is returned when there is no cache or it was recycled.
    view.isDrawingCacheEnabled = true
    view.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
    var bitmap = view.drawingCache
    if (bitmap?.isRecycled != false) bitmap = null else bitmap = Bitmap.createBitmap(bitmap)
    view.destroyDrawingCache()
    view.isDrawingCacheEnabled = false
    return bitmap
}
