/*
 * Three control modes; the icon row in SmartControlMode switches between them.
 */
package com.ixtania.syrobot.feature.smart.view

enum class SmartControlMode {
    Mode_RC,
    Mode_Line,
    Mode_gyroscope,
}
