/*
 * Runs the user profile tab inside MainActivity. initView looks up the views, and initData fills
 * the name, avatar, grade, coin label and news dot from the login state cached in context.app.
 * addListener routes every clickable view to onClick and fills the horizontal play-record grid
 * from DbManage. onClick opens the matching activity and sends member-only entries to
 * LoginActivity when no one is logged in. getData redraws coin and grade from the cache and, when
 * conditions allow, fetches a fresh coin count, banner and news flag from the server, writing them
 * back into context.app. addListener touches the views without null checks, so initView must have
 * run before it.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.ChoiceActivity;
import com.telriza.room.qfkt.activity.DownloadActivity;
import com.telriza.room.qfkt.activity.EditUserActivity;
import com.telriza.room.qfkt.activity.FeedbackActivity;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.InvitationActivity;
import com.telriza.room.qfkt.activity.LoginActivity;
import com.telriza.room.qfkt.activity.MainActivity;
import com.telriza.room.qfkt.activity.MyCardActivity;
import com.telriza.room.qfkt.activity.MyCollectionActivity;
import com.telriza.room.qfkt.activity.MyGoldActivity;
import com.telriza.room.qfkt.activity.NewsActivity;
import com.telriza.room.qfkt.activity.PlayRecordActivity;
import com.telriza.room.qfkt.activity.SetingActivity;
import com.telriza.room.qfkt.activity.ShopingActivity;
import com.telriza.room.qfkt.activity.SignActivity;
import com.telriza.room.qfkt.activity.TaskActivity;
import com.telriza.room.qfkt.activity.UploadActivity;
import com.telriza.room.qfkt.adapter.GridViewAdapter;
import com.telriza.room.qfkt.bean.PlayRecordBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.widget.view.RoundImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.listener.Interface_ActivityListener;
import tj.zl.op.os.OffersManager;

/**
 * @类描述: 我的
 **/
@SuppressLint("ValidFragment")
public class FragmentSeting extends BaseTowFragment implements View.OnClickListener {
    /**
     * Hosting activity; it supplies app for the login and coin cache, titleName and cateId for the
     * grade rows, and the window manager for screen density.
     */
    private MainActivity context;
    private View view;
    String text = "88";
    private TextView tvGold;
    private TextView tvShoping;
    private TextView tvCard;
    private TextView tvNews;
    private LinearLayout layoutLogin;
    private TextView tvDownload;
    private TextView tvCollection;
    private TextView tvTask;
    private TextView tvUserName;
    private RoundImageView ivUserIcon;
    private TextView tvUserGrade;
    private Button butSign;
    private RelativeLayout rlGrade;
    private RelativeLayout rlPlayRecord;
    private GridView gridView;
    private HorizontalScrollView gridLayout;
    /**
     * Image loader taken from the app, used for both the avatar and the ad banner background.
     */
    private FinalBitmap fb;
    private TextView tvGift;
    private LinearLayout layoutAd;
    private TextView tvChoiceGrade;
    private RelativeLayout rlFeedback;
    private RelativeLayout rlUpload;
    private RelativeLayout rlSeting;
    /**
     * Source of the locally stored play records shown in the grid.
     */
    private DbManage dbManage;
    private ImageView ivNewsIcon;

    /**
     * Reads context.app in the constructor, so the activity's app must already be set when the
     * fragment is built.
     */
    @SuppressLint("ValidFragment")
    public FragmentSeting(MainActivity mainActivity) {
        super();
        context = mainActivity;
        dbManage = DbManage.getInstance();
        fb = context.app.getFinalBitmap();

    }

