/*
 * One image given as four strings, one for each Android density bucket from mdpi to xxhdpi.
 */
package com.telriza.room.qfkt.bean;

public class SignPicBean {
    public String mdpi;
    public String hdpi;
    public String xhdpi;
    public String xxhdpi;
}
