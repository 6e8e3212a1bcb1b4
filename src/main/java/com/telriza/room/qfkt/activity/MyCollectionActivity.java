/*
 * Shows the user's saved items as swipeable pages, one per category the server marks as displayed.
 * initData reuses the category list cached on app; if there is none, getData fetches it, caches it
 * and passes it to initInfoView. initInfoView fills three parallel lists (fragments, tab views and
 * type ids) and wires them into the ViewPager and TabLayout. The page listener keeps pagePosition
 * and the tab colors in step with the selected page. rightTextViewClick uses pagePosition and the
 * type id at that index to toggle edit mode on the matching fragment, so initInfoView must run
 * before any page selection or title-bar click.
 */
package com.telriza.room.qfkt.activity;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telriza.room.qfkt.R;
import com.telriza.room.qfkt.activity.base.BaseActivity;
import com.telriza.room.qfkt.bean.SystemCategoryBean;
import com.telriza.room.qfkt.fragment.CollectionCourseFragment;
import com.telriza.room.qfkt.fragment.CollectionLanguageFragment;
import com.telriza.room.qfkt.fragment.CollectionOpenFragment;
import com.telriza.room.qfkt.service.imp.RemoteImpl;
import com.telriza.room.qfkt.util.ColorUtil;
import com.telriza.room.qfkt.util.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
*我的收藏
* */
public class MyCollectionActivity extends BaseActivity{

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private Activity context;
    private CollectionCourseFragment courseFragment;//教育课程
    private CollectionOpenFragment openFragment;//脑洞大开
    private CollectionLanguageFragment languageFragment;//点点外语
    /**
     * Index of the selected page. It starts at 0, which matches the first page until the listener
     * records a swipe, and rightTextViewClick reads it.
     */
    private int pagePosition;

    /**
     * fragmentList, tabViewList and listTypeId are filled together in initInfoView, so one index
     * names one page's fragment, tab view and category type id. They are only appended to and
     * never cleared, so initInfoView must run only once per activity.
     */
    List<Fragment> fragmentList=new ArrayList<Fragment>();
    List<View> tabViewList=new ArrayList<>();
    List<Integer> listTypeId=new ArrayList<>();
    @Override
    public boolean isJudgeNetwork() {
        return false;
    }

    @Override
    public View initView() {
        View view = View.inflate(this,R.layout.activity_collection,null);
        context=this;
        tvHomeMiddleTitle.setText("我的收藏");
        ivHomeRightview.setVisibility(View.GONE);
        tvHomeRightView.setVisibility(View.GONE);
        // The tag holds the edit state that rightTextViewClick reads: 0 means not editing and
        // shows the edit label; 1 means editing and shows the cancel label.
        tvHomeRightView.setText("编辑");
        tvHomeRightView.setTag(0);
        viewPager= (ViewPager) view.findViewById(R.id.viewpager_languageinfo);
        tabLayout= (TabLayout) view.findViewById(R.id.sliding_tabs_languageinfo);
        return view;
    }

