/*
 * Mutable holder for the settings of one local push message, filled through paired getters and
 * setters that do no checking and derive nothing. Every field starts as null or zero except
 * actionType and type, which start at 1. An object whose setters were never called therefore still
 * reports 1 for both of those.
 */
package com.calvero.client.api.entity;

import java.util.HashMap;

import org.jetbrains.annotations.Nullable;

public final class LocalPushMessage {
    private int actionType = 1;
    @Nullable
    private String activity;
    /**
     * buildId and styleId are plain ints that stay 0 until set; the setters accept any value,
     * negatives included.
     */
    private int buildId;
    @Nullable
    private String content;
    /**
     * The map is held by reference, and getCustomContent returns that same instance. Edits a
     * caller makes to the returned map change this object's content.
     */
    @Nullable
    private HashMap<String, Object> customContent;
    /**
     * date, hour and min are kept as free text with no parsing or range check, so "99" or null is
     * stored just as readily as a valid time part.
     */
    @Nullable
    private String date;
    @Nullable
    private String hour;
    @Nullable
    private String intent;
    @Nullable
    private String min;
    @Nullable
    private String rawPath;
    private int styleId;
    @Nullable
    private String title;
    private int type = 1;
    @Nullable
    private String url;

    @Nullable
    public final String getContent() {
        return this.content;
    }

    public final void setContent(@Nullable String content) {
        this.content = content;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(@Nullable String title) {
        this.title = title;
    }

    public final int getActionType() {
        return this.actionType;
    }

    public final void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getBuildId() {
        return this.buildId;
    }

    public final void setBuildId(int buildId) {
        this.buildId = buildId;
    }

    public final int getStyleId() {
        return this.styleId;
    }

    public final void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    @Nullable
    public final String getActivity() {
        return this.activity;
    }

    public final void setActivity(@Nullable String activity) {
        this.activity = activity;
    }

    @Nullable
    public final String getIntent() {
        return this.intent;
    }

    public final void setIntent(@Nullable String intent) {
        this.intent = intent;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

    public final void setUrl(@Nullable String url) {
        this.url = url;
    }

    @Nullable
    public final String getRawPath() {
        return this.rawPath;
    }

    public final void setRawPath(@Nullable String rawPath) {
        this.rawPath = rawPath;
    }

    @Nullable
    public final String getDate() {
        return this.date;
    }

    public final void setDate(@Nullable String date) {
        this.date = date;
    }

    @Nullable
    public final String getHour() {
        return this.hour;
    }

    public final void setHour(@Nullable String hour) {
        this.hour = hour;
    }

    @Nullable
    public final String getMin() {
        return this.min;
    }

    public final void setMin(@Nullable String min) {
        this.min = min;
    }

    @Nullable
    public final HashMap<String, Object> getCustomContent() {
        return this.customContent;
    }

    /**
     * Replaces the stored map reference, and null clears it. Later changes the caller makes to the
     * passed map stay visible through getCustomContent.
     */
    public final void setCustomContent(@Nullable HashMap<String, Object> customContent) {
        this.customContent = customContent;
    }
}