    @Override
    public View initView() {
        view = inflater.inflate(R.layout.fragment_me, null);
        tvGold = (TextView) view.findViewById(R.id.tv_frag_me_gold);
        tvShoping = (TextView) view.findViewById(R.id.tv_frag_me_shoping);
        tvCard = (TextView) view.findViewById(R.id.tv_frag_me_card);
        tvNews = (TextView) view.findViewById(R.id.tv_frag_me_news);
        layoutLogin = (LinearLayout) view.findViewById(R.id.layout_frag_me_login);
        layoutAd = (LinearLayout) view.findViewById(R.id.ll_frag_me_ad);
        tvDownload = (TextView) view.findViewById(R.id.tv_frag_me_download);
        tvCollection = (TextView) view.findViewById(R.id.tv_frag_me_collection);
        tvTask = (TextView) view.findViewById(R.id.tv_frag_me_task);
        tvGift = (TextView) view.findViewById(R.id.tv_frag_me_gift);
        tvUserName = (TextView) view.findViewById(R.id.tv_frag_me_user_name);
        tvUserGrade = (TextView) view.findViewById(R.id.tv_frag_me_user_grade);
        tvChoiceGrade = (TextView) view.findViewById(R.id.tv_frag_me_choice_grade);
        ivUserIcon = (RoundImageView) view.findViewById(R.id.iv_frag_me_usericon);
        butSign = (Button) view.findViewById(R.id.but_frag_me_sign);
        rlGrade = (RelativeLayout) view.findViewById(R.id.rl_frag_me_grade);
        rlPlayRecord = (RelativeLayout) view.findViewById(R.id.rl_frag_me_playrecord);
        rlFeedback = (RelativeLayout) view.findViewById(R.id.rl_frag_me_feedback);
        rlSeting = (RelativeLayout) view.findViewById(R.id.rl_frag_me_seting);
        rlUpload = (RelativeLayout) view.findViewById(R.id.rl_frag_me_upload);
        gridView = (GridView) view.findViewById(R.id.grid);
        // A transparent selector stops the grid from drawing a highlight behind a tapped record.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridLayout = (HorizontalScrollView) view.findViewById(R.id.hs_grid_layout);
        ivNewsIcon = (ImageView) view.findViewById(R.id.iv_frag_me_news_pic);
        return view;
    }

    public void setTvText(String text) {
        this.text = text;
    }

    /**
     * Does nothing until initView has assigned tvUserName, so an earlier call is harmless; it
     * returns null in every case.
     */
    @Override
    public View initData() {
        if (tvUserName != null) {
            if (context.app.getIsLogin()) {
                tvUserName.setText(context.app.getUserName());
                fb.display(ivUserIcon, context.app.getUserPic());
                tvUserGrade.setText(context.titleName);
                tvChoiceGrade.setText(context.titleName);
                tvGold.setTextColor(getResources().getColor(R.color.bg_apricot_yellow));
                int coinNum = context.app.getCoinNum();
                // The count is shown only when positive: 12 gives "金币12", while 0 gives just "金币".
                if (coinNum > 0) {
                    tvGold.setText("金币" + coinNum);
                } else {
                    tvGold.setText("金币");
                }

            } else {
                // Logged-out state shows a login prompt with a fixed icon and greys the coin
                // label; the grade row still shows the current titleName.
                tvUserName.setText("QQ一键登录");
                ivUserIcon.setImageResource(R.drawable.img_qq);
                tvUserGrade.setText("体验更多功能");
                tvChoiceGrade.setText(context.titleName);
                tvGold.setTextColor(getResources().getColor(R.color.text_6gray_color));
                tvGold.setText("我的金币");
            }
            // The news dot follows the cached flag: any non-zero value shows it.
            int isNew = context.app.getIsNew();
            if (isNew==0) {
                ivNewsIcon.setVisibility(View.GONE);
            }else{
                ivNewsIcon.setVisibility(View.VISIBLE);

            }

        }
        return null;
    }

