/*
 * Reads and writes the config table as Config objects through Room, with the field configId
 * holding column id and configValue holding column deviceId. Insert, update and delete each run
 * one statement built in the constructor, inside a transaction that commits only if the statement
 * does not throw. getConfig returns one row, or null when the table is empty.
 */
package com.calvero.client.website.user.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ConfigDao_Impl implements ConfigDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Config> __insertionAdapterOfConfig;

  private final EntityDeletionOrUpdateAdapter<Config> __deletionAdapterOfConfig;

  private final EntityDeletionOrUpdateAdapter<Config> __updateAdapterOfConfig;

  public ConfigDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfConfig = new EntityInsertionAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT means inserting a Config that conflicts on an existing key throws
        // instead of replacing the row.
        return "INSERT OR ABORT INTO `config` (`id`,`deviceId`) VALUES (?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Config value) {
        // configId is a boxed Integer: null binds SQL NULL, and any other value is widened to long
        // for bindLong.
        if (value.configId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.configId);
        }
        if (value.configValue == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.configValue);
        }
      }
    };
    this.__deletionAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `config` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Config value) {
        if (value.configId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.configId);
        }
      }
    };
    this.__updateAdapterOfConfig = new EntityDeletionOrUpdateAdapter<Config>(__db) {
      @Override
      public String createQuery() {
        // id is bound at both 1 and 3 from the same field, so the SET writes back the id the WHERE
        // matched and, in effect, only deviceId changes.
        return "UPDATE OR ABORT `config` SET `id` = ?,`deviceId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Config value) {
        if (value.configId == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.configId);
        }
        if (value.configValue == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.configValue);
        }
        // With a null configId the WHERE reads id = NULL, which matches no row, so nothing is
        // updated.
        if (value.configId == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, value.configId);
        }
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Config getConfig() {
    // LIMIT 1 has no ORDER BY, so if the table holds several rows, SQLite decides which one comes
    // back.
    final String _sql = "SELECT * FROM config LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfConfigId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfConfigValue = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final Config _result;
      // An empty table yields null rather than an empty Config, so callers must handle null.
      if (_cursor.moveToFirst()) {
        _result = new Config();
        if (_cursor.isNull(_cursorIndexOfConfigId)) {
          _result.configId = null;
        } else {
          // The isNull check keeps a NULL id as null; otherwise getInt fills the Integer field.
          _result.configId = _cursor.getInt(_cursorIndexOfConfigId);
        }
        if (_cursor.isNull(_cursorIndexOfConfigValue)) {
          _result.configValue = null;
        } else {
          _result.configValue = _cursor.getString(_cursorIndexOfConfigValue);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final Config config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfConfig.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Config config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfConfig.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Config config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A conflicting insert throws here, so setTransactionSuccessful is skipped and
      // endTransaction in finally rolls the transaction back.
      __insertionAdapterOfConfig.insert(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
