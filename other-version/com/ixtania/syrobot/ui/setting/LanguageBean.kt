/*
 * Holds one language choice: its code, display label and check flag.
 */
package com.ixtania.syrobot.ui.setting

data class LanguageBean(
    var language: String,
    var languageName: String,
    var checked: Boolean = false
)
