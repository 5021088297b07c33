/*
 * Start and end callbacks for a thread, identified by ID with an info string.
 */
package com.ixtania.syrobot.feature.ota.jieli;

public interface OnThreadStateListener {
    void onStart(final long threadId, final String info);
    void onEnd(final long threadId, final String info);
}
