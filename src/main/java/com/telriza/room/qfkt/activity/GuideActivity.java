/*
 * Shows a three-page swipeable intro with no title bar, each page a coloured full-size text view
 * built in code. The go button marks the intro as seen in the application object and then picks
 * the next screen from the stored category and login state. That screen is home when a category id
 * and name are both set, otherwise the category choice for a logged-in user, otherwise login.
 */
package com.telriza.room.qfkt.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;

/**
 * 引导页: a few pages to swipe through, and a button that records the guide as seen and goes
 * on as the splash screen does for a user past the guide.
 */
public class GuideActivity extends BaseActivity {

    /**
     * PAGE_COLORS and PAGE_TEXTS are read at the same position, so both must keep the same length;
     * the page count comes from PAGE_TEXTS.
     */
    private static final int[] PAGE_COLORS = {R.color.guide_1, R.color.guide_2, R.color.guide_3};
    private static final int[] PAGE_TEXTS = {R.string.guide_1, R.string.guide_2, R.string.guide_3};
    private ViewPager viewPager;
    private View butGo;

    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this, R.layout.activity_guide, null);
        setTitleBarVisible(false);
        viewPager = (ViewPager) view.findViewById(R.id.guide_pager);
        butGo = view.findViewById(R.id.guide_go);
        return view;
    }

    @Override
    public void initData() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGE_TEXTS.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setTextColor(getResources().getColor(R.color.white));
                page.setBackgroundColor(getResources().getColor(PAGE_COLORS[position]));
                page.setText(PAGE_TEXTS[position]);
                // The page has to be added to the container here, and destroyItem later removes
                // this same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    public void addListener() {
        butGo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        app.setIsIntoGuide(true);
        String cateId = app.getCateId();
        String cateName = app.getCateName();
        // Without a chosen category: the category choice when logged in, else the login page.
        Class<?> next = HomeActivity.class;
        // A null or empty id or name counts as no category; for example, id "5" with an empty name
        // still leads away from home.
        if (cateId == null || "".equals(cateId) || cateName == null || "".equals(cateName)) {
            next = app.getIsLogin() ? ChoiceActivity.class : LoginActivity.class;
        }
        startActivity(new Intent(this, next));
        // Finishing the guide means back from the next screen does not return here.
        finish();
    }
}
