/*
 * Detail text for one book, with its counts kept as strings, plus the author's name, avatar and
 * description.
 */
package com.telriza.room.qfkt.bean;

public class LanguagesSonDetailBean {
    public String book_id;
    public String book_name;
    public String chapter_num;
    public String online_study_num;
    public String book_desc;
    public String user_avatar;
    public String user_desc;
    public String user_name;
}
