/*
 * Adds throttled click handling for views, Glide image loaders for ImageView and an MD5 hex digest
 * of a string. Each loader returns null for a null or blank URL and otherwise the Glide target. In
 * most of the loaders a thrown exception is logged, and the Int from Log.e becomes the return
 * value, which is why they return Any?.
 */
package com.ixtania.syrobot.ext

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import com.jakewharton.rxbinding3.view.clicks
import com.ixtania.syrobot.util.common.DisplayUtil
import com.ixtania.syrobot.util.common.GlideApp
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

private const val TAG = "Extension"

fun View.onClick(click: (view: View) -> Unit) {
    // Only the first click in each 800 ms window reaches click, and the returned Disposable is not
    // kept.
    this.clicks().throttleFirst(800, TimeUnit.MILLISECONDS)
        .subscribe {
            click(this)
        }
}

fun click(vararg views: View, method: (view: View) -> Unit) {
    // Each view gets its own 300 ms throttle, so clicks on different views don't suppress each
    // other, and the handler receives the clicked view.
    views.forEach { item ->
        item.clicks().throttleFirst(300, TimeUnit.MILLISECONDS)
            .subscribe {
                method(item)
            }
    }
}

fun ImageView.load(url: String?): Any? {
    if (url.isNullOrBlank()) {
        return null
    }
    return try {
        // The current drawable is the placeholder, so the old image stays visible until the new
        // one loads; DATA caches only the original downloaded data on disk.
        GlideApp.with(this.context)
            .load(url)
            .centerInside()
            .placeholder(this.drawable)
            .skipMemoryCache(false)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "load: $e")
    }

}

fun ImageView.loadOverride(url: String?, width: Int, height: Int, skipMemoryCache: Boolean = false): Any? {
    if (url.isNullOrBlank()) {
        return null
    }

    return try {
        // Unlike load, the image is cropped to fill and decoded at width x height pixels, and the
        // memory cache can be skipped per call.
        GlideApp.with(this.context)
            .load(url)
            .centerCrop()
            .placeholder(this.drawable)
            .override(width, height)
            .skipMemoryCache(skipMemoryCache)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "loadOverride: $e")
    }
}

fun ImageView.loadOverrideLis(
    url: String?,
    width: Int,
    height: Int,
    skipMemoryCache: Boolean = false,
    listener: RequestListener<Drawable>
): Any? {
    if (url.isNullOrBlank()) {
        return null
    }
    return try {
        // This is the same request as loadOverride with the listener attached, so the caller
        // learns whether the load succeeded or failed.
        GlideApp.with(this.context)
            .load(url)
            .centerCrop()
            .placeholder(this.drawable)
            .override(width, height)
            .listener(listener)
            .skipMemoryCache(skipMemoryCache)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "loadOverrideLis: $e")
    }
}

fun ImageView.loadRadius(url: String?, radius: Int): ViewTarget<ImageView, Drawable>? {
    if (url.isNullOrBlank())
        return null
    // radius is in dp and is converted to pixels; there is no try/catch here, so exceptions reach
    // the caller.
    val options = RequestOptions.bitmapTransform(RoundedCorners(DisplayUtil.dp2px(this.context, radius)))
    return Glide.with(this.context).load(url).apply(options).into(this)
}

fun ImageView.loadPortrait(url: String?): Any? {
    if (url.isNullOrBlank()) {
        return null
    }
    return try {
        val options = RequestOptions.bitmapTransform(RoundedCorners(DisplayUtil.dp2px(this.context, 1000)))
        GlideApp.with(this.context).load(url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .apply(options)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "loadPortrait: $e")
    }
}

fun encode(text: String): String {
    try {
        // MD5 of the UTF-8 bytes of text as 32 lowercase hex chars; the empty string is returned
        // only when MD5 is unavailable.
        val md5 = MessageDigest.getInstance("MD5")
        val bytes = md5.digest(text.toByteArray())
        // 把密文转换成十六进制的字符串形式
        val hexValue = StringBuffer()
        for (byte in bytes) {
            val value = byte.toInt() and 0xFF
            val toHexString = Integer.toHexString(value)
            // Integer.toHexString drops leading zeros, so a byte below 16 is padded: 0x0a gives
            // "a" and is written as "0a".
            if (toHexString.length < 2) {
                hexValue.append("0" + toHexString)
            } else {
                hexValue.append(toHexString)
            }
        }
        return hexValue.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        return ""
    }
}
