package com.calvero.client.website.user.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// Configuration value storage entity
@Entity(tableName = "config")
class Config  {
    /**
     * A null configId lets Room assign the next id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    @JvmField
    var configId: Int? = null
    @ColumnInfo(name = "deviceId")
    @JvmField
    var configValue: String? = null
}
