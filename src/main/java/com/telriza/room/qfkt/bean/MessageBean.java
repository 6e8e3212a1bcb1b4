/*
 * Wraps an int code and a message around a list of NewsBean entries.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class MessageBean {

    public List<NewsBean> data;
    public int code;
    public String msg;
}
