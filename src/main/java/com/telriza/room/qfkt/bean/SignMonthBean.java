package com.telriza.room.qfkt.bean;

public class SignMonthBean {
    public String day;
    public String desc;
    //1 已签到 0 未签到  2 已补签  3 未补签  4 未补签
    public int is_sign;
    //  1 签到     2 点击补签   3 已过期 4 未到期
    public String type;
}
