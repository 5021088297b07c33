/*
 * Prints a one-line dump of the visible texts on a screen for test logs, walking the view tree
 * depth first from the given root.
 */
package com.ixtania.syrobot

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/** Prints a screen: its name and the texts a person sees on it. */
object Screens {
    fun print(activity: Activity) = print(activity.window.decorView, activity.javaClass.simpleName)

    fun print(root: View, name: String) {
        val texts = ArrayList<String>()
        collect(root, texts)
        println("[screen] $name: ${texts.joinToString(" | ")}")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // An invisible or gone group hides its children too, so the walk stops there.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are skipped so empty labels add no separators.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
