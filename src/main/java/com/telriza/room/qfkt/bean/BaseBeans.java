/*
 * Serializable holder for an int result code and its description text.
 */
package com.telriza.room.qfkt.bean;

import java.io.Serializable;

public class BaseBeans implements Serializable {
    public int resCode;
    public String resDesc;
}
