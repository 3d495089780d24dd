/*
 * Lists the operations FbManager can have pending; UserManager sets LOGIN or GET_SOCIAL and checks
 * LOGIN for its silent retry.
 */
package com.calvero.client.`fun`.facebook.util

enum class PendingAction {
    NONE,
    LOGIN,
    REQUEST,
    SHARE_LINK,
    SHARE_IMAGE,
    SHARE_VIDEO,
    GET_SOCIAL,
    GET_FB_FRIEND
}
