/*
 * Serializable chapter group whose item list holds LangSonListItem entries, which are Serializable
 * as well.
 */
package com.telriza.room.qfkt.bean;

import java.io.Serializable;
import java.util.List;

public class LanguagesSonListBean implements Serializable {
    public String code;
    public String chapter_id;
    public String chapter_name;
    public List<LangSonListItem> item;
}
