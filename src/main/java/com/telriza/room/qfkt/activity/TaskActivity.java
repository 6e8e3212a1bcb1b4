/*
 * Shows the daily task list fetched from the server, with an extra first row that opens the offers
 * wall, and turns the user's points balance into coins. initView registers this activity for
 * points-change and points-earn notifications, and onDestroy removes both registrations. Each
 * balance change runs exchangeGold again. getTaskList fills the shared adapter and shareDesc
 * fields, which the item click listener later reads. Server calls run through MyAsyncTask, whose
 * before method makes the request and whose after method parses the reply string.
 */
package com.telriza.room.qfkt.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.TaskAdapter;
import com.telriza.room.qfkt.bean.TaskBean;
import com.telriza.room.qfkt.bean.TaskInfo;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.Rsa;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.widget.waterfallmy.lib.internal.PLA_AdapterView;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

import tj.zl.op.listener.Interface_ActivityListener;
import tj.zl.op.os.EarnPointsOrderInfo;
import tj.zl.op.os.EarnPointsOrderList;
import tj.zl.op.os.OffersManager;
import tj.zl.op.os.PointsChangeNotify;
import tj.zl.op.os.PointsEarnNotify;
import tj.zl.op.os.PointsManager;

public class TaskActivity extends BaseActivity implements PointsChangeNotify,PointsEarnNotify{
	
	private XListView listView;
	/**
	 * Created only after a successful task-list reply. The click listener indexes its infoList, so
	 * the adapter is null until that reply arrives.
	 */
	private TaskAdapter adapter;
	/**
	 * Share text from the last task-list reply. It is passed as the "content" extra when the task
	 * with id 4 is opened, and it is null before that reply.
	 */
	private String shareDesc;
	private View viewPic;
	private FinalBitmap finalBitmap;
	private TextView tvNodata;

	@Override
	public boolean isJudgeNetwork() {
		return true;
	}

	@Override
	public View initView() {
		 View view = View.inflate(this,R.layout.activity_task, null);
		 tvHomeMiddleTitle.setText("每日任务");
		 ivHomeRightview.setVisibility(View.GONE);
		 tvHomeRightView.setVisibility(View.GONE);
		 // Both registrations are undone in onDestroy. While they are active, every balance change
		 // triggers exchangeGold.
		 PointsManager.getInstance(this).registerNotify(this);//注册积分变动通知
		 PointsManager.getInstance(this).registerPointsEarnNotify(this);//注册积分赚取通知
		 viewPic = view.findViewById(R.id.view_task_pic);
		 listView = (XListView)view.findViewById(R.id.lv_task_data);
		 // Pull-to-refresh and load-more are switched off, so getTaskList fills the list once per
		 // screen.
		 listView.setPullLoadEnable(false);
		 listView.setPullRefreshEnable(false);
		 tvNodata = (TextView)view.findViewById(R.id.tv_task_nodata);
		 finalBitmap = app.getFinalBitmap();
		return view;
	}

