/*
 * Detail panel for a book. onCreateView inflates the layout and looks up the text views and the
 * round avatar view. setDetailData later copies a LanguagesSonDetailBean into those views and
 * loads the avatar through the FinalBitmap supplied by the host.
 */
package com.telriza.room.qfkt.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.bean.LanguagesSonDetailBean;
import com.telriza.room.qfkt.widget.view.RoundImageView;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("ValidFragment")
public class LanguageSonDetailFragment extends Fragment {
	private Activity context;
	private TextView detailTitle;
	private TextView detailEpisodes;
	private TextView detailPeople;
	private TextView detailBookDesc;
	private TextView detailUserName;
	private TextView detailUserDesc;
	private RoundImageView ivdetailUserIcon;
	private FinalBitmap fb;

	public LanguageSonDetailFragment (Activity context, FinalBitmap fb) {
		this.context = context;
		this.fb = fb;
	}

	/**
	 * Must be called after onCreateView, because the view fields are only assigned there. A null
	 * bean leaves the values already shown in place.
	 */
	public void setDetailData (LanguagesSonDetailBean detailData) {
		if (detailData != null) {
			detailTitle.setText(detailData.book_name);
			detailEpisodes.setText(detailData.chapter_num);
			detailPeople.setText(detailData.online_study_num);
			detailBookDesc.setText(detailData.book_desc);
			detailUserName.setText(detailData.user_name);
			detailUserDesc.setText(detailData.user_desc);
			// FinalBitmap loads the image named by user_avatar into the avatar view, separately
			// from the text fields set above.
			fb.display (ivdetailUserIcon,detailData.user_avatar);
		}
	}




	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View contextView = inflater.inflate(
				R.layout.fragment_language_detail, container, false);

		detailTitle = (TextView)
				contextView.findViewById(R.id.tv_language_detail_title);

		detailEpisodes = (TextView)
				contextView.findViewById(R.id.tv_language_detail_episodes);

		detailPeople = (TextView)
				contextView.findViewById(R.id.tv_language_detail_people);

		detailBookDesc = (TextView)
				contextView.findViewById(R.id.tv_language_detail_book_desc);

		detailUserName = (TextView)
				contextView.findViewById(R.id.tv_language_detail_username);

		detailUserDesc = (TextView)
				contextView.findViewById(R.id.tv_language_detail_user_desc);

		ivdetailUserIcon = (RoundImageView) contextView.findViewById (R.id.iv_language_detail_usericon);
		return contextView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}



}
