/*
 * Receives every GATT and scan event from the BLE library's wrapper callback and passes it on to
 * at most one registered listener. One shared instance is created lazily through get(), and
 * setListener stores the listener on that instance. Most overrides call the superclass first, then
 * log the event, then send the listener a text line naming it. Characteristic notifications also
 * send the raw bytes and the device, before the text line. Events that arrive before setListener
 * runs are only logged.
 */
package com.ixtania.syrobot.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.util.Log

import cn.com.heaton.blelibrary.ble.callback.wrapper.BleWrapperCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import cn.com.heaton.blelibrary.ble.utils.ByteUtils

/**
 * Type argument BleDevice fixes the device type that the library passes to every override below.
 */
class MyBleWrapperCallback: BleWrapperCallback<BleDevice>() {
    companion object {
        const val TAG = "MyBleWrapperCallback"
        /**
         * Null until the first get() call; never reset afterwards, so the same callback lives for
         * the whole process.
         */
        private var instance: MyBleWrapperCallback? = null

        private fun getInstance(): MyBleWrapperCallback {
            if (null == instance) {
                instance = MyBleWrapperCallback()
            }
            return instance!!
        }

        /**
         * The lock is on get(), and getInstance() is private and called only from here, so two
         * threads can't each create an instance.
         */
        @Synchronized
        fun get(): MyBleWrapperCallback {
            return getInstance()
        }
    }

    /**
     * The text overload receives every forwarded event, while the byte overload is called only
     * from onChanged(device, characteristic).
     */
    interface OnChangedListener{
        fun onChanged(message: String)
        fun onChanged(data: ByteArray,device: BleDevice?)
    }

    /**
     * One slot only: each setListener call replaces the previous listener. While it is null, every
     * safe call below skips forwarding.
     */
    private var onChangedListener: OnChangedListener? = null

    fun setListener(onChangedListener: OnChangedListener){
        Log.d(TAG, "setListener: $onChangedListener")
        this.onChangedListener = onChangedListener
    }
    /**
     * Scan results are handed to the superclass only; no listener call happens here.
     */
    override fun onLeScan(device: BleDevice?, rssi: Int, scanRecord: ByteArray?) {
        super.onLeScan(device, rssi, scanRecord)
    }

    /**
     * characteristic!! throws if the library passes null, before anything is forwarded. The same
     * value is sent twice: first as raw bytes with the device, then as its ByteUtils hex string
     * inside a text line.
     */
    override fun onChanged(device: BleDevice?, characteristic: BluetoothGattCharacteristic?) {
        super.onChanged(device, characteristic)
        Log.d(TAG, "onChanged: ${ByteUtils.toHexString(characteristic!!.value)}:${device?.bleAddress}")
        onChangedListener?.onChanged(characteristic.value,device);
        onChangedListener?.onChanged("onChanged: ${ByteUtils.toHexString(characteristic.value)}")
    }

    /**
     * Reads are reported as text only; the raw bytes are not forwarded.
     */
    override fun onReadSuccess(device: BleDevice?, characteristic: BluetoothGattCharacteristic?) {
        super.onReadSuccess(device, characteristic)
        Log.d(TAG, "onReadSuccess: ${ByteUtils.toHexString(characteristic!!.value)}")
        onChangedListener?.onChanged("onReadSuccess: ${ByteUtils.toHexString(characteristic.value)}")
    }

    /**
     * Reports the characteristic's value after the write as hex text.
     */
    override fun onWriteSuccess(device: BleDevice?, characteristic: BluetoothGattCharacteristic?) {
        super.onWriteSuccess(device, characteristic)
        Log.d(TAG, "onWriteSuccess: ${ByteUtils.toHexString(characteristic!!.value)}")
        onChangedListener?.onChanged("onWriteSuccess: ${ByteUtils.toHexString(characteristic.value)}")
    }


    override fun onServicesDiscovered(device: BleDevice?, gatt: BluetoothGatt?) {
        super.onServicesDiscovered(device, gatt)
        Log.d(TAG, "onServicesDiscovered: ")
        onChangedListener?.onChanged("onServicesDiscovered: ")
    }

    /**
     * The descriptor is put into the text through its toString(), not its value.
     */
    override fun onDescWriteSuccess(device: BleDevice?, descriptor: BluetoothGattDescriptor?) {
        super.onDescWriteSuccess(device, descriptor)
        Log.d(TAG, "onDescWriteSuccess: ")
        onChangedListener?.onChanged("onDescWriteSuccess:$descriptor")
    }

    /**
     * The library's failure code is passed on unchanged, together with the device's string form.
     */
    override fun onDescWriteFailed(device: BleDevice?, failedCode: Int) {
        super.onDescWriteFailed(device, failedCode)
        Log.d(TAG, "onDescWriteFailed: $device,$failedCode")
        onChangedListener?.onChanged("onDescWriteFailed: $device,$failedCode")
    }

    override fun onDescReadFailed(device: BleDevice?, failedCode: Int) {
        super.onDescReadFailed(device, failedCode)
        Log.d(TAG, "onDescReadFailed: ")
        onChangedListener?.onChanged("onDescReadFailed: $device,$failedCode")
    }

    override fun onDescReadSuccess(device: BleDevice?, descriptor: BluetoothGattDescriptor?) {
        super.onDescReadSuccess(device, descriptor)
        Log.d(TAG, "onDescReadSuccess: ")
        onChangedListener?.onChanged("onDescReadSuccess: $descriptor")
    }

    override fun onMtuChanged(device: BleDevice?, mtu: Int, status: Int) {
        super.onMtuChanged(device, mtu, status)
        Log.d(TAG, "onMtuChanged: $mtu")
        onChangedListener?.onChanged("onMtuChanged: $mtu")
    }

    override fun onReady(device: BleDevice?) {
        super.onReady(device)
        Log.d(TAG, "onReady: ")
        onChangedListener?.onChanged("onReady:$device")
    }

    override fun onNotifySuccess(device: BleDevice?) {
        super.onNotifySuccess(device)
        Log.d(TAG, "onNotifySuccess: ")
        onChangedListener?.onChanged("onNotifySuccess:$device")
    }

    /**
     * Does not call the superclass. Only the failure code reaches the listener, not the device.
     */
    override fun onNotifyFailed(device: BleDevice?, failedCode: Int) {
        Log.d(TAG, "onNotifyFailed")
        onChangedListener?.onChanged("onNotifyFailed: $failedCode")
    }
    override fun onNotifyCanceled(device: BleDevice?) {
        super.onNotifyCanceled(device)
        Log.d(TAG, "onNotifyCanceled: ")
        onChangedListener?.onChanged("onNotifyCanceled:$device")
    }

    /**
     * Carries no device, so the listener gets a fixed label.
     */
    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop: ")
        onChangedListener?.onChanged("onStop:")
    }

    /**
     * device!! throws on a null device before the listener is told.
     */
    override fun onConnectionChanged(device: BleDevice?) {
        super.onConnectionChanged(device)
        Log.d(TAG, "onConnectionChanged: ${device!!}")
        onChangedListener?.onChanged("onConnectionChanged: $device")
    }
}
