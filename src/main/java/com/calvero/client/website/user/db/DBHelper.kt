/*
 * Builds and hands out one shared Room database over the accounts and config tables at schema
 * version 3. The first call builds it under a lock and stores it in a volatile field, so later
 * calls skip the lock. Callers then reach the tables through the two DAO accessors. Files at
 * version 1 or 2 are upgraded step by step, and the second step rebuilds the accounts table.
 */
package com.calvero.client.website.user.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.calvero.common.utils.NtsLogger

/**
 * The version must equal the last migration target; a version 1 file runs 1→2 and then 2→3.
 */
@Database(entities = [Account::class, Config::class], version = 3, exportSchema = false)
abstract class DBHelper : RoomDatabase() {
    abstract fun accountDao(): AccountDao?
    abstract fun configDao(): ConfigDao?
    
    companion object {
        private const val DB_NAME = "newtypegame.db"
        
        // @Volatile makes the write in getDatabase visible to threads that read INSTANCE outside
        // the lock.
        @Volatile
        private var INSTANCE: DBHelper? = null
        
        // The name most callers use for getDatabase.
        fun getInstance(context: Context): DBHelper = getDatabase(context)

        // Returns the shared database instance, building it on first use
        fun getDatabase(context: Context): DBHelper {
            return INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // building two databases. The application context keeps no Activity alive, and
                // allowMainThreadQueries lets the DAOs run on the main thread.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    DBHelper::class.java,
                    DB_NAME
                )
                .allowMainThreadQueries()
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .build()
                INSTANCE = instance
                instance
            }
        }
        
        // Database migration from version 1 to 2
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The default 0 lets existing rows satisfy NOT NULL; registerDeviceId stays
                // nullable until the 2→3 step.
                database.execSQL("ALTER TABLE 'accounts' ADD COLUMN 'isInheritAccount' INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE 'accounts' ADD COLUMN 'registerDeviceId' TEXT")
            }
        }
        
        // Database migration from version 2 to 3
        // Rebuilds the accounts table with non-null columns and copies the existing rows over
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    // Room checks the migrated schema against the entity, so these names, types
                    // and NOT NULL flags mirror Account.
                    database.execSQL("""
                        CREATE TABLE 'accounts_new' (
                            'longUid' TEXT NOT NULL ,
                            'userName' TEXT NOT NULL,
                            'password' TEXT NOT NULL,
                            'tokenId' TEXT NOT NULL,
                            'refreshCode' TEXT NOT NULL,
                            'inheritAccount' INTEGER NOT NULL,
                            'registerDeviceId' TEXT NOT NULL,
                            'hideInSwitch' INTEGER NOT NULL ,
                            'loginType' INTEGER NOT NULL ,
                            'lastLoginTime' INTEGER NOT NULL,
                            'updateTime' INTEGER NOT NULL,
                            PRIMARY KEY('longUid')
                            
                        )
                        """)
                    // IFNULL turns old nulls into '' or 0 so rows fit the NOT NULL columns; a row
                    // with isHideInSwitch NULL arrives with hideInSwitch 0. Values from
                    // isInheritAccount and isHideInSwitch move into the renamed columns.
                    database.execSQL("""
                        INSERT INTO 'accounts_new' (longUid, userName, password, tokenId, refreshCode, inheritAccount, registerDeviceId, hideInSwitch, loginType, lastLoginTime, updateTime)
                        SELECT longUid, userName, IFNULL(password, ''), tokenId, refreshCode, IFNULL(isInheritAccount, 0), IFNULL(registerDeviceId,''), IFNULL(isHideInSwitch, 0), loginType, IFNULL(lastLoginTime, 0),IFNULL(updateTime, 0)   
                        FROM 'accounts'
                        """)
                    database.execSQL("DROP TABLE 'accounts'")
                    database.execSQL("ALTER TABLE 'accounts_new' RENAME TO 'accounts'")
                    // Recreates the unique index that the entity declares, under Room's default
                    // name for it.
                    database.execSQL("CREATE UNIQUE INDEX 'index_accounts_longUid' ON 'accounts' ('longUid' ASC)")
                } catch (e: Exception) {
                    // Errors are logged and rethrown.
                    NtsLogger.errorAll( "DBHelper", "migrate: failed!" ,  e.toString() )
                    // Rethrowing makes the failure reach the code opening the database instead of
                    // going unnoticed.
                    throw e
                }
            }
        }
    }
}
