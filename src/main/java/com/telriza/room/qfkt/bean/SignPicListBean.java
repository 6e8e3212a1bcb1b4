/*
 * Four SignPicBean density sets: sign_in, download, gift and coin.
 */
package com.telriza.room.qfkt.bean;

public class SignPicListBean {
    public SignPicBean sign_in;
    public SignPicBean download;
    public SignPicBean gift;
    public SignPicBean coin;
}
