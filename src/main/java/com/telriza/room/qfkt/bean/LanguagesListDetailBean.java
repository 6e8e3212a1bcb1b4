/*
 * Like CourseListDetailBean, except that chapter_list holds LanguagesSonListBean groups, each
 * nesting its own items.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class LanguagesListDetailBean {

    public BaseData data;
    public int code;
    public String msg;

    public class BaseData {
        public LanguagesSonDetailBean book_detail;
        public List<LanguagesSonListBean> chapter_list;
    }
}
