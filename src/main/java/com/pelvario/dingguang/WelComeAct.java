/*
 * Three-page welcome pager with a row of dot indicators. The pages are inflated once into pages
 * and handed to a PagerAdapter that adds and removes those same views. One dot per page is added
 * to welcome_viewGroup, and showDot colours the current one, first on creation and then on every
 * page change. Tapping text_start on the third page only finishes this activity.
 */
package com.pelvario.dingguang;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.pelvario.dingguang.base.SectActivity;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次运行的引导页，最后一页的 text_start 关闭本页，回到下面的登录页。
 */
public class WelComeAct extends SectActivity {

    @ViewInject(id = R.id.welcome_viewpager)
    ViewPager welcome_viewpager;

    @ViewInject(id = R.id.welcome_viewGroup)
    LinearLayout welcome_viewGroup;

    /**
     * The pages are inflated without a parent so that the adapter can attach and detach them.
     */
    private List<View> pages = new ArrayList<View>();

    /**
     * Kept in the same order as pages: dot i stands for page i.
     */
    private List<View> dots = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcom_layout);
        DGApplication.getInstance().addActivity(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        pages.add(inflater.inflate(R.layout.welcom_1, null));
        pages.add(inflater.inflate(R.layout.welcom_2, null));
        pages.add(inflater.inflate(R.layout.welcom_3, null));
        // Index 2 is the third and last page.
        pages.get(2).findViewById(R.id.text_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WelComeAct.this.finish();
            }
        });
        // 页面指示点
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            welcome_viewGroup.addView(dot, params);
            dots.add(dot);
        }
        // Called directly because the listener set below is not told about the starting page.
        showDot(0);
        welcome_viewpager.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page view is its own key, since instantiateItem returns the view itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same view instance is re-added each time the pager needs the page, after
                // destroyItem has removed it.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        welcome_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
    }

    private void showDot(int position) {
        for (int i = 0; i < dots.size(); i++) {
            // The dot of the current page gets 0xFF1E90FF and every other dot 0xFFCCCCCC. Both
            // values are fully opaque ARGB.
            dots.get(i).setBackgroundColor(i == position ? 0xFF1E90FF : 0xFFCCCCCC);
        }
    }

    @Override
    public void onLoad() {

    }
}
