/*
 * Envelope for server replies; data stays raw JSON so each caller decodes it into its own type.
 */
package com.taltanix.daijia.consumer.szkbcxclient.params;

import com.google.gson.JsonElement;

/**
 * 服务器返回结果：code 为 0 表示成功
 */
public class ApiResult {
    public int code;
    public String message;
    public JsonElement data;
}
