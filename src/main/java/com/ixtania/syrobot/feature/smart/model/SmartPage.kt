/*
 * Lists two page values, Main and Program, for the smart feature.
 */
package com.ixtania.syrobot.feature.smart.model

enum class SmartPage{
    Main,
    Program,
}
