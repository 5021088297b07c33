/*
 * Declares a private log tag that no code in this file reads.
 */
package com.ixtania.syrobot.feature.smart.util

private const val TAG = "SmartPathUtils"
