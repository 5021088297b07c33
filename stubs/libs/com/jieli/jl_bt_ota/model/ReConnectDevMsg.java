// Stand-in for the JieLi OTA SDK (jl_bt_ota): only the members this app calls, written from its callers.
package com.jieli.jl_bt_ota.model;

import android.bluetooth.BluetoothAdapter;

/**
 * Reconnection information of a TWS device: the address the device comes back with.
 */
public class ReConnectDevMsg {
    private final String address;

    public ReConnectDevMsg(String address) {
        this.address = address;
    }

    public boolean checkIsValid() {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }
}
