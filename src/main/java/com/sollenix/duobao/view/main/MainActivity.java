/*
 * Hosts the five main tabs (home, list, found, cart, user centre) in a ViewPager and keeps a
 * bottom bar of five icon-and-label buttons in step with it. Tab clicks, an "item" index carried
 * by a new intent, and each resume all go through changeView. That method sets the page,
 * highlights one button and lets the now-visible fragment reload. On resume the activity also
 * shows a registration prompt until a stored flag is set, updates the cart badge and reports to
 * analytics. Pressing Back twice within three seconds logs out.
 */
package com.sollenix.duobao.view.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Dralalia.fragment.bclFragmentPagerAdapter;
import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.data.CartData;
import com.sollenix.duobao.model.ui.FixedSpeedScroller;
import com.sollenix.duobao.model.ui.dialog.GoToRegDialog;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.cart.CartFragment;
import com.sollenix.duobao.view.found.FoundFragment;
import com.sollenix.duobao.view.home.HomeFragment;
import com.sollenix.duobao.view.lists.ListFragment;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.user.UserCenterFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;

public class MainActivity extends P2pActivity implements View.OnClickListener {

    /**
     * Time of the last Back press that showed the exit hint; the starting 0 makes the first press
     * always show it.
     */
    private long exitTime = 0;
    /**
     * The order of its fragment list fixes the page indexes used by changeView and changeViewItem.
     */
    bclFragmentPagerAdapter PagerAdapter_;
    ViewPager pager_;
    private ImageView image1, image2, image3, image4, image5;
    private TextView shopping_cart_num, text1, text2, text3, text4, text5;
    private GoToRegDialog mGoToRegDialog;
    private SPManage mSPManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.but_my).setOnClickListener(this);
        findViewById(R.id.but_list).setOnClickListener(this);
        findViewById(R.id.but_found).setOnClickListener(this);
        findViewById(R.id.but_cart).setOnClickListener(this);
        findViewById(R.id.but_home).setOnClickListener(this);

        mSPManage = new SPManage(this);
        mGoToRegDialog = new GoToRegDialog(this);
        // The dialog's bottom button opens registration.
        mGoToRegDialog.setOnBottomClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getTool().startActivity(RegActivity.class);

            }
        });


        init();

        // Runs a Umeng update check on every create, with auto popup on and no custom listener
        // set.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(null);
        UmengUpdateAgent.update(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is stored right after showing, so the prompt appears on the first resume and
        // never again while the stored flag stays set.
        if (!mSPManage.getGoRegToast()) {
            mGoToRegDialog.show();
            mSPManage.setGoRegToast(true);
        }

        refreshCartNumber();

        try {
            // The current fragment is marked visible directly because refreshSonData skips
            // fragments that are not resumed yet. changeViewItem then re-syncs the bottom bar with
            // the page, which may have been swiped; any failure is logged and ignored.
            Fragment fragment = PagerAdapter_.getList().get(pager_.getCurrentItem());
            fragment.setUserVisibleHint(true);
            changeViewItem(pager_.getCurrentItem());
        } catch (Exception e) {
            e.printStackTrace();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        try {
            // Only a new intent whose context JSON holds an int "item" switches tabs; a missing or
            // bad value throws and is ignored, leaving the current tab.
            int nItem = getTool().getContextJson().getInt("item");
            changeViewItem(nItem);
        } catch (Exception e) {

        }
    }

    /**
     * Maps page index 0 to 4 onto its bottom-bar button; any other value does nothing.
     */
    public void changeViewItem(int nItem) {
        switch (nItem) // 首页
        {
            case 0:
                changeView(R.id.but_home);
                break;
            case 1:// 清单
                changeView(R.id.but_list);
                break;
            case 2:// 发现
                changeView(R.id.but_found);
                break;
            case 3://购物车
                changeView(R.id.but_cart);
                break;
            case 4:// 个人
                changeView(R.id.but_my);
                break;
        }
    }


    public void onClick(View v) {
        changeView(v.getId());
    }

    /**
     * Every button is first reset to its grey icon and colour, then the match is highlighted. A
     * known ID leaves exactly one button red and an unknown one leaves none; refreshSonData runs
     * in both cases.
     */
    private void changeView(int nID) {
        int nGreyColor = Color.parseColor("#a5a5a5");
        int nRedColor = getResources().getColor(R.color.default_red);

        image1.setImageResource(R.drawable.index12);
        image2.setImageResource(R.drawable.index22);
        image3.setImageResource(R.drawable.index32);
        image4.setImageResource(R.drawable.index42);
        image5.setImageResource(R.drawable.index52);

        text1.setTextColor(nGreyColor);
        text2.setTextColor(nGreyColor);
        text3.setTextColor(nGreyColor);
        text4.setTextColor(nGreyColor);
        text5.setTextColor(nGreyColor);

        if (nID == R.id.but_home) {
            pager_.setCurrentItem(0);
            image1.setImageResource(R.drawable.index11);
            text1.setTextColor(nRedColor);
        } else if (nID == R.id.but_list) {
            pager_.setCurrentItem(1);
            image2.setImageResource(R.drawable.index21);
            text2.setTextColor(nRedColor);
        } else if (nID == R.id.but_found) {
            pager_.setCurrentItem(2);
            image3.setImageResource(R.drawable.index31);
            text3.setTextColor(nRedColor);
        } else if (nID == R.id.but_cart) {
            pager_.setCurrentItem(3);
            image4.setImageResource(R.drawable.index41);
            text4.setTextColor(nRedColor);
        } else if (nID == R.id.but_my) {
            pager_.setCurrentItem(4);
            image5.setImageResource(R.drawable.index51);
            text5.setTextColor(nRedColor);
        }
        refreshSonData();
    }


    /**
     * Reloads the tab now shown whenever its page is resumed. While the activity resumes its fragments
     * are not resumed yet and onResume reloads the page itself.
     */
    private void refreshSonData() {
        Fragment fragment = PagerAdapter_.getList().get(pager_.getCurrentItem());
        if (fragment.isResumed()) {
            fragment.setUserVisibleHint(true);
        }
    }

    public void init() {
        image1 = (ImageView) findViewById(R.id.image_home1);
        image2 = (ImageView) findViewById(R.id.image_home2);
        image3 = (ImageView) findViewById(R.id.image_home3);
        image4 = (ImageView) findViewById(R.id.image_home4);
        image5 = (ImageView) findViewById(R.id.image_home5);
        shopping_cart_num = (TextView) findViewById(R.id.shopping_cart_num);
        text1 = (TextView) findViewById(R.id.text_home1);
        text2 = (TextView) findViewById(R.id.text_home2);
        text3 = (TextView) findViewById(R.id.text_home3);
        text4 = (TextView) findViewById(R.id.text_home4);
        text5 = (TextView) findViewById(R.id.text_home5);

        PagerAdapter_ = new bclFragmentPagerAdapter(this);
        // Pages are added in the order home, list, found, cart, user, which matches indexes 0 to 4
        // in changeView.
        PagerAdapter_.put(new HomeFragment());
        PagerAdapter_.put(new ListFragment());
        PagerAdapter_.put(new FoundFragment());
        PagerAdapter_.put(new CartFragment());
        PagerAdapter_.put(new UserCenterFragment());

        pager_ = (ViewPager) findViewById(R.id.vp_indexpager);
        setViewPagerScrollSpeed();
        pager_.setAdapter(PagerAdapter_);
        refreshSonData();
    }

    public void refreshCartNumber() {
        // The badge shows the length of the stored cart data, so 3 shows "3"; at 0 the badge is
        // hidden.
        int nNumber = new CartData(this).getCartData().length();
        shopping_cart_num.setVisibility(nNumber > 0 ? View.VISIBLE : View.GONE);
        shopping_cart_num.setText(nNumber + "");
    }


    // 通过反射替换ViewPager的Scroller以控制翻页速度
    private void setViewPagerScrollSpeed() {
        try {
            Field mScroller;
            // Reads ViewPager's private field by name. If it is absent or cannot be set, every
            // exception is swallowed and the pager keeps its own scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);

            FixedSpeedScroller scroller = new FixedSpeedScroller(pager_.getContext());
            mScroller.set(pager_, scroller);
        } catch (NoSuchFieldException e) {

        } catch (IllegalArgumentException e) {

        } catch (IllegalAccessException e) {

        } catch (Exception e) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a first press at time t sees t - 0 > 3000, shows the hint and stores t. A
            // second press before t + 3000 logs out, and a later one shows the hint again.
            if (System.currentTimeMillis() - exitTime > 3000) {
                Mess.show("再按一次退出程序");
                exitTime = System.currentTimeMillis();
            } else {
                p2pApp.getApp().getUserInfo().Logout(this);
            }
            // Returning true consumes Back, so the default handling never finishes the activity
            // here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
