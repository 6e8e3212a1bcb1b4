/*
 * Groups books under one category id and name, split by version name into nested lists of
 * BookInfo.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class BookBean {

    public int cate_id;
    public String cate_name;
    public List<VersionBookInfo> book_list;

    public class VersionBookInfo {
        public String version_name;
        public List<BookInfo> version_data;
    }
}
