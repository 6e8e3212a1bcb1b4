/*
 * Shows the download screen: a list of download groups read from the DownManage database, plus a
 * summary row for the tasks still held by the manager. onStart registers the activity as a
 * DownloadListener and either builds the adapter or swaps in fresh data; onStop unregisters it, so
 * onRefresh calls arrive only between the two. The header image enters an edit mode where the
 * adapter shows checkboxes and reports the selected count back through deleButtonChange.
 * deleButtonChange stores 1 or 0 in the delete button's tag, and that tag decides whether a click
 * deletes.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.adapter.DownAdapter;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.dialog.ProgressDialog;
import com.telriza.room.qfkt.util.TextUtil;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;
import com.telriza.room.qfkt.util.down.DownManage;
import com.telriza.room.qfkt.util.down.DownloadListener;

import java.util.List;

/**
 * 功能:下载页面
 */
public class DownloadActivity extends BaseActivity implements DownloadListener,DeleButtonChangeListener{
    private LinearLayout llDownloadButton;
    private Button buttDownloadAll;
    private Button buttDownloadDele;
    private ListView listView;
    private RelativeLayout rlDownloadIng;
    private View vDownIngLine;
    private LinearLayout llDownloadNo;
    private TextView tvDownloadIngName;
    private TextView tvDownloadIngProgress;
    private TextView tvDownloadIngSum;


