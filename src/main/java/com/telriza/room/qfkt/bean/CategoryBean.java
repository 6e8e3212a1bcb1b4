/*
 * Wraps an int code and a message around a list of GradeParent groups.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class CategoryBean{

    public List<GradeParent> data;
    public int code;
    public String msg;
}
