/*
 * Plain data holder mapped to the down_detail table by the afinal Table annotation. It has no
 * logic or validation of its own. Every field is private and is read or written through the
 * accessors below. Nothing here checks that progress stays within maxProgress or that state is one
 * of the listed values.
 */
package com.telriza.room.qfkt.bean;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One video download, stored in down_detail. state is a DownManage state (0 downloading,
 * 1 waiting, 2 stopped, 3 finished, 4 failed); progress counts segments saved of maxProgress.
 */
@Table(name = "down_detail")
public class DownDetailBean {

    /**
     * Read-only from outside this class: there is a getter but no setter, so a newly built bean
     * keeps the default 0 until something else assigns it.
     */
    private int id;
    private String kcid;
    private String kcname;
    private String kmid;
    private String kmname;
    private String gradename;
    private String pic;
    private String time;
    private int size;
    private int episodes;
    /**
     * TextUtil.getPercent turns progress and maxProgress into text: 12 of 40 gives "30%", and a
     * maxProgress of 0 gives "0%".
     */
    private int progress;
    private int maxProgress;
    /**
     * This is a plain int, so a value outside the documented states is stored as it is.
     */
    private int state;
    private String dirName;
    private String filePath;

    public int getId() {
        return id;
    }

    public String getKcid() {
        return kcid;
    }

    public void setKcid(String kcid) {
        this.kcid = kcid;
    }

    public String getKcname() {
        return kcname;
    }

    public void setKcname(String kcname) {
        this.kcname = kcname;
    }

    public String getKmid() {
        return kmid;
    }

    public void setKmid(String kmid) {
        this.kmid = kmid;
    }

    public String getKmname() {
        return kmname;
    }

    public void setKmname(String kmname) {
        this.kmname = kmname;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getEpisodes() {
        return episodes;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
