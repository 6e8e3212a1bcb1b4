/*
 * One message entry: thumbnail, creation time, title, description and id, all held as strings.
 */
package com.telriza.room.qfkt.bean;

public class NewsBean {
    public String thumb_image;
    public String create_time;
    public String title;
    public String desc;
    //消息id
    public String msg_id;
}
