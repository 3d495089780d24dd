// Stand-in for TPNS's XGPushClickedResult (Tencent TPNS is not served): a tapped notification.
package com.tencent.android.tpush;

/**
 * Holds four fields only, whereas TPNS's class also reports activity name and action type.
 */
public class XGPushClickedResult {
    private final long msgId;
    private final String title;
    private final String content;
    private final String customContent;

    public XGPushClickedResult(long msgId, String title, String content, String customContent) {
        this.msgId = msgId;
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public long getMsgId() { return msgId; }
    public String getTitle() { return title; }
    public String getContent() { return content; }
    public String getCustomContent() { return customContent; }

    @Override
    public String toString() {
        return "XGPushClickedResult{msgId=" + msgId + ", title=" + title + "}";
    }
}
