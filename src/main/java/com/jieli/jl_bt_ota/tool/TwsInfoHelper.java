package com.jieli.jl_bt_ota.tool;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.jieli.jl_bt_ota.model.ReConnectDevMsg;

import java.util.HashMap;
import java.util.Map;

/**
 * TWS information helper
 */
public class TwsInfoHelper {
    // TWS information cache
    private final Map<String, ReConnectDevMsg> twsInfoCache;
    // Timeout task handler
    private final Handler timeoutHandler;

    public TwsInfoHelper() {
        this.twsInfoCache = new HashMap<>();
        // Runs on the main thread. Each timeout message uses the address hash as its what code and
        // carries the address itself, so when it fires that entry is dropped from the cache.
        this.timeoutHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.obj instanceof String) {
                removeTwsInfo((String) msg.obj);
            }
            return true;
        });
    }

    /**
     * Destroy the helper
     */
    public void destroy() {
        this.timeoutHandler.removeCallbacksAndMessages(null);
        this.twsInfoCache.clear();
    }

    /**
     * Get the cached TWS information
     *
     * @param mac The MAC address as the index
     * @return The TWS information with the address, or null if not found
     */
    public ReConnectDevMsg getCacheTwsInfo(String mac) {
        return twsInfoCache.get(mac);
    }

    /**
     * Save the TWS information
     *
     * @param mac  Device address
     * @param info TWS information
     */
    public void putTwsInfo(String mac, ReConnectDevMsg info) {
        // An invalid address or invalid info is ignored, and any entry already stored stays as it
        // was.
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) return;
        if (info == null || !info.checkIsValid()) {
            return;
        }
        // A new entry cancels any pending timeout, so it is not removed soon after being stored.
        stopTimeoutTask(mac);
        twsInfoCache.put(mac, info);
    }

    /**
     * Remove information with the device address and stop the timeout task
     *
     * @param mac Device address
     */
    public void removeTwsInfo(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) return;
        ReConnectDevMsg info = twsInfoCache.remove(mac);
        if (info != null) {
            // The timeout is cancelled only when an entry was actually removed.
            timeoutHandler.removeMessages(mac.hashCode());
        }
    }

    /**
     * Start the timeout task to remove the device information
     * when it reaches the timeout limit
     *
     * @param mac Device address
     */
    public void startTimeoutTask(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) return;
        // A pending task is not restarted, so repeated calls keep the first deadline.
        if (timeoutHandler.hasMessages(mac.hashCode())) {
            return;
        }
        // The entry expires 42000 ms (42 s) after the first call that scheduled it.
        timeoutHandler.sendMessageDelayed(
                timeoutHandler.obtainMessage(mac.hashCode(), mac),
                42000);
    }

    /**
     * Stop the timeout task
     *
     * @param mac Device address
     */
    public void stopTimeoutTask(String mac) {
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) return;
        if (timeoutHandler.hasMessages(mac.hashCode())) {
            timeoutHandler.removeMessages(mac.hashCode());
        }
    }

}
