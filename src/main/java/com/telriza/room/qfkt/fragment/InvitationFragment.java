/*
 * Shows the invite page inside InvitationActivity. Each time its view is created it fetches invite
 * data in the background and fills the title, picture and two hint lines. It shows an optional top
 * list sized to fit all its rows and copies the share image, title and text onto the activity. The
 * share button reads those activity fields, so it does nothing until a load has succeeded.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.InvitationActivity;
import com.telriza.room.qfkt.activity.MyShareActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.adapter.InvitationAdapter;
import com.telriza.room.qfkt.bean.InvitationBean;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *邀请有礼
 */
@SuppressLint("ValidFragment")
public class InvitationFragment extends Fragment implements XListView.IXListViewListener {

	private TextView tvName;
	private TextView tvHint1;
	private TextView tvHint2;
	private TextView tvLvTitle;
	private XListView lvInvitation;
	private Button buttonShare;
	private LinearLayout llInvitation;
	private ImageView ivInvitation;

	private int page =1;
	private InvitationActivity context;
	private ZnxhBaseApplication app;
	private FinalBitmap finalBitmap;
	/**
	 * The activity, app and FinalBitmap come in through this constructor; the app is used for the
	 * request and the FinalBitmap is handed to the list adapter.
	 */
	public InvitationFragment(InvitationActivity context, ZnxhBaseApplication app, FinalBitmap finalBitmap) {
		this.context=context;
		this.app=app;
		this.finalBitmap=finalBitmap;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.fragment_lnvitation, container, false);
		tvName = (TextView) contextView.findViewById(R.id.tv_invitation_name);
		tvHint1 = (TextView) contextView.findViewById(R.id.tv_invitation_share_h1);
		tvHint2 = (TextView) contextView.findViewById(R.id.tv_invitation_share_h2);
		tvLvTitle = (TextView) contextView.findViewById(R.id.tv_invitation_share_title);
		lvInvitation = (XListView) contextView.findViewById(R.id.lv_invitation_share);
		// Pull-to-refresh and load-more are both turned off, so the list only shows what the
		// single request returns.
		lvInvitation.setPullRefreshEnable(false);
		lvInvitation.setPullLoadEnable(false);

		buttonShare = (Button) contextView.findViewById(R.id.butt_invitation_share);
		llInvitation = (LinearLayout) contextView.findViewById(R.id.ll_invitation);
		ivInvitation = (ImageView) contextView.findViewById(R.id.iv_invitation);

		//分享
		buttonShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or empty shareImg means no successful reply has arrived yet, so taps are
				// ignored.
				if (context.shareImg!= null&&!"".equals(context.shareImg)) {
					Intent intent=new Intent(context, MyShareActivity.class);
					intent.putExtra("bookItem",context.shareTitle);
					intent.putExtra("bookDetail",context.shareDesc);
					intent.putExtra("bookPic",context.shareImg);
					intent.putExtra("id","");
					intent.putExtra("videoType","");
					intent.putExtra("shareUrl","http://m.sample-app.example/share/invite?");
					intent.putExtra("shareType", 1);
					// Started through the activity, so the share result returns to
					// InvitationActivity rather than to this fragment.
					context.startActivityForResult(intent,0);
				}
			}
		});
		// The request is fired on every onCreateView, so recreating the view fetches the data
		// again.
		getInvitationData();
		return contextView;
	}

	InvitationAdapter adapter;
	private void  getInvitationData() {
		new MyAsyncTask<Void,Void,String>(context, false){

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().getInviteData(app,null);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// A non-zero code is ignored with no message, and the share fields stay as
					// they were.
					if (jsonObject.getInt("code")==0) {
						String jsonData = jsonObject.getString("data");
						Gson gson = new Gson();
						InvitationBean invitationBean = gson.fromJson(jsonData, InvitationBean.class);
						tvName.setText(invitationBean.action_desc);
						ImageLoader.getInstance().displayImage(invitationBean.action_img,ivInvitation, ImageLoaderOptions.round_options_m);
						tvHint1.setText(invitationBean.h1);
						tvHint2.setText(invitationBean.h2);
						InvitationBean.TopBean topBean = invitationBean.top;
						// A missing top section or an empty item list hides both the list title
						// and the list.
						if (topBean==null||topBean.item==null||topBean.item.size()<1) {
							tvLvTitle.setVisibility(View.GONE);
							lvInvitation.setVisibility(View.GONE);
						}else{
							tvLvTitle.setVisibility(View.VISIBLE);
							lvInvitation.setVisibility(View.VISIBLE);
							tvLvTitle.setText(topBean.title);

							adapter = new InvitationAdapter(context,null,topBean.item,finalBitmap);
							lvInvitation.setAdapter(adapter);

							// Runs after setAdapter, because the height is computed from the
							// adapter's rows.
							setListViewHeightBasedOnChildren(lvInvitation);
						}
							// Set after any successful reply, whether or not the top list is
							// shown, which enables the share button.
							context.shareImg =invitationBean.share_img;
							context.shareTitle =invitationBean.share_title;
							context.shareDesc =invitationBean.share_desc;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Bad JSON shows a retry toast; exception() shows a different toast when the
					// request itself fails.
					ToastUtil.showToast("请求异常,请重试！");
				}

			}

			@Override
			public void exception() {
				ToastUtil.showToast("请求失败,请重试！");
			}
		}.execute();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
			page++;
	}
	/**
	 * Measures every row with an unspecified size, sums their heights and sets the list to that
	 * total, so all rows show without the list scrolling on its own. It returns 0 and changes
	 * nothing when no adapter has been set.
	 */
	public int setListViewHeightBasedOnChildren(XListView listView) {
		if (adapter == null) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // 遍历所有数据项
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// 子项间分隔符按每个 1 计算
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight

				+ (1 * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
		return params.height;
	}
}