    /**
     * Created on the first onStart and reused on every later one, so its checkbox and selection
     * state outlives a stop and start.
     */
    private DownAdapter adapter;
    /**
     * Always the list last handed to the adapter, so row positions index it directly.
     */
    private List<DownDetailBean> downList;
    private DownManage manage;

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view=View.inflate(this, R.layout.activity_download, null);
        llDownloadButton= (LinearLayout) view.findViewById(R.id.ll_download_button);
        buttDownloadAll= (Button) view.findViewById(R.id.butt_download_all);
        buttDownloadDele= (Button) view.findViewById(R.id.butt_download_dele);
        // The click handler unboxes this tag as an Integer, so it must be set before any click; 0
        // means deletion is disabled.
        buttDownloadDele.setTag(0);
        listView= (ListView) view.findViewById(R.id.lv_download);
        rlDownloadIng= (RelativeLayout) view.findViewById(R.id.ll_download_ing);
        vDownIngLine= view.findViewById(R.id.v_download_ing_line);
        llDownloadNo= (LinearLayout) view.findViewById(R.id.ll_download_no);
        tvDownloadIngName= (TextView) view.findViewById(R.id.tv_download_ing_name);
        tvDownloadIngProgress= (TextView) view.findViewById(R.id.tv_download_ing_progress);
        tvDownloadIngSum= (TextView) view.findViewById(R.id.tv_download_ing_sum);
        tvHomeMiddleTitle.setText("下载");
        ivHomeRightview.setImageResource(R.mipmap.tb_del);
        tvHomeRightView.setText("取消");
        return view;
    }

    @Override
    public void initData() {
        manage=DownManage.getInstance();
    }

    /**
     * Reassigns the downList field as well as returning it, so initLayout and item clicks read the
     * same list the adapter shows.
     */
    private List<DownDetailBean> getValidData(){
        downList= manage.dbManage.getListDetailGroup();

        return downList;
    }
    @Override
    public void addListener() {
        buttDownloadDele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is 1 only after deleButtonChange(true, n), that is, while at least one
                // row is selected.
                int level= (Integer) v.getTag();
                if(level==1){
                    ProgressDialog dialog=new ProgressDialog( DownloadActivity.this);
                    dialog.showWaitingDialog("正在删除...",false);
                    // The deletion runs on the UI thread between showing and dismissing the
                    // waiting dialog; initLayout then recomputes which views are visible.
                    adapter.deleSelectedItem();
                    dialog.dissmissWaitingDialog();
                    initLayout();
                }
            }
        });
        buttDownloadAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a tap before the first onStart has built the adapter.
                if(adapter!=null){
                    adapter.setCbListTrue();
                }
            }
        });
        rlDownloadIng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadActivity.this, DownDeatilActivity.class);
                // Type 0 opens the details for the manager's queue; row taps use type 1 with a
                // group id.
                intent.putExtra("type",0);
                startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // In edit mode a tap toggles that row's selection in the adapter and copies the
                // new value onto the row's checkbox directly, without redrawing the list.
                if(adapter.isVisibilityCb()){
                    adapter.setCbChange(position);
                    CheckBox cb = (CheckBox) view.findViewById(R.id.cb_item_down);
                    cb.setChecked(adapter.cbBooleanList.get(position));
                }else{
                    Intent intent = new Intent(DownloadActivity.this, DownDeatilActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("kmid", downList.get(position).getKmid());
                    // The display name joins the grade name and the subject name with no
                    // separator.
                    intent.putExtra("name", downList.get(position).getGradename() + downList.get(position).getKmname());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Fills the summary row from the manager's task list. For example, three tasks with states 1,
     * 0 and 2 show a count of "3" and the name and percent of the second task; if none has state
     * 0, the first task's state text is shown and progress is blanked.
     */
    private void setDownLingData(){
        List<DownDetailBean> downDetailList=manage.getListDownDeatilBean();
        if(downDetailList!=null&&downDetailList.size()>0){
            rlDownloadIng.setVisibility(View.VISIBLE);
            vDownIngLine.setVisibility(View.VISIBLE);
            tvDownloadIngSum.setText(""+downDetailList.size());
            // show the first item whose state is 0 (currently downloading)
            for(DownDetailBean bean:downDetailList){
                if(bean.getState()==0){
                    String name= bean.getKcname();
                    tvDownloadIngName.setText(name);
                    String progress=TextUtil.getPercent(bean.getProgress(),bean.getMaxProgress());
                    tvDownloadIngProgress.setText(progress);
                    return;
                }
            }
            tvDownloadIngName.setText(manage.getStateStr(downDetailList.get(0).getState()));
            tvDownloadIngProgress.setText("");
        }else{
            // An empty or missing queue hides the summary row and its divider line.
            rlDownloadIng.setVisibility(View.GONE);
            vDownIngLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        manage.addListener(this);
        // The listener is registered before the data is read, so a refresh during loading is not
        // lost.
        if(adapter==null){
            adapter=new DownAdapter(DownloadActivity.this);
            adapter.setDownList(getValidData());
            adapter.setDeleButtonChangeListener(this);
            listView.setAdapter(adapter);
        }else{
            adapter.setDownList(getValidData());
            adapter.notifyDataSetChanged();
        }
        // Must follow getValidData so that it checks the freshly loaded downList.
        initLayout();
        setDownLingData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with addListener in onStart so the manager never calls a stopped activity.
        manage.removeListener(this);
    }

    private void initLayout(){
        // An empty or null list hides the list, the header image, the bottom buttons and the
        // cancel text, and shows the empty view instead.
        if(downList==null||downList.size()<1){
            listView.setVisibility(View.GONE);
            ivHomeRightview.setVisibility(View.GONE);
            llDownloadNo.setVisibility(View.VISIBLE);
            llDownloadButton.setVisibility(View.GONE);
            tvHomeRightView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.VISIBLE);
            // The header image comes back only outside edit mode, so a refresh does not undo the
            // edit-mode header.
            if(!adapter.isVisibilityCb()){
                ivHomeRightview.setVisibility(View.VISIBLE);
            }
            llDownloadNo.setVisibility(View.GONE);
        }
    }

    @Override
    public void rightViewClick(View v) {
        // Enters edit mode: the cancel text and the bottom buttons replace the header image, and
        // the adapter shows checkboxes.
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.VISIBLE);
        llDownloadButton.setVisibility(View.VISIBLE);
        adapter.setIsVisibilityCb(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void rightTextViewClick(View v) {
        // Leaves edit mode and clears every selection; deleButtonChange(false, 0) resets the
        // delete button's label, color and tag to match.
        ivHomeRightview.setVisibility(View.VISIBLE);
        tvHomeRightView.setVisibility(View.GONE);
        llDownloadButton.setVisibility(View.GONE);
        adapter.setIsVisibilityCb(false);
        buttDownloadDele.setTag(0);
        adapter.setCbListFalse();
        deleButtonChange(false,0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(DownDetailBean bean, boolean flag) {
        // Layout and summary refresh on every callback. The list itself is reloaded only when a
        // bean is given and flag is true, before the layout reads it.
        setDownLingData();
        if (bean != null) {
            if(flag){
                adapter.setDownList(getValidData());
                adapter.notifyDataSetChanged();
            }
        }
        initLayout();
    }

    @Override
    public void deleButtonChange(boolean isCan,int deleNumber) {
        if(isCan){
            buttDownloadDele.setTextColor(getResources().getColor(R.color.redf0));
            buttDownloadDele.setTag(1);
            buttDownloadDele.setText("删除(" + deleNumber + ")");
        }else{
            buttDownloadDele.setTextColor(getResources().getColor(R.color.text_8gray_color));
            buttDownloadDele.setTag(0);
            buttDownloadDele.setText("删除");

        }
    }
}
