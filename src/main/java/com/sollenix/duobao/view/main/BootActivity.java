/*
 * Shows a two-page swipeable intro in a ViewPager and opens MainActivity when the second page is
 * tapped. The adapter fills each page from an asset image chosen by its position. Each page change
 * recolours the system bar, and tapping the first page only advances to page 1.
 */
package com.sollenix.duobao.view.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.Dralalia.activity.BaseActivity;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.utils.DisplayImage;

import java.util.ArrayList;

public class BootActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bar starts with the page-0 colour because onPageSelected is not called for the page
        // shown first.
        super.setSystemBar(R.color.boot0);
        setContentView(R.layout.activity_boot);
        init();
    }

    private ViewPager viewPager; // viewPager对象
    /**
     * Holds both page views in display order; the adapter indexes straight into this list by
     * position, so its size is the page count.
     */
    private ArrayList<ImageView> pageview;

    public void init() {
        viewPager = (ViewPager) findViewById(R.id.slide_view);
        LayoutInflater mLi = LayoutInflater.from(this);
        // 获得view的对象
        View view1 = mLi.inflate(R.layout.item_boot1, null);
        // Both pages come from the same layout, whose root must be an ImageView for this cast and
        // the one below to succeed.
        ImageView view2 = (ImageView) mLi.inflate(R.layout.item_boot1, null);

        view1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                viewPager.setCurrentItem(1);
            }
        });

        view2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getTool().startActivity(MainActivity.class);
                // Finishing after the start keeps the intro off the back stack, so Back from
                // MainActivity does not return here.
                BootActivity.this.finish();
            }
        });


        pageview = new ArrayList<ImageView>();
        pageview.add((ImageView) view1);
        pageview.add(view2);

        // 数据适配器
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageview.size();
            }

            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }

            @Override
            public void destroyItem(View arg0, int arg1, Object arg2) { // 跳转页卡时移除已浏览过得页卡
                ((ViewPager) arg0).removeView(pageview.get(arg1));
            }

            @Override
            public Object instantiateItem(View arg0, int arg1) { // 设置数据
                ImageView mImg = pageview.get(arg1);

                // The path is built from the position, so page 0 loads boot_0.jpg and page 1 loads
                // boot_1.jpg; adding a page needs a matching asset.
                final String imageUrl = "assets://boot_" + arg1 + ".jpg";
                DisplayImage.displayImage(imageUrl, mImg, 0, 0);

                ((ViewPager) arg0).addView(mImg);
                // The same view is added and returned, which is what lets isViewFromObject match
                // them by identity.
                return mImg;
            }

        };

        viewPager.setAdapter(mPagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Only positions 0 and 1 have colours; any other page keeps the current bar
                // colour.
                switch (arg0) {
                    case 0:
                        setSystemBar(R.color.boot0);
                        break;
                    case 1:
                        setSystemBar(R.color.boot1);
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
    }
}
