/*
 * Lesson list shown inside IjkPlayActivity. setChapterList fills the sticky-header list and
 * fetches the play URL of the starting lesson. A tap then plays a finished local download if one
 * exists. Otherwise it asks the server for the lesson's URL, first confirming through a dialog on
 * a non-wifi network unless the app's play switch is on. getData decrypts the returned URL and
 * passes it to the activity's setVideoPath, and the adapter marks the playing row.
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

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.adapter.LanguageDetailListAdapter;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.LanguagesSonListBean;
import com.telriza.room.qfkt.bean.PlayUrlBean;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DownManage;
import com.telriza.room.qfkt.util.http.ConnectionUtil;
import com.telriza.room.qfkt.widget.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LanguageIjkListFragment extends Fragment {
    private ExpandableStickyListHeadersListView mListView;
    private LanguageDetailListAdapter adapter;
    public LangSonListItem bookItem;
    public String courseId;
    List<DownDetailBean>listDownDetailBean;
    private IjkPlayActivity context;
    private String bookid;

    public LanguageIjkListFragment(Activity context, String bookid) {
        // Because of this cast, only an IjkPlayActivity can host this fragment; any other Activity
        // throws ClassCastException here.
        this.context = (IjkPlayActivity)context;
        this.bookid = bookid;
    }
    /**
     * Must be called after onCreateView, because it uses mListView. playPosition indexes the
     * lessons of all chapters in turn. The first load uses isInit = true, which only stores the
     * URL in initVideoPath and does not start playback.
     */
    public void setChapterList(List<LanguagesSonListBean> chapterList,
                               List<DownDetailBean> listDownDetailBean, int playPosition) {
        this.listDownDetailBean = listDownDetailBean;
        adapter = new LanguageDetailListAdapter(context, 0);
        adapter.setBookList(chapterList);
        mListView.setAdapter(adapter);
        // playPosition must be a valid index into the adapter's lesson list, or get throws.
        bookItem = adapter.bookList.get(playPosition);
        courseId = bookItem.course_id;
        getData(true,courseId,playPosition);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View contextView = inflater.inflate(
                R.layout.fragment_language_list, container, false);


        mListView = (ExpandableStickyListHeadersListView)
                contextView.findViewById(R.id.list_language_frag);

        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                bookItem = adapter.bookList.get(position);
                courseId = bookItem.course_id;
                // An empty string means no finished download was found for this lesson.
                String path = judgeDownloadOk(courseId);
                if (!"".equals(path)) {
                    // A local file plays directly, with no server request and no network check.
                    context.setVideoPath(path, position);
                    adapter.setPlayState(position);
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast("本地播放");
                    mListView.setSelection(position);
                } else {
                    if (NetWorkUtil.isNetWork(context)) {
                        // On mobile data with the app's play switch off, playback waits for the
                        // user's choice in the dialog. With the switch on, it goes ahead as it
                        // would on wifi.
                        if (!NetWorkUtil.isWifi(context) && !context.app.isPlayOnoff()) {
                            //不是wifi
                            show3GNet(false, courseId, position);
                        } else {
                            getData(false, courseId, position);
                            mListView.setSelection(position);
                        }
                    } else {
                        ToastUtil.showToast("抱歉，网络异常...");
                        // Returning here skips setCollectionStyle. Every other branch reaches it,
                        // including the dialog branch, where it runs before the user answers.
                        return;
                    }
                }
                context.setCollectionStyle();
            }
        });

        return contextView;
    }


    /**
     * The confirm button always requests with isInit false, so it starts playback whatever isInit
     * was passed. The cancel button only closes the dialog. The dialog is not cancelable, so it
     * can only be closed through one of these two buttons.
     */
    public void show3GNet (final boolean isInit, final String courseId, final int position) {
        final PromptDialog defaultDialog = new PromptDialog(context);
        defaultDialog.setTitleOfDes(getResources().getString(R.string.tips_not_wifi), "继续播放");
        defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(false,courseId,position);
                mListView.setSelection(position);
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

    /**
     * before sends course_id to the server and returns its JSON text, which after then parses.
     * Playback changes only when code is 0, data is present and the decrypted play_url is longer
     * than 5 characters. Any other reply, or a JSONException, leaves the player and the list
     * unchanged.
     */
    private void getData(final boolean isInit, final String courseId, final int position) {
        new MyAsyncTask<Void, Void, String>(context,false) {

            @Override
            public String before(Void... params) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("course_id",courseId);
                return RemoteImpl.getInstance().getVideoBookCourse(context.app, map);
            }
            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject= new JSONObject(jsonStr);
                    // code is read with JSONObject before the full Gson mapping, so a reply
                    // without code fails here and is caught below.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        Gson gson = new Gson();
                        PlayUrlBean playUrlBean = gson.fromJson(jsonStr,PlayUrlBean.class);
                        PlayUrlBean.PlayUrlData data = playUrlBean.data;
                        if (data != null) {
                            String playUrl = ConnectionUtil.decryptStr(data.play_url);
                            if (playUrl != null && playUrl.length() > 5) {
                                if (isInit) {
                                    context.initVideoPath = playUrl;
                                } else {
                                    context.setVideoPath(playUrl, position);
                                    // Marks the playing row only once the URL has been handed to
                                    // the player, so a failed request leaves the previous row
                                    // marked.
                                    adapter.setPlayState(position);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void exception() {

            }
        }.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Returns the file path of the first download entry whose kcid equals courseId and whose state
     * is DownManage.FINISH. An entry with the same id that is not finished is skipped, and the
     * search continues. With no match it returns "", which the click handler treats as not
     * downloaded. listDownDetailBean must already have been set by setChapterList.
     */
    public String judgeDownloadOk(String courseId) {
        String filePath = "";
        for (DownDetailBean bean : listDownDetailBean) {
            if (bean.getKcid().equals(courseId)) {
                if (bean.getState() == DownManage.FINISH) {
                    filePath = bean.getFilePath();
                    break;
                }
            }
        }
        return filePath;
    }
}
