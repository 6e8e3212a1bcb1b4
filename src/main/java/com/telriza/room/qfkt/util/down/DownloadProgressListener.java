package com.telriza.room.qfkt.util.down;

/**
 * Progress of one DownVideo, on the main thread: MaxProgCallBack once with the segment count,
 * ProgressCallBack(saved file, 1) per segment saved, then onDownSuccess, or onFailure.
 */
public interface DownloadProgressListener {
    void ProgressCallBack(String filePath, int prog);

    void MaxProgCallBack(int maxprog);

    void onFailure(String strMsg);

    void onDownSuccess();
}
