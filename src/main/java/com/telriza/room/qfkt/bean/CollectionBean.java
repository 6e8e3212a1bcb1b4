/*
 * Wraps an int code and a message around a list of collected course entries.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class CollectionBean {


    public List<CollData> data;
    public int code;
    public String msg;

    /**
     * Non-static inner class, so creating one with new needs an enclosing CollectionBean instance.
     */
    public class CollData {
        public String stock_id;
        public String book_id;
        public String book_name;
        public String course_id;
        public int type;
        public String course_name;
        public String chapter_name;
        public String play_time;
        public String play_url;
        public String image;
    }
}
