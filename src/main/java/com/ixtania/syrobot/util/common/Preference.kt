package com.ixtania.syrobot.util.common

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.ixtania.syrobot.base.BaseApp
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import kotlin.reflect.KProperty

/**
 * Property delegates over one SharedPreferences file, e.g. `var token by Preference.string("token")`.
 * Every read and write goes to the file, so all holders of a key see the same value. Assigning
 * null removes the key, so the next read gives the default.
 */
object Preference {
    private val prefs: SharedPreferences by lazy {
        BaseApp.instance.getSharedPreferences("preference", Context.MODE_PRIVATE)
    }

    class Pref<T>(
        private val key: String,
        private val read: SharedPreferences.() -> T,
        private val write: SharedPreferences.Editor.(T) -> Unit
    ) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T = prefs.read()

        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            prefs.edit().apply { if (value == null) remove(key) else write(value) }.apply()
        }
    }

    fun string(key: String, def: String = "") = Pref(key, { getString(key, def)!! }, { putString(key, it) })

    fun int(key: String, def: Int = 0) = Pref(key, { getInt(key, def) }, { putInt(key, it) })

    fun boolean(key: String, def: Boolean = false) = Pref(key, { getBoolean(key, def) }, { putBoolean(key, it) })

    /**
     * A Serializable value (a bean, a BooleanArray, ...) stored as Base64 of its Java
     * serialisation; null until first written.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> obj(key: String) = Pref<T?>(key, {
        getString(key, null)?.let {
            ObjectInputStream(Base64.decode(it, Base64.DEFAULT).inputStream()).use { input -> input.readObject() as T }
        }
    }, {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { output -> output.writeObject(it) }
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))
    })

    fun clearPreference() {
        prefs.edit().clear().apply()
    }
}
