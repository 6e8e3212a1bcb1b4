/*
 * Binds a list of video items to rows of an XListView, each row holding a video player, the
 * uploader's avatar and name, a collect toggle and a share button. Whether a row counts as
 * collected comes from listCollectionCerebra, whose records are matched to a video by course_id;
 * judgeState turns that into the stock_id kept in the collect button's tag, with 0 meaning not
 * collected. A click on that button adds or deletes a record through RemoteImpl inside a
 * MyAsyncTask, updates listCollectionCerebra and calls notifyDataSetChanged so every visible row
 * is bound again. The share button stores videoId and starts MyShareActivity for a result;
 * shareBack later reports that stored videoId and adds the coins the server returns to the
 * application's coin count.
 */
package com.telriza.room.qfkt.adapter;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.MyShareActivity;
import com.telriza.room.qfkt.activity.base.ZnxhBaseApplication;
import com.telriza.room.qfkt.bean.CerebraBean;
import com.telriza.room.qfkt.bean.StockBean;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.PxToDp;
import com.telriza.room.qfkt.util.ToastUtil;
import com.telriza.room.qfkt.util.http.ConnectionUtil;
import com.telriza.room.qfkt.videolist.uuvideoplayer.UUVideoPlayerStandard;
import com.telriza.room.qfkt.widget.waterfallmy.meview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenVideoAdapter extends BaseAdapter {

    HomeActivity mContext;
    XListView mListView;
    private LayoutInflater mInflater;
    /**
     * Public and changed in place by addCerebraList, so a caller holding the same list object sees
     * the appended items.
     */
    public List<CerebraBean.Cerebra> videoList;
    Toast toast;
    /**
     * Collection records for the signed-in user; null until setListCollectionCerebra is called or
     * the first add succeeds.
     */
    public List<StockBean> listCollectionCerebra;
    /**
     * Id of the video whose share button was clicked last; shareBack reads it, so a later share
     * click replaces it.
     */
    String videoId;

    public OpenVideoAdapter(HomeActivity context, List<CerebraBean.Cerebra> videoList, XListView mListView) {
        mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.videoList = videoList;
        this.mListView = mListView;
    }

    /**
     * Appends to the existing list object and does not call notifyDataSetChanged, so the caller
     * has to refresh the view.
     */
    public void addCerebraList(List<CerebraBean.Cerebra> itemList) {
        videoList.addAll(itemList);
    }

    /**
     * clear() empties the old list object before the reference is swapped, so any other holder of
     * that old list sees it emptied; no refresh is triggered here.
     */
    public void setCerebraList(List<CerebraBean.Cerebra> itemList) {
        this.videoList.clear();
        videoList = itemList;
    }

    public void setListCollectionCerebra(List<StockBean> listCerebra) {
        this.listCollectionCerebra = listCerebra;
    }

    @Override
    public int getCount() {
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
        // a new row is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_cerebra_lv, parent, false);
            holder.ivUserPic = (ImageView) convertView.findViewById(R.id.iv_item_cerebra_userpic);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_item_cerebra_username);
            holder.ibCollection = (ImageButton) convertView.findViewById(R.id.tv_item_cerebra_collection);
            holder.ibShare = (ImageButton) convertView.findViewById(R.id.tv_item_cerebra_share);
            holder.mVideoView = (UUVideoPlayerStandard) convertView.findViewById(R.id.video_myview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CerebraBean.Cerebra cerebraInfo = videoList.get(position);
        String url = cerebraInfo.url;
        // The player gets the output of ConnectionUtil.decryptStr, not cerebraInfo.url itself.
        String urlStr = ConnectionUtil.decryptStr(url);
        holder.mVideoView.setUp(urlStr, cerebraInfo.title);
        holder.mVideoView.setStringTime(cerebraInfo.video_time);
        ImageLoader.getInstance().displayImage(cerebraInfo.image, holder.mVideoView.thumbImageView, ImageLoaderOptions.list_options);
        holder.tvUserName.setText(cerebraInfo.username);
        ImageLoader.getInstance().displayImage(cerebraInfo.user_avatar, holder.ivUserPic, ImageLoaderOptions.round_options);

        // Every bind sets both the icon and the tag, because a recycled button would otherwise
        // keep the state of the row it showed before.
        int stock_id = judgeState(cerebraInfo.id);
        if (stock_id != 0) {
            holder.ibCollection.setImageResource(R.mipmap.icon_xq_sc_h);
            holder.ibCollection.setTag(stock_id);
        } else {
            holder.ibCollection.setTag(0);
            holder.ibCollection.setImageResource(R.drawable.button_language_collection);
        }

        // The listener reads the tag at click time, so it acts on whatever stock_id the latest
        // bind or refresh stored there.
        holder.ibCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is always an Integer set above, so the cast unboxes it; 0 leads to add,
                // any other value is the stock_id to delete.
                int tag = (int) v.getTag();
                if (tag == 0) {
                    // 收藏
                    addCollectionData("" + cerebraInfo.id, CollectionAdapter.COLLECTION_OPEN);
                } else {
                    // 取消收藏
                    deleteCollectionData(tag);
                }
            }
        });

        holder.ibShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field rather than a local so that shareBack, which runs outside
                // this listener, knows which video was shared.
                videoId = "" + cerebraInfo.id;
                //分享
                Intent recall = new Intent(mContext, MyShareActivity.class);
                recall.putExtra("bookItem", cerebraInfo.title);
                recall.putExtra("bookDetail", "");
                recall.putExtra("bookPic", cerebraInfo.image);
                recall.putExtra("id", videoId);
                recall.putExtra("videoType", "nddk");
                recall.putExtra("shareUrl", "http://m.videoshare.example/share/video?");
                recall.putExtra("shareType", 0);
                // Launched through the HomeActivity so the result comes back to that activity with
                // request code 0.
                mContext.startActivityForResult(recall, 0);
            }
        });
        return convertView;
    }

    // 返回该视频对应的收藏记录 stock_id，未收藏时返回 0
    private int judgeState(int id) {
        if (listCollectionCerebra != null) {
            for (StockBean stockBean : listCollectionCerebra) {
                if (id == stockBean.course_id) {
                    return stockBean.stock_id;
                }
            }
        }
        return 0;
    }

    /**
     * 添加收藏
     */
    private void addCollectionData(final String id, final int type) {
        // before builds the request map and returns the raw response text, after parses it, and
        // exception shows the failure toast.
        new MyAsyncTask<Void, Void, String>(mContext, false) {

            @Override
            public String before(Void... param) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("type", "" + type);
                return RemoteImpl.getInstance().addCollectionData((ZnxhBaseApplication) mContext.getApplicationContext(), map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // A non-zero code shows the server's msg and leaves listCollectionCerebra
                    // unchanged.
                    if (code != 0) {
                        ToastUtil.showToast(msg);
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int stock_id = data.getInt("stock_id");
                        if (listCollectionCerebra == null) {
                            listCollectionCerebra = new ArrayList<>();
                        }
                        StockBean stockBean = new StockBean();
                        // id was built from an int in getView, so parsing it back gives the same
                        // video id that judgeState compares with course_id.
                        stockBean.course_id = Integer.parseInt(id);
                        stockBean.stock_id = stock_id;
                        listCollectionCerebra.add(stockBean);
                        // Binding again makes judgeState find the new record, so the icon switches
                        // and the tag becomes the new stock_id.
                        notifyDataSetChanged();
                        ToastUtil.showToast("收藏成功");
                    }
                } catch (JSONException e) {
                    // A malformed response or a missing field such as data.stock_id ends here with
                    // the failure toast.
                    e.printStackTrace();
                    ToastUtil.showToast("收藏失败");
                }
            }

            @Override
            public void exception() {
                ToastUtil.showToast("收藏失败");
            }
        }.execute();
    }

    /**
     * 删除收藏
     */
    private void deleteCollectionData(final int stockId) {
        // Sends only the stock_id; on success the local record with that stock_id is removed so
        // the row goes back to not collected.
        new MyAsyncTask<Void, Void, String>(mContext, false) {

            @Override
            public String before(Void... param) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("stock_id", "" + stockId);
                return RemoteImpl.getInstance().deleteCollectionData((ZnxhBaseApplication) mContext.getApplicationContext(), map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    // A non-zero code, or a null list, leaves the local records and the icon as
                    // they were, with no toast.
                    if (code == 0 && listCollectionCerebra != null) {
                        for (StockBean stockBean : listCollectionCerebra) {
                            if (stockBean.stock_id == stockId) {
                                listCollectionCerebra.remove(stockBean);
                                // The break is needed because removing inside a for-each and then
                                // continuing would throw ConcurrentModificationException.
                                break;
                            }
                        }
                        notifyDataSetChanged();
                        ToastUtil.showToast("取消收藏");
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
     * 分享之后的操作
     */
    public void shareBack() {
        // Reports the share of videoId. If share was never clicked, videoId is null and the map
        // sends a null value. task_id 4 is the same task that TaskAdapter labels with the share
        // rules.
        new MyAsyncTask<Void, Void, String>(mContext, false) {

            @Override
            public String before(Void... param) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("video_id", videoId);
                map.put("video_type", "2");
                map.put("task_id", "4");
                // Uses the HomeActivity's app field rather than casting getApplicationContext as
                // the collection calls do.
                return RemoteImpl.getInstance().setShareBack(mContext.app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    int code = jsonObject.getInt("code");
                    String msg = jsonObject.getString("msg");
                    // The server message is shown whether or not the share was accepted.
                    ToastUtil.showToast(msg);
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int coin = data.getInt("coin");
                        // On code 0 the returned coin amount is added to the app's current coin
                        // count, e.g. 30 held plus 5 returned leaves 35.
                        mContext.app.setCoinNum(mContext.app.getCoinNum() + coin);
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

    class ViewHolder {
        ImageView ivUserPic;
        TextView tvUserName;
        ImageButton ibCollection;
        ImageButton ibShare;
        UUVideoPlayerStandard mVideoView;
    }

    /**
     * Builds a two-line custom toast; an empty detailStr hides the second line, and the one Toast
     * instance is created on first use and reused after that.
     */
    private void showSuccessToast(String name, String detailStr) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_toast, null);
        TextView tvTit = (TextView) view.findViewById(R.id.teview01);
        TextView tvDetail = (TextView) view.findViewById(R.id.teview02);
        tvTit.setText(name);
        if ("".equals(detailStr)) {
            tvDetail.setVisibility(View.GONE);
        } else {
            tvDetail.setVisibility(View.VISIBLE);
            tvDetail.setText(detailStr);
        }
        if (toast == null) {
            toast = new Toast(mContext);
        }
        toast.setGravity(Gravity.CENTER, 0, PxToDp.px2dip(mContext, 70));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
