/*
 * Builds the "me" tab of the home screen. initView inflates the layout and looks up its widgets.
 * initData fills the profile header from the login state on the host's app object. addListener
 * routes every clickable to onClick and fills the horizontal play-history strip. getData redraws
 * the coin balance and grade, and when the device is online, the user is logged in and the app's
 * coin flag is set, it asks the server for the news flag, balance and banner. onClick opens one
 * screen per widget: six ids open for anyone, and every other id sends a logged-out user to the
 * login screen. initView must run first, because addListener uses the looked-up fields without a
 * null check, while initData, setGridView and getData return early when they are still null.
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
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.InvitationActivity;
import com.telriza.room.qfkt.activity.LoginActivity;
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

@SuppressLint("ValidFragment")
public class FragmentMe extends BaseTowFragment implements View.OnClickListener {
	/**
	 * Starts as "88" and changes only through setTvText.
	 */
	String text = "88";
	private TextView tvTask,tvShoping, tvCard, tvNews, tvDownload, tvCollection,
			tvGold,tvGift;
	private RelativeLayout rlGrade,rlPlayRecord,rlFeedback,rlSeting,rlUpload;
	private View view;
	private Button butSign;
	private RoundImageView ivUserIcon;
	private TextView tvUserName,tvUserGrade,tvChoiceGrade;
	/**
	 * The host activity supplies the app object, titleName and the window manager, and serves as
	 * the Context for every Intent built here.
	 */
	private HomeActivity context;
	private DbManage dbManage;
	private LinearLayout layoutLogin,layoutAd;
	private FinalBitmap fb;
	private HorizontalScrollView gridLayout;
	private GridView gridView;
	private ImageView ivNewsIcon;
	/**
	 * Holds the records exactly as setGridView loaded them, oldest first; the grid click handler
	 * indexes into this same list, so it must match what the adapter was given.
	 */
	List<PlayRecordBean> playRecordBeanList;

	@SuppressLint("ValidFragment")
	public FragmentMe(HomeActivity context) {
		this.context = context;
		dbManage = DbManage.getInstance();
		fb = context.app.getFinalBitmap();
	}

	@Override
	public View initView() {
		view = inflater
				.inflate(R.layout.fragment_me, null);
		tvGold = (TextView) view.findViewById(R.id.tv_frag_me_gold);
		tvShoping = (TextView) view.findViewById(R.id.tv_frag_me_shoping);
		tvCard = (TextView) view.findViewById(R.id.tv_frag_me_card);
		tvNews = (TextView) view
				.findViewById(R.id.tv_frag_me_news);
		layoutLogin = (LinearLayout) view.findViewById(R.id.layout_frag_me_login);
		layoutAd = (LinearLayout) view.findViewById(R.id.ll_frag_me_ad);
		tvDownload = (TextView) view
				.findViewById(R.id.tv_frag_me_download);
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
		// A transparent selector stops a tapped grid item from showing the default highlight.
		gridView. setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		gridLayout= (HorizontalScrollView) view. findViewById(R.id.hs_grid_layout);
		ivNewsIcon = (ImageView) view. findViewById(R.id.iv_frag_me_news_pic);
		return view;
	}
	public void setTvText(String text){
		this.text = text;
	}

	@Override
	public View initData() {
		// A null field means initView has not run yet, so nothing is drawn.
		if (tvUserName!=null) {
			if (context.app.getIsLogin()) {
				tvUserName.setText(context.app.getUserName());
				fb.display(ivUserIcon, context.app.getUserPic());
				tvUserGrade.setText(context.titleName);
				tvChoiceGrade.setText(context.titleName);
				// When logged in, a positive balance is appended to the label, so 35 coins shows
				// "金币35", while zero or a negative value shows only "金币".
				tvGold.setTextColor(getResources().getColor(R.color.bg_apricot_yellow));
				int coinNum = context.app.getCoinNum();
				if (coinNum > 0) {
					tvGold.setText("金币" + coinNum);
				} else {
					tvGold.setText("金币");
				}
			} else {
				tvUserName.setText("QQ一键登录");
				ivUserIcon.setImageResource(R.drawable.img_qq);
				tvUserGrade.setText("体验更多功能");
				tvChoiceGrade.setText(context.titleName);
				tvGold.setTextColor(getResources().getColor(R.color.text_6gray_color));
				tvGold.setText("我的金币");
			}
			// Zero hides the news badge and any other value shows it.
			int isNew = context.app.getIsNew();
			if (isNew==0){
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
		// The list is loaded here, before the item listener is attached, so a tap always finds
		// playRecordBeanList filled.
		setGridView();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With 5 records, tapping position 0 reads index 4, the last one stored.
				Intent intent = new Intent(context, IjkPlayActivity.class);
				// the grid shows records newest first, the list stores them oldest first
				PlayRecordBean recordBean = playRecordBeanList.get(playRecordBeanList.size()-1-position);
				intent.putExtra("bookid",recordBean.getBookid());
				intent.putExtra("style", recordBean.getStyleTaye());
				intent.putExtra("playPosition",recordBean.getEpisodes());
				intent.putExtra("pic",recordBean.getPic());
				intent.putExtra("action", IjkPlayActivity.PLAY_RECORD_ACTION);
				intent.putExtra("bookName",recordBean.getBookName());
				intent.putExtra("gradeName",recordBean.getGradeName());
				startActivity(intent);
			}
		});
		return null;
	}

	/**
	 * Lays the play records out as one horizontal row inside the scroll view, with one grid column
	 * per record.
	 */
	public void setGridView(){
		if (gridLayout!=null) {
			playRecordBeanList = dbManage.getListPlayRecordBean();
			// A null or empty list hides the whole strip.
			if (playRecordBeanList!=null&&playRecordBeanList.size()>=1) {
				gridLayout.setVisibility(View.VISIBLE);
				int size =playRecordBeanList.size();
				int length = 90;
				DisplayMetrics dm = new DisplayMetrics();
				context.getWindowManager().getDefaultDisplay().getMetrics(dm);
				float density = dm.density;
				// Each record takes 90 dp plus 4 dp of spacing, converted to pixels; 3 records at
				// density 2.0 give a grid 3*94*2 = 564 px wide with 180 px columns.
				int gridviewWidth = (int) (size * (length+4) * density);
				int itemWidth = (int) (length * density);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridviewWidth,
						LinearLayout.LayoutParams.MATCH_PARENT);
				gridView.setLayoutParams(params);
				gridView.setColumnWidth(itemWidth);
				// NO_STRETCH keeps every column at exactly itemWidth instead of widening columns
				// to fill the grid.
				gridView.setStretchMode(GridView.NO_STRETCH);
				gridView.setNumColumns(size); 
				GridViewAdapter adapter = new GridViewAdapter(
						context, playRecordBeanList);
				gridView.setAdapter(adapter);
			}else {
				gridLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The outer switch handles the ids that work without login; any other id falls to default,
		// which checks login before the inner switch runs.
		int id = v.getId();
		switch (id) {
		case R.id.tv_frag_me_download:
			Intent downLoadIntent = new Intent(context, DownloadActivity.class);
			startActivity(downLoadIntent);
			break;
		case R.id.tv_frag_me_task:
			Intent taskIntent = new Intent(context, TaskActivity.class);
			startActivity(taskIntent);
			break;
			//年级
		case R.id.rl_frag_me_grade:
			// The host is registered on the app object first; the grade picker then gets the
			// current grade name and HomeActivity.cateId as extras.
			context.app.setHomeActivity(context);
			Intent choiceIntent = new Intent(context, ChoiceActivity.class);
			choiceIntent.putExtra("name", context.titleName);
			choiceIntent.putExtra("id", HomeActivity.cateId);
			startActivity(choiceIntent);
			break;
			//播放记录
		case R.id.rl_frag_me_playrecord:
			Intent playIntent = new Intent(context, PlayRecordActivity.class);
			startActivity(playIntent);
			break;
			//上传
		case R.id.rl_frag_me_upload:
			Intent uploadIntent = new Intent(context, UploadActivity.class);
			startActivity(uploadIntent);
			break;
		case R.id.rl_frag_me_feedback:
			Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.rl_frag_me_seting:
			Intent setIntent = new Intent(context, SetingActivity.class);
			startActivity(setIntent);
			break;
		default:
			// A logged-out user tapping any remaining id, the profile header included, gets
			// LoginActivity with type 1, and the break skips the inner switch.
			if(!context.app.getIsLogin()){
				context.app.setHomeActivity(context);
				Intent loginIntent = new Intent(context, LoginActivity.class);
				loginIntent.putExtra("type", 1);
				startActivity(loginIntent);
				break;
			}
			switch (id) {
			case R.id.layout_frag_me_login:	
				Intent editIntent = new Intent(context, EditUserActivity.class);
				editIntent.putExtra("pic", context.app.getUserPic());
				editIntent.putExtra("name", context.app.getUserName());
				startActivity(editIntent);
				break;
				// 签到
			case R.id.but_frag_me_sign:
				Intent signIntent = new Intent(context, SignActivity.class);
				startActivity(signIntent);
				break;
			case R.id.tv_frag_me_gold:
				Intent goldIntent = new Intent(context, MyGoldActivity.class);
				startActivity(goldIntent);
				break;
			case R.id.tv_frag_me_shoping:
				Intent shopingIntent = new Intent(context, ShopingActivity.class);
				startActivity(shopingIntent);
				break;
			case R.id.tv_frag_me_card:
				Intent cardIntent = new Intent(context, MyCardActivity.class);
				startActivity(cardIntent);
				break;
			case R.id.tv_frag_me_news:
				Intent newsIntent = new Intent(context, NewsActivity.class);
				startActivity(newsIntent);
				break;
			case R.id.tv_frag_me_collection:
				Intent collectIntent = new Intent(context, MyCollectionActivity.class);
				startActivity(collectIntent);
				break;
			case R.id.tv_frag_me_gift:
				Intent invitationIntent = new Intent(context, InvitationActivity.class);
				startActivity(invitationIntent);
				break;
			case R.id.ll_frag_me_ad:
				// Opens the offers wall with a listener whose destroy callback does nothing.
				OffersManager.getInstance(context).showOffersWall(new Interface_ActivityListener() {
					@Override
					public void onActivityDestroy(Context context) {
					}
				});
				break;
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * Redraws the balance and grade from cached values first, then may refresh them from the
	 * server.
	 */
	public void getData() {
		if (tvGold==null||tvUserGrade==null) {
			return;
		}
		// The same rule as initData: 0 coins shows "金币" alone.
		int coinNum = context.app.getCoinNum();
		if (coinNum > 0) {
			tvGold.setText("金币" + coinNum);
		} else {
			tvGold.setText("金币");
		}
		tvUserGrade.setText(context.titleName);
		tvChoiceGrade.setText(context.titleName);
		// The request runs only when all three hold; isCoinchange is cleared only inside after, so
		// a failed or rejected request leaves it set and the next call tries again.
		if(NetWorkUtil.isNetWork(context)&&context.app.getIsLogin()&&context.app.isCoinchange){
			new MyAsyncTask<Void, Void, String>(context, false) {

				@SuppressWarnings("deprecation")
				@Override
				public String before(Void... params) throws Exception {
					Map<String, String> map = new HashMap<String, String>();
					// Sends the last_time saved from the previous successful reply.
					map.put("last_time", context.app.getLastTime());
					return RemoteImpl.getInstance().getUserIsNew(
							context.app, map);
				}

				@Override
				public void after(String result) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						// A nonzero code changes nothing; a missing key throws JSONException,
						// which is only logged and skips the rest of the block.
						if (code == 0) {
							JSONObject jsonData=jsonObject.getJSONObject("data");
							int isNew =jsonData.getInt("is_new");
							String lastTime =jsonData.getString("last_time");
							String banner_pic = jsonData.getString("banner_pic");
							int coinNum = jsonData.getInt("coin_num");
							// Any balance the server gives, 0 too, is shown and cached, and the
							// flag is cleared.
							if (coinNum>=0) {
								context.app.isCoinchange = false;
								tvGold.setText("金币"+coinNum);
								context.app.setCoinNum(coinNum);
							}
							// The ad layout is made visible and the banner image is loaded into it
							// as its picture.
							layoutAd.setVisibility(View.VISIBLE);
							fb.display(layoutAd, banner_pic);
							if (isNew==0) {
								ivNewsIcon.setVisibility(View.GONE);
							}else {
								ivNewsIcon.setVisibility(View.VISIBLE);
							}
							// The news flag and the time cursor are saved on the app so that
							// initData and the next request can use them.
							context.app.setIsNew(isNew);
							context.app.setLastTime(lastTime);
							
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
}
