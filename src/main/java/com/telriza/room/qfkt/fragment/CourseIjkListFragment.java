/*
 * Lists the lessons of a course inside IjkPlayActivity and decides how a chosen lesson is played.
 * setChapterList installs the list and loads the play URL for the starting position. A tap plays a
 * finished download straight from its file path; otherwise the code checks the network, asks
 * through show3GNet when off Wi-Fi and app.isPlayOnoff() is false, and fetches the URL with
 * getData. getData and its after callback share requestedCourseId to skip repeat requests and drop
 * late replies. Playable URLs reach the activity through setVideoPath or initVideoPath.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.adapter.CourseDetailListAdapter;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.PlayUrlBean;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DownManage;
import com.telriza.room.qfkt.util.http.ConnectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CourseIjkListFragment extends Fragment {


    private ListView mListView;
    private CourseDetailListAdapter adapter;
    private String bookid;
    /**
     * Current lesson and its course id, set by setChapterList and again on each tap.
     */
    public LangSonListItem bookItem;
    public String courseId;
    /**
     * Download records scanned by judgeDownloadOk; setChapterList must have set them before any
     * tap, since the loop reads the list directly.
     */
    List<DownDetailBean> listDownDetailBean;
    /**
     * This is the id of the last course requested outside the initial load. getData skips a repeat
     * request for this id, and after() drops responses for any other id (the initial one once a
     * course was requested).
     */
    private String requestedCourseId = "";
    private IjkPlayActivity context;

    /**
     * The cast ties this fragment to IjkPlayActivity; any other host activity throws
     * ClassCastException here.
     */
    public CourseIjkListFragment(Activity context, String bookid) {
        this.context = (IjkPlayActivity) context;
        this.bookid = bookid;
    }

    /**
     * Needs onCreateView to have run, because it uses mListView, and playPosition must index
     * chapterList.
     */
    public void setChapterList(List<LangSonListItem> chapterList, List<DownDetailBean> listDownDetailBean, int playPosition) {
        this.listDownDetailBean = listDownDetailBean;
        adapter = new CourseDetailListAdapter(context, 0);
        adapter.setBookList(chapterList);
        mListView.setAdapter(adapter);
        bookItem = adapter.bookList.get(playPosition);
        courseId = bookItem.course_id;
        // The initial load passes isInit true, so requestedCourseId is not recorded and a later
        // tap on this same course still sends a request.
        getData(true, courseId, playPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contextView = inflater.inflate(R.layout.fragment_course_list, container, false);
        mListView = (ListView) contextView.findViewById(R.id.list_course_frag);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bookItem = adapter.bookList.get(position);
                courseId = bookItem.course_id;
                // judgeDownloadOk gives "" when there is no finished download for this course,
                // which sends the tap down the network path.
                String path = judgeDownloadOk(courseId);
                if (!"".equals(path)) {
                    // Recording the course makes getData skip a repeat request for it and makes
                    // after drop a pending reply for any other course.
                    requestedCourseId = courseId;
                    context.setVideoPath(path, position);
                    adapter.setPlayState(position);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast("本地播放");
                    mListView.setSelection(position);
                } else {
                    // This early return also skips setCollectionStyle, which every other path
                    // reaches.
                    if (!NetWorkUtil.isNetWork(context)) {
                        ToastUtil.showToast("抱歉，网络异常...");
                        return;
                    }
                    // Off Wi-Fi without mobile playback allowed, the user is asked first;
                    // otherwise the URL is fetched straight away.
                    if (!NetWorkUtil.isWifi(context) && !context.app.isPlayOnoff()) {
                        show3GNet(false, courseId, position);
                    } else {
                        getData(false, courseId, position);
                        mListView.setSelection(position);
                    }
                }
                context.setCollectionStyle();
            }
        });

        return contextView;
    }

    /**
     * Shows a dialog that cannot be cancelled by back or an outside touch. When isInit is true,
     * the courseId argument holds a play URL already fetched by getData, and confirming plays it
     * at once. Otherwise confirming fetches the URL. The other button only dismisses the dialog.
     */
    public void show3GNet(final boolean isInit, final String courseId, final int position) {
        final PromptDialog defaultDialog = new PromptDialog(context);
        defaultDialog.setTitleOfDes(getResources().getString(R.string.tips_not_wifi), "继续播放");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isInit) {
                    context.setVideoPath(courseId, position);
                    adapter.setPlayState(position);
                    adapter.notifyDataSetChanged();
                    if (context.action == IjkPlayActivity.PLAY_RECORD_ACTION) {
                        mListView.setSelection(position);
                    }
                } else {
                    getData(false, courseId, position);
                    mListView.setSelection(position);
                }
                defaultDialog.dismiss();
            }
        });
        defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultDialog.dismiss();
            }
        });
        defaultDialog.setCancelable(false);
        defaultDialog.setCanceledOnTouchOutside(false);
        defaultDialog.show();
    }

    private void getData(final boolean isInit, final String courseId, final int position) {
        if (requestedCourseId.equals(courseId)) {
            return;
        }
        // Only tap requests are recorded, so the initial reply is accepted in after only while no
        // tap request has been made since.
        if (!isInit) {
            this.requestedCourseId = courseId;
        }
        new MyAsyncTask<Void, Void, String>(context, false) {

            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("course_id", courseId);
                return RemoteImpl.getInstance().getVideoBookCourse(context.app, map);
            }

            @SuppressWarnings("static-access")
            @Override
            public void after(String jsonStr) {
                // ignore responses for a course that is no longer the current one
                if (!requestedCourseId.equals(isInit ? "" : courseId)) {
                    return;
                }
                try {
                    JSONObject jsobj = new JSONObject(jsonStr);
                    int code = jsobj.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        PlayUrlBean playUrlBean = gson.fromJson(jsonStr,
                                PlayUrlBean.class);

                        PlayUrlBean.PlayUrlData data = playUrlBean.data;
                        if (data != null) {
                            String playUrl = ConnectionUtil.decryptStr(data.play_url);

                            // A URL that is null or 5 characters or fewer after decryption is
                            // dropped without any message.
                            if (playUrl != null && playUrl.length() > 5) {
                                // The ad flag is updated before the playback decision, so it
                                // applies to whichever path runs next.
                                context.isShowAd = data.is_ads == 1;
                                // With action 0, the initial load only hands the URL to the
                                // activity and does not start playback here.
                                if (isInit && context.action == 0) {
                                    context.initVideoPath = playUrl;
                                } else {
                                    // a tapped lesson was confirmed off Wi-Fi before the request
                                    if (!isInit || NetWorkUtil.isWifi(context) || context.app.isPlayOnoff()) {
                                        context.setVideoPath(playUrl, position);
                                        adapter.setPlayState(position);
                                        adapter.notifyDataSetChanged();
                                        if (context.action == IjkPlayActivity.PLAY_RECORD_ACTION) {
                                            mListView.setSelection(position);
                                        }
                                    } else {
                                        // The URL is stored for the activity and passed to
                                        // show3GNet in the course-id parameter, which its isInit
                                        // branch plays directly.
                                        context.initVideoPath = playUrl;
                                        show3GNet(true, playUrl, position);
                                    }
                                }
                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed request is told and clears requestedCourseId, so tapping the same course again
            // sends a new request.
            @Override
            public void exception() {
                if (!isInit && requestedCourseId.equals(courseId)) {
                    requestedCourseId = "";
                }
                ToastUtil.showToast("请求失败,请重试！");
            }
        }.execute();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Scans the download records in order and returns the file path of the first one whose kcid
     * matches and whose state is DownManage.FINISH. A matching record that is still downloading is
     * skipped, and "" is returned when nothing qualifies.
     */
    public String judgeDownloadOk(String kcId) {

        for (DownDetailBean bean : listDownDetailBean) {

            if (bean.getKcid().equals(kcId) && bean.getState() == DownManage.FINISH) {

                return bean.getFilePath();
            }

        }
        return "";
    }
}
