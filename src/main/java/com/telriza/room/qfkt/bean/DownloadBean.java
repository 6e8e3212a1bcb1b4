/*
 * Records one downloaded item, mapped to the download_ok table by the afinal Table annotation,
 * with each field reached through a getter and setter pair.
 */
package com.telriza.room.qfkt.bean;

import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "download_ok")
public class DownloadBean {

    /**
     * Read and written only through getId and setId; it stays 0 until set.
     */
    private int id;
    private String pic;
    private String gradename;
    /**
     * Public, unlike the other fields, so it can be read or written directly as well as through
     * getKmname and setKmname.
     */
    public String kmname;
    private String kmid;
    /**
     * Both episodes and size are plain ints that default to 0 until set.
     */
    private int episodes;
    private int size;


    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public int getEpisodes() {
        return episodes;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getKmname() {
        return kmname;
    }

    public void setKmname(String kmname) {
        this.kmname = kmname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKmid() {
        return kmid;
    }

    public void setKmid(String kmid) {
        this.kmid = kmid;
    }
}
