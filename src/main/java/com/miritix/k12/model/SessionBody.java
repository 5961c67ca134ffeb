/*
 * Holds one conversation row: the other party's name and chat id, this user's chat id, unread
 * count, time, type and last message text, all as strings. Unlike MsgBody it does not implement
 * Serializable.
 */
package com.miritix.k12.model;

/**
 * 会话实体 (table_session 的一行)
 */
public class SessionBody {
    private String from;// 对方名称
    private String fromId;// 对方聊天Id
    private String to;// 本人聊天Id
    /**
     * Kept as text, so callers parse it before they do any arithmetic; null means it was never
     * set.
     */
    private String notReadCount;
    private String time;
    private String type;
    private String content;// 最后一条内容

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getNotReadCount() {
        return notReadCount;
    }

    public void setNotReadCount(String notReadCount) {
        this.notReadCount = notReadCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
