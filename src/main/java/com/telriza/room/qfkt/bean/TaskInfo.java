/*
 * One task: an int id, plus name, brief and action as strings.
 */
package com.telriza.room.qfkt.bean;

public class TaskInfo {
    public int task_id;
    public String task_name;
    public String brief;
    public String action;
}
