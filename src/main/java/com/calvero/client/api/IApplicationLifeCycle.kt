/*
 * Declares hooks for an application's create, base-context attach and terminate stages.
 */
package com.calvero.client.api

import android.content.Context

interface IApplicationLifeCycle{
    fun onApplicationCreate(application: Context)
    fun onApplicationAttachBaseContext(base: Context)
    fun onApplicationTerminate(context: Context)
}
