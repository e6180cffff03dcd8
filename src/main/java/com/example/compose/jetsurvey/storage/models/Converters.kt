/*
 * Converts Date values to epoch-millisecond Longs, and lists of database properties or options to
 * JSON strings and back, so Room can store each in a single column.
 */
package com.example.compose.jetsurvey.storage.models

import androidx.room.TypeConverter
import com.example.compose.jetsurvey.storage.models.databases.DatabaseProperty
import com.example.compose.jetsurvey.storage.models.databases.DatabasePropertyOption
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

class Converters {
    /**
     * Null passes through in both directions. Otherwise 0L maps to the epoch instant, and
     * date.time returns that same 0L.
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    /**
     * A new Gson is created on each call, and the list is written as a JSON array.
     */
    @TypeConverter
    fun fromPropertiesList(properties: List<DatabaseProperty>): String {
        val gson = Gson()
        return gson.toJson(properties)
    }

    @TypeConverter
    fun toPropertiesList(propertiesString: String): List<DatabaseProperty> {
        val gson = Gson()
        // TypeToken keeps the List element type at runtime, so Gson builds DatabaseProperty
        // objects instead of generic maps.
        val type = object : TypeToken<List<DatabaseProperty>>() {}.type
        return gson.fromJson(propertiesString, type)
    }

    @TypeConverter
    fun fromPropertiesOptionsList(options: List<DatabasePropertyOption>): String {
        val gson = Gson()
        return gson.toJson(options)
    }

    @TypeConverter
    fun toPropertiesOptionsList(optionsString: String): List<DatabasePropertyOption> {
        val gson = Gson()
        val type = object : TypeToken<List<DatabasePropertyOption>>() {}.type
        return gson.fromJson(optionsString, type)
    }
}
