/*
 * Maps rows of the accounts table to Account objects and back through Room. Every write goes
 * through a statement object built once in the constructor. Insert replaces a conflicting row.
 * Update and delete find the row by longUid. Two reusable statements hide or delete an account
 * given only its longUid string. Each write runs in its own transaction, which commits only if the
 * statement returns without throwing. The three reads take a pooled query and copy each cursor row
 * column by column into the eleven-argument Account constructor. On every exit path they close the
 * cursor and return the query to the pool.
 */
package com.calvero.client.website.user.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every adapter and shared statement below is created against the one RoomDatabase passed to the
 * constructor, so their writes join the transactions that the methods open on that same database.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AccountDao_Impl implements AccountDao {
  // Database on which each write method begins, marks and ends its transaction, and which the read
  // methods query through DBUtil.
  private final RoomDatabase __db;

  // Writes a whole Account as one row with INSERT OR REPLACE, so inserting an Account that
  // conflicts with an existing key overwrites the stored row instead of failing.
  private final EntityInsertionAdapter<Account> __insertionAdapterOfAccount;

  // Deletes the row matching the given Account's longUid; no other field of that Account decides
  // which row goes.
  private final EntityDeletionOrUpdateAdapter<Account> __deletionAdapterOfAccount;

  // Rewrites all eleven columns of the row whose longUid matches, aborting the statement on a
  // constraint conflict.
  private final EntityDeletionOrUpdateAdapter<Account> __updateAdapterOfAccount;

  // Reusable statement that sets hideInSwitch to 1 for one longUid, compiled once and shared
  // across calls.
  private final SharedSQLiteStatement __preparedStmtOfHideByLongUid;

  // Reusable statement that deletes by a bare longUid string, for callers that hold no Account
  // object.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByLongUid;

  public AccountDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccount = new EntityInsertionAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indices 1 to 11 used below, so adding or moving a
        // column means changing both together.
        return "INSERT OR REPLACE INTO `accounts` (`userName`,`password`,`longUid`,`tokenId`,`refreshCode`,`hideInSwitch`,`loginType`,`lastLoginTime`,`inheritAccount`,`registerDeviceId`,`updateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Account value) {
        // Each nullable String column is checked first so a null field is stored as SQL NULL; the
        // numeric columns at 6 to 9 and 11 are bound with no null check.
        if (value.getUserName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserName());
        }
        if (value.getPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPassword());
        }
        if (value.getLongUid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLongUid());
        }
        if (value.getTokenId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTokenId());
        }
        if (value.getRefreshCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getRefreshCode());
        }
        // hideInSwitch is stored as a number: getVisibleAccounts treats 0 as shown, and
        // hideByLongUid writes 1.
        statement.bindLong(6, value.getHideInSwitch());
        statement.bindLong(7, value.getLoginType());
        statement.bindLong(8, value.getLastLoginTime());
        statement.bindLong(9, value.getInheritAccount());
        if (value.getRegisterDeviceId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getRegisterDeviceId());
        }
        statement.bindLong(11, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `accounts` WHERE `longUid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Account value) {
        if (value.getLongUid() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getLongUid());
        }
      }
    };
    this.__updateAdapterOfAccount = new EntityDeletionOrUpdateAdapter<Account>(__db) {
      @Override
      public String createQuery() {
        // longUid appears both in SET (index 3) and in WHERE (index 12), and both are bound from
        // the same getter, so the SET writes back the key the WHERE matched and an update never
        // moves a row to a new longUid.
        return "UPDATE OR ABORT `accounts` SET `userName` = ?,`password` = ?,`longUid` = ?,`tokenId` = ?,`refreshCode` = ?,`hideInSwitch` = ?,`loginType` = ?,`lastLoginTime` = ?,`inheritAccount` = ?,`registerDeviceId` = ?,`updateTime` = ? WHERE `longUid` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final Account value) {
        if (value.getUserName() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getUserName());
        }
        if (value.getPassword() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getPassword());
        }
        if (value.getLongUid() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getLongUid());
        }
        if (value.getTokenId() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getTokenId());
        }
        if (value.getRefreshCode() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getRefreshCode());
        }
        statement.bindLong(6, value.getHideInSwitch());
        statement.bindLong(7, value.getLoginType());
        statement.bindLong(8, value.getLastLoginTime());
        statement.bindLong(9, value.getInheritAccount());
        if (value.getRegisterDeviceId() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getRegisterDeviceId());
        }
        statement.bindLong(11, value.getUpdateTime());
        // With a null longUid the WHERE becomes longUid = NULL, which is never true in SQL, so the
        // update changes no row.
        if (value.getLongUid() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getLongUid());
        }
      }
    };
    this.__preparedStmtOfHideByLongUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only hideInSwitch changes, so the row keeps its tokens and times; getAccountByLongUid
        // still returns it, while getVisibleAccounts no longer does.
        return "UPDATE accounts SET hideInSwitch = 1 WHERE longUid = ?";
      }
    };
    this.__preparedStmtOfDeleteByLongUid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Picks rows the same way as the delete adapter, but the key comes straight from a String
        // argument.
        return "DELETE FROM accounts WHERE longUid = ?";
      }
    };
  }

  // Returns an empty list because every column maps to String, int or long, so reading or writing
  // an Account needs no type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void insert(final Account account) {
    __db.assertNotSuspendingTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the insert back; otherwise endTransaction commits it.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccount.insert(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Account> getVisibleAccounts() {
    // Any row with hideInSwitch other than 0 is left out, and the newest updateTime comes first:
    // rows with updateTime 300, 100 and 200 come back as 300, 200, 100.
    final String _sql = "SELECT * FROM accounts WHERE hideInSwitch = 0  ORDER BY updateTime DESC";
    // Query with no bind arguments taken from Room's shared pool; the finally block must release
    // it so the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false tells DBUtil not to copy the cursor, and null passes no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so the column order that SELECT * returns does not matter; a
      // missing column throws before any row is read.
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfLongUid = CursorUtil.getColumnIndexOrThrow(_cursor, "longUid");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfRefreshCode = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshCode");
      final int _cursorIndexOfHideInSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "hideInSwitch");
      final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "loginType");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
      final int _cursorIndexOfInheritAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "inheritAccount");
      final int _cursorIndexOfRegisterDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "registerDeviceId");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Capacity is the row count, so the list does not grow while filling; no matching rows gives
      // an empty list, not null.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Account _item;
        final String _tmpUserName;
        // Each String column is checked with isNull first so a NULL cell becomes a null field.
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        final String _tmpLongUid;
        if (_cursor.isNull(_cursorIndexOfLongUid)) {
          _tmpLongUid = null;
        } else {
          _tmpLongUid = _cursor.getString(_cursorIndexOfLongUid);
        }
        final String _tmpTokenId;
        if (_cursor.isNull(_cursorIndexOfTokenId)) {
          _tmpTokenId = null;
        } else {
          _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
        }
        final String _tmpRefreshCode;
        if (_cursor.isNull(_cursorIndexOfRefreshCode)) {
          _tmpRefreshCode = null;
        } else {
          _tmpRefreshCode = _cursor.getString(_cursorIndexOfRefreshCode);
        }
        final int _tmpHideInSwitch;
        // Numeric columns are read with no NULL check, so the field takes whatever getInt or
        // getLong returns for a NULL cell.
        _tmpHideInSwitch = _cursor.getInt(_cursorIndexOfHideInSwitch);
        final int _tmpLoginType;
        _tmpLoginType = _cursor.getInt(_cursorIndexOfLoginType);
        final long _tmpLastLoginTime;
        _tmpLastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
        final int _tmpInheritAccount;
        _tmpInheritAccount = _cursor.getInt(_cursorIndexOfInheritAccount);
        final String _tmpRegisterDeviceId;
        if (_cursor.isNull(_cursorIndexOfRegisterDeviceId)) {
          _tmpRegisterDeviceId = null;
        } else {
          _tmpRegisterDeviceId = _cursor.getString(_cursorIndexOfRegisterDeviceId);
        }
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        // Arguments must follow the Account constructor order exactly; swapping two String columns
        // would still compile but would silently mix the fields up.
        _item = new Account(_tmpUserName,_tmpPassword,_tmpLongUid,_tmpTokenId,_tmpRefreshCode,_tmpHideInSwitch,_tmpLoginType,_tmpLastLoginTime,_tmpInheritAccount,_tmpRegisterDeviceId,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query here covers both the normal return and
      // any exception thrown while mapping rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Account> getAccountsByLoginType(final int loginType) {
    // Only loginType filters, so hidden accounts are included here too; the newest updateTime
    // still comes first.
    final String _sql = "SELECT * FROM accounts WHERE loginType = ?  ORDER BY updateTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int loginType is widened and bound as a long to the query's single placeholder.
    _statement.bindLong(_argIndex, loginType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfLongUid = CursorUtil.getColumnIndexOrThrow(_cursor, "longUid");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfRefreshCode = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshCode");
      final int _cursorIndexOfHideInSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "hideInSwitch");
      final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "loginType");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
      final int _cursorIndexOfInheritAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "inheritAccount");
      final int _cursorIndexOfRegisterDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "registerDeviceId");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Account _item;
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        final String _tmpLongUid;
        if (_cursor.isNull(_cursorIndexOfLongUid)) {
          _tmpLongUid = null;
        } else {
          _tmpLongUid = _cursor.getString(_cursorIndexOfLongUid);
        }
        final String _tmpTokenId;
        if (_cursor.isNull(_cursorIndexOfTokenId)) {
          _tmpTokenId = null;
        } else {
          _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
        }
        final String _tmpRefreshCode;
        if (_cursor.isNull(_cursorIndexOfRefreshCode)) {
          _tmpRefreshCode = null;
        } else {
          _tmpRefreshCode = _cursor.getString(_cursorIndexOfRefreshCode);
        }
        final int _tmpHideInSwitch;
        _tmpHideInSwitch = _cursor.getInt(_cursorIndexOfHideInSwitch);
        final int _tmpLoginType;
        _tmpLoginType = _cursor.getInt(_cursorIndexOfLoginType);
        final long _tmpLastLoginTime;
        _tmpLastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
        final int _tmpInheritAccount;
        _tmpInheritAccount = _cursor.getInt(_cursorIndexOfInheritAccount);
        final String _tmpRegisterDeviceId;
        if (_cursor.isNull(_cursorIndexOfRegisterDeviceId)) {
          _tmpRegisterDeviceId = null;
        } else {
          _tmpRegisterDeviceId = _cursor.getString(_cursorIndexOfRegisterDeviceId);
        }
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item = new Account(_tmpUserName,_tmpPassword,_tmpLongUid,_tmpTokenId,_tmpRefreshCode,_tmpHideInSwitch,_tmpLoginType,_tmpLastLoginTime,_tmpInheritAccount,_tmpRegisterDeviceId,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(final Account account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the keyed delete; an Account whose longUid matches no row deletes nothing and
      // raises no error.
      __deletionAdapterOfAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByLongUid(final String longUid) {
    __db.assertNotSuspendingTransaction();
    // acquire hands back the shared compiled statement, which the finally block returns only after
    // the transaction ends so the next call can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByLongUid.acquire();
    int _argIndex = 1;
    // A null longUid binds NULL, and longUid = NULL matches no row, so the call deletes nothing.
    if (longUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, longUid);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows that executeUpdateDelete returns is dropped, so callers cannot
      // tell whether a row existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByLongUid.release(_stmt);
    }
  }

  @Override
  public void update(final Account account) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike insert, this changes nothing when no row has this longUid; it never creates a row.
      __updateAdapterOfAccount.handle(account);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void hideByLongUid(final String longUid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfHideByLongUid.acquire();
    int _argIndex = 1;
    // As in deleteByLongUid, a null longUid binds NULL and hides no account.
    if (longUid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, longUid);
    }
    __db.beginTransaction();
    try {
      // Hiding an account that is already hidden writes 1 over 1 and changes nothing visible.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfHideByLongUid.release(_stmt);
    }
  }

  @Override
  public Account getAccountByLongUid(final String longUid) {
    final String _sql = "SELECT * FROM accounts WHERE longUid = ?";
    // With a null longUid the bound NULL matches no row, so the method returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (longUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, longUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfLongUid = CursorUtil.getColumnIndexOrThrow(_cursor, "longUid");
      final int _cursorIndexOfTokenId = CursorUtil.getColumnIndexOrThrow(_cursor, "tokenId");
      final int _cursorIndexOfRefreshCode = CursorUtil.getColumnIndexOrThrow(_cursor, "refreshCode");
      final int _cursorIndexOfHideInSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "hideInSwitch");
      final int _cursorIndexOfLoginType = CursorUtil.getColumnIndexOrThrow(_cursor, "loginType");
      final int _cursorIndexOfLastLoginTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastLoginTime");
      final int _cursorIndexOfInheritAccount = CursorUtil.getColumnIndexOrThrow(_cursor, "inheritAccount");
      final int _cursorIndexOfRegisterDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "registerDeviceId");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final Account _result;
      // Only the first row is mapped; if no row matches the result is null, so callers must check
      // before using it.
      if (_cursor.moveToFirst()) {
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        final String _tmpLongUid;
        if (_cursor.isNull(_cursorIndexOfLongUid)) {
          _tmpLongUid = null;
        } else {
          _tmpLongUid = _cursor.getString(_cursorIndexOfLongUid);
        }
        final String _tmpTokenId;
        if (_cursor.isNull(_cursorIndexOfTokenId)) {
          _tmpTokenId = null;
        } else {
          _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
        }
        final String _tmpRefreshCode;
        if (_cursor.isNull(_cursorIndexOfRefreshCode)) {
          _tmpRefreshCode = null;
        } else {
          _tmpRefreshCode = _cursor.getString(_cursorIndexOfRefreshCode);
        }
        final int _tmpHideInSwitch;
        _tmpHideInSwitch = _cursor.getInt(_cursorIndexOfHideInSwitch);
        final int _tmpLoginType;
        _tmpLoginType = _cursor.getInt(_cursorIndexOfLoginType);
        final long _tmpLastLoginTime;
        _tmpLastLoginTime = _cursor.getLong(_cursorIndexOfLastLoginTime);
        final int _tmpInheritAccount;
        _tmpInheritAccount = _cursor.getInt(_cursorIndexOfInheritAccount);
        final String _tmpRegisterDeviceId;
        if (_cursor.isNull(_cursorIndexOfRegisterDeviceId)) {
          _tmpRegisterDeviceId = null;
        } else {
          _tmpRegisterDeviceId = _cursor.getString(_cursorIndexOfRegisterDeviceId);
        }
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result = new Account(_tmpUserName,_tmpPassword,_tmpLongUid,_tmpTokenId,_tmpRefreshCode,_tmpHideInSwitch,_tmpLoginType,_tmpLastLoginTime,_tmpInheritAccount,_tmpRegisterDeviceId,_tmpUpdateTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
