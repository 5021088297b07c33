// Stand-in for the Anko library (anko-commons): only the members this app calls, written from its callers.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /**
     * Each pair becomes an extra. Boxed numbers and Strings go in as Serializable, which the
     * Intent's Bundle hands back through getIntExtra, getStringExtra and the like.
     */
    @JvmStatic
    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent =
        Intent(ctx, clazz).apply {
            params.forEach { (key, value) ->
                when (value) {
                    null -> putExtra(key, null as Serializable?)
                    is Serializable -> putExtra(key, value)
                    is Parcelable -> putExtra(key, value)
                    else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
                }
            }
        }

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }
}
