/*
 * Wraps an int code and a message around one course's play link, duration, size and an int is_ads
 * flag.
 */
package com.telriza.room.qfkt.bean;

public class PlayUrlBean {

    public PlayUrlData data;
    public int code;
    public String msg;

    public class PlayUrlData {
        public String course_id;
        public String play_url;
        public String video_time;
        public String video_size;
        public int is_ads;
    }

}
