/*
 * Wraps an int code, a message and a BaseData that pairs one book's detail with its flat chapter
 * items.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class CourseListDetailBean {

    public BaseData data;
    public String msg;

    public class BaseData {
        public LanguagesSonDetailBean book_detail;
        public List<LangSonListItem> chapter_list;
    }

    public int code;
}
