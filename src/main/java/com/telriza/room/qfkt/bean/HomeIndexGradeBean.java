/*
 * Wraps an int code and a message around a GradeBean that carries banners, a top title, book
 * groups and a category name.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class HomeIndexGradeBean {

    public GradeBean data;
    public int code;
    public String msg;

    public class GradeBean {
        public List<BannerBean> banner_data;
        public String book_top_title;
        public List<BookBean> book_data;
        public String cate_name;
    }
}