    @Override
    public View addListener() {
        tvGold.setOnClickListener(this);
        tvShoping.setOnClickListener(this);
        tvCard.setOnClickListener(this);
        tvNews.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvCollection.setOnClickListener(this);
        tvTask.setOnClickListener(this);
        tvGift.setOnClickListener(this);
        rlGrade.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlUpload.setOnClickListener(this);
        rlSeting.setOnClickListener(this);
        butSign.setOnClickListener(this);
        rlPlayRecord.setOnClickListener(this);
        layoutLogin.setOnClickListener(this);
        layoutAd.setOnClickListener(this);
        // Filling the grid here refreshes playRecordBeanList, which the item listener below reads
        // at click time.
        setGridView();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, IjkPlayActivity.class);
                // Grid positions are counted from the end of the list: with 5 records, position 0
                // reads index 4 and position 4 reads index 0.
                PlayRecordBean recordBean = playRecordBeanList.get(playRecordBeanList.size()-1-position);
                intent.putExtra("bookid",recordBean.getBookid());
                intent.putExtra("style",recordBean.getStyleTaye());
                intent.putExtra("playPosition",recordBean.getEpisodes());
                intent.putExtra("pic",recordBean.getPic());
                // The action value tells IjkPlayActivity that playback comes from a play record,
                // with playPosition carrying the saved episode.
                intent.putExtra("action", IjkPlayActivity.PLAY_RECORD_ACTION);
                intent.putExtra("bookName",recordBean.getBookName());
                intent.putExtra("gradeName",recordBean.getGradeName());
                startActivity(intent);
            }
        });
        return null;
    }

    /**
     * Shared between setGridView, which replaces it, and the grid click listener; it stays null
     * until setGridView runs with gridLayout present.
     */
    List<PlayRecordBean> playRecordBeanList;
    public void setGridView(){
        if (gridLayout!=null) {
            playRecordBeanList = dbManage.getListPlayRecordBean();
            // A null or empty record list hides the whole scroll row and leaves the old adapter in
            // place.
            if (playRecordBeanList==null||playRecordBeanList.size()<1) {
                gridLayout.setVisibility(View.GONE);
                return;

            }
            gridLayout.setVisibility(View.VISIBLE);
            int size = playRecordBeanList.size();
            int length = 90;

            DisplayMetrics dm  = new DisplayMetrics();
            context. getWindowManager().getDefaultDisplay().getMetrics(dm);
            float density = dm.density;
            // Each record gets 90 dp plus 4 dp of spacing, converted to pixels: 3 records at
            // density 2.0 give 3 × 94 × 2 = 564 px of grid width and 180 px per column.
            int gridviewWidth = (int) (size * (length+4) * density);
            int itemWidth = (int) (length * density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    gridviewWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            gridView.setLayoutParams(params);
            gridView.setColumnWidth(itemWidth);
            // With no stretching and one column per record, the grid lays out as a single row that
            // scrolls inside the HorizontalScrollView.
            gridView.setStretchMode(GridView.NO_STRETCH);
            gridView.setNumColumns(size);

            GridViewAdapter adapter=new GridViewAdapter(context, playRecordBeanList);
            gridView.setAdapter(adapter);

        }
    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids in the outer cases open their screens whether or not anyone is logged in; every
        // other id falls to the default branch, which checks login.
        switch (id){
            case R.id.rl_frag_me_grade:
                Intent choiceIntent = new Intent(context, ChoiceActivity.class);
                // Hands ChoiceActivity the grade name and category id currently held by
                // MainActivity.
                choiceIntent.putExtra("name",context.titleName);
                choiceIntent.putExtra("id",context.cateId);
                startActivity(choiceIntent);
                return;
            case R.id.rl_frag_me_playrecord:
                Intent playIntent=new Intent(context, PlayRecordActivity.class);
                startActivity(playIntent);
                return;
            case R.id.rl_frag_me_feedback:
                Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
                startActivity(feedbackIntent);
                return;
            case R.id.rl_frag_me_upload:
                Intent uploadIntent = new Intent(context, UploadActivity.class);
                startActivity(uploadIntent);
                return;
            case R.id.rl_frag_me_seting:
                Intent setIntent = new Intent(context, SetingActivity.class);
                startActivity(setIntent);
                return;
            case R.id.tv_frag_me_download:
                Intent downLoadIntent = new Intent(context, DownloadActivity.class);
                startActivity(downLoadIntent);
                return;
            case R.id.tv_frag_me_task:
                Intent taskIntent = new Intent(context, TaskActivity.class);
                startActivity(taskIntent);
                return;
            default:

                // When logged in, an id that matches none of the inner cases does nothing. When
                // logged out, every such id opens the login screen instead.
                if (context.app.getIsLogin()) {
                    switch (id){
                        case R.id.layout_frag_me_login:
                            Intent editIntent = new Intent(context, EditUserActivity.class);
                            editIntent.putExtra("pic", context.app.getUserPic());
                            editIntent.putExtra("name", context.app.getUserName());
                            startActivity(editIntent);
                            return;
                        case R.id.but_frag_me_sign:
                            Intent signIntent = new Intent(context, SignActivity.class);
                            startActivity(signIntent);
                            return;
                        case R.id.tv_frag_me_gold:
                            Intent goldIntent = new Intent(context, MyGoldActivity.class);
                            startActivity(goldIntent);
                            return;
                        case R.id.tv_frag_me_shoping:
                            Intent shopingIntent = new Intent(context, ShopingActivity.class);
                            startActivity(shopingIntent);
                            return;
                        case R.id.tv_frag_me_card:
                            Intent cardIntent = new Intent(context, MyCardActivity.class);
                            startActivity(cardIntent);
                            return;
                        case R.id.tv_frag_me_news:
                            Intent newsIntent = new Intent(context, NewsActivity.class);
                            startActivity(newsIntent);
                             return;
                        case R.id.tv_frag_me_collection:
                            Intent collectIntent = new Intent(context, MyCollectionActivity.class);
                            startActivity(collectIntent);
                            return;
                        case R.id.tv_frag_me_gift:
                            Intent invitationIntent = new Intent(context, InvitationActivity.class);
                            startActivity(invitationIntent);
                            return;
                        case R.id.ll_frag_me_ad:
                            // Opens the offers wall through OffersManager; its destroy callback is
                            // left empty, so nothing here reacts when that screen closes.
                            OffersManager.getInstance(context).showOffersWall(new Interface_ActivityListener() {
                                @Override
                                public void onActivityDestroy(Context context) {

                                }
                            });
                            return;
                    }
                }else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    // type 1 is passed to LoginActivity with every login redirect from this tab.
                    intent.putExtra("type",1);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Uses tvGold, tvUserGrade and tvChoiceGrade without null checks, so it must be called after
     * initView.
     */
    public void getData() {
        int coinNum = context.app.getCoinNum();
        if (coinNum > 0) {
            tvGold.setText("金币" + coinNum);
        } else {
            tvGold.setText("金币");
        }
        tvUserGrade.setText(context.titleName);
        tvChoiceGrade.setText(context.titleName);

        // The server is queried only when the network is up, a user is logged in and
        // app.isCoinchange is set. Otherwise only the cached values above are shown.
        if (NetWorkUtil.isNetWork(context)&&context.app.getIsLogin()&&context.app.isCoinchange) {
            new MyAsyncTask<Void, Void, String>(context, false) {

                @Override
                public String before(Void... params) throws Exception {
                    Map<String, String> map = new HashMap<>();
                    // Sends the last_time saved from the previous reply; the reply's last_time
                    // replaces it at the end of after().
                    map.put("last_time", (context.app.getLastTime()));
                    return RemoteImpl.getInstance().getUserIsNew(context.app, map);
                }

                @Override
                public void after(String jsonStr) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        int code = jsonObject.getInt("code");
                        // Any non-zero code leaves every view and cached value unchanged.
                        if (code == 0) {
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            int isNew = jsonData.getInt("is_new");
                            String lastTime = jsonData.getString("last_time");
                            String banner_pic = jsonData.getString("banner_pic");
                            int coinNum = jsonData.getInt("coin_num");
                            // Any coin_num the server gives, 0 too, is shown and cached, and
                            // isCoinchange is cleared.
                            if (coinNum >= 0) {
                                context.app.isCoinchange =false;
                                tvGold.setText("金币" + coinNum);
                                context.app.setCoinNum(coinNum);
                            }
                            // The ad strip is shown whenever the reply succeeds, with banner_pic
                            // loaded into it by FinalBitmap.
                            layoutAd.setVisibility(View.VISIBLE);
                            fb.display(layoutAd, banner_pic);
                            if (isNew==0) {
                                ivNewsIcon.setVisibility(View.GONE);
                            }else{
                                ivNewsIcon.setVisibility(View.VISIBLE);

                            }
                            // is_new and last_time are cached so that initData and the next
                            // request use them.
                            context.app.setIsNew(isNew);
                            context.app.setLastTime(lastTime);


                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged, and a failed request reaches
                        // exception(), which does nothing, so the cached values stay on screen.
                        e.printStackTrace();
                    }
                }

                @Override
                public void exception() {

                }
            }.execute();
        }
    }
}
