package com.ixtania.syrobot.widget.seekbar

interface OnProgressChangeListener {
    /**
     * The value under the finger, between the bar's min and max, on every touch down and move.
     */
    fun onProgress(progress: Float)

    /**
     * The finger left an unlocked bar, or the bar was unlocked; either way it is back in the middle.
     */
    fun onRelease()
}
