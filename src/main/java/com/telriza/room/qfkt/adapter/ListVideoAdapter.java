/*
 * Feeds a RecyclerView of open-class videos plus one trailing footer row, binding each
 * CerebraBean.Cerebra to a VideoHolder. A tap on the cover goes to the onClick callback together
 * with the cover frame, and the look banner asks FragmentOpenList to refresh. The collect button
 * adds or deletes a collection through MyAsyncTask calls to RemoteImpl, then updates
 * listCollectionCerebra and redraws. Share stores videoId and starts MyShareActivity for a result;
 * shareBack, called after that, reports the stored videoId and adds the coins earned to the
 * application's total.
 */
package com.telriza.room.qfkt.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.HomeActivity;
import com.telriza.room.qfkt.activity.MyShareActivity;
import com.telriza.room.qfkt.bean.CerebraBean;
import com.telriza.room.qfkt.bean.StockBean;
import com.telriza.room.qfkt.fragment.FragmentOpenList;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.MyAsyncTask;
import com.telriza.room.qfkt.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open-class feed: a cover (showview) over the frame that receives the shared player, the
 * uploader, collect and share; the last row is the loading footer.
 */
public class ListVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the row's current adapter position and its cover frame.
     */
    public interface onClick {
        void onclick(int position, RelativeLayout image);
    }

    /**
     * The footer is the row one past the last data index.
     */
    private static final int TYPE_ITEM = 0, TYPE_FOOTER = 1;
    private HomeActivity mContext;
    private FragmentOpenList fragment;
    private LayoutInflater mInflater;
    private List<CerebraBean.Cerebra> data;
    private List<StockBean> listCollectionCerebra;
    private onClick click;
    /** Index of the row that was first before the last pull, 0 when none. */
    private int lookPosition;
    /**
     * Set only by the share button's click and read by shareBack.
     */
    private String videoId;

    public ListVideoAdapter(HomeActivity context, FragmentOpenList fragment) {
        this.mContext = context;
        this.fragment = fragment;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setClick(onClick click) {
        this.click = click;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List<CerebraBean.Cerebra> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Does not redraw: the new value shows on the next bind.
     */
    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
    }

    /** Null is allowed: every video then shows as not collected. */
    public void setListCollectionCerebra(List<StockBean> listCollectionCerebra) {
        this.listCollectionCerebra = listCollectionCerebra;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One row is added for the footer. For example, 10 videos give 11 rows with the footer at
        // index 10; a null list gives no rows at all, not even the footer.
        return data == null ? 0 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to data.size() is the footer.
        return position == data.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract; the footer
            // needs no fields.
            return new RecyclerView.ViewHolder(mInflater.inflate(R.layout.item_video_footer, parent, false)) {
            };
        }
        return new VideoHolder(mInflater.inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The footer has nothing to bind.
        if (!(viewHolder instanceof VideoHolder)) {
            return;
        }
        final VideoHolder holder = (VideoHolder) viewHolder;
        final CerebraBean.Cerebra cerebra = data.get(position);
        holder.tvTitle.setText(cerebra.title);
        holder.tvTime.setText(cerebra.video_time);
        holder.tvUserName.setText(cerebra.username);
        ImageLoader.getInstance().displayImage(cerebra.image, holder.ivCover, ImageLoaderOptions.list_options);
        ImageLoader.getInstance().displayImage(cerebra.user_avatar, holder.ivUserPic, ImageLoaderOptions.round_options);
        // The banner appears only on the row at lookPosition, and never when lookPosition is 0.
        // For example, a value of 5 shows it on row 5 only.
        holder.tvLook.setVisibility(lookPosition > 0 && position == lookPosition ? View.VISIBLE : View.GONE);
        // Listeners are set again on each bind, so a recycled holder acts on the row it now shows.
        holder.tvLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.scrollRefreshing();
            }
        });
        holder.showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (click != null) {
                    // getAdapterPosition is read at tap time rather than captured at bind, so the
                    // callback gets the row's current position even if rows have moved.
                    click.onclick(holder.getAdapterPosition(), holder.showView);
                }
            }
        });

        // The collect button's tag is the collection's stock_id, 0 when not collected.
        int stockId = judgeState(cerebra.id);
        // The click reads this tag back, so it acts on the state as of the last bind. The tag
        // changes only when a request succeeds and notifyDataSetChanged rebinds the row.
        holder.ibCollection.setTag(stockId);
        if (stockId != 0) {
            holder.ibCollection.setImageResource(R.mipmap.icon_xq_sc_h);
        } else {
            holder.ibCollection.setImageResource(R.drawable.button_language_collection);
        }
        holder.ibCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the Integer set above.
                int tag = (int) v.getTag();
                if (tag == 0) {
                    addCollectionData(cerebra.id);
                } else {
                    deleteCollectionData(tag);
                }
            }
        });
        holder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept for shareBack, which reports the share once the share screen returns.
                videoId = "" + cerebra.id;
                Intent recall = new Intent(mContext, MyShareActivity.class);
                recall.putExtra("bookItem", cerebra.title);
                recall.putExtra("bookDetail", cerebra.description);
                recall.putExtra("bookPic", cerebra.image);
                recall.putExtra("id", videoId);
                recall.putExtra("videoType", "nddk");
                recall.putExtra("shareUrl", "http://m.videoshare.example/share/video?");
                recall.putExtra("shareType", 0);
                mContext.startActivityForResult(recall, 0);
            }
        });
    }

    // 返回该视频对应的收藏记录 stock_id，未收藏时返回 0
    private int judgeState(int id) {
        // A linear scan where the first matching course_id wins; a null list means nothing is
        // collected.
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
    private void addCollectionData(final int id) {
        // On code 0, appends a StockBean with the returned stock_id so that judgeState finds it
        // and the redraw switches the icon. Any other code shows the server's msg, and a parse
        // failure or request exception shows the failure toast.
        new MyAsyncTask<Void, Void, String>(mContext, false) {

            @Override
            public String before(Void... param) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", "" + id);
                // The type value marks the collection as an open-class one.
                map.put("type", "" + CollectionAdapter.COLLECTION_OPEN);
                return RemoteImpl.getInstance().addCollectionData(mContext.app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getInt("code") != 0) {
                        ToastUtil.showToast(jsonObject.getString("msg"));
                    } else {
                        StockBean stockBean = new StockBean();
                        stockBean.course_id = id;
                        stockBean.stock_id = jsonObject.getJSONObject("data").getInt("stock_id");
                        // Created lazily, because setListCollectionCerebra accepts null.
                        if (listCollectionCerebra == null) {
                            listCollectionCerebra = new ArrayList<>();
                        }
                        listCollectionCerebra.add(stockBean);
                        notifyDataSetChanged();
                        ToastUtil.showToast("收藏成功");
                    }
                } catch (JSONException e) {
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
        // Removes the collection by its stock_id. The local list and the icon change only when the
        // server answers code 0 and the list exists; any other answer changes nothing and shows no
        // message.
        new MyAsyncTask<Void, Void, String>(mContext, false) {

            @Override
            public String before(Void... param) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                map.put("stock_id", "" + stockId);
                return RemoteImpl.getInstance().deleteCollectionData(mContext.app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getInt("code") == 0 && listCollectionCerebra != null) {
                        for (StockBean stockBean : listCollectionCerebra) {
                            if (stockBean.stock_id == stockId) {
                                listCollectionCerebra.remove(stockBean);
                                // Leaving the loop right after remove keeps the for-each from
                                // continuing over a list that was just changed, which would throw
                                // ConcurrentModificationException.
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
     * 分享之后的操作: reports the last shared video (task 4) and adds the coins it earned.
     */
    public void shareBack() {
        new MyAsyncTask<Void, Void, String>(mContext, false) {

            @Override
            public String before(Void... param) throws Exception {
                Map<String, String> map = new HashMap<String, String>();
                // The id comes from the most recent share click; video_type and task_id are fixed
                // for this feed.
                map.put("video_id", videoId);
                map.put("video_type", "2");
                map.put("task_id", "4");
                return RemoteImpl.getInstance().setShareBack(mContext.app, map);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // The server's msg is shown whatever the code is.
                    ToastUtil.showToast(jsonObject.getString("msg"));
                    if (jsonObject.getInt("code") == 0) {
                        int coin = jsonObject.getJSONObject("data").getInt("coin");
                        // Adds the earned coins to the application's count, e.g. 100 held plus 5
                        // earned gives 105.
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

    /**
     * Finds every row view once per inflated row.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        TextView tvLook;
        RelativeLayout showView;
        ImageView ivCover;
        TextView tvTitle;
        TextView tvTime;
        ImageView ivUserPic;
        TextView tvUserName;
        ImageButton ibCollection;
        TextView tvShare;

        VideoHolder(View itemView) {
            super(itemView);
            tvLook = (TextView) itemView.findViewById(R.id.tv_video_look);
            showView = (RelativeLayout) itemView.findViewById(R.id.showview);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
            tvTime = (TextView) itemView.findViewById(R.id.tv_video_time);
            ivUserPic = (ImageView) itemView.findViewById(R.id.iv_video_userpic);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_video_username);
            ibCollection = (ImageButton) itemView.findViewById(R.id.ib_video_collection);
            tvShare = (TextView) itemView.findViewById(R.id.tv_video_share);
        }
    }
}
