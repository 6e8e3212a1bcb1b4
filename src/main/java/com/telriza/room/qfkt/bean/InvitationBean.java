package com.telriza.room.qfkt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A Serializable class; top is typed by the non-static inner TopBean, whose instances need an
 * enclosing InvitationBean and are serialized with it.
 */
public class InvitationBean implements Serializable {

    public TopBean top;
    public String h1;
    public String h2;
    public String share_title;
    public String share_desc;
    public String share_img;
    public String action_desc;
    public String action_img;

    public class TopBean implements Serializable {

        public String title;
        public List<InvitationItem> item;

    }

}
