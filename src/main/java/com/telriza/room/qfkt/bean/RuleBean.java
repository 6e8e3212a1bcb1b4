/*
 * Holds two separate title and content pairs, get and use, each in its own inner class.
 */
package com.telriza.room.qfkt.bean;

public class RuleBean {

    public RuleGetData get;
    public RuleUseData use;

    public class RuleUseData {
        public String title;
        public String content;
    }

    public class RuleGetData {
        public String title;
        public String content;
    }
}
