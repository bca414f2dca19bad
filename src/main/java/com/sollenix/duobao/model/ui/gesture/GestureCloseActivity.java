/*
 * Turns off the gesture lock once the user draws the stored pattern, by saving an empty pattern
 * through SPManage. Views are looked up once in onCreate, while onResume hides the two bottom
 * links and installs a new gesture listener each time the screen returns. The stored pattern is
 * read again on every resume, so the check uses the current value. A drawing under four points, or
 * a wrong one, shakes the tip and clears the view.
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

import java.util.List;

/** 关闭手势密码 **/
public class GestureCloseActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String PARAM_INTENT_CODE = "PARAM_INTENT_CODE";

	private TextView gesture_bottom_left, gesture_bottom_right, gesture_tip;
	private GestureLockViewGroup mGestureLockViewGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSystemBar(R.color.transparent);
		setContentView(R.layout.activity_gesture_main);
		setUpViews();
	}

	@Override
	public void onResume() {
		// Runs before super.onResume and relies on setUpViews having filled the view fields in
		// onCreate.
		ObtainExtraData();
		setUpListeners();
		super.onResume();
	}

	private void ObtainExtraData() {
		// INVISIBLE keeps the links' layout space; setUpListeners still attaches their click
		// handlers.
		gesture_bottom_left.setVisibility(View.INVISIBLE);
		gesture_bottom_right.setVisibility(View.INVISIBLE);
	}

	/** 初始化控件 */
	private void setUpViews() {
		gesture_bottom_left = (TextView) findViewById(R.id.gesture_bottom_left);
		gesture_bottom_right = (TextView) findViewById(R.id.gesture_bottom_right);
		gesture_tip = (TextView) findViewById(R.id.gesture_tip);
		gesture_tip.setText("请输入手势密码");
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesture_container);
	}

	/** 给手势控件设置手势监听及设置底部按钮点击事件 */
	private void setUpListeners() {

		gesture_bottom_left.setOnClickListener(this);
		gesture_bottom_right.setOnClickListener(this);

		// 取本地数据
		final SPManage mSp = new SPManage(this);
		final String sGesture = mSp.getGesture();

		// With no stored pattern the lock is already off; finish() does not return, so the
		// listener below is still set.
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
						// Same List.toString format that the other gesture screens save, so "[0,
						// 3, 6, 7]" matches only that exact point order.
						String inputCode = arr.toString();
						if (arr.size() < 4) {
							showMsgTip("最少连接4个点, 请重新输入");
						} else if (sGesture.equals(inputCode)) {
							// An empty string is what GestureManageActivity reads as the lock
							// being off, since it tests the length.
							mSp.setGesture("");
							Mess.show("成功关闭手势密码！");
							finish();
						} else {
							// Does by hand what showMsgTip does, except it does not force the tip
							// visible.
							mGestureLockViewGroup.reset();
							gesture_tip.setText("密码错误");
							// 设置提示信息显示
							Animation shakeAnimation = AnimationUtils
									.loadAnimation(GestureCloseActivity.this,
											R.anim.gesture_shake);
							gesture_tip.startAnimation(shakeAnimation);
						}
					}
				});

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
