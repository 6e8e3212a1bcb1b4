package com.telriza.room.qfkt.bean;

import java.util.List;

/**
 * 所有题库bean
 *
 */
public class AlltSockBean {
    // 脑力预测试题
    public List<StockBean> cerebra;
    // 同步题库
    public List<StockBean> dd;
    // k12脑力预测试题
    public List<StockBean> k12;
}
