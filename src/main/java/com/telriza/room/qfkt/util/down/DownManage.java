/*
 * Keeps a queue of lesson video downloads, saved through DbManage, and runs at most one at a time.
 * setDownDetailBean queues a lesson as waiting and calls download(), which starts the first
 * waiting lesson only when none is downloading. A started lesson goes through three steps.
 * getVedioUrl gets its decrypted playlist address, analyzeM3u8List fetches the playlist, writes a
 * local copy and hands the segment names to DownVideo, and ProgressListener's success or failure
 * updates the lesson and calls download() again. Each change is pushed to the registered
 * DownloadListeners through onRefresh, and exitOperation pauses pending lessons and drops the
 * shared instance.
 */
package com.telriza.room.qfkt.util.down;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.PlayUrlBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.FileUtils;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.http.ConnectionUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载管理类
 */
public class DownManage {
    /**
     * These values also index stateStr and statePicId, so they must stay 0 to 4 in this order.
     */
    public static final int DOWNLOADING = 0;//下载中
    public static final int WAITIONG = 1;//等待
    public static final int STOP = 2;//暂停
    public static final int FINISH = 3;//完成
    public static final int FAIL = 4;//下载失败

    private static DownManage manage = null;

    private String[] stateStr = new String[]{"下载中", "等待", "暂停", "已完成", "失败"};
    /**
     * STOP, FINISH and FAIL all map to the same pause icon.
     */
    private int[] statePicId = new int[]{R.mipmap.icon_down_downloading, R.mipmap.icon_down_wait, R.mipmap.icon_down_pause, R.mipmap.icon_down_pause, R.mipmap.icon_down_pause};

    /**
     * Each queued lesson appends the list's current size as text, so queuing two lessons into an
     * empty list turns "" into "12".
     */
    public String sizeStr = "";

    /**
     * Segment downloader of the running lesson, kept so stopDown can halt it.
     */
    DownVideo downVideo;
    /**
     * Every listener gets onRefresh on each state or progress change, and the bean passed may be
     * null.
     */
    List<DownloadListener> listenerList = new ArrayList<>();
    List<String> resultList = null;


    private DownManage() {
    }


    public void addListener(DownloadListener listener) {
        listenerList.add(listener);
    }

