/*
 * Sets up a new gesture pattern: the user draws it once, then again to confirm, and the matching
 * List.toString text is saved through SPManage before the main screen opens. mIsFirstInput and
 * mFirstPassword carry the first drawing between listener callbacks. The left link becomes
 * clickable after the first drawing and restarts from the first step. On every resume, users who
 * are not logged in are sent to the main screen, and an int extra decides whether the right link
 * offers to skip.
 */
package com.sollenix.duobao.model.ui.gesture;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.Dralalia.activity.BaseActivity;
import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.gesture.model.GestureLockViewGroup;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.main.MainActivity;
import com.sollenix.duobao.view.p2pApp;

import java.util.List;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {

	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";
	/**
	 * Value of the PARAM_INTENT_CODE extra for which the skip link is shown.
	 */
	public static final int nWelcomeMethod = 1;

	private int mParamIntentCode;
	private TextView gesture_bottom_left, gesture_bottom_right, gesture_tip;
	private GestureLockViewGroup mGestureLockViewGroup;
	/**
	 * True until a first valid drawing is accepted; the left link sets it back to true.
	 */
	private boolean mIsFirstInput = true;
	private String mFirstPassword = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSystemBar(R.color.transparent);
		setContentView(R.layout.activity_gesture_main);
		setUpViews();
	}

	@Override
	public void onResume() {
		ObtainExtraData();
		super.onResume();
	}

	private void ObtainExtraData() {
		// 用户未登录跳转到首页, 关闭本页
		if (!p2pApp.getApp().getUserInfo().isLogin()) {
			getTool().startActivity(MainActivity.class);
			finish();
			return;
		}

		try {
			// An absent extra yields 0, which hides the skip link.
			mParamIntentCode = getIntent().getIntExtra(PARAM_INTENT_CODE, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		gesture_bottom_right.setVisibility(mParamIntentCode == nWelcomeMethod ? View.VISIBLE
				: View.GONE);
	}

	/** 给手势控件设置手势监听及初始化底部按钮 */
	private void setUpViews() {

		gesture_bottom_left = (TextView) findViewById(R.id.gesture_bottom_left);
		gesture_bottom_right = (TextView) findViewById(R.id.gesture_bottom_right);

		gesture_tip = (TextView) findViewById(R.id.gesture_tip);
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesture_container);
		gesture_tip.setText("设置手势密码");

		gesture_bottom_left.setOnClickListener(this);
		gesture_bottom_right.setOnClickListener(this);

		gesture_bottom_right.setText("跳过");
		// Stays inactive until there is a first drawing to reset.
		gesture_bottom_left.setClickable(false);

		mGestureLockViewGroup
				.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

					@Override
					public void onUnmatchedExceedBoundary() {
					}

					@Override
					public void onGestureCode(List<Integer> arr) {
						String inputCode = arr.toString();
						if (arr.size() < 4) {
							showMsgTip("最少链接4个点, 请重新输入");
						} else {

							// The first drawing is only remembered; nothing is saved until it is
							// confirmed.
							if (mIsFirstInput) {
								mFirstPassword = inputCode;
								updateCodeList(inputCode);
								gesture_bottom_left.setClickable(true);
								showMsgTip("再次确认手势密码", false);
								gesture_bottom_left.setText(getString(R.string.reset_gesture_code));
							} else if (inputCode.equals(mFirstPassword)) {
								SPManage mSp = new SPManage(GestureEditActivity.this);
								mSp.setGesture(inputCode);
								Mess.show("手势密码设置成功");
								// finish() does not stop the method, so the main screen is still
								// started on the next line.
								finish();

								// 设置成功后进入主页
								getTool().startActivity(MainActivity.class);
							} else {
								showMsgTip("与上一次绘制不一致，请重新绘制");
							}
							// Set after every drawing of four or more points, so after a mismatch
							// the first pattern is kept and only the confirmation is redrawn.
							mIsFirstInput = false;
						}
					}
				});
		updateCodeList("");
	}

	private void showMsgTip(String s) {
		showMsgTip(s, true);
	}

	private void showMsgTip(String s, boolean bAnim) {
		gesture_tip.setVisibility(View.VISIBLE);
		gesture_tip.setText(s);

		if (bAnim) {
			// 设置提示信息显示
			Animation shakeAnimation = AnimationUtils.loadAnimation(this,
					R.anim.gesture_shake);
			gesture_tip.startAnimation(shakeAnimation);
		}
		mGestureLockViewGroup.reset();
	}

	private void updateCodeList(String inputCode) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture_bottom_left:
			// Only the first-step flag is reset; mFirstPassword is replaced by the next drawing.
			mIsFirstInput = true;
			updateCodeList("");
			gesture_tip.setText(getString(R.string.set_gesture_pattern));
			break;

		case R.id.gesture_bottom_right:

			// 跳过手势
			getTool().startActivity(MainActivity.class);
			// Skipping leaves any stored pattern unchanged.
			finish();
			break;
		default:
			break;
		}
	}
}
