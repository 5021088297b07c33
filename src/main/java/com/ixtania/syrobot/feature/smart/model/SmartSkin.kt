/*
 * Names three colour skins as enum values: blue, red and yellow.
 */
package com.ixtania.syrobot.feature.smart.model

enum class SmartSkin{
    BLUE,
    RED,
    YELLOW
}
