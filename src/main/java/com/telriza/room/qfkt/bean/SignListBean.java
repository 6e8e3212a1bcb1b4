/*
 * Gathers sign-in data: count texts, the month's day entries, icon sets, a rule and button
 * settings.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class SignListBean {
    public SignCount count;
    public List<SignMonthBean> month_list;
    public SignPicListBean icon;
    public SignRule rule;
    public SignContentButton button;

    /**
     * SignCount holds the mend and sign descriptions as strings only.
     */
    public class SignCount {
        public String mend_desc;
        public String sign_desc;
    }

    public class SignRule {
        public String title;
        public String content;
    }
}
