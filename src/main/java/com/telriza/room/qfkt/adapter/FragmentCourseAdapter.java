package com.telriza.room.qfkt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.BookInfo;
import com.telriza.room.qfkt.globle.ImageLoaderOptions;

import java.util.List;

/**
 * Book cells of a grade page, three to a row: cover, a free badge, name, lesson and learner
 * counts. The page sizes its grid row by row with getMaxLength and getItemH.
 */
public class FragmentCourseAdapter extends BaseAdapter {
    private static final int COLUMNS = 3;
    private Activity context;
    private LayoutInflater mInflater;
    public List<BookInfo> bookList;
    /** The grid's vertical spacing, known once the grid has asked for a cell. */
    private int itemH;

    public FragmentCourseAdapter(Activity context, List<BookInfo> bookList) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.bookList = bookList;
    }

    @Override
    public int getCount() {
        return bookList == null ? 0 : bookList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Of the row starting at rowStart, the index of the book with the longest name, whose cell is
     * the tallest.
     */
    public int getMaxLength(int rowStart) {
        int max = rowStart;
        int end = Math.min(rowStart + COLUMNS, getCount());
        for (int i = rowStart + 1; i < end; i++) {
            if (length(bookList.get(i).book_name) > length(bookList.get(max).book_name)) {
                max = i;
            }
        }
        return max;
    }

    private int length(String s) {
        return s == null ? 0 : s.length();
    }

    /** Height added to each row besides its cell: the grid's vertical spacing. */
    public int getItemH() {
        return itemH;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof GridView) {
            itemH = ((GridView) parent).getVerticalSpacing();
        }
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_course, parent, false);
            holder.ivCover = (ImageView) convertView.findViewById(R.id.iv_course_cover);
            holder.tvFree = (TextView) convertView.findViewById(R.id.tv_course_free);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_course_name);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_course_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BookInfo book = bookList.get(position);
        holder.tvName.setText(book.book_name);
        holder.tvFree.setVisibility("1".equals(book.is_free) ? View.VISIBLE : View.GONE);
        holder.tvInfo.setText(context.getString(R.string.course_info, book.chapter_num,
                book.online_study_num));
        ImageLoader.getInstance().displayImage(book.banner, holder.ivCover, ImageLoaderOptions.list_options);
        return convertView;
    }

    class ViewHolder {
        ImageView ivCover;
        TextView tvFree;
        TextView tvName;
        TextView tvInfo;
    }
}
