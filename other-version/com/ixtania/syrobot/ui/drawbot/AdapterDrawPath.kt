/*
 * Holds a path's name, bitmap string, and a selection flag that starts unchecked.
 */
package com.ixtania.syrobot.ui.drawbot

data class AdapterDrawPath(val name: String, var bitmap: String, var checked: Boolean = false)
