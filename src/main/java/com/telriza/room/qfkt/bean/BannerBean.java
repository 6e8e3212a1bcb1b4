package com.telriza.room.qfkt.bean;

/**
 * action holds text codes, so compare with "0", not 0.
 */
public class BannerBean {
    public String title;
    public String image_url;
    //视频类型 0-课程  1-外部URL   2-精品微课
    public String action;
    public String url;
}
