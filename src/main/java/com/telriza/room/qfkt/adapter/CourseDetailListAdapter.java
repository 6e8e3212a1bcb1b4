/*
 * Lists a course's lessons in one of two modes and, in video mode, runs the flow that starts a
 * download. Chapter mode (adapterType 0) highlights the playing row from playStateList. Video mode
 * (adapterType 1) shows each row's download state from stateList. setBookList must run before the
 * list is shown, because it fills whichever state list the mode uses so that it matches bookList
 * index by index. A download goes through downClick, then a network check and an optional
 * mobile-data prompt, then the server check in isAllowDownload, and finally downLoad. downLoad
 * marks the row as downloading and passes a new record to DownManage.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.ShopingActivity;
import com.telriza.room.qfkt.activity.TaskActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.dialog.PromptDialog;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DownManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailListAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount and getView, so it must be set through setBookList before the
	 * adapter is attached; setting it any other way leaves the parallel state lists out of step.
	 */
	public List<LangSonListItem> bookList;
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private int adapterType;//0 章节 1视频列表
	
	private TextView tvDownload;
	
	private String gradename;
	private String bookName;
	private String bookPic;
	private String bookid;
	/**
	 * Count of download vouchers shown in tvDownload; it is only reduced here, by one for each
	 * server reply of type 0.
	 */
	private int downloadNum;
	
	public final static int NO_PLAY_STATE = 0;
	public final static int PLAY_STATE = 1;
	
	/**
	 * Existing download records, supplied only by the second constructor and matched to rows by
	 * course id in judgeDownloadState.
	 */
	List<DownDetailBean> listDownDetailBean;
	/**
	 * Video mode only: one entry per bookList row, holding one of NOSTATE, DOWNLOADING, WAITIONG,
	 * STOP, FINISH or FAIL.
	 */
	private List<Integer> stateList = new ArrayList<>();
	/**
	 * 无状态
	 */
	public final static int NOSTATE = -1;
	/**
	 * 下载中
	 */
	public final static int DOWNLOADING = 0;
	/**
	 * 等待下载
	 */
	public final static int WAITIONG = 1;
	/**
	 * 停止下载
	 */
	public final static int STOP = 2;
	/**
	 * 完成下载
	 */
	public final static int FINISH = 3;
	/**
	 * 下载失败
	 */
	public final static int FAIL = 4;
	
	/**
	 * Chapter mode only: one entry per bookList row, PLAY_STATE for the highlighted row and
	 * NO_PLAY_STATE for the rest.
	 */
	private List<Integer> playStateList = new ArrayList<>();
	
	/**
	 * With no download records, every video row starts as NOSTATE, and the grade, book and picture
	 * fields stay null in any record that downLoad builds.
	 */
	public CourseDetailListAdapter(Context context,int adapterType) {
		this.mContext = context;
		this.adapterType = adapterType;
		this.mInflater = LayoutInflater.from(mContext);
	}
	public CourseDetailListAdapter(Context context,List<DownDetailBean> listDownDetailBean,int adapterType,
			String gradename,String bookid,String bookName,String bookPic) {
		this.mContext = context;
		this.listDownDetailBean = listDownDetailBean;
		this.adapterType = adapterType;
		this.mInflater = LayoutInflater.from(mContext);
		this.gradename = gradename;
		this.bookPic = bookPic;
		this.bookid =bookid;
		this.bookName = bookName;
	}
	
	/**
	 * 视频列表才调用
	 * @param tvDownload
	 * @param downloadNum
	 */
	public void setDownloadNum(TextView tvDownload,int downloadNum) {
		this.tvDownload = tvDownload;
		this.downloadNum = downloadNum;
	}
	
	
	public void setBookList(List<LangSonListItem> bookList) {
		this.bookList = bookList;
		stateList.clear();
		playStateList.clear();
		// For example, with rows [A, B] and a stored record for B in state FINISH, stateList
		// becomes [-1, 3].
		if (adapterType ==1) {
			for (LangSonListItem bookInfo : this.bookList) {
				int downstate = judgeDownloadState(bookInfo.course_id);
				stateList.add(downstate);
			}
		}else{
			for (int i = 0; i < bookList.size(); i++) {
				// A new list always highlights the first row as playing.
				if (i == 0) {
					playStateList.add(PLAY_STATE);
				}else{
					playStateList.add(NO_PLAY_STATE);
				}
				
			}
		}
	}
	/**
	 * 设置当前播放项
	 * @param position
	 */
	public void setPlayState(int position){
		// Rebuilds the whole list so that only one row is highlighted: position 2 of 4 rows gives
		// [0, 0, 1, 0]; a position outside the list highlights nothing.
		if (playStateList != null) {
			playStateList.clear();
			for (int i = 0; i < bookList.size(); i++) {
				if (i == position) {
					playStateList.add(PLAY_STATE);
				}else{
					playStateList.add(NO_PLAY_STATE);
				}
				
			}
		}
	}
	
	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_son_language,parent, false);
			/** 视频列表名称 */
			holder.tvSonName = (TextView)convertView.findViewById(R.id.tv_item_son_name);
			/** 下载图标 */
			holder.ivDownIcon = (ImageView)convertView.findViewById(R.id.iv_item_son_downicon);
			/** 下载完成 */
			holder.tvDownText = (TextView)convertView.findViewById(R.id.tv_item_son_downtext);
			/** 下载布局 */
			holder.downlayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_son_downlayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LangSonListItem bookInfo = bookList.get(position);
		// Rows are labelled from 1, so position 0 shows "1" followed by four spaces and the course
		// name.
		holder.tvSonName.setText((position+1)+"    "+bookInfo.course_name);
		
		if (adapterType == 0) {
			/** 章节 */
			holder.ivDownIcon.setVisibility(View.GONE);
			holder.tvDownText.setVisibility(View.GONE);
			holder.downlayout.setVisibility(View.GONE);
			
			// Needs playStateList to have been filled by setBookList in chapter mode; otherwise
			// the get call throws.
			int playState = playStateList.get(position);
			if (playState == NO_PLAY_STATE) {
				holder.tvSonName.setTextColor(mContext.getResources().getColor(R.color.text_3gray_color));
			}else if (playState == PLAY_STATE) {
				holder.tvSonName.setTextColor(mContext.getResources().getColor(R.color.main_green_color));
			}
			
		}else {
			/** 视频列表 */
			holder.downlayout.setVisibility(View.VISIBLE);
			final int state = stateList.get(position);
			LogUtil.e(position+"*********getView**************"+state+"*****stateList.size():"+stateList.size());
			if (state == NOSTATE) {
				holder.tvDownText.setVisibility(View.GONE);
				holder.ivDownIcon.setVisibility(View.VISIBLE);
				holder.ivDownIcon.setBackgroundResource(R.mipmap.icon_line_down);
				//没有下载
			}else if (state == DOWNLOADING) {
				holder.tvDownText.setVisibility(View.GONE);
				holder.ivDownIcon.setVisibility(View.VISIBLE);
				//下载中
				holder.ivDownIcon.setBackgroundResource(R.anim.downing);
				// The cast needs R.anim.downing to be an animation-list drawable; the animation
				// restarts each time the row is bound.
				AnimationDrawable logoAnimation = (AnimationDrawable) holder.ivDownIcon.getBackground();
				logoAnimation.start();
			}else if (state == WAITIONG) {
				holder.tvDownText.setVisibility(View.GONE);
				holder.ivDownIcon.setVisibility(View.VISIBLE);
				//等待下载
				holder.ivDownIcon.setBackgroundResource(R.mipmap.icon_line_down_w);
			}else if (state == STOP) {
				holder.tvDownText.setVisibility(View.GONE);
				holder.ivDownIcon.setVisibility(View.VISIBLE);
				//停止下载
				holder.ivDownIcon.setBackgroundResource(R.mipmap.icon_line_down_w);
			}else if (state == FINISH){
				// INVISIBLE instead of GONE keeps the icon's space so the "finished" text doesn't
				// shift the layout.
				holder.ivDownIcon.setVisibility(View.INVISIBLE);
				//下载完成
				holder.tvDownText.setVisibility(View.VISIBLE);
			}else {
				//下载失败
				holder.tvDownText.setVisibility(View.GONE);
				holder.ivDownIcon.setVisibility(View.VISIBLE);
				holder.ivDownIcon.setBackgroundResource(R.mipmap.icon_line_down);
			}
			
		}

		return convertView;
	}

	
	/**
	 * 下载点击事件
	 * @param position
	 */
	public void downClick(final int position) {
		final LangSonListItem bookInfo = bookList.get(position);
		final int state = stateList.get(position);
		// Only a row that has never been downloaded starts anything; clicks in any other state do
		// nothing.
		if (state == NOSTATE) {
			//没有下载
			if (!NetWorkUtil.isNetWork(mContext)) {
				ToastUtil.showToast("抱歉，网络异常...");
				return;
			}
			
			// On a non-Wi-Fi connection the download goes ahead only if the application's download
			// switch allows it; otherwise the user has to confirm first.
			if (!NetWorkUtil.isWifi(mContext)&& !((ZnxhBaseApplication)mContext.getApplicationContext()).isDownOnoff()) {
				show3GNet(position, bookInfo);
				return;
			}
			
			isAllowDownload(position, bookInfo); 
		}
	}
	
	public void show3GNet(final int position,final LangSonListItem bookInfo) {
		// The cast needs the adapter to have been built with an Activity context; the same holds
		// for the other dialogs here.
		final PromptDialog defaultDialog = new PromptDialog((Activity) mContext);
		defaultDialog.setTitleOfDes(mContext.getResources().getString(R.string.tips_not_wifi_down), "继续下载");
		defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAllowDownload(position, bookInfo);
				defaultDialog.dismiss();
			}
		});
		defaultDialog.tv_dialog_no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				defaultDialog.dismiss();
			}
		});
		// The prompt can't be dismissed by back or an outside touch, so the user has to pick one
		// of its two buttons.
		defaultDialog.setCancelable(false);
		defaultDialog.setCanceledOnTouchOutside(false);
		defaultDialog.show();
	}
	
	public void downLoad(int position, LangSonListItem bookInfo,String videoTime, int videoSize) {
		// The row is marked as downloading and redrawn before the record reaches DownManage, so
		// the animation shows at once.
		stateList.set(position, DOWNLOADING);
		/**视频点击下载*/
		notifyDataSetChanged();
		DownManage downManage = DownManage.getInstance();
		DownDetailBean downDetail = new DownDetailBean();
		downDetail.setKcid(bookInfo.course_id);
		downDetail.setKcname(bookInfo.course_name);
		
		downDetail.setGradename(gradename);
		downDetail.setKmname(bookName);
		downDetail.setKmid(bookid);
		
		// A new record starts with zero progress and zero episodes; filling them in is left to
		// DownManage.
		downDetail.setMaxProgress(0);
		downDetail.setEpisodes(0);
		downDetail.setProgress(0);
		
		downDetail.setPic(bookPic);
		downDetail.setTime(videoTime);
		downDetail.setSize(videoSize);
		
		downManage.setDownDetailBean(downDetail);
		
	}
	private int judgeDownloadState(String kcid){
		// Linear scan that returns the state of the first record whose course id matches; with no
		// records, or no match, the row is NOSTATE.
		if (listDownDetailBean != null&& listDownDetailBean.size() > 0) {
			for (DownDetailBean detailBean : listDownDetailBean) {
				if (detailBean.getKcid().equals(kcid)) {
					return detailBean.getState();
				}
			}
		}
		return NOSTATE;
		
	}
	
	private void isAllowDownload(final int position,final LangSonListItem bookInfo) {
		// before sends the course id to the server, and after reads the JSON reply and picks a
		// dialog or a download.
		new MyAsyncTask<Void, Void, String>(mContext, true) {

			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("course_id", bookInfo.course_id);
				return RemoteImpl.getInstance().isAllowDownload((ZnxhBaseApplication)mContext.getApplicationContext(), map);
			}

			@Override
			public void after(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Any other code only shows the server's msg text.
					if (jsonObject.getInt("code") == 0) {
						JSONObject dataJson = jsonObject.getJSONObject("data");
						int type = dataJson.getInt("type");
						String tip = dataJson.getString("tip");
						String action = dataJson.getString("action");
						// The reply's tip and action texts become the dialog's message and button
						// text for types 1 and 2.
						if (type == 1) {
							//型1:兑换下载
							exchangeDialog(tip,action);
						}else if(type == 2) {
							//型2:做任務下載
							doTaskDialog(tip,action);
						}else if (type == 0 || type ==3) {
							//型0和型3:可以下载，型0消耗一张下载券
							String video_time = dataJson.getString("video_time");
							int video_size = dataJson.getInt("video_size");
							// The value isn't kept, but a reply without download_url throws here,
							// so the catch below swallows it and no download starts.
							dataJson.getString("download_url");
							ToastUtil.showToast(tip);
							if(type == 0) {
								
								// For example, with 3 vouchers a type 0 reply leaves 2, and the
								// label reads that 2 vouchers can download 2 videos; type 3 leaves
								// the count as it is.
								downloadNum = downloadNum-1;
							}
							String downloadTip = "你共有" + downloadNum+"张下载券可下载"+downloadNum+"个视频";
							// tvDownload comes from setDownloadNum, once user.info has answered
							if (tvDownload != null) {
								tvDownload.setText(downloadTip);
							}
							downLoad(position, bookInfo, video_time, video_size);
						}
					}else{
						String msg = jsonObject.getString("msg");
						ToastUtil.showToast(msg);
					}
				} catch (JSONException e) {
					// A malformed reply is only printed; the row stays NOSTATE and the user sees
					// nothing.
					e.printStackTrace();
				}
			}

			@Override
			public void exception() {
			}
		}.execute();

	}  

	/**
	 * Shows the server's reason a voucher must be bought; confirming opens ShopingActivity. Unlike
	 * the mobile-data prompt, this dialog can be dismissed by back or an outside touch.
	 */
	private void exchangeDialog(String message,String action){
		final PromptDialog defaultDialog = new PromptDialog((Activity)mContext);
		defaultDialog.setTitleOfDes(message, action);
		defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,ShopingActivity.class);
				mContext.startActivity(intent);
				defaultDialog.dismiss();
			}
		});
		defaultDialog.setCancelable(true);
		defaultDialog.setCanceledOnTouchOutside(true);
		defaultDialog.show();
	}
	
	/**
	 * Same dialog as exchangeDialog, but confirming opens TaskActivity so the user can earn the
	 * download by doing a task.
	 */
	private void doTaskDialog(String message,String action){
		final PromptDialog defaultDialog = new PromptDialog((Activity)mContext);
		defaultDialog.setTitleOfDes(message, action);
		defaultDialog.tv_dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext,TaskActivity.class);
				mContext.startActivity(intent);
				defaultDialog.dismiss();
			}
		});
		defaultDialog.setCancelable(true);
		defaultDialog.setCanceledOnTouchOutside(true);
		defaultDialog.show();
	}
	
	
	class ViewHolder {
		/*普通视频列表*/
		TextView tvSonName;
		ImageView ivDownIcon;
		TextView tvDownText;
		RelativeLayout downlayout;
	}
}
