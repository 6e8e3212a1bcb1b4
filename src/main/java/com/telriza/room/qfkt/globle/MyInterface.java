/*
 * Groups callback interfaces; its one callback reports a height as an int.
 */
package com.telriza.room.qfkt.globle;

public class MyInterface {

    public interface OnInitViewOkCallBack {
        void onBackHeight(int confer_height);
    }
}
