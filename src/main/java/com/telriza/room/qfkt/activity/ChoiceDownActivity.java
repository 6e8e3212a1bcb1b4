/*
 * Shows a screen where the user picks items of one book to download, using either a sticky-header
 * list (style 1) or a plain list (style 0), chosen by the "style" extra of the launching intent.
 * initView reads the intent extras, makes only the matching list visible and loads its item list.
 * initData starts a background fetch of the user's download count, asks for storage permissions,
 * loads the download rows already stored for the book, and builds the adapter for the chosen
 * style. When the fetch returns, the count is shown in a text view and handed to whichever adapter
 * exists. An item tap goes to the adapter when the user is logged in, and otherwise opens the
 * login screen.
 */
package com.telriza.room.qfkt.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.CourseDetailListAdapter;
import com.telriza.room.qfkt.adapter.LanguageDetailListAdapter;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.LanguagesSonListBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.widget.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceDownActivity extends BaseActivity {
    private RelativeLayout layoutShare;
    List<LanguagesSonListBean> languagesDownList;
    List<LangSonListItem> k12DownList;
    private LinearLayout downLayout;
    private ExpandableStickyListHeadersListView lvLanguageDown;
    private ListView lvCourseDown;
    private LanguageDetailListAdapter languageAdapter;
    private CourseDetailListAdapter courseAdapter;
    Context mContext;
    private ImageButton ibClose;
    private TextView tvDownloadNum;
    /**
     * Values compared with styleTaye; a style that matches neither leaves both lists at their
     * layout visibility and builds no adapter.
     */
    public final int COURSE_STYLE = 0;
    public final int LANGUAGE_STYLE = 1;
    /**
     * Set in initData: true when the database holds at least one download row for bookid.
     */
    public boolean isKMDown = false;
    List<DownDetailBean> listDownDetailBean;
    public int styleTaye;//总列表是课程(0)还是语文(1)
    public String bookid;
    public String bookPic;
    public String bookName;
    public String gradeName;
    public int downloadNum;

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View contentView = View.inflate(this, R.layout.activity_choice_down,null);
        setTitleBarVisible(false);
        mContext = this;
        layoutShare = (RelativeLayout) contentView.findViewById(R.id.layout_share);
        downLayout = (LinearLayout) contentView.findViewById(R.id.layout_languageinfo_download);
        // 关闭下载窗口
        ibClose = (ImageButton) contentView.findViewById(R.id.ib_languageinfo_closelayout);
        lvLanguageDown = (ExpandableStickyListHeadersListView) contentView.findViewById(R.id.list_language_down);
        lvLanguageDown.setDividerHeight(0);
        lvCourseDown = (ListView) contentView.findViewById(R.id.list_course_down);
        tvDownloadNum = (TextView) contentView.findViewById(R.id.tv_choice_down_text);
        Intent intent = getIntent();
        // A missing "style" extra reads as 0, so the plain course list is the default.
        styleTaye = intent.getIntExtra("style", 0);
        bookid = intent.getStringExtra("bookid");
        bookPic = intent.getStringExtra("pic");
        bookName = intent.getStringExtra("bookName");
        gradeName = intent.getStringExtra("gradeName");
        if (styleTaye == LANGUAGE_STYLE) {
            lvLanguageDown.setVisibility(View.VISIBLE);
            lvCourseDown.setVisibility(View.GONE);
            // The "list" extra is cast without a check, so the caller must put a Serializable list
            // whose element type matches the style it sends.
            languagesDownList = (List<LanguagesSonListBean>) getIntent().getSerializableExtra("list");
        } else if (styleTaye == COURSE_STYLE) {
            k12DownList = (List<LangSonListItem>) getIntent().getSerializableExtra("list");
            lvLanguageDown.setVisibility(View.GONE);
            lvCourseDown.setVisibility(View.VISIBLE);
        }
        return contentView;
    }

    @Override
    public void initData() {
        // The count is fetched before the adapters exist; after() checks for a null adapter, which
        // also covers an empty item list where no adapter is ever built.
        getData();

        // Request code 1; a denial closes the screen, while a grant needs no further action here.
        requestPermission(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new Runnable() {
                    @Override
                    public void run() {
                        onStorageGranted();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onStorageDenied();
                    }
                });


        // Rows already recorded for this book are passed to the adapter, so it can tell which
        // items are stored locally.
        listDownDetailBean = DbManage.getInstance().getlistDetailBeanBykmid(bookid);
        if (listDownDetailBean != null && listDownDetailBean.size() > 0)
            isKMDown = true;
        else
            isKMDown = false;
        if (styleTaye == LANGUAGE_STYLE) {
            setLanguageFragmentData();
        } else if (styleTaye == COURSE_STYLE) {
            setCourseFragmentData();
        }
    }

    private void onStorageGranted() {

    }


    private void onStorageDenied() {
        finish();
    }

    @Override
    public void addListener() {
        lvCourseDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Login is checked on each tap rather than once, so a user who logs in from the
                // opened login screen can tap again and download.
                if(app.getIsLogin()) {
                    courseAdapter.downClick(position);
                }else {
                    Intent intent = new Intent(ChoiceDownActivity.this, LoginActivity.class);
                    // The extra "type" 1 is passed through to LoginActivity unchanged.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });
        lvLanguageDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if( app.getIsLogin()){
                    languageAdapter.downClick(position);
                }else {
                    Intent intent = new Intent(ChoiceDownActivity.this, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
            }
        });
        // The close button goes through onClick, which finishes the activity.
        ibClose.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void rightTextViewClick(View v) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_languageinfo_closelayout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    private void setLanguageFragmentData() {
        // A null or empty list returns early, so languageAdapter stays null and the list shows
        // nothing.
        if (null == languagesDownList || languagesDownList.size() <= 0)
            return;
        languageAdapter = new LanguageDetailListAdapter(mContext, listDownDetailBean,
                1, gradeName, bookid, bookName, bookPic);
        languageAdapter.setBookList(languagesDownList);
        lvLanguageDown.setAdapter(languageAdapter);
    }


    private void setCourseFragmentData() {
        // Same early return as the language case; courseAdapter stays null and the course list
        // shows nothing.
        if (null == k12DownList || k12DownList.size() <= 0)
            return;
        courseAdapter = new CourseDetailListAdapter(mContext,
                listDownDetailBean, 1, gradeName, bookid,
                bookName, bookPic);
        courseAdapter.setBookList(k12DownList);
        lvCourseDown.setAdapter(courseAdapter);
    }

    /**
     * Slides the view down by its own full height (Y from 0 to 1.0 of itself) over 300 ms, which
     * moves it off the bottom edge.
     */
    public TranslateAnimation moveToViewBottom() {
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    /***
     * 开启动画
     */
    public TranslateAnimation moveToViewLocation() {
        // The reverse of moveToViewBottom: the view starts one full height below its place and
        // slides up to it (Y from 1.0 to 0) over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    private void getData() {
        new MyAsyncTask<Void, Void, String>(this, false) {
            @Override
            public String before(Void... params) throws Exception {
                // Runs off the UI thread; the returned JSON string is handed to after().
                return RemoteImpl.getInstance().getUserInfo(app, null);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Only code 0 updates the count; any other code, or a JSON error, leaves the
                    // text view as it was.
                    if (jsonObject.getInt("code") == 0) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        downloadNum = jsonData.getInt("download_num");
                        // With download_num 3 the text reads "你共有3张下载券可下载3个视频", one ticket per
                        // video, so both numbers are the same value.
                        String text = "你共有" + downloadNum + "张下载券可下载" + downloadNum + "个视频";
                        tvDownloadNum.setText(text);
                        if (styleTaye == LANGUAGE_STYLE) {
                            if (languageAdapter != null) {
                                // The adapter gets both the view and the count, so it can update
                                // the remaining-ticket text itself as downloads are used.
                                languageAdapter.setDownloadNum(tvDownloadNum, downloadNum);
                            }
                        } else if (styleTaye == COURSE_STYLE) {
                            if (courseAdapter != null) {
                                courseAdapter.setDownloadNum(tvDownloadNum, downloadNum);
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
}
