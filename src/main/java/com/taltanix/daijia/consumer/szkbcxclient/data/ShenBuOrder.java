/*
 * Holds one int order type that is set only through its setter.
 */
package com.taltanix.daijia.consumer.szkbcxclient.data;

/**
 * 订单
 */
public class ShenBuOrder {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}
