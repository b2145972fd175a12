/*
 * A Kotlin delegate that stores a property in the app's preferences file, with its type taken from
 * the default value. Each get and set works on one key. Reads choose the typed getter from the
 * default's runtime class, and writes choose the typed putter from the value's class.
 */
package com.netease.nim.demo.utils

import android.content.Context
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.News.Config.FileConfig
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property kept in YG_NEWS.XML under [name]: `var x by PreferenceUtil("key", default)`.
 * Handles String, Int, Long, Float and Boolean values.
 */
class PreferenceUtil<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    /**
     * Opened on first access, so DemoCache must have its context set before any delegated property
     * is read or written.
     */
    private val prefs by lazy {
        DemoCache.getContext().getSharedPreferences(FileConfig.DATA_BASE_NAME_XML, Context.MODE_PRIVATE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = with(prefs) {
        // The default decides the type. For example, a default of 0 reads with getInt, and a null
        // default goes to the getString branch. A key stored as another type makes
        // SharedPreferences throw ClassCastException.
        when (default) {
            is Long -> getLong(name, default)
            is Int -> getInt(name, default)
            is Float -> getFloat(name, default)
            is Boolean -> getBoolean(name, default)
            else -> getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        with(prefs.edit()) {
            // Values of any class not listed are cast to String?, so only String or null may reach
            // the last branch.
            when (value) {
                is Long -> putLong(name, value)
                is Int -> putInt(name, value)
                is Float -> putFloat(name, value)
                is Boolean -> putBoolean(name, value)
                else -> putString(name, value as String?)
            }
        }.apply()
    }
}
