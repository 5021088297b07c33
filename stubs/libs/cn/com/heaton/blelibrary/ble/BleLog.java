// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble;

import android.util.Log;

/** Logs only when Options.setLogBleEnable(true). */
public final class BleLog {
    private BleLog() {}

    public static void i(String tag, String msg) {
        if (Ble.options().logBleEnable) Log.i(tag, msg);
    }
}
