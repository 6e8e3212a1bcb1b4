/*
 * Grade picker in which eleven fixed check boxes act as a single-choice group. The boxes are
 * filled from a category list, first from a copy cached in shared preferences and then from the
 * server. selectedCb tracks the chosen box, and setChoiceButton switches the confirm button's
 * background to match. On confirm, choosing the box that matches the incoming cateId just closes
 * the screen. Otherwise a logged-in user's choice is first saved on the server, and
 * startHomeActivity then stores the choice in the app and opens HomeActivity with its name and id.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.bean.CategoryBean;
import com.telriza.room.qfkt.bean.GradeItem;
import com.telriza.room.qfkt.bean.GradeParent;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.SharedPreferenceUtil;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
	
	/**
	 * Made visible only once a category list with code 0 has been parsed.
	 */
	private LinearLayout layout;
	
	/**
	 * Retry prompt: tapping it reloads the list, and it is hidden once a list parses.
	 */
	private TextView tvRefresh;
	
	private CheckBox br_preschool, br_1_grade, br_2_grade, br_3_grade, br_4_grade, br_5_grade, br_6_grade, br_mid1_grade, br_mid2_grade, br_mid3_grade, br_high_grade;

	private Button choice_button;
	
	private String cateName;
	
	/**
	 * Category id passed in by the caller, compared as a string with each item's cate_id and with
	 * the chosen box's tag.
	 */
	private String cateId;

	
	@Override
	public boolean isJudgeNetwork() {
		return true;
	}

	@Override
	public View initView() {
		View view = View.inflate(this, R.layout.activity_choice, null);
		setTitleBarVisible(false);
		
		layout = (LinearLayout) view.findViewById(R.id.layout);
		tvRefresh = (TextView) view.findViewById(R.id.tv_choice_refresh);
		
		br_preschool = (CheckBox) view.findViewById(R.id.br_preschool_grade);
		br_1_grade = (CheckBox) view.findViewById(R.id.br_1_grade);
		br_2_grade = (CheckBox) view.findViewById(R.id.br_2_grade);
		br_3_grade = (CheckBox) view.findViewById(R.id.br_3_grade);
		br_4_grade = (CheckBox) view.findViewById(R.id.br_4_grade);
		br_5_grade = (CheckBox) view.findViewById(R.id.br_5_grade);
		br_6_grade = (CheckBox) view.findViewById(R.id.br_6_grade);
		br_mid1_grade = (CheckBox) view.findViewById(R.id.br_mid1_grade);
		br_mid2_grade = (CheckBox) view.findViewById(R.id.br_mid2_grade);
		br_mid3_grade = (CheckBox) view.findViewById(R.id.br_mid3_grade);
		br_high_grade = (CheckBox) view.findViewById(R.id.br_high_grade);
		choice_button = (Button) view.findViewById(R.id.butt_ok_choice);
		
		// cateId is null when no category was passed in. startHomeActivity() then leaves any existing
		// HomeActivity running.
		cateName = getIntent().getStringExtra("name");
		cateId = getIntent().getStringExtra("id");
		// Shown until setUi succeeds, so with no cache and a failed request a retry is still
		// offered.
		tvRefresh.setVisibility(View.VISIBLE);
		return view;
	}

	private void setCategory(final String id){
		new MyAsyncTask<Void, Void, String>(this, true) {
			
			@Override
			public String before(Void... v) throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("cate_id", id);
				// Sends the chosen box's tag as cate_id.
				return RemoteImpl.getInstance().setCategoryChoice(app, params);
			}
			
			@Override
			public void after(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					int code = jsonObject.getInt("code");
					// Only a zero code moves on, and any other code or unparseable reply leaves
					// the user here with no message.
					if(code == 0){
						startHomeActivity();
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

	private void getCategory(){
		// An empty string means nothing is cached; otherwise the cached reply fills the boxes
		// before the network answers, and false keeps it from being written back.
		String jsonData = SharedPreferenceUtil.getCategoryShare(this);
		if(!"".equals(jsonData)){
			setUi(jsonData, false);
		}
		
		// The network reply is drawn over the cached one, and setChecked on a box already checked
		// fires no new change event.
		new MyAsyncTask<Void, Void, String>(this, false) {
			
			@Override
			public String before(Void... v) throws Exception {
				return RemoteImpl.getInstance().getCategory(app,null);
			}
			
			@Override
			public void after(String json) {
				setUi(json, true);
			}
			
			@Override
			public void exception() {
				// On failure the retry prompt is shown again.
				tvRefresh.setVisibility(View.VISIBLE);
			}
		}.execute();
	}
	
	private void setUi(String json, boolean httpReturn){
		try {
			// A reply that is not JSON, or a code other than 0, leaves the boxes as they were.
			JSONObject jsonObject = new JSONObject(json);
			int code = jsonObject.getInt("code");
			if(code == 0){
				// Only a network reply with code 0 is cached, so a failed reply never overwrites a
				// good cache.
				if(httpReturn)	SharedPreferenceUtil.setCategoryShare(this, json);
				layout.setVisibility(View.VISIBLE);
				tvRefresh.setVisibility(View.GONE);
				Gson gson = new Gson();
				CategoryBean gradeBean = gson.fromJson(json, CategoryBean.class);
				List<GradeParent> gradeList = gradeBean.data;
				// A null or empty data list, or a parent with no items, fills no boxes.
				if(gradeList != null && gradeList.size() > 0){
					for (GradeParent gradeParent : gradeList) {
						List<GradeItem> item = gradeParent.item;
						if(item != null){
							for (GradeItem gradeItem : item) {
								setButtonData(gradeItem);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void startHomeActivity(){
		
		// When cateId is set, the HomeActivity held by the app is finished, so only the one
		// started below remains.
		if(cateId != null){
			HomeActivity homeActivity = app.getHomeActivity();
			if(homeActivity != null){
				homeActivity.finish();
			}
		}
		app.setHomeActivity(null);
		
		// selectedCb must be set and carry a tag; onClick checks both before either path reaches
		// here, and the values come from setButtonData.
		String name = selectedCb.getText().toString();
		String id = selectedCb.getTag().toString();
		// The choice is kept in the app and also passed to HomeActivity as extras.
		app.setCateId(id);
		app.setCateName(name);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("id", id);
		
		startActivity(intent);
	}
	
	void setButtonData(GradeItem newItem){
		// Each listed cate_id string fills one fixed box, and any other id is ignored. Checking
		// the box that matches cateId fires onCheckedChanged.
		if("29".equals(newItem.cate_id)){
			br_preschool.setTag(newItem.cate_id);
			br_preschool.setText(newItem.cate_name);
			if("29".equals(cateId)){
				br_preschool.setChecked(true);
			}
		}else if("18".equals(newItem.cate_id)){
			// Example: an item with cate_id 18 gets br_1_grade's tag 18 and its name as text, and
			// the box is checked only if cateId is "18".
			br_1_grade.setTag(newItem.cate_id);
			br_1_grade.setText(newItem.cate_name);
			if("18".equals(cateId)){
				br_1_grade.setChecked(true);
			}
		}else if("19".equals(newItem.cate_id)){
			br_2_grade.setTag(newItem.cate_id);
			br_2_grade.setText(newItem.cate_name);
			if("19".equals(cateId)){
				br_2_grade.setChecked(true);
			}
		}else if("20".equals(newItem.cate_id)){
			br_3_grade.setTag(newItem.cate_id);
			br_3_grade.setText(newItem.cate_name);
			if("20".equals(cateId)){
				br_3_grade.setChecked(true);
			}
		}else if("21".equals(newItem.cate_id)){
			br_4_grade.setTag(newItem.cate_id);
			br_4_grade.setText(newItem.cate_name);
			if("21".equals(cateId)){
				br_4_grade.setChecked(true);
			}
		}else if("22".equals(newItem.cate_id)){
			br_5_grade.setTag(newItem.cate_id);
			br_5_grade.setText(newItem.cate_name);
			if("22".equals(cateId)){
				br_5_grade.setChecked(true);
			}
		}else if("23".equals(newItem.cate_id)){
			br_6_grade.setTag(newItem.cate_id);
			br_6_grade.setText(newItem.cate_name);
			if("23".equals(cateId)){
				br_6_grade.setChecked(true);
			}
		}else if("14".equals(newItem.cate_id)){
			br_mid1_grade.setTag(newItem.cate_id);
			br_mid1_grade.setText(newItem.cate_name);
			if("14".equals(cateId)){
				br_mid1_grade.setChecked(true);
			}
		}else if("15".equals(newItem.cate_id)){
			br_mid2_grade.setTag(newItem.cate_id);
			br_mid2_grade.setText(newItem.cate_name);
			if("15".equals(cateId)){
				br_mid2_grade.setChecked(true);
			}
		}else if("16".equals(newItem.cate_id)){
			br_mid3_grade.setTag(newItem.cate_id);
			br_mid3_grade.setText(newItem.cate_name);
			if("16".equals(cateId)){
				br_mid3_grade.setChecked(true);
			}
		}else if("12".equals(newItem.cate_id)){
			// A box whose id never arrives keeps its layout text and a null tag, and onClick then
			// does nothing for it.
			br_high_grade.setTag(newItem.cate_id);
			br_high_grade.setText(newItem.cate_name);
			if("12".equals(cateId)){
				br_high_grade.setChecked(true);
			}
		}
	}
	
	@Override
	public void initData() {
	}

	@Override
	public void addListener() {
		br_preschool.setOnCheckedChangeListener(this);
		br_1_grade.setOnCheckedChangeListener(this);
		br_2_grade.setOnCheckedChangeListener(this);
		br_3_grade.setOnCheckedChangeListener(this);
		br_4_grade.setOnCheckedChangeListener(this);
		br_5_grade.setOnCheckedChangeListener(this);
		br_6_grade.setOnCheckedChangeListener(this);
		br_mid1_grade.setOnCheckedChangeListener(this);
		br_mid2_grade.setOnCheckedChangeListener(this);
		br_mid3_grade.setOnCheckedChangeListener(this);
		br_high_grade.setOnCheckedChangeListener(this);
		// The confirm button's clicks go to this activity's onClick.
		choice_button.setOnClickListener(this);
		tvRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getCategory();
            }
		});
		// Loaded once the boxes listen, so the current grade's box counts as the chosen one.
		getCategory();
	}

	@Override
	public void onClick(View v) {
		// selectedCb can still point to a box that has since been unchecked, and that case shows
		// the prompt to pick a grade.
		if(selectedCb != null && selectedCb.isChecked()){
			if(selectedCb.isChecked()){
				 String name = selectedCb.getText().toString();
				if(selectedCb.getTag() != null){
					 String id = selectedCb.getTag().toString();
					 // Example: opened with id 18, confirming box 18 just closes the screen, while
					 // choosing box 19 goes on.
					 if(cateId != null && id.equals(cateId)){
						 finish();
					 }else{
						 // Set on HomeActivity's static field before the request, so it holds the
						 // new id even if setCategory fails.
						 HomeActivity.cateId = id;
						 // A logged-in user saves the choice on the server first, and HomeActivity
						 // starts only after a zero code; otherwise it starts at once.
						 if(app.getIsLogin()){
							 setCategory(id);
						 }else{
							 startHomeActivity();
						 }
					 }
				}
	            
			}
		}else{
			ToastUtil.showToast("请选择年级");
		}
	}
	
	/**
	 * Stays set when its own box is unchecked, so isChecked() tells a live choice from a cleared
	 * one.
	 */
	CheckBox selectedCb; // 目标
	
	/**
	 * The first event sets selectedCb to whichever box fired, even one being unchecked. Checking
	 * another box moves selectedCb to it, while an uncheck event from any other box changes
	 * nothing. Example: with 18 chosen, checking 19 makes selectedCb 19, and the cascade that then
	 * unchecks 18 is ignored.
	 */
	void setChoiceButton(CompoundButton buttonView, boolean isChecked) {
		if (selectedCb == null) {
			selectedCb = (CheckBox) buttonView;
		}
		if (selectedCb != buttonView && isChecked) { // 选中了另一个选项
			selectedCb = (CheckBox) buttonView;
			choice_button.setBackgroundResource(R.drawable.button_grade_ok);
		} else if (selectedCb == buttonView) { // 若所选中的选项为当前已选的按钮
			selectedCb = (CheckBox) buttonView;
			// Unchecking the current box greys the confirm button, and checking it again restores
			// it.
			if(isChecked){
				choice_button.setBackgroundResource(R.drawable.button_grade_ok);
			} else{
				choice_button.setBackgroundResource(R.drawable.btn_select_d);
			}
		}
	}

	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs first so selectedCb already points to the new box before the others are unchecked.
		setChoiceButton(buttonView, isChecked);
		// Only a check event unchecks the other ten boxes, and each of those fires this method
		// again with false, which changes nothing more. Unchecking the selected box leaves no box
		// chosen.
		if(isChecked){
			if(buttonView != br_preschool){
				br_preschool.setChecked(false);
			}
			if(buttonView != br_1_grade){
				br_1_grade.setChecked(false);
			}
			if(buttonView != br_2_grade){
				br_2_grade.setChecked(false);
			}
			if(buttonView != br_3_grade){
				br_3_grade.setChecked(false);
			}
			if(buttonView != br_4_grade){
				br_4_grade.setChecked(false);
			}
			if(buttonView != br_5_grade){
				br_5_grade.setChecked(false);
			}
			if(buttonView != br_6_grade){
				br_6_grade.setChecked(false);
			}
			if(buttonView != br_mid1_grade){
				br_mid1_grade.setChecked(false);
			}
			if(buttonView != br_mid2_grade){
				br_mid2_grade.setChecked(false);
			}
			if(buttonView != br_mid3_grade){
				br_mid3_grade.setChecked(false);
			}
			if(buttonView != br_high_grade){
				br_high_grade.setChecked(false);
			}
		}
	}
}
