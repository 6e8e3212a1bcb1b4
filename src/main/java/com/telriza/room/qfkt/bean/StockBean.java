/*
 * Pairs an int course_id with an int stock_id; both default to 0.
 */
package com.telriza.room.qfkt.bean;

/**
 * 题库bean
 *
 */
public class StockBean {
    public int course_id;
    public int stock_id;
}
