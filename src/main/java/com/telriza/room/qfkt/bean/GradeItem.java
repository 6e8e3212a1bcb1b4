/*
 * A category id and name, both held as strings.
 */
package com.telriza.room.qfkt.bean;

public class GradeItem {

    public String cate_id;
    public String cate_name;
}