    //移除监听
    public void removeListener(final DownloadListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Created lazily. After exitOperation clears manage, the next call builds a new manager whose
     * lists reload from the database.
     */
    public static DownManage getInstance() {
        if (manage == null) {
            manage = new DownManage();

        }
        return manage;
    }

    /**
     * A null bean queues nothing but still calls download(), so the next waiting lesson can still
     * start.
     */
    public void setDownDetailBean(DownDetailBean bean) {
        if (bean != null) {
            bean.setState(DownManage.WAITIONG);
            listDownloadingBean.add(bean);
            sizeStr = sizeStr + listDownloadingBean.size();
            dbManage.save(bean);
        }
        download();
    }

    //下载
    public void download() {
        if (listDownloadingBean == null || listDownloadingBean.size() <= 0) {
            return;
        }
        // Nothing new starts while any lesson is DOWNLOADING. Otherwise the first WAITIONG lesson
        // in list order is marked, persisted and started.
        boolean isDown = false;
        for (DownDetailBean bean : listDownloadingBean) {
            if (bean.getState() == DownManage.DOWNLOADING) {
                isDown = true;
                break;
            }
        }
        if (!isDown) {
            for (DownDetailBean bean : listDownloadingBean) {
                if (bean.getState() == DownManage.WAITIONG) {
                    bean.setState(DownManage.DOWNLOADING);
                    dbManage.update(bean);
                    getVedioUrl(bean.getKcid(), bean);
                    break;
                }
            }
        }
        for (DownloadListener ls : listenerList) {
            // Listeners are refreshed even when nothing started, with a null bean, so onRefresh
            // must accept null.
            ls.onRefresh(null, false);
        }
    }

    public void stopDown() {
        if (downVideo != null) {
            downVideo.stopDown();
            downVideo = null;
        }
    }

    public String getStateStr(int state) {
        // Throws ArrayIndexOutOfBoundsException for a state outside 0 to 4.
        return stateStr[state];
    }

    public int getStatePicId(int state) {
        return statePicId[state];
    }

    public List<DownDetailBean> getListDownDeatilBean() {

        // When the list is null after exitOperation, or empty, it is reloaded from the database;
        // the timestamp log records when that happened.
        if (listDownloadingBean == null || listDownloadingBean.size() < 1) {
            listDownloadingBean = dbManage.getlistDetailBean();
            String haomiao = new SimpleDateFormat("HHmmssSSS").format(new Date());
            LogUtil.e("getListDownDeatilBean**2:" + haomiao);
        }

        return listDownloadingBean;
    }

    public List<DownDetailBean> getListDownOkBean() {
        return listDownOkBean;
    }

    /**
     * The null check is needed because exitOperation sets listDownOkBean to null.
     */
    public void removeOkDetailBean(DownDetailBean detailBean) {
        if (listDownOkBean != null) {
            listDownOkBean.remove(detailBean);
        }
    }

    /**
     * Field initializers run in textual order, so dbManage must stay above the two lists that are
     * loaded through it.
     */
    public DbManage dbManage = DbManage.getInstance();
    private List<DownDetailBean> listDownloadingBean = dbManage.getlistDetailBean();

    /**
     * Finished lessons are held separately, and downloadingSuccss moves a lesson from the
     * downloading list into this one.
     */
    private List<DownDetailBean> listDownOkBean = dbManage.getlistDetailBeanByFinish();

    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    public FileUtils fileUtils = new FileUtils();


    //获取视频的地址
    private void getVedioUrl(final String id, final DownDetailBean bean) {
        // before asks the server for the course by course_id, after receives its string reply, and
        // exception takes the error path.
        new MyAsyncTask<Void, Void, String>(ZnxhBaseApplication.context, false) {

            @Override
            public String before(Void... voids) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("course_id", id);
                return RemoteImpl.getInstance().getVideoBookCourse((ZnxhBaseApplication) ZnxhBaseApplication.context, map);
            }

            @Override
            public void after(String result) {

                try {
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("code");
                    // Only code 0 with a data object goes on to fetch the playlist, unless the
                    // lesson was paused meanwhile; any other reply fails the lesson.
                    if (code == 0 && bean.getState() == DownManage.DOWNLOADING) {
                        Gson gson = new Gson();
                        PlayUrlBean paraseBean = gson.fromJson(result, PlayUrlBean.class);
                        PlayUrlBean.PlayUrlData data = paraseBean.data;
                        if (null != data) {
                            String play_url = data.play_url;
                            // play_url is passed through ConnectionUtil.decryptStr to get the
                            // playlist address.
                            String vediourl = ConnectionUtil.decryptStr(play_url);
                            analyzeM3u8List(vediourl, bean);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a JSON error, a non-zero code, missing data, or a lesson no longer
                // DOWNLOADING.
                downFail(bean);
            }

            @Override
            public void exception() {
                downFail(bean);
            }
        }.execute();
    }

    //解析m3u8 文件
    public void analyzeM3u8List(final String vedioUrl, final DownDetailBean bean) {
        // For a playlist at "a/b/c/list.m3u8", mainVediourl is "a/b/c" and dirName is "c". An
        // address with no "/" makes substring throw.
        final String mainVediourl = vedioUrl.substring(0, vedioUrl.lastIndexOf("/"));
        final String dirName = mainVediourl.substring(mainVediourl.lastIndexOf("/") + 1, mainVediourl.length());

        asyncHttpClient.get(vedioUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] content) {
                StringBuffer sbf = new StringBuffer();
                try {
                    InputStream input = new ByteArrayInputStream(content);
                    // resultList is a shared field that is replaced for every playlist fetched.
                    resultList = new ArrayList<String>();
                    String readline = "";
                    BufferedReader buffreader = new BufferedReader(new InputStreamReader(input));
                    while ((readline = buffreader.readLine()) != null) {
                        // Tag lines are copied unchanged. Lines starting with "video" become
                        // segment names and are rewritten to main path + dirName + "/" + line.
                        // Other lines are dropped.
                        if (readline.startsWith("#")) {
                            sbf.append(readline + "\r\n");
                            continue;
                        }
                        if (readline.length() > 0) {
                            if (readline.startsWith("video")) {
                                resultList.add(readline);
                                // For a line "video0.ts" and dirName "c", this gives "file:/" +
                                // main path + "c/video0.ts", so the saved playlist points at the
                                // local segments.
                                String tsPath = "file:/" + fileUtils.getMainPath() + dirName + "/" +
                                        readline;
                                sbf.append(tsPath + "\r\n");
                            }
                        }
                    }
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                LogUtil.e(new String(content));
                // With no segment names, or if the lesson left DOWNLOADING while the playlist
                // loaded, nothing more is done and the lesson's state is left as it is.
                if (resultList != null && resultList.size() > 0 && bean.getState() == DownManage.DOWNLOADING) {
                    //创建目录
                    fileUtils.createSDDir("aqifa");
                    fileUtils.createSDDir("aqifa/" + dirName);
                    bean.setDirName(dirName);
                    String filePath = fileUtils.getMainPath() + dirName + "/video.m3u8";
                    bean.setFilePath(filePath);
                    dbManage.update(bean);
                    // A local playlist that already exists is kept, not rewritten.
                    if (!fileUtils.isFileExist("aqifa/" + dirName + "/video.m3u8")) {
                        write(filePath, sbf.toString());
                    }
                    downVideo = new DownVideo();
                    ProgressListener progressListener = new ProgressListener(bean);
                    downVideo.setProgressListener(progressListener);
                    // Both base paths end in "/" so DownVideo can append each segment name
                    // directly.
                    downVideo.setData(resultList, mainVediourl + "/", fileUtils.getMainPath() + dirName + "/");
                    downVideo.startDown();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] content, Throwable error) {
                // Any failed playlist request goes through downFail.
                downFail(bean);
            }
        });

    }

    // A lesson still downloading whose address or playlist can't be had is marked failed, and
    // the next waiting one starts.
    private void downFail(DownDetailBean bean) {
        // The state check keeps a lesson that was paused while its request ran from being marked
        // failed.
        if (bean.getState() == DownManage.DOWNLOADING) {
            new ProgressListener(bean).onFailure("");
        }
    }

    /**
     * Overwrites the file at path. Any error is printed and swallowed, and the writer is closed in
     * finally either way.
     */
    public static void write(String path, String write_str) {
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(path));
            writer.write(write_str);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Tracks one lesson's segment download. isSuccess makes downloadingSuccss run at most once,
     * even when both reaching the maximum progress and onDownSuccess report completion.
     */
    class ProgressListener implements DownloadProgressListener {
        DownDetailBean bean;
        boolean isSuccess = false;

        ProgressListener(DownDetailBean bean) {
            this.bean = bean;
        }

        @Override
        public void ProgressCallBack(String filePath, int prog) {
            // prog is added as an increment. With max 10 and progress 9, a callback of 1 brings it
            // to 10 and completes the lesson. Progress itself is not written to the database here.
            bean.setProgress(bean.getProgress() + prog);
            if (!isSuccess && bean.getProgress() >= bean.getMaxProgress()) {
                isSuccess = true;
                downloadingSuccss(bean);
            }
            for (DownloadListener ls : listenerList) {
                ls.onRefresh(bean, false);
            }
        }

        @Override
        public void MaxProgCallBack(int maxprog) {
            // The maximum is persisted here, unlike the running progress.
            bean.setMaxProgress(maxprog);
            dbManage.update(bean);
            for (DownloadListener ls : listenerList) {
                ls.onRefresh(bean, false);
            }
        }

        @Override
        public void onFailure(String strMsg) {
            // The lesson stays in the downloading list as FAIL. Since it is no longer DOWNLOADING,
            // download() can start the next waiting lesson.
            bean.setState(DownManage.FAIL);
            dbManage.update(bean);
            download();
            for (DownloadListener ls : listenerList) {
                ls.onRefresh(bean, false);
            }
        }

        @Override
        public void onDownSuccess() {
            if (!isSuccess) {
                isSuccess = true;
                downloadingSuccss(bean);
            }
        }
    }


    //下载完成
    public void downloadingSuccss(DownDetailBean bean) {
        // Setting FINISH and removing the lesson before download() lets the next waiting lesson
        // start. Listeners receive true only from this method.
        bean.setState(DownManage.FINISH);
        bean.setEpisodes(1);
        dbManage.update(bean);
        listDownloadingBean.remove(bean);
        listDownOkBean.add(bean);
        download();
        for (DownloadListener ls : listenerList) {
            ls.onRefresh(bean, true);
        }
    }


    //列表退出数据操作
    public void exitOperation() {
        // Halts the running DownVideo, then stores DOWNLOADING and WAITIONG lessons as STOP so
        // download(), which only starts WAITIONG ones, does not resume them. FINISH, FAIL and STOP
        // lessons are left untouched.
        stopDown();
        if (listDownloadingBean != null && listDownloadingBean.size() > 0) {
            for (DownDetailBean bean : listDownloadingBean) {
                int state = bean.getState();
                switch (state) {
                    case DownManage.DOWNLOADING:
                    case DownManage.WAITIONG:
                        bean.setState(DownManage.STOP);
                        dbManage.update(bean);
                        break;
                }
            }
        }
        // Clearing the lists, client, helpers and manage leaves this object spent, and getInstance
        // afterwards builds a new manager.
        listDownloadingBean = null;

        listDownOkBean = null;
        asyncHttpClient = null;
        fileUtils = null;
        dbManage = null;
        manage = null;
    }
}
