/*
 * Drives the download-selection panel inside IjkPlayActivity. The constructor finds the views and
 * loads the stored download records for the activity's bookid. It then uses activity.styleTaye to
 * choose between the language list and the course list, wires the close button and item clicks,
 * and starts fetching the user's download count. initData must be called afterwards to supply rows
 * to the adapter the constructor built. showDownLayout and closeDownLayout slide the panel in and
 * out.
 */
package com.telriza.room.qfkt.adapter;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.activity.LoginActivity;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.LanguagesSonListBean;
import com.telriza.room.qfkt.db.DbManage;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.Util;
import com.telriza.room.qfkt.widget.stickylistheaders.ExpandableStickyListHeadersListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceDownAdapter {
	private View view;
	private IjkPlayActivity activity;
	public LinearLayout downLayout;
	private ImageButton ibClose;
	private TextView tvDownloadNum;
	List<LangSonListItem> k12DownList;
	List<LanguagesSonListBean> languagesDownList;
	private LanguageDetailListAdapter languageAdapter;
	private ListView lvCourseDown;
	private CourseDetailListAdapter courseAdapter;
    /**
     * Compared against activity.styleTaye to decide which of the two lists, and which detail
     * adapter, this panel uses.
     */
    public final int COURSE_STYLE = 0;
    public final int LANGUAGE_STYLE = 1;
    private ExpandableStickyListHeadersListView lvLanguageDown;
	/**
	 * True when the database holds at least one download record for the activity's bookid; it is
	 * set only in the constructor.
	 */
	public boolean isKMDown = false;
	/**
	 * Stays 0 until the user-info request in getData returns code 0.
	 */
	public int downloadNum;
	List<DownDetailBean> listDownDetailBean;
	
	public ChoiceDownAdapter(final IjkPlayActivity context, View view) {
		activity = context;
		this.view = view;
		downLayout = (LinearLayout) view
				.findViewById(R.id.layout_languageinfo_download);
		ibClose = (ImageButton) view
				.findViewById(R.id.ib_languageinfo_closelayout);
		lvLanguageDown = (ExpandableStickyListHeadersListView) view
				.findViewById(R.id.list_language_down);
		lvLanguageDown.setDividerHeight(0);
		lvCourseDown = (ListView) view
				.findViewById(R.id.list_course_down);
		tvDownloadNum = (TextView) view
				.findViewById(R.id.tv_choice_down_text);
		
		// These records go to whichever detail adapter is built below, in both cases with the
		// argument 1.
		listDownDetailBean = DbManage.getInstance().getlistDetailBeanBykmid(context.bookid);
		if(listDownDetailBean!=null&&listDownDetailBean.size()>0){
			isKMDown=true;
		}else{
			isKMDown=false;
		}
		// Only one branch runs, so the other list is hidden (GONE) and its adapter field is never
		// assigned.
		if(context.styleTaye==LANGUAGE_STYLE){
			lvLanguageDown.setVisibility(View.VISIBLE);
			lvCourseDown.setVisibility(View.GONE);
			languageAdapter = new LanguageDetailListAdapter(context
					, listDownDetailBean, 1,context.gradeName,
					context.bookid, context.bookName,context.bookPic);
		}else if(context.styleTaye==COURSE_STYLE){
			lvLanguageDown.setVisibility(View.GONE);
			lvCourseDown.setVisibility(View.VISIBLE);
			courseAdapter = new CourseDetailListAdapter(context,
					listDownDetailBean, 1,context.gradeName,
					context.bookid, context.bookName,context.bookPic);
		}
		ibClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDownLayout();
			}
		});
		// A click starts a download through courseAdapter only for a logged-in user; otherwise
		// LoginActivity opens with extra "type" = 1.
		lvCourseDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> parent, View view,
					int position, long id) {
				if (activity.app.getIsLogin()) {
					courseAdapter.downClick(position);
				} else {
					Intent in = new Intent(activity,
							LoginActivity.class);
					in.putExtra("type", 1);
					activity.startActivity(in);
				}
			}
		});
		// Same login check as the course list, but the click goes to languageAdapter.
		lvLanguageDown.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (activity.app.getIsLogin()) {
					languageAdapter.downClick(position);
				} else {
					Intent in = new Intent(activity,
							LoginActivity.class);
					in.putExtra("type", 1);
					activity.startActivity(in);
				}
			}
		});
		// Runs in the background; tvDownloadNum and the adapter's count are updated later, in
		// after().
		getData();
	}

	/**
	 * Asks for storage permissions with request code 1, and a refusal finishes the activity. Then
	 * it keeps only the list that matches the current style and ignores the other argument.
	 */
	public void initData(List<LangSonListItem> k12DownList, List<LanguagesSonListBean> languagesDownList) {
		activity.requestPermission(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new Runnable() {
					@Override
					public void run() {
						//同意权限执行方法
					}
				}, new Runnable() {
					@Override
					public void run() {
						//拒绝权限执行方法
						activity.finish();
					}
				});
		// The assignment here follows the permission call directly and does not depend on which
		// callback runs.
		if(activity.styleTaye==LANGUAGE_STYLE){
			this.languagesDownList = languagesDownList;
			setLanguageFragmentData();
		}else if(activity.styleTaye==COURSE_STYLE){
			this.k12DownList = k12DownList;
			setCourseFragmentData();
		}
	}

	/**
	 * 显示下载布局
	 */
	public void showDownLayout() {
		// The slide-in animation is attached before the panel becomes visible, so it plays as the
		// panel appears.
		downLayout.setAnimation(Util.moveToViewLocation());
		downLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 取消显示下载布局
	 */
	public void closeDownLayout() {
		downLayout.setAnimation(Util.moveToViewBottom());
		downLayout.setVisibility(View.GONE);
	}
	/**
	 * A null or empty list leaves the ListView without this adapter; only a non-empty list is
	 * bound.
	 */
	private void setLanguageFragmentData() {
		if (languagesDownList != null && languagesDownList.size() > 0) {
			languageAdapter.setBookList(languagesDownList);
			lvLanguageDown.setAdapter(languageAdapter);
		}
	}
	private void setCourseFragmentData() {
		if (k12DownList != null && k12DownList.size() > 0) {
			courseAdapter.setBookList(k12DownList);
			lvCourseDown.setAdapter(courseAdapter);
		}
	}
	/**
	 * 加载当前用户下载张数
	 */
	private void getData() {
		// before() makes the remote user-info call; exception() does nothing, so a failed request
		// leaves the tip text unchanged.
		new MyAsyncTask<Void, Void, String>(activity, false) {

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().getUserInfo(
						activity.app, null);
			}

			@Override
			public void exception() {

			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					// A non-zero code is ignored. With download_num 3 the tip reads
					// "你共有3张下载券可下载3个视频", and 3 is also passed to the active adapter along with the
					// TextView.
					if (code == 0) {
						JSONObject dataJson = jsonObject.getJSONObject("data");

						downloadNum = dataJson.getInt("download_num");
						String downloadTip = "你共有" + downloadNum
								+ "张下载券可下载" + downloadNum
								+ "个视频";
						tvDownloadNum.setText(downloadTip);
						if(activity.styleTaye==LANGUAGE_STYLE){
							languageAdapter.setDownloadNum(tvDownloadNum,downloadNum);
						}else if(activity.styleTaye==COURSE_STYLE){
							courseAdapter.setDownloadNum(tvDownloadNum,downloadNum);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}.execute();


	}
}
