/*
 * Finds implementation singletons by class name at runtime through reflection, so this module
 * builds without them and gets null when they are absent. Each loader tries the same three steps
 * in order and stops at the first one that runs without an exception, logging every step through
 * LogUtil. loadChannelManager and loadNetManager repeat the steps of the generic loadManager with
 * a fixed class name and a fixed result type. Nothing is cached, so every call repeats the whole
 * lookup.
 */
package com.calvero.client.api

import com.calvero.client.api.utils.LogUtil

object ProjectManager {
    private const val TAG = "[ProjectManager]"

    /**
     * Looked up as an exact class name by loadChannelManager; if the class is not on the runtime
     * classpath, that loader returns null.
     */
    private const val CHANNEL_MANAGER_CLASS_NAME = "com.calvero.client.inner.ChannelManager"

    /**
     * Passed unchanged to Class.forName in loadNetManager, so it must be the exact fully qualified
     * name and is not matched as a pattern.
     */
    private const val NET_CHANNEL_CLASS_NAME_PATTERN = "com.calvero.client.nettool.NetToolManager"



    // Tries the INSTANCE field, then getInstance(), then a new instance; a result of another type gives null.
    private inline fun <reified T> loadManager(className: String): T? {
        // An empty name cannot name a class, so the lookup is skipped.
        if (className.isEmpty()) {
            LogUtil.e(TAG, "loadManager: the class name is empty!")
            return null
        }

        try {
            // A ClassNotFoundException here goes to the outer catch and ends in null, so the three
            // steps below run only once the class is found.
            val channelClass = Class.forName(className)
            LogUtil.d(TAG, "loadManager: Successfully loaded class: $className")

            try {
                // A Kotlin object compiles to a static INSTANCE field, so get(null) reads it
                // without a receiver. If the field exists but holds another type, the safe cast
                // returns null at once and the later steps are not tried.
                val instanceField = channelClass.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true
                val instance = instanceField.get(null)
                LogUtil.d(TAG, "loadManager: Successfully got INSTANCE for $className")
                return instance as? T
            } catch (e: NoSuchFieldException) {
                // Only a missing field or a failed read falls through to the getInstance attempt.
                LogUtil.e(TAG, "loadManager: No INSTANCE field found for $className, trying getInstance method")
            } catch (e: Exception) {
                LogUtil.e(TAG, "loadManager: Error accessing INSTANCE field for $className: ${e.message}")
            }


            try {
                // With no parameter types, this matches only a no-argument getInstance.
                // invoke(null) works only for a static method, so an instance method throws, is
                // caught below and leads on to direct instantiation.
                val getInstanceMethod = channelClass.getDeclaredMethod("getInstance")
                getInstanceMethod.isAccessible = true
                val instance = getInstanceMethod.invoke(null)
                LogUtil.d(TAG, "loadManager: Successfully got instance via getInstance for $className")
                return instance as? T
            } catch (e: NoSuchMethodException) {
                LogUtil.e(TAG, "loadManager: No getInstance method found for $className, trying direct instantiation")
            } catch (e: Exception) {
                LogUtil.e(TAG, "loadManager: Error calling getInstance for $className: ${e.message}")
            }

            return try {
                // newInstance needs a no-argument constructor that can be reached without setting
                // accessibility. Any failure, including a private constructor, is logged and
                // turned into null.
                val initClass = Class.forName(className)
                val instance = initClass.newInstance()
                LogUtil.d(TAG, "loadManager: Successfully created new instance for $className")
                instance as? T
            } catch (e: Exception) {
                LogUtil.w(TAG, "loadManager: error creating instance for class $className e:${e.message}")
                null
            }

        } catch (e: ClassNotFoundException) {
            LogUtil.e(TAG, "loadManager: class not found: $className")
        } catch (e: Exception) {
            // Catches any other exception from the first class lookup, so the method returns null
            // instead of throwing.
            LogUtil.e(TAG, "loadManager: unexpected error loading class $className", e.toString())
        }
        return null
    }

