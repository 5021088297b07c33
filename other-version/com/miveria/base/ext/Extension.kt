/*
 * Extension helpers for views and images. Click helpers pass each tap through RxBinding with a
 * throttle, so repeated taps inside the window are dropped. The image loaders hand a URL to Glide
 * with different crop, size, cache and corner settings, catch and log exceptions (except
 * loadRadius), and return null when the URL is null or blank. encode turns text into a lowercase
 * MD5 hex string.
 */
package com.miveria.base.ext

import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.miveria.base.util.DisplayUtil
import com.miveria.base.util.GlideApp
import com.jakewharton.rxbinding3.view.RxView
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

private const val TAG = "Extension"

/**
 * Only the first click in each 800 ms window reaches the callback; for example, taps at 0, 500 and
 * 900 ms run it at 0 and 900 ms.
 */
fun View.onClick(click: (View) -> Unit) {
    RxView.clicks(this).throttleFirst(800, TimeUnit.MILLISECONDS).subscribe { click(this) }
}

/**
 * Each view gets its own 300 ms throttle, so fast taps on two different views both go through.
 */
fun Array<out View>.click(method: (View) -> Unit) {
    forEach { view ->
        RxView.clicks(view).throttleFirst(300, TimeUnit.MILLISECONDS).subscribe {
            method(view)
        }
    }
}

fun ImageView.load(
    url: String?
) = if (!url.isNullOrBlank()) {
    try {
        // The image already shown serves as the placeholder, so the old picture stays until the
        // new one arrives; DATA caches only the downloaded source, not the resized result.
        GlideApp.with(context)
            .load(url)
            .centerInside()
            .placeholder(drawable)
            .skipMemoryCache(false)
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "load: $e")
    }
} else {
    null
}

fun ImageView.loadOverride(
    url: String?,
    width: Int,
    height: Int,
    skipMemoryCache: Boolean = false
) = if (!url.isNullOrBlank()) {
    try {
        // The image is decoded at the given width and height and center-cropped to fill the view,
        // unlike load, which fits it inside.
        GlideApp.with(context)
            .load(url)
            .centerCrop()
            .placeholder(drawable)
            .override(width, height)
            .skipMemoryCache(skipMemoryCache)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "loadOverride: $e")
    }
} else {
    null
}

fun ImageView.loadOverrideLis(
    url: String?,
    width: Int,
    height: Int,
    skipMemoryCache: Boolean = false,
    listener: RequestListener<Drawable>
) = if (!url.isNullOrBlank()) {
    try {
        // This is the same request as loadOverride, but the listener also hears about load success
        // or failure.
        GlideApp.with(context)
            .load(url)
            .centerCrop()
            .placeholder(drawable)
            .override(width, height)
            .listener(listener)
            .skipMemoryCache(skipMemoryCache)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "loadOverrideLis: $e")
    }
} else {
    null
}

fun ImageView.loadRadius(url: String?, radius: Int) =
    if (!url.isNullOrBlank()) {
        // The radius is converted with DisplayUtil.dp2px before RoundedCorners, which takes a
        // pixel radius, uses it.
        val cornerRadius = DisplayUtil.dp2px(context, radius)
        val options: RequestOptions =
            RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
        Glide.with(context)
            .load(url)
            .apply(options)
            .into(this)
    } else {
        null
    }

fun ImageView.loadPortrait(url: String?) = if (!url.isNullOrBlank()) {
    try {
        // The radius is far larger than the view, so the corners round as far as they can, which
        // gives a round portrait in a square view.
        val cornerRadius = DisplayUtil.dp2px(context, 1000)
        val options: RequestOptions =
            RequestOptions.bitmapTransform(RoundedCorners(cornerRadius))
        // url is a path appended to a fixed host, not a full address.
        GlideApp.with(context)
            .load("https://images.example" + url)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .apply(options)
            .into(this)
    } catch (e: Exception) {
        Log.e(TAG, "loadPortrait: $e")
    }
} else {
    null
}

fun encode(text: String): String {
    try {
        val instance = MessageDigest.getInstance("MD5")
        val digest: ByteArray = instance.digest(text.toByteArray())
        val sb = StringBuffer()
        for (b in digest) {
            // Masking turns a signed byte into 0–255; for example, byte -1 becomes 255, which is
            // "ff".
            var i: Int = b.toInt() and 0xff
            var hexString = Integer.toHexString(i)
            // Single-digit values are padded, so 10 gives "0a" and every 16-byte digest gives
            // exactly 32 characters.
            if (hexString.length < 2) {
                hexString = "0$hexString"
            }
            sb.append(hexString)
        }
        return sb.toString()

    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    // This is reached only if MD5 is unavailable.
    return ""
}
