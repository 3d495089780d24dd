// Stand-in for TPNS's XGLocalMessage (Tencent TPNS is not served): a local notification's fields.
package com.tencent.android.tpush;

import java.util.HashMap;

public class XGLocalMessage {
    private int type = 1;
    private String title;
    private String content;
    private String date;
    private String hour;
    private String min;
    private int builderId;
    private int actionType = 1;
    private String activity;
    private String url;
    private String intent;
    private int styleId;
    private String ringRaw;
    private HashMap<String, Object> customContent;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHour() { return hour; }
    public void setHour(String hour) { this.hour = hour; }
    public String getMin() { return min; }
    public void setMin(String min) { this.min = min; }
    public int getBuilderId() { return builderId; }
    public void setBuilderId(int builderId) { this.builderId = builderId; }
    public int getAction_type() { return actionType; }
    public void setAction_type(int actionType) { this.actionType = actionType; }
    public String getActivity() { return activity; }
    public void setActivity(String activity) { this.activity = activity; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getIntent() { return intent; }
    public void setIntent(String intent) { this.intent = intent; }
    public int getStyle_id() { return styleId; }
    public void setStyle_id(int styleId) { this.styleId = styleId; }
    public String getRing_raw() { return ringRaw; }
    public void setRing_raw(String ringRaw) { this.ringRaw = ringRaw; }
    public HashMap<String, Object> getCustomContent() { return customContent; }
    public void setCustomContent(HashMap<String, Object> customContent) { this.customContent = customContent; }
}
