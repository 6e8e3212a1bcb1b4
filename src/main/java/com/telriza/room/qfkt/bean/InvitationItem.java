/*
 * Serializable entry for one invited user: name, avatar, uid and an int total.
 */
package com.telriza.room.qfkt.bean;

import java.io.Serializable;

public class InvitationItem implements Serializable {
    public String username;
    public int total;
    public String user_avatar;
    public String invite_uid;

}
