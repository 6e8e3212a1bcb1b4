/*
 * Callback reporting whether a delete button should show, plus an integer type.
 */
package com.telriza.room.qfkt.util.down;

public interface DeleButtonChangeListener {
    public void deleButtonChange(boolean isShowDeleButton,int type);
}
