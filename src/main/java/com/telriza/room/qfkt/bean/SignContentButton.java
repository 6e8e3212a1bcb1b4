/*
 * Two buttons, mend and sign, each holding description text and an int type.
 */
package com.telriza.room.qfkt.bean;

public class SignContentButton {
    public ButtonContent mend_button;
    public ButtonContent sign_button;

    public class ButtonContent {
        public String desc;
        public int type;
    }
}
