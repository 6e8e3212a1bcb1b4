/*
 * A category with a list of DisplayInfo types, each carrying an int is_display flag.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class SystemCategoryBean {

    public int cate_id;
    public String cate_name;
    public List<DisplayInfo> data;

    public class DisplayInfo {
        public int type_id;
        public String type_name;
        public int is_display;
    }
}
