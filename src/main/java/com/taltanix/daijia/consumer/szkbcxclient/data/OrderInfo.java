/*
 * Plain Gson target for one order; the id is numeric and the other fields are text.
 */
package com.taltanix.daijia.consumer.szkbcxclient.data;

/**
 * 我的订单
 */
public class OrderInfo {
    public long id;
    public String contact;
    public String serviceType;
    public String time;
    public String price;
}
