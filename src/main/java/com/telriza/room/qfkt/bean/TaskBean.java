/*
 * A task image, share text and the list of TaskInfo entries.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class TaskBean {
    public String task_img;
    public String share_desc;
    public List<TaskInfo> task_list;
}
