/*
 * Lists a user's collected items and supports deleting several at once. setDownList supplies the
 * rows and resets cbBooleanList to one false flag per row. getView binds each row and its checkbox
 * to that list. A checkbox click flips one flag and adjusts deleNumber, and judgeDeleChange then
 * tells the DeleButtonChangeListener whether anything is selected. deleSelectedItem removes the
 * checked rows locally, sends their stock_id values in one background request and resets the
 * selection.
 */
package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.CollectionBean;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.LogUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.down.DeleButtonChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public List<CollectionBean.CollData> collList;
	private DeleButtonChangeListener deleButtonChangeListener;
	public static int COLLECTION_K12 = 0;
	public static int COLLECTION_LANGUAGE = 1;
	public static int COLLECTION_OPEN = 2;
	private int collectionType = 0;
	/**
	 * setIsVisibilityCb only stores this flag; the caller must call notifyDataSetChanged for
	 * visible rows to show or hide their checkboxes.
	 */
	public boolean isVisibilityCb = false;
	/**
	 * Runs parallel to collList by index, and must be the same size or getView's get(position)
	 * throws.
	 */
	public List<Boolean> cbBooleanList;
	/**
	 * Count of true flags in cbBooleanList; setCbChange, setCbListFalse and setCbListTrue keep it
	 * in step.
	 */
	int deleNumber = 0;
	private Activity context;
	public CollectionAdapter(Activity context,int type) {
		this.context = context;
		collectionType = type;
		cbBooleanList = new ArrayList<Boolean>();
		this.mInflater = LayoutInflater.from(context);
	}

	public void setDownList(List<CollectionBean.CollData> collList) {
		this.collList = collList;
		setCbListFalse();
	}

	public void setDeleButtonChangeListener(DeleButtonChangeListener deleButtonChangeListener) {
		this.deleButtonChangeListener = deleButtonChangeListener;
	}

	@Override
	public int getCount() {
		// collList is null until setDownList runs, so setDownList must be called before the
		// adapter is attached.
		return collList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are identified only by position; getItem and getItemId return no real data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder stored in the view's tag instead of looking the views up
		// again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_collection,
					parent, false);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_item_coll_name);
			holder.ivPic = (ImageView) convertView
					.findViewById(R.id.iv_item_coll_pic);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_coll_time);
			holder.cbItem = (CheckBox) convertView
					.findViewById(R.id.cb_item_coll);
			holder.tvZhaog = (TextView) convertView
					.findViewById(R.id.tv_item_coll_zhang);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CollectionBean.CollData bean = collList.get(position);
		holder.tvZhaog.setText(bean.book_name);
		holder.tvName.setText(bean.chapter_name + bean.course_name);
		holder.tvTime.setText(bean.play_time);
		ImageLoader.getInstance().displayImage(bean.image, holder.ivPic, ImageLoaderOptions.round_options_m);
		// Visibility and the checked state are reapplied on every bind because a recycled row
		// keeps its previous row's state.
		if(!isVisibilityCb){
			holder.cbItem.setVisibility(View.GONE);
		}else{
			holder.cbItem.setVisibility(View.VISIBLE);
		}
		holder.cbItem.setChecked(cbBooleanList.get(position));
		// The listener is replaced on every bind so that the captured position matches the row now
		// shown.
		holder.cbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCbChange(position);
            }
        });
		return convertView;
	}

	class ViewHolder {
		TextView tvZhaog;
		TextView tvName;
		TextView tvTime;
		ImageView ivPic;
		CheckBox cbItem;
	}

	/**
	 * Example: flipping position 1 from false to true raises deleNumber from 2 to 3, then the
	 * listener is told.
	 */
	public void setCbChange(int position) {
		cbBooleanList.set(position, !cbBooleanList.get(position));
		if (!cbBooleanList.get(position)) {
			deleNumber--;
		} else {
			deleNumber++;
		}
		judgeDeleChange();
	}

	/**
	 * Unlike setCbListTrue, this does not call notifyDataSetChanged or notify the listener itself.
	 */
	public void setCbListFalse() {
		deleNumber = 0;
		cbBooleanList.clear();
		for (int i = 0; i < collList.size(); i++) {
			cbBooleanList.add(false);
		}
	}

	public void setCbListTrue() {
		cbBooleanList.clear();
		for (int i = 0; i < collList.size(); i++) {
			cbBooleanList.add(true);
		}
		deleNumber = collList.size();
		judgeDeleChange();
		notifyDataSetChanged();
	}
	
	public boolean isVisibilityCb() {
		return isVisibilityCb;
	}

	public void setIsVisibilityCb(boolean isVisibilityCb) {
		this.isVisibilityCb = isVisibilityCb;
	}

	/**
	 * Reports true as soon as it finds a checked flag, otherwise false, always with deleNumber; it
	 * does nothing without a listener.
	 */
	private void judgeDeleChange() {
		if (deleButtonChangeListener != null) {
			for (boolean bool : cbBooleanList) {
				if (bool) {
					deleButtonChangeListener.deleButtonChange(true, deleNumber);
					return;
				}
			}
			deleButtonChangeListener.deleButtonChange(false, deleNumber);
		}
	}

	public void deleSelectedItem() {
		int listNum = cbBooleanList.size();
		String idString = "";
		// Walking from the end means removing index i-1 never shifts rows not yet visited.
		// Example: with rows 0 and 2 of 3 checked, row 2 is removed first, then row 0, and
		// idString becomes "id2,id0".
		for (int i = listNum; i > 0; i--) {
			if (cbBooleanList.get(i - 1)) {
				CollectionBean.CollData bean = collList.get(i - 1);
                String stockId = bean.stock_id;
                if ("".equals(idString)) {
                    idString =  stockId;
                }else {
                    idString = idString+","+stockId;
                }
				collList.remove(i - 1);
			}
		}
		// A delete request is sent only when at least one row was checked.
		if(!"".equals(idString)){
            deleteCollectionData(idString);

        }
		// The flags are rebuilt because collList has shrunk; then the listener sees that nothing
		// is selected.
		setCbListFalse();
		judgeDeleChange();
		notifyDataSetChanged();
	}

    /**
     * 删除操作
     */
    private void deleteCollectionData(final String idString) {
        // The whole comma-joined string is sent as the single "stock_id" value. A request failure,
        // a non-zero code or unparsable JSON each show the same toast.
        new MyAsyncTask<Void, Void, String>(context, false) {

            @Override
            public String before(Void... voids) throws Exception {
                Map<String, String> map = new HashMap<>();
                map.put("stock_id", "" + idString);
                return RemoteImpl.getInstance().deleteCollectionData((ZnxhBaseApplication) context.getApplicationContext(), map);
            }

            @Override
            public void exception() {
                ToastUtil.showToast("删除失败");
            }

            @Override
            public void after(String jsonStr) {
                LogUtil.e("jsonStr####" + jsonStr);
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The list was updated before the request was sent; a refused delete is
                    // told.
                    if (jsonObject.getInt("code") != 0) {
                        ToastUtil.showToast("删除失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("删除失败");
                }
            }
        }.execute();
    }
}
