/*
 * An int download count, a title and content description, and GoldBean records, in the same shape
 * as SignCardBean.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class VideoCardBean {
    public int download_count;
    public DownCardData download_desc;
    public List<GoldBean> download_list;

    public class DownCardData {
        public String title;
        public String content;
    }
}
