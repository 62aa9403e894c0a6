/*
 * Plain Gson target for one account entry, with all three fields kept as text.
 */
package com.taltanix.daijia.consumer.szkbcxclient.data;

/**
 * 账户明细
 */
public class AccountRecord {
    public String memo;
    public String amount;
    public String date;
}
