package com.ixtania.syrobot.util.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Applies one of the app's language codes (the `com.miveria.base.LANGUAGE` preference) to a
 * context. An unknown or empty code keeps the system locale.
 */
object LanguageUtil {

    /**
     * THAILAND carries the traditional-Chinese code "tc" (its row is labelled R.string.zh_tw);
     * "cn", "tc" and "en" are the codes the web pages and the instruction pictures know.
     */
    enum class LanguageType(val language: String, val locale: Locale) {
        CHINESE("cn", Locale.SIMPLIFIED_CHINESE),
        THAILAND("tc", Locale.TRADITIONAL_CHINESE),
        ENGLISH("en", Locale.ENGLISH),
        ARABIC("ar", Locale("ar")),
        GERMAN("de", Locale.GERMAN),
        SPANISH("es", Locale("es")),
        FRANCE("fr", Locale.FRENCH),
        ITALY("it", Locale.ITALIAN),
        DUTCH("nl", Locale("nl")),
        POLAND("pl", Locale("pl")),
        ROMANIA("ro", Locale("ro"))
    }

    private fun locale(language: String): Locale =
        LanguageType.values().find { it.language == language }?.locale ?: Locale.getDefault()

    /**
     * For Activity.attachBaseContext: a context whose resources use the language.
     */
    fun attachBaseContext(context: Context, language: String): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale(language))
        return context.createConfigurationContext(config)
    }

    /**
     * Switches the given context's own resources to the language.
     */
    fun changeAppLanguage(context: Context, language: String) {
        val resources = context.resources
        val config = resources.configuration
        config.setLocale(locale(language))
        resources.updateConfiguration(config, resources.displayMetrics)
    }
}
