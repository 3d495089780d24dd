/*
 * Room data-access interface for the accounts table: rows are written by whole Account objects or
 * by longUid, and list queries return rows newest updateTime first.
 */
package com.calvero.client.website.user.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface AccountDao {
    
    /**
     * Because of REPLACE, inserting an Account whose longUid already exists overwrites the stored
     * row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(account: Account)
    
    /**
     * Room matches the row by the primary key longUid, so an Account with an unknown longUid
     * changes nothing.
     */
    @Update
    fun update(account: Account)
    
    @Delete
    fun delete(account: Account)
    
    // Delete by longUid
    @Query("DELETE FROM accounts WHERE longUid = :longUid")
    fun deleteByLongUid(longUid: String)
    
    // Hide by longUid
    @Query("UPDATE accounts SET hideInSwitch = 1 WHERE longUid = :longUid")
    fun hideByLongUid(longUid: String)
    
    // Get all visible accounts
    @Query("SELECT * FROM accounts WHERE hideInSwitch = 0  ORDER BY updateTime DESC")
    fun getVisibleAccounts(): List<Account>?
    
    // Get accounts by login type
    @Query("SELECT * FROM accounts WHERE loginType = :loginType  ORDER BY updateTime DESC")
    fun getAccountsByLoginType(loginType: Int): List<Account>?
    
    // Get account by longUid
    @Query("SELECT * FROM accounts WHERE longUid = :longUid")
    fun getAccountByLongUid(longUid: String): Account?
}
