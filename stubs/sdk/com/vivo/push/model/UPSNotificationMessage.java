// Stand-in for vivo push's UPSNotificationMessage (not served by any registry): a clicked
// notification, carried as a Serializable intent extra to OpenClientPushMessageReceiver.
package com.vivo.push.model;

import java.io.Serializable;

public class UPSNotificationMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long msgId;
    private final String skipContent;

    public UPSNotificationMessage(long msgId, String skipContent) {
        this.msgId = msgId;
        this.skipContent = skipContent;
    }

    public long getMsgId() {
        return msgId;
    }

    /** The custom content the notification opens. */
    public String getSkipContent() {
        return skipContent;
    }
}
