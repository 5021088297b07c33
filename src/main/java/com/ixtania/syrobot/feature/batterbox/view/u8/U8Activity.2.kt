package com.ixtania.syrobot.feature.batterbox.view.u8

/**
 * Private to this file; U8BleHelper keeps its own TAG.
 */
private const val TAG = "SensorActivity"
