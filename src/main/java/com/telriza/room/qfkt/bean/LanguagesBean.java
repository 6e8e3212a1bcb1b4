/*
 * Wraps an int code and a message around a list of BookBean categories.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class LanguagesBean {

    public List<BookBean> data;
    public int code;
    public String msg;
}
