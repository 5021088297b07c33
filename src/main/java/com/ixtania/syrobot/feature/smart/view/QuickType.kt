/*
 * Names the quick-mode types: none, S, R and C.
 */
package com.ixtania.syrobot.feature.smart.view

enum class QuickType {
    QuickType_NO,
    QuickType_S,
    QuickType_R,
    QuickType_C,
}
