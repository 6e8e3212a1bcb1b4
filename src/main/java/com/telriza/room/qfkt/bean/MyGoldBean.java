/*
 * Wraps an int code and a message around a coin count and its list of GoldBean records.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class MyGoldBean {

    public GoldData data;
    public int code;
    public String msg;

    public class GoldData {
        public int coin_count;
        public List<GoldBean> coin_list;
    }
}
