/*
 * Holds one book's listing fields as strings, including its chapter and study counts and a free
 * flag.
 */
package com.telriza.room.qfkt.bean;

public class BookInfo {
    public String book_id;
    public String book_name;
    public String banner;
    public String chapter_num;
    public String online_study_num;
    //免费标识 1 是免费领取  0 非免费
    public String is_free;
    public String version_name;
}
