/*
 * Coin balance, a list of banner entries and a list of goods cards.
 */
package com.telriza.room.qfkt.bean;

import java.util.List;

public class GoodsCardBean {
    public int coin_count;
    public List<BannerBean> banner;
    public List<CardDataBean> goods_list;//礼包
}
