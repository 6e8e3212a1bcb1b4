/*
 * Serializable chapter and course ids and names, plus a code, all held as strings.
 */
package com.telriza.room.qfkt.bean;

import java.io.Serializable;

public class LangSonListItem implements Serializable {
    public String code;
    public String chapter_id;
    public String chapter_name;
    public String course_id;
    public String course_name;
}
