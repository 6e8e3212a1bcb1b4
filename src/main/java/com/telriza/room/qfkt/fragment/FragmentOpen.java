/*
 * Shows a feed in a pull-to-refresh XListView. firstGetData loads the first page only while
 * isFirst is false. For a logged-in user it first fetches the follow list, and that reply starts
 * getData. getData sends a page number, a direction and a create_time cursor: pulled items go in
 * front of the held list, and pushed items are appended through the adapter. onRefresh and
 * onLoadMore each raise their own page counter and pass their own cursor. Hiding the fragment
 * releases every video player.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.adapter.OpenVideoAdapter;
import com.telriza.room.qfkt.bean.AlltSockBean;
import com.telriza.room.qfkt.bean.CerebraBean;
import com.telriza.room.qfkt.bean.StockBean;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.NetWorkUtil;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.videolist.uuvideoplayer.UUVideoPlayer;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FragmentOpen extends BaseTowFragment implements View.OnClickListener,XListView.IXListViewListener {
	private View view;
	private XListView xListView;
	private OpenVideoAdapter openAdapter;
	private HomeActivity context;
	List<StockBean> listCerebra;
	private List<CerebraBean.Cerebra> cerebraList;

	//	0表示下拉，1表示上拉
	private final int PULL = 0,PUSH = 1;
	/**
	 * Each counter is raised before its request, so the first refresh asks for page 2 and the
	 * first load-more also asks for page 2.
	 */
	private int  pullPage = 1,pushPage = 1;

	/**
	 * pullUpdateTime holds the newest item's create_time and pushUpdateTime the oldest; both stay
	 * empty until a pull succeeds, and the first load sends "0" instead.
	 */
	private String pullUpdateTime = "" ,pushUpdateTime = "";
	protected LinearLayout llNoNet;

	@SuppressLint("ValidFragment")
	public FragmentOpen(HomeActivity context){
		this.context = context;
	}


	@Override
	public View initView() {
		view = inflater.inflate(R.layout.fragment_open, null);
		xListView = (XListView) view.findViewById(R.id.open_list);
		llNoNet = (LinearLayout) view.findViewById(R.id.ll_no_net);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		return view;
	}

	@Override
	public View initData() {
		if(!NetWorkUtil.isNetWork(context)){
			llNoNet.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		}
		// The adapter is always set, even offline, so later replies have a list to fill.
		openAdapter = new OpenVideoAdapter(context, new ArrayList<CerebraBean.Cerebra>(), xListView);
		xListView.setAdapter(openAdapter);
		return null;
	}

	@Override
	public View addListener() {
		llNoNet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the offline placeholder checks the network again and loads only when it
				// is back.
				if(!NetWorkUtil.isNetWork(context)){
					llNoNet.setVisibility(View.VISIBLE);
					xListView.setVisibility(View.GONE);
					ToastUtil.showToast("抱歉，网络异常...");
				}else{
					firstGetData();
				}
			}
		});
		return null;
	}

	@Override
	public void onClick(View v) {

	}


	/**
	 * 首次获取数据
	 */
	public void firstGetData(){
		// isFirst becomes true only after a successful reply, so calls after a load do nothing,
		// while each call before it starts a new request.
		if(!isFirst){
			//  如果登陆获取关注列表
			if(context.app.getIsLogin()){
				getAllStock();
			}else{
				getData(PULL, pullPage, "0",true);
			}
		}
	}

	/**
	 * 获取脑洞数据
	 * @param actionType 0表示下拉，1表示上拉
	 */
	public void getData(final int actionType,final int page,final String updateTime,final boolean initBool){
		new MyAsyncTask<Void, Void, String>(context, false) {

			@Override
			public String before(Void... params) throws Exception {
				Map<String, String> map = new HashMap<String, String>();
				map.put("page", page+"");
				// The direction is sent as "pull" or "push".
				map.put("action_type", actionType==PULL?"pull":"push");
				map.put("update_time", updateTime);
				return RemoteImpl.getInstance().getCerebraList(
						(ZnxhBaseApplication)context.getApplicationContext(), map);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void after(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code==0){
						llNoNet.setVisibility(View.GONE);
						xListView.setVisibility(View.VISIBLE);
						isFirst = true;
						Gson gson = new Gson();
						CerebraBean cereBean = gson.fromJson(result, CerebraBean.class);
						if(cereBean!=null){
							List<CerebraBean.Cerebra> list = cereBean.data;
							if(actionType == PULL){
								if(cerebraList == null){
									cerebraList = new ArrayList<CerebraBean.Cerebra>();
								}
								// An empty reply leaves both cursors as they were.
								if(list.size()>0){
									pullUpdateTime = list.get(0).create_time;
								}
								// Only the first load sets the push cursor from a pull reply,
								// using the reply's last item; later refreshes leave it alone.
								if(initBool && list.size()>0){
									pushUpdateTime = list.get(list.size()-1).create_time;
								}
								// New items go first: an old list [c,d] and a reply [a,b] give
								// [a,b,c,d], and cerebraList then refers to the reply list.
								if(cerebraList.size()>0){
									list.addAll(cerebraList);
								}
								cerebraList.clear();
								cerebraList = list;
								openAdapter.setCerebraList(list);
								// The follow list from getAllStock is handed to the adapter again
								// on every pull.
								openAdapter.setListCollectionCerebra(listCerebra);
								xListView.stopRefresh();
							}else if(actionType == PUSH){
								openAdapter.addCerebraList(list);
								if(list.size()>0){
									pushUpdateTime = list.get(list.size()-1).create_time;
								}
								xListView.stopLoadMore(0);
							}
							openAdapter.notifyDataSetChanged();
						}
					}else{
						// On a server error, a pull shows the server's msg in the header, while a
						// push only closes the footer.
						if( actionType == PULL){
							xListView.stopRefreshStr(jsonObject.getString("msg"));
						}else{
							xListView.stopLoadMore(0);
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

	/**
	 * 获取关注列表
	 */
	public void getAllStock(){
		new MyAsyncTask<Void, Void, String>(context, false) {

			@Override
			public String before(Void... params) throws Exception {
				return RemoteImpl.getInstance().getAllStock(
						(ZnxhBaseApplication)context.getApplicationContext(), null);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void after(String result) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						Gson gson = new Gson();
						String dataStr = jsonObject.getString("data");
						// The feed request starts in both branches; a JSONException skips it, so
						// the feed stays empty until firstGetData is called again.
						AlltSockBean alltSockBean = gson.fromJson(dataStr, AlltSockBean.class);  
						getData(PULL, pullPage, "0",true);
						if(alltSockBean!=null){
							listCerebra = alltSockBean.cerebra;
						}
					}else{
						// The feed loads without the follow list.
						getData(PULL, pullPage, "0",true);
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
	public void onRefresh() {
		pullPage += 1;
		// Passes the newest create_time as the cursor for the refresh.
		getData(PULL, pullPage,pullUpdateTime,false);
	}

	@Override
	public void onLoadMore() {
		pushPage += 1;
		// Passes the oldest create_time as the cursor for loading more.
		getData(PUSH, pushPage,pushUpdateTime,false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);  
		// Leaving view stops every video player so none keeps playing off screen.
		if(!isVisibleToUser){  
			UUVideoPlayer.releaseAllVideos(); 
		}  

	}

	//分享状态回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 200 tells the adapter that a share finished.
		if(resultCode == 200){
			openAdapter.shareBack();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<StockBean> list = (List<StockBean>) msg.obj;

			switch (msg.what) {
			case PULL:

				break;
			case PUSH:

				break;
			}

		}
	};
	/**
	 * isFirst stays false until the first successful load.
	 */
	boolean flag,isFirst = false;
}
