/*
 * One goods entry, with its coin cost as an int and its other fields as text.
 */
package com.telriza.room.qfkt.bean;

public class CardDataBean {
    public int consume_coin;
    public String goods_id;
    public String goods_name;
    public String image;
    public String goods_type;
}
