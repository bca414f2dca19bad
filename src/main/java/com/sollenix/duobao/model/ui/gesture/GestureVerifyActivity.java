/*
 * Asks for the saved gesture pattern: the drawn circle ids, as a list string, are compared with
 * the stored one, and a match closes the screen. After nTryTimes wrong tries the gesture is
 * cleared and the user is logged out. Back only sends the task to the background, and the two
 * bottom buttons lead to the forgot-gesture and login screens.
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
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;

import java.util.List;

/** 验证手势密码（屏幕重新点亮后） **/
public class GestureVerifyActivity extends BaseActivity implements
		View.OnClickListener {

	/** 允许输错的次数，用完后需重新登录 */
	public static final int nTryTimes = 5;

	private TextView gesture_bottom_left, gesture_bottom_right, gesture_tip;
	private GestureLockViewGroup mGestureLockViewGroup;
	/**
	 * Wrong tries are counted for this instance only; a new verify screen starts from zero.
	 */
	private int nErrorTimes = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSystemBar(R.color.transparent);
		setContentView(R.layout.activity_gesture_main);
		setUpViews();
		setUpListeners();
	}

	/** 初始化控件 */
	private void setUpViews() {
		gesture_bottom_left = (TextView) findViewById(R.id.gesture_bottom_left);
		gesture_bottom_right = (TextView) findViewById(R.id.gesture_bottom_right);
		gesture_tip = (TextView) findViewById(R.id.gesture_tip);
		gesture_tip.setText("请输入手势密码");
		gesture_bottom_left.setText(getString(R.string.forget_gesture_code));
		gesture_bottom_right.setText(getString(R.string.use_other_account_login));
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesture_container);
	}

	/** 给手势控件设置手势监听及设置底部按钮点击事件 */
	private void setUpListeners() {

		gesture_bottom_left.setOnClickListener(this);
		gesture_bottom_right.setOnClickListener(this);

		// 取本地数据
		final SPManage mSp = new SPManage(this);
		// Compared with List.toString of the drawn ids, so only a stored value of the form [1, 2,
		// 5] can ever match.
		final String sGesture = mSp.getGesture();

		// finish only schedules the close; the listener below is still set up.
		if (sGesture.length() <= 0) {
			this.finish();
		}

		mGestureLockViewGroup
				.setOnGestureLockViewListener(new GestureLockViewGroup.OnGestureLockViewListener() {

					@Override
					public void onUnmatchedExceedBoundary() {
					}

					@Override
					public void onGestureCode(List<Integer> arr) {
						String inputCode = arr.toString();
						// Fewer than four points are rejected without counting as a wrong try.
						if (arr.size() < 4) {
							showMsgTip("最少连接4个点, 请重新输入");
						} else if (sGesture.equals(inputCode)) {
							finish();
						} else if (++nErrorTimes >= nTryTimes) {
							// 输错次数用完：清除手势密码，重新登录
							mSp.setGesture("");
							// Reached on the fifth wrong try; the stored gesture has just been
							// cleared, so a later verify screen closes at once.
							Mess.show("手势密码错误次数过多，请重新登录");
							p2pApp.getApp().getUserInfo().Logout(GestureVerifyActivity.this,
									LoginActivity.class);
							finish();
						} else {
							// Shows the tries left: after two wrong tries, 5 - 2 = 3.
							showMsgTip("密码错误，还可以再输入" + (nTryTimes - nErrorTimes) + "次");
						}
					}
				});

	}

	private void showMsgTip(String s) {
		gesture_tip.setVisibility(View.VISIBLE);
		gesture_tip.setText(s);

		// 设置提示信息显示
		Animation shakeAnimation = AnimationUtils.loadAnimation(this,
				R.anim.gesture_shake);
		gesture_tip.startAnimation(shakeAnimation);
		// Clears the drawing so the next try starts on a blank grid.
		mGestureLockViewGroup.reset();
	}

	/** 返回键不能跳过验证 */
	@Override
	public void onBackPressed() {
		// Sends the app to the background instead of closing this screen, so the check is still
		// waiting when the user returns.
		moveTaskToBack(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gesture_bottom_left:
			getTool().startActivity(GestureForgotActivity.class);
			break;

		case R.id.gesture_bottom_right:
			getTool().startActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}
}
