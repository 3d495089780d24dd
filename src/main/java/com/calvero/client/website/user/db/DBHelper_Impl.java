/*
 * Room database implementation for two tables, accounts and config, at schema version 3.
 * createOpenHelper wraps a RoomOpenHelper whose delegate creates, drops and validates the tables,
 * and it passes the create, open and destructive-migration events on to any registered
 * RoomDatabase callbacks. The invalidation tracker watches the same two tables, and clearAllTables
 * empties both in one transaction. The DAO getters build each implementation lazily, at most once
 * per database instance.
 */
package com.calvero.client.website.user.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database class Room looks up by name ("DBHelper" + "_Impl") when DBHelper.getDatabase
 * builds it: it creates the version 3 tables, checks them after a migration and hands out the
 * DAO implementations.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBHelper_Impl extends DBHelper {
  // Written into room_master_table when the tables are created; Room compares it on every open.
  private static final String IDENTITY_HASH = "3b0c4e6f2a7d41c58e9b1f0a6d2c7e53";

  // Being volatile, and read through the locked check in accountDao, lets this field publish a
  // single AccountDao_Impl that is built on first request.
  private volatile AccountDao _accountDao;

  private volatile ConfigDao _configDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(3) is the schema version. RoomOpenHelper compares it with the stored version to
    // decide whether to create, migrate, or drop and recreate.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Same columns as MIGRATION_2_3 builds, so a new install and a migrated one look alike.
        db.execSQL("CREATE TABLE IF NOT EXISTS `accounts` (`userName` TEXT NOT NULL, `password` TEXT NOT NULL, `longUid` TEXT NOT NULL, `tokenId` TEXT NOT NULL, `refreshCode` TEXT NOT NULL, `hideInSwitch` INTEGER NOT NULL, `loginType` INTEGER NOT NULL, `lastLoginTime` INTEGER NOT NULL, `inheritAccount` INTEGER NOT NULL, `registerDeviceId` TEXT NOT NULL, `updateTime` INTEGER NOT NULL, PRIMARY KEY(`longUid`))");
        // The index repeats the primary key's uniqueness, but it has to exist because
        // onValidateSchema expects index_accounts_longUid.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_accounts_longUid` ON `accounts` (`longUid`)");
        // Column names are the ones ConfigDao_Impl reads and writes.
        db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `deviceId` TEXT)");
        db.execSQL(RoomMasterTable.CREATE_QUERY);
        db.execSQL(RoomMasterTable.createInsertQuery(IDENTITY_HASH));
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // This is used for destructive migration: both tables are removed and each callback's
        // onDestructiveMigration runs before the tables are built again.
        db.execSQL("DROP TABLE IF EXISTS `accounts`");
        db.execSQL("DROP TABLE IF EXISTS `config`");
        // The list is copied to a local so the loop works on one list. A null list means no
        // callbacks were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before internalInitInvalidationTracker, so that the tracker and the
        // callbacks below both work on this opened connection.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Runs before any migration. No table created here is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is needed after migration, because onValidateSchema checks the result.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Runs after the migrations: each table must have exactly the columns and index the
      // entities describe, else Room stops with the mismatch text.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsAccounts = new HashMap<String, TableInfo.Column>(11);
        _columnsAccounts.put("userName", new TableInfo.Column("userName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("password", new TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // A primary-key position of 1 marks longUid as the only key column, while every other
        // column uses 0.
        _columnsAccounts.put("longUid", new TableInfo.Column("longUid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("tokenId", new TableInfo.Column("tokenId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("refreshCode", new TableInfo.Column("refreshCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("hideInSwitch", new TableInfo.Column("hideInSwitch", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("loginType", new TableInfo.Column("loginType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("lastLoginTime", new TableInfo.Column("lastLoginTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("inheritAccount", new TableInfo.Column("inheritAccount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("registerDeviceId", new TableInfo.Column("registerDeviceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAccounts.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccounts = new HashSet<TableInfo.Index>(1);
        // This entry must match the CREATE UNIQUE INDEX in name, uniqueness, column and order, or
        // validation fails.
        _indicesAccounts.add(new TableInfo.Index("index_accounts_longUid", true, Arrays.asList("longUid"), Arrays.asList("ASC")));
        final TableInfo _infoAccounts = new TableInfo("accounts", _columnsAccounts, _foreignKeysAccounts, _indicesAccounts);
        // Reads the table's live schema so a migrated table is compared with the expected one
        // column by column.
        final TableInfo _existingAccounts = TableInfo.read(db, "accounts");
        if (!_infoAccounts.equals(_existingAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "accounts(com.calvero.client.website.user.db.Account).\n"
                  + " Expected:\n" + _infoAccounts + "\n"
                  + " Found:\n" + _existingAccounts);
        }
        final HashMap<String, TableInfo.Column> _columnsConfig = new HashMap<String, TableInfo.Column>(2);
        // id is not NOT NULL, matching the CREATE statement. AUTOINCREMENT is not part of what
        // TableInfo compares.
        _columnsConfig.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfig.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfig = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfig = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfig = new TableInfo("config", _columnsConfig, _foreignKeysConfig, _indicesConfig);
        final TableInfo _existingConfig = TableInfo.read(db, "config");
        if (!_infoConfig.equals(_existingConfig)) {
          return new RoomOpenHelper.ValidationResult(false, "config(com.calvero.client.website.user.db.Config).\n"
                  + " Expected:\n" + _infoConfig + "\n"
                  + " Found:\n" + _existingConfig);
        }
        // Reached only when both tables match, after which Room goes on opening the database.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from the configuration. A null name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Naming both tables lets observers of either one be told after writes. There are no shadow
    // tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "accounts", "config");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the deletes, the checkpoint and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `accounts`");
      _db.execSQL("DELETE FROM `config`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, even after a failed delete. A full WAL checkpoint moves logged pages
      // into the main file before VACUUM compacts it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while the caller still holds an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO lists the type converters it needs, and Room checks them against the converters
    // supplied when the database is built.
    _typeConvertersMap.put(AccountDao.class, AccountDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ConfigDao.class, ConfigDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both this set and the list in getAutoMigrations are
    // empty.
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  @Override
  public AccountDao accountDao() {
    // This path takes no lock once the DAO exists. The second null check inside the lock stops two
    // threads from building two instances.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      synchronized (this) {
        if (_accountDao == null) {
          _accountDao = new AccountDao_Impl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public ConfigDao configDao() {
    // Same double-checked creation as accountDao, here for ConfigDao_Impl.
    if (_configDao != null) {
      return _configDao;
    } else {
      synchronized (this) {
        if (_configDao == null) {
          _configDao = new ConfigDao_Impl(this);
        }
        return _configDao;
      }
    }
  }
}
