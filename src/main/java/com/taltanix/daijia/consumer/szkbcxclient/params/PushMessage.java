/*
 * Fields of a push payload; data stays raw JSON until a receiver decodes it.
 */
package com.taltanix.daijia.consumer.szkbcxclient.params;

import com.google.gson.JsonElement;

/**
 * 个推透传消息
 */
public class PushMessage {
    public String type;
    public String title;
    public String description;
    public JsonElement data;
}
