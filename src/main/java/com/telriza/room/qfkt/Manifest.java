/*
 * Holds the app's single custom permission name as a string constant.
 */
package com.telriza.room.qfkt;

public final class Manifest {
  public static final class permission {
    public static final String qfkt = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.telriza.room.qfkt";
  }
}
