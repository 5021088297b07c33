/*
 * Holds one language option: its code, display name and checked flag.
 */
package com.ixtania.syrobot.feature.setting

data class LanguageBean(
    var language: String,
    var languageName: String,
    var checked: Boolean = false
)
