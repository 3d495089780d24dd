/*
 * Room access to the config table; getConfig returns whichever single row SQLite yields first,
 * with no ordering.
 */
package com.calvero.client.website.user.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ConfigDao {
    @Query("SELECT * FROM config LIMIT 1")
    fun getConfig(): Config
    
    @Delete
    fun delete(config: Config)
    
    @Update
    fun update(config: Config)
    
    @Insert
    fun insert(config: Config)
}
