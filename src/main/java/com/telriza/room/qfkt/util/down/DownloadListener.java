package com.telriza.room.qfkt.util.down;

import com.telriza.room.qfkt.bean.DownDetailBean;

/**
 * Told by DownManage of download changes: bean null when only the queue changed, finished true
 * when bean has just finished.
 */
public interface DownloadListener {
    void onRefresh(DownDetailBean bean, boolean finished);
}
