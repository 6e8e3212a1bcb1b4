/*
 * Groups a book's lessons under sticky chapter headers and leaves the drawing of each row to a
 * wrapped CourseDetailListAdapter. setBookList flattens the chapters into bookList, records each
 * row's chapter in chapterIndex, and gives the same flat list to the row adapter, so both adapters
 * index rows alike. getHeaderId returns that chapter index, so consecutive rows of one chapter
 * share a header. Observer registration and change notifications are forwarded to the row adapter,
 * so its redraws reach the list.
 */
package com.telriza.room.qfkt.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.DownDetailBean;
import com.telriza.room.qfkt.bean.LangSonListItem;
import com.telriza.room.qfkt.bean.LanguagesSonListBean;
import com.telriza.room.qfkt.widget.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The lessons of a book under chapter headers: the chapters flattened into bookList, each row
 * drawn by a CourseDetailListAdapter of the same type.
 */
public class LanguageDetailListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	/**
	 * Null until setBookList runs, so the list must not ask for rows before then.
	 */
	public List<LangSonListItem> bookList;
	/**
	 * Kept only to look up header names through chapterIndex.
	 */
	private List<LanguagesSonListBean> chapterList;
	/** Chapter index of each row of bookList. */
	private List<Integer> chapterIndex = new ArrayList<>();
	private CourseDetailListAdapter rows;
	private LayoutInflater mInflater;

	public LanguageDetailListAdapter(Context context, int adapterType) {
		rows = new CourseDetailListAdapter(context, adapterType);
		mInflater = LayoutInflater.from(context);
	}

	public LanguageDetailListAdapter(Context context, List<DownDetailBean> listDownDetailBean, int adapterType,
			String gradename, String bookid, String bookName, String bookPic) {
		rows = new CourseDetailListAdapter(context, listDownDetailBean, adapterType, gradename, bookid,
				bookName, bookPic);
		mInflater = LayoutInflater.from(context);
	}

	public void setBookList(List<LanguagesSonListBean> chapterList) {
		this.chapterList = chapterList;
		bookList = new ArrayList<>();
		// The index list is reused, so it is cleared to keep it the same length as the new
		// bookList.
		chapterIndex.clear();
		for (int i = 0; i < chapterList.size(); i++) {
			List<LangSonListItem> items = chapterList.get(i).item;
			// A chapter with a null item list adds no rows and so never gets a header. For
			// example, chapters A with 2 items, B with null and C with 1 give chapterIndex [0, 0,
			// 2].
			if (items != null) {
				for (LangSonListItem item : items) {
					bookList.add(item);
					chapterIndex.add(i);
				}
			}
		}
		// The row adapter receives this same list instance, so its positions match the ones used
		// here.
		rows.setBookList(bookList);
	}

	/**
	 * Positions passed to these methods are flat row indexes into bookList.
	 */
	public void setPlayState(int position) {
		rows.setPlayState(position);
	}

	public void downClick(int position) {
		rows.downClick(position);
	}

	public void setDownloadNum(TextView tvDownload, int downloadNum) {
		rows.setDownloadNum(tvDownload, downloadNum);
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return rows.getView(position, convertView, parent);
	}

	@Override
	public long getHeaderId(int position) {
		// Header ids are chapter indexes, so a change of id between two rows starts a new header.
		return chapterIndex.get(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A recycled header keeps its inflated layout; only the chapter name is reset.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_chapter_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_chapter_name))
				.setText(chapterList.get(chapterIndex.get(position)).chapter_name);
		return convertView;
	}

	// The row adapter redraws itself after a download starts, so the list observes it too.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		rows.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		rows.unregisterDataSetObserver(observer);
	}

	@Override
	public void notifyDataSetChanged() {
		rows.notifyDataSetChanged();
	}
}