    /**
     * Runs the same three steps as loadManager, with the name fixed and the result cast to
     * AbstractChannel. For example, a Kotlin object is returned from its INSTANCE field. A class
     * with no INSTANCE field, no static getInstance and no public no-argument constructor yields
     * null.
     */
    fun loadChannelManager(): AbstractChannel? {
        if (CHANNEL_MANAGER_CLASS_NAME.isEmpty()) {
            LogUtil.e(TAG, "loadManager: the class name is empty!")
            return null
        }

        try {
            val channelClass = Class.forName(CHANNEL_MANAGER_CLASS_NAME)
            LogUtil.d(TAG, "loadManager: Successfully loaded class: $CHANNEL_MANAGER_CLASS_NAME")

            try {
                val instanceField = channelClass.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true
                val instance = instanceField.get(null)
                LogUtil.d(TAG, "loadManager: Successfully got INSTANCE for $CHANNEL_MANAGER_CLASS_NAME")
                // An INSTANCE of another type returns null here without trying getInstance.
                return instance as? AbstractChannel
            } catch (e: NoSuchFieldException) {
                LogUtil.e(TAG, "loadManager: No INSTANCE field found for $CHANNEL_MANAGER_CLASS_NAME, trying getInstance method")
            } catch (e: Exception) {
                LogUtil.e(TAG, "loadManager: Error accessing INSTANCE field for $CHANNEL_MANAGER_CLASS_NAME: ${e.message}")
            }


            try {
                val getInstanceMethod = channelClass.getDeclaredMethod("getInstance")
                getInstanceMethod.isAccessible = true
                val instance = getInstanceMethod.invoke(null)
                LogUtil.d(TAG, "loadManager: Successfully got instance via getInstance for $CHANNEL_MANAGER_CLASS_NAME")
                // If getInstance returns null or an object that is not an AbstractChannel, the
                // search ends here with null.
                return instance as? AbstractChannel
            } catch (e: NoSuchMethodException) {
                LogUtil.e(TAG, "loadManager: No getInstance method found for $CHANNEL_MANAGER_CLASS_NAME, trying direct instantiation")
            } catch (e: Exception) {
                LogUtil.e(TAG, "loadManager: Error calling getInstance for $CHANNEL_MANAGER_CLASS_NAME: ${e.message}")
            }

            return try {
                val initClass = Class.forName(CHANNEL_MANAGER_CLASS_NAME)
                val instance = initClass.newInstance()
                LogUtil.d(TAG, "loadManager: Successfully created new instance for $CHANNEL_MANAGER_CLASS_NAME")
                // This is the last step, so a failed cast or constructor leaves the caller with
                // null.
                instance as? AbstractChannel
            } catch (e: Exception) {
                LogUtil.w(TAG, "loadManager: error creating instance for class $CHANNEL_MANAGER_CLASS_NAME e:${e.message}")
                null
            }

        } catch (e: ClassNotFoundException) {
            LogUtil.e(TAG, "loadManager: class not found: $CHANNEL_MANAGER_CLASS_NAME")
        } catch (e: Exception) {
            LogUtil.e(TAG, "loadManager: unexpected error loading class $CHANNEL_MANAGER_CLASS_NAME", e.toString())
        }
        return null
    }



    /**
     * Mirrors loadChannelManager for NET_CHANNEL_CLASS_NAME_PATTERN and casts to INetTool. It
     * returns null when the class is missing, when every step fails, or when the cast fails.
     */
    fun loadNetManager(): INetTool? {


        if (NET_CHANNEL_CLASS_NAME_PATTERN.isEmpty()) {
            LogUtil.e(TAG, "loadManager: the class name is empty!")
            return null
        }

        try {
            val channelClass = Class.forName(NET_CHANNEL_CLASS_NAME_PATTERN)
            LogUtil.d(TAG, "loadManager: Successfully loaded class: $NET_CHANNEL_CLASS_NAME_PATTERN")

            try {
                val instanceField = channelClass.getDeclaredField("INSTANCE")
                instanceField.isAccessible = true
                val instance = instanceField.get(null)
                LogUtil.d(TAG, "loadManager: Successfully got INSTANCE for $NET_CHANNEL_CLASS_NAME_PATTERN")
                // A static INSTANCE of another type ends the search with null rather than falling
                // back.
                return instance as? INetTool
            } catch (e: NoSuchFieldException) {
                LogUtil.e(TAG, "loadManager: No INSTANCE field found for $NET_CHANNEL_CLASS_NAME_PATTERN, trying getInstance method")
            } catch (e: Exception) {
                LogUtil.e(TAG, "loadManager: Error accessing INSTANCE field for $NET_CHANNEL_CLASS_NAME_PATTERN: ${e.message}")
            }


            try {
                val getInstanceMethod = channelClass.getDeclaredMethod("getInstance")
                getInstanceMethod.isAccessible = true
                val instance = getInstanceMethod.invoke(null)
                LogUtil.d(TAG, "loadManager: Successfully got instance via getInstance for $NET_CHANNEL_CLASS_NAME_PATTERN")
                // A getInstance that returns null or an object that is not an INetTool also ends
                // the search with null.
                return instance as? INetTool
            } catch (e: NoSuchMethodException) {
                LogUtil.e(TAG, "loadManager: No getInstance method found for $NET_CHANNEL_CLASS_NAME_PATTERN, trying direct instantiation")
            } catch (e: Exception) {
                LogUtil.e(TAG, "loadManager: Error calling getInstance for $NET_CHANNEL_CLASS_NAME_PATTERN: ${e.message}")
            }

            return try {
                val initClass = Class.forName(NET_CHANNEL_CLASS_NAME_PATTERN)
                val instance = initClass.newInstance()
                LogUtil.d(TAG, "loadManager: Successfully created new instance for $NET_CHANNEL_CLASS_NAME_PATTERN")
                // Reached only after neither a static INSTANCE field nor a static getInstance
                // could be used.
                instance as? INetTool
            } catch (e: Exception) {
                LogUtil.w(TAG, "loadManager: error creating instance for class $NET_CHANNEL_CLASS_NAME_PATTERN e:${e.message}")
                null
            }

        } catch (e: ClassNotFoundException) {
            LogUtil.e(TAG, "loadManager: class not found: $NET_CHANNEL_CLASS_NAME_PATTERN")
        } catch (e: Exception) {
            LogUtil.e(TAG, "loadManager: unexpected error loading class $NET_CHANNEL_CLASS_NAME_PATTERN", e.toString())
        }
        return null


    }

}
