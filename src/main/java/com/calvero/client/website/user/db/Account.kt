/*
 * Room entity for the accounts table, one row per account keyed by longUid. Every column defaults
 * to an empty string or zero, so a bare Account() is a valid row.
 */
package com.calvero.client.website.user.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

// Data model representing an account in the database
@Entity(
    tableName = "accounts",
    indices = [Index(value = ["longUid"], unique = true)]
)
data class Account(
    var userName: String = "",
    var password: String = "",
    @PrimaryKey
    var longUid: String = "",
    var tokenId: String = "",
    var refreshCode: String = "",
    var hideInSwitch: Int = 0,
    var loginType: Int = 0,
    var lastLoginTime: Long = 0,
    var inheritAccount: Int = 0,
    var registerDeviceId: String = "",
    var updateTime: Long = 0
)
