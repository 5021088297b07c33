package com.ixtania.syrobot.feature.batterbox.view.u9.model

/**
 * File-private, so it cannot clash with other TAG constants.
 */
private const val TAG = "SensorViewModel"