	@Override
	public void initData() {
	   // The two requests are started one after the other, and neither waits for the other to
	   // finish.
	   getTaskList();
	   exchangeGold();
	}
	
	
	/**
	 * 积分兑换金币
	 */
   private void exchangeGold() {
	   // A zero or negative balance stops here, so no request is sent when there is nothing to
	   // convert.
	   final float pointsBalance = PointsManager.getInstance(this).queryPoints();//查询积分余额
	   LogUtil.e("积分**********"+pointsBalance);
	   if(pointsBalance<=0){
		   return;
	   }
	   new MyAsyncTask<Void, Void, String>(this, false) {

			@Override
			public String before(Void... params) throws Exception {
				JSONObject jsonObject = new JSONObject();
				Map map = new HashMap();
				try {  
					long time=System.currentTimeMillis();
					String timeStr= (new StringBuilder(time+"")).toString();
					// The millisecond clock gives a 13-digit value, so keeping the first 10 digits
					// gives whole seconds.
					String timeStrs = timeStr.substring(0,10);
					// The float balance becomes its decimal text, so 12.0f is sent as "12.0". The
					// JSON object is then encrypted and sent under coin_num.
					jsonObject.put("number",(new StringBuilder(pointsBalance+"")).toString());
					jsonObject.put("time", timeStrs);
					String paramStr = Rsa.encryptByPublic(jsonObject.toString());
					LogUtil.e("paramss************"+paramStr);
					map.put("coin_num", paramStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return RemoteImpl.getInstance().getCoinExchange(app, map);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					// The value is discarded, but getString throws when msg is missing, and that
					// skips the coin credit below.
					jsonObject.getString("msg");
					int code = jsonObject.getInt("code");
					// Only code 0 credits coins. The returned coin count is added to the in-memory
					// total in the application object, so 30 held plus 5 returned gives 35. The
					// balance queried earlier is then spent.
					if(code ==0){
						JSONObject jsonData = jsonObject.getJSONObject("data");
					    int coin = jsonData.getInt("coin");
					    String coin_msg = jsonData.getString("coin_msg");
					    ToastUtil.showToast(coin_msg);
					    int coinNum = app.getCoinNum();
					    int nCoinNum = coinNum+coin;
					    app.setCoinNum(nCoinNum);
					    boolean pointsResult = PointsManager.getInstance(TaskActivity.this).spendPoints(pointsBalance);
					    // When the first spend reports failure, the same amount is spent once
					    // more, and that second result is not checked.
					    if(!pointsResult){
					    	PointsManager.getInstance(TaskActivity.this).spendPoints(pointsBalance);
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
	public void addListener() {
		listView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,int position, long id) {
				// A logged-out user is sent to the login screen with type 1 instead of opening the
				// task.
				if(app.getIsLogin()==false){
					Intent intent = new Intent(TaskActivity.this,LoginActivity.class);
					intent.putExtra("type", 1);
					startActivity(intent);
				}else{
					 // The position is reduced by one before indexing infoList, so the first data
					 // row is position 1. The task id then picks the screen to open, and id 2
					 // opens nothing.
					 TaskInfo taskInfo = adapter.infoList.get(position - 1);
					 int task_id = taskInfo.task_id;
					 if(task_id==1){
						Intent intent = new Intent(TaskActivity.this,SignActivity.class);
						startActivity(intent);
					 }else if(task_id==2){
				   }else if(task_id==3){
					Intent intent = new Intent(TaskActivity.this,InvitationActivity.class);
					startActivity(intent);
				  }else if(task_id==4){
					Intent intent = new Intent(TaskActivity.this,ShareRuleActivity.class);
					intent.putExtra("content", shareDesc);
					startActivity(intent);
				  }else if(task_id == -1){
					    isFileExistAssets(TaskActivity.this, "dex.jar");
						// Id -1 belongs to the row that getTaskList inserts first. It opens the
						// offers wall, and the wall's destroy callback does nothing.
						OffersManager.getInstance(TaskActivity.this).showOffersWall(
								  new Interface_ActivityListener() {
						             @Override
						             public void onActivityDestroy(Context context) {}
					          });
				  }
			 }
		  }
		});
	}
	
	  /**
	   * Reports whether the named asset can be opened. A null context or empty name gives false,
	   * and any throwable while opening also gives false. An opened stream is closed before true
	   * is returned.
	   */
	  public static boolean isFileExistAssets(Context context, String fileName) 
	    {  
	        boolean bRetValue = false;  
	        if (!(context != null && !TextUtils.isEmpty(fileName)))  
	        {  
	            return false;  
	        }  
	        try  
	        {  
	            InputStream is = context.getAssets().open(fileName);  
	            if (is != null) 
	            {  
	                bRetValue = true;  
	                is.close();
	            }  
	        } 
	        catch (Throwable e) 
	        {  

	        }  

	        return bRetValue;

	    }

	
	/**
	 * 获取任务列表
	 */
	private void getTaskList() {
		new MyAsyncTask<Void, Void, String>(this,false) {
			@Override
			public String before(Void... params) throws Exception {
				// No parameters are sent, and the reply string is parsed in after.
				return RemoteImpl.getInstance().getTaskListData(app, null);
			}

			@Override
			public void after(String jsonStr) {
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					int code = jsonObject.getInt("code");
					// Any code other than 0 leaves the inflated layout unchanged. The raw reply is
					// logged in either case.
					if(code == 0){
					   String jsonData = jsonObject.getString("data");
					   Gson gson = new Gson();
					   // Gson maps the data object onto TaskBean, which supplies the share text,
					   // the header image and the task list.
					   TaskBean taskBean = gson.fromJson(jsonData, TaskBean.class);
					   shareDesc = taskBean.share_desc;
					   finalBitmap.display(viewPic,taskBean.task_img);//设置大图
					   List<TaskInfo> taskList = taskBean.task_list;
					   // A missing task_list becomes an empty list, so the offers-wall row can
					   // still be inserted.
					   if(taskList == null){
						   taskList = new ArrayList<TaskInfo>();
					   }
					    //添加积分墙数据
					   TaskInfo taskInfo = new TaskInfo();
					   taskInfo.task_name = "参加活动领金币";
					   taskInfo.brief = "完成任务即可领取金币";
					   taskInfo.action = "去领取";
					   taskInfo.task_id = -1;
					   // Inserting at index 0 puts the offers-wall row first, and that is the row
					   // whose task_id of -1 the click listener tests.
					   taskList.add(0, taskInfo);
					   if(taskList!=null && taskList.size()>0){
						   listView.setVisibility(View.VISIBLE);
						   tvNodata.setVisibility(View.GONE);
						   // A new adapter is built on each successful reply, replacing any
						   // earlier list.
						   adapter = new TaskAdapter(TaskActivity.this,app,taskList);
						   listView.setAdapter(adapter);
					   }else{
						   listView.setVisibility(View.GONE);
						   tvNodata.setVisibility(View.VISIBLE);
					   }
					}
					LogUtil.e("url***" + jsonStr);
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
	public void onClick(View v) {

	}
	
	@Override
	public void rightTextViewClick(View v) {
		ToastUtil.showToast("kkkk");
	}

	/**
	 * 积分余额变动时兑换金币
	 */
	@Override
	public void onPointBalanceChange(float pointsBalance) {
		LogUtil.e("积分余额****onPointBalanceChange****"+pointsBalance);
		// The balance passed in is only logged, because exchangeGold queries the balance again
		// itself.
		exchangeGold();
	}
	
	// 积分赚取通知。
	@Override
	public void onPointEarn(Context context,EarnPointsOrderList pointOrderList) {
		// A null or empty order list is ignored. Otherwise each order's message is logged and
		// shown as a long toast.
		if (pointOrderList == null || pointOrderList.isEmpty()) {
            return;
        }
        for (int i = 0; i < pointOrderList.size(); i++) {
        	EarnPointsOrderInfo pointOrderInfo = pointOrderList.get(i);
            LogUtil.e("积分余额****onPointEarn****"+pointOrderInfo.getMessage());
            Toast.makeText(this, pointOrderInfo.getMessage(), Toast.LENGTH_LONG).show();
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in initView.
		PointsManager.getInstance(this).unRegisterNotify(this);
		PointsManager.getInstance(this).unRegisterPointsEarnNotify(this);
	}
}
