// Stand-in for Xiaomi MiPush's MiPushMessage (not served by any registry): a pushed message, carried
// as a Serializable intent extra to PushMessageReceiver.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String messageId;
    private final String title;
    private final String description;
    private final String content;

    /**
     * Fixed at construction here, while the real MiPush class sets these through setters and
     * carries more fields, such as extras.
     */
    public MiPushMessage(String messageId, String title, String description, String content) {
        this.messageId = messageId;
        this.title = title;
        this.description = description;
        this.content = content;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{id=" + messageId + ", title=" + title + ", description=" + description
                + ", content=" + content + "}";
    }
}
