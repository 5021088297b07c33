// Stand-in for the Android-BLE library (cn.com.heaton.blelibrary): only the members this app calls, written from its callers.
package cn.com.heaton.blelibrary.ble.model;

/** The raw advertising record of the device's latest scan result. */
public class ScanRecord {
    private final byte[] bytes;

    public ScanRecord(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
