/*
 * Holds a bracketed tag string as a package-level constant.
 */
package com.calvero.client.website.user.model

const val TAG: String = "[DeleteUser]"
