/*
 * Builds one page of a grade pager. For each version group in bookBean.book_list it inflates a
 * titled grid of books into the page's container, sizes that grid to its content and adds the
 * section height to fragmentHeight. The total is stored in fragmentHeightMap under the page index,
 * and the first page also applies it to the shared CustomViewPager. Tapping a book opens
 * IjkPlayActivity with that book's id, banner and name, plus the grade name.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.IjkPlayActivity;
import com.telriza.room.qfkt.adapter.FragmentCourseAdapter;
import com.telriza.room.qfkt.bean.BookBean;
import com.telriza.room.qfkt.bean.BookInfo;
import com.telriza.room.qfkt.widget.CustomViewPager;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class ItemFragment extends Fragment {
    /**
     * Page index within the pager. It is the key in fragmentHeightMap, and only index 0 resizes
     * the pager when its view is created.
     */
    int position;
    public int fragmentHeight = 0;
    public int singleHeight = 0;
    private Activity context;
    /**
     * Shared with the caller, and both key and value are stored as strings. For example, page 2
     * with a height of 840 px is stored as "2" -> "840".
     */
    private HashMap<String, String> fragmentHeightMap;
    private String gradeName;
    private BookBean bookBean;
    private CustomViewPager pagerContent;
    private String bookTopTitle;

    public ItemFragment(Activity mContext, CustomViewPager pagerContent, int position, BookBean bookBean, String gradeName, String title, HashMap<String, String>fragmentHeightMap) {
        this.context = mContext;
        this.pagerContent = pagerContent;
        this.position = position;
        this.bookBean = bookBean;
        this.gradeName = gradeName;
        this.bookTopTitle = title;
        this.fragmentHeightMap = fragmentHeightMap;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Reset before summing, because onCreateView can run again on the same instance and the
        // old total would otherwise keep growing.
        fragmentHeight = 0;
        View contextView = inflater.inflate(
                R.layout.item_fragment_grade, container, false);

        LinearLayout layoutContainer = (LinearLayout)
                contextView.findViewById(R.id.layout_item_fragment_grade);

        for (BookBean.VersionBookInfo versionBookInfo : bookBean.book_list) {

            fragmentHeight += addGridView(inflater,container,layoutContainer,versionBookInfo);


        }
        fragmentHeightMap.put(""+position, ""+fragmentHeight);
        // Only the first page sets the pager height here; other pages only record their height in
        // the map.
        if (position == 0) {
            pagerContent.childHeight = fragmentHeight;
            ViewGroup.LayoutParams layoutParams = pagerContent.getLayoutParams();
            layoutParams.height = fragmentHeight;
            pagerContent.setLayoutParams(layoutParams);
        }


        return contextView;
    }

    private int addGridView(LayoutInflater inflater, ViewGroup container,LinearLayout mlayoutContainer,
                      BookBean.VersionBookInfo versionBookInfo) {

        View mcontextView = inflater.inflate(
                R.layout.item_fragment_grade_gridview, container, false);

        TextView tvTitle = (TextView)
                mcontextView.findViewById(R.id.tv_fragment_title);


        LinearLayout layoutView = (LinearLayout)
                mcontextView.findViewById(R.id.layout_item_fragment_grade);

        tvTitle.setText(versionBookInfo.version_name);
        // A measure spec of 0 is UNSPECIFIED, so the title is measured at its natural height
        // whatever the container size.
        tvTitle.measure(0, 0);
        int titleHeight = tvTitle.getMeasuredHeight();

        final GridView lvCourse = (GridView)
                mcontextView.findViewById(R.id.gview);

        final FragmentCourseAdapter adapter = new FragmentCourseAdapter(context, versionBookInfo.version_data);
        lvCourse.setAdapter(adapter);




        mlayoutContainer.addView(mcontextView);

        lvCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                                    View view, int position, long id) {
                // Here position is the tapped grid cell, not the fragment's page index field of
                // the same name.
                BookInfo bookInfo = adapter.bookList.get(position);

                String bookid = bookInfo.book_id;
                String bookPic = bookInfo.banner;
                String bookName = bookInfo.book_name;

                Intent intent = new Intent(context, IjkPlayActivity.class);
                intent.putExtra("bookid", bookid);
                intent.putExtra("playPosition", 0);
                intent.putExtra("style", 0);
                intent.putExtra("pic", bookPic);
                intent.putExtra("bookName", bookName);
                intent.putExtra("gradeName", gradeName);
                startActivity(intent);
            }

        });

        // Returns the grid's content height after it has been forced onto the grid's layout
        // params.
        int gridHeight = setListViewHeightBasedOnChildren(adapter, lvCourse);

        // Adds a third of the title height as spacing, in integer pixels. For example, a grid of
        // 900 and a title of 60 give 900 + 60 + 20 = 980.
        final int height = gridHeight+titleHeight+titleHeight/3;

        ViewGroup.LayoutParams layoutParams = mcontextView.getLayoutParams();
        layoutParams.height = height;
        // The same params object is set on both the inner layout and the section root, so both
        // take the computed height.
        layoutView.setLayoutParams(layoutParams);

        mcontextView.setLayoutParams(layoutParams);

        return height;
    }




    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Sums row heights by stepping through the items three at a time. For 7 items, i takes 0, 3
     * and 6, which gives 3 rows. For each row it measures the view of the item that getMaxLength
     * returns for that row start, then adds the adapter's getItemH spacing. A null adapter returns
     * 0 and leaves the grid's params unchanged.
     */
    public int setListViewHeightBasedOnChildren(FragmentCourseAdapter listAdapter, GridView listView) {

        int totalHeight = 0;
        if (listAdapter == null) {

        } else {
            int step = 3;
            int count = listAdapter.getCount();
            for (int i = 0; i < count; i = i + step) {
                int longestItem = listAdapter.getMaxLength(i);
                View listItem = listAdapter.getView(longestItem, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight()+listAdapter.getItemH(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            params.height = totalHeight;

            listView.setLayoutParams(params);

        }
        return totalHeight;
    }

}