    @Override
    public void initData() {
        // A category list already fetched elsewhere in the app is reused, so the network call
        // happens only when app holds none.
        List<SystemCategoryBean.DisplayInfo> listTitleInfo=app.getListTitleInfo();
        if(listTitleInfo==null){
            getData();
        }else{
            initInfoView(listTitleInfo);
        }
    }
    public void getData(){
        new MyAsyncTask<Void,Void,String>(this,false){

            @Override
            public String before(Void... params) throws Exception {
                return RemoteImpl.getInstance().getSystemCategory(app,null);
            }

            @Override
            public void after(String jsonStr) {
                try {
                    JSONObject jsonObject=new JSONObject(jsonStr);
                    int code=jsonObject.getInt("code");
                    // Pages are cached and built only for a code of 0 with a non-null data list.
                    // Any other code, a null list or a malformed reply leaves the pager without an
                    // adapter, and exception() does nothing either.
                    if(code==0){
                        Gson gson=new Gson();
                        SystemCategoryBean categoryBean=gson.fromJson(jsonStr,SystemCategoryBean.class);
                        List<SystemCategoryBean.DisplayInfo> listTitleInfo=categoryBean.data;
                        if(listTitleInfo!=null){
                            app.setListTitleInfo(listTitleInfo);
                            initInfoView(listTitleInfo);
                        }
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
    public void initInfoView(List<SystemCategoryBean.DisplayInfo> listTitleInfo){
        // A category becomes a page only when is_display is 1. Type ids 0, 1 and 2 map to the
        // course, language and open fragments, and any other id is skipped. Pages follow the
        // server's order: entries [type 2, type 0] put the open page at index 0 and the course
        // page at index 1.
        for(SystemCategoryBean.DisplayInfo displayInfo:listTitleInfo){
            int typeId=displayInfo.type_id;
            int isDisplay=displayInfo.is_display;
            View view= LayoutInflater.from(this).inflate(R.layout.tab_item,null );
             TextView mTvTitle= (TextView) view.findViewById(R.id.textView);
            if(typeId==0){
                if(1==isDisplay){
                    // Each fragment gets tvHomeRightView, the same title-bar view whose tag this
                    // activity toggles.
                    courseFragment=new CollectionCourseFragment(this,app,tvHomeRightView);
                    fragmentList.add(courseFragment);
                    // Only the course title keeps the layout's default color; the others start
                    // gray, until the tabs below color the first one green.
                    mTvTitle.setText("课程教育");
                    tabViewList.add(view);
                    listTypeId.add(typeId);
                }
            }else if(1==typeId){
                if(1==isDisplay){
                    languageFragment=new CollectionLanguageFragment(this,app,tvHomeRightView);
                    fragmentList.add(languageFragment);
                    mTvTitle.setText("点点外语");
                    mTvTitle.setTextColor(ColorUtil.getColor(this, R.color.text_6gray_color));
                    tabViewList.add(view);
                    listTypeId.add(typeId);
                }
            }else if(2==typeId){
                if(1==isDisplay){
                    openFragment=new CollectionOpenFragment(this,app,tvHomeRightView);
                    fragmentList.add(openFragment);
                    mTvTitle.setText("脑洞大开");
                    mTvTitle.setTextColor(ColorUtil.getColor(this, R.color.text_6gray_color));
                    tabViewList.add(view);
                    listTypeId.add(typeId);
                }
            }
        }
        // The adapter reads fragmentList directly, so the pager's page count and order are
        // whatever the loop above built.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // setupWithViewPager creates one tab per getCount(). Each tab then takes the inflated view
        // at the same index, so tabViewList needs at least that many entries.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
            ((TextView) getTabView(i).findViewById(R.id.textView)).setTextColor(
                    ColorUtil.getColor(this, i == 0 ? R.color.main_green_color : R.color.text_6gray_color));
        }
    }

    @Override
    public void addListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageSelected(int position) {
                // Recording the position lets rightTextViewClick reach the fragment now on screen.
                pagePosition=position;
                // The type id, not the position, decides which fragment class to cast to, because
                // a page's index depends on which categories are displayed.
                int typeId=listTypeId.get(position);
                if(typeId==0){
                    ((CollectionCourseFragment)fragmentList.get(position)).scrolledInitLayout();
                }else if(typeId==1){
                    ((CollectionLanguageFragment)fragmentList.get(position)).scrolledInitLayout();
                }else if(typeId==2){
                    ((CollectionOpenFragment)fragmentList.get(position)).scrolledInitLayout();
                }
                // Every tab is recolored on each selection: the selected one green, the rest gray.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    TextView mTvTitle= (TextView) tab.getCustomView().findViewById(R.id.textView);
                    if(i==position){
                        mTvTitle.setTextColor(ColorUtil.getColor(context, R.color.main_green_color));
                    }else{
                        mTvTitle.setTextColor(ColorUtil.getColor(context, R.color.text_6gray_color));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     * Serves pages straight from the activity's fragmentList rather than keeping a list of its
     * own.
     */
    class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

        private Activity context;


        public SimpleFragmentPagerAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.context=context;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No title is returned because each tab shows the custom view set in initInfoView
            // instead.
            return null;
        }
    }
    /**
     * Returns the stored view itself, not a new one, so coloring it after setCustomView changes
     * the tab on screen.
     */
    public View getTabView(int position) {
        return tabViewList.get(position);
    }

    @Override
    public void rightTextViewClick(View v) {
        // Flips the shared tag between 0 and 1 and relabels the button; boolEdit is true only when
        // switching into edit mode. Example: tag 0 becomes 1 and collectionEdit(true) is sent,
        // then the next click sends collectionEdit(false).
        int tag= (int) tvHomeRightView.getTag();
        boolean boolEdit=false;
        if(tag==0) {
            tvHomeRightView.setTag(1);
            tvHomeRightView.setText("取消");
            boolEdit=true;
        }else{
            tvHomeRightView.setTag(0);
            tvHomeRightView.setText("编辑");
        }
        // The edit toggle goes only to the page now shown. With no displayed categories,
        // listTypeId is empty and this get throws IndexOutOfBoundsException.
        int typeId=listTypeId.get(pagePosition);
        if(typeId==0){
            ((CollectionCourseFragment)fragmentList.get(pagePosition)).collectionEdit(boolEdit);
        }else if(typeId==1){
            ((CollectionLanguageFragment)fragmentList.get(pagePosition)).collectionEdit(boolEdit);
        }else if(typeId==2){
            ((CollectionOpenFragment)fragmentList.get(pagePosition)).collectionEdit(boolEdit);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
