/*
 * Plain data holder for one play-history entry, with private fields behind simple accessors and no
 * logic. Unlike DownDetailBean it has no Table annotation.
 */
package com.telriza.room.qfkt.bean;

/**
 * One played course, saved by the player. episodes is the course's position in its list and
 * styleTaye the player style. state is a column only because DbManage queries it.
 */
public class PlayRecordBean {

    /**
     * There is no getter or setter for id, so it stays 0 unless something outside these accessors
     * assigns it.
     */
    private int id;
    private String courseId;
    private String kmName;
    private String pic;
    private String bookid;
    private String bookName;
    private String gradeName;
    private int episodes;
    private String playTime;
    private int styleTaye;
    private int state;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getKmName() {
        return kmName;
    }

    public void setKmName(String kmName) {
        this.kmName = kmName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public int getEpisodes() {
        return episodes;
    }

    public void setEpisodes(int episodes) {
        this.episodes = episodes;
    }

    /**
     * playTime can be written but has no getter in this class.
     */
    public void setPlayTime(String playTime) {
        this.playTime = playTime;
    }

    public int getStyleTaye() {
        return styleTaye;
    }

    public void setStyleTaye(int styleTaye) {
        this.styleTaye = styleTaye;
    }
}
