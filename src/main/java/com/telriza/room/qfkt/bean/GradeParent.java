/*
 * A parent id and name grouping a list of GradeItem children.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class GradeParent{
    public String parent_id;
    public String parent_name;
    public List<GradeItem> item;
}
