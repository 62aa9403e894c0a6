/*
 * Plain Gson target for one notice, with title, content and date as text.
 */
package com.taltanix.daijia.consumer.szkbcxclient.data;

/**
 * 消息通知
 */
public class NoticeInfo {
    public String title;
    public String content;
    public String date;
}
