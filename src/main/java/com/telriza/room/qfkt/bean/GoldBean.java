/*
 * One coin record: a remark, an int amount and a creation time string.
 */
package com.telriza.room.qfkt.bean;

public class GoldBean {
    public String remark;
    public int consume_num;
    public String create_time;
}
