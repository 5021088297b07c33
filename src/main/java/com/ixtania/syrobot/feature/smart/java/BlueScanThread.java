/*
 * Runs a BLE scan loop driven by flags in the SmartBluetooth singleton: it starts the scan once
 * while the scanning flag is clear, restarts it whenever the no-result flag is raised, and stops
 * it after scanExit turns true. The constructor gets the adapter, turns Bluetooth on if needed and
 * builds a one-address filter before run may start.
 */
package com.ixtania.syrobot.feature.smart.java;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.ixtania.syrobot.feature.smart.model.SmartBluetooth;

import java.util.ArrayList;
import java.util.List;

public class BlueScanThread implements Runnable{
    private static final String TAG = "BlueScanThread"; //日志TAG
    private BluetoothManager manager; //蓝牙管理
    private BluetoothAdapter adapter;

    private List<ScanFilter> filters = new ArrayList<>();

    ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)//扫描模式
            .build();
    private Context context;

    public BlueScanThread(Context context) {
        this.context = context;
        initScanner();
    }

    //初始化蓝牙管理
    private void initScanner() {
        manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE); //蓝牙管理器
        adapter = manager.getAdapter();  //蓝牙管理适配器
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        ScanFilter filter = new ScanFilter.Builder().setDeviceAddress("11:22:33:44:55:66").build();//按设备地址过滤
        // Clearing before adding keeps exactly one filter when initScanner is called again from
        // run.
        filters.clear();
        filters.add(filter);
    }

    @Override
    public void run() {

        Log.d(TAG,"蓝牙扫描启动");
        while (!SmartBluetooth.INSTANCE.getScanExit()) {      //不退出状态，一直循环
            try {
                // getBluetoothLeScanner returns null while Bluetooth is off, so the scanner is set
                // up again and the check retried after 50 ms.
                if (adapter.getBluetoothLeScanner() == null) {
                    initScanner();
                    Thread.sleep(50);
                    continue;
                }
                if (!adapter.isEnabled()) {
                    Log.e(TAG,"蓝牙扫描 蓝牙异常");
                    continue;
                }

                if (!SmartBluetooth.INSTANCE.getScanning()) {   //如果未扫描，启动扫描
                    Log.d(TAG,"蓝牙扫描 首次");
                    // The flag is set before startScan so the next pass does not start a second
                    // scan with the same callback.
                    SmartBluetooth.INSTANCE.setScanning(true);
                    adapter.getBluetoothLeScanner().startScan(filters, scanSettings, SmartBluetooth.INSTANCE.getScanStartCallback());
                }

                if(SmartBluetooth.INSTANCE.getScanNoResultTooLong()){    //超时无扫描结果
                    Log.e(TAG,"蓝牙扫描 超时无结果 先停止，后启动 running:" + SmartBluetooth.INSTANCE.getScanStartCallback());
                    // Stopping before starting again with the same callback, then clearing the
                    // flag, makes each raised flag cause just one restart.
                    adapter.getBluetoothLeScanner().stopScan(SmartBluetooth.INSTANCE.getScanStartCallback());
                    Thread.sleep(20);
                    adapter.getBluetoothLeScanner().startScan(filters, scanSettings, SmartBluetooth.INSTANCE.getScanStartCallback());
                    SmartBluetooth.INSTANCE.setScanNoResultTooLong(false);
                }
            }
            catch (InterruptedException e) { Log.e(TAG,"蓝牙扫描 蓝牙异常:"+e);}
        }
        Log.d(TAG,"蓝牙扫描退出 ThreadID=" + Thread.currentThread().getId());
        // Stopping is done only while enabled, since the scanner can be null when Bluetooth is
        // off.
        if(adapter.isEnabled()) {
            adapter.getBluetoothLeScanner().stopScan(SmartBluetooth.INSTANCE.getScanStartCallback());
        }
    }
    
    
}
