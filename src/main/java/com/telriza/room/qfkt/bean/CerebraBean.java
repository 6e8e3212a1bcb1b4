/*
 * Wraps an int code, a message and a list of Cerebra items, each with an int id plus text fields
 * for title, time, media link, image, size and author.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class CerebraBean {

    public int code;
    public String msg;
    public List<Cerebra> data;

    public class Cerebra {
        public int id;
        public String title;
        public String create_time;
        public String description;
        public String url;
        public String image;
        public String video_time;
        public String video_size;
        public String username;
        public String user_avatar;
    }
}
