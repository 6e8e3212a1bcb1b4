/*
 * An int mend count, a title and content description, and a list of GoldBean records.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class SignCardBean {
    public int mend_count;
    public DownCardData mend_desc;
    public List<GoldBean> mend_list;

    public class DownCardData {
        public String title;
        public String content;
    }
}
