/*
 * Lets the user replace the stored gesture pattern in three stages: draw the current pattern, draw
 * a new one, then draw the new one again. The gesture view reports each drawing as a list of point
 * indices, which is turned into its toString text and compared with the string kept by SPManage.
 * nStep carries the stage between listener callbacks, and sStep2 holds the first new drawing until
 * it is confirmed. Every prompt goes through showMsgTip, which also clears the drawn points.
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

import java.util.List;

/** 修改手势密码 **/
public class GestureChangeActivity extends BaseActivity implements View.OnClickListener {

	private TextView gesture_bottom_left, gesture_bottom_right, gesture_tip;
	private GestureLockViewGroup mGestureLockViewGroup;
	/**
	 * Stage of the flow: 1 checks the old pattern, 2 records the new one, 3 confirms it.
	 */
	private int nStep = 1;
	private String sStep2 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setSystemBar(R.color.transparent);
		setContentView(R.layout.activity_gesture_main);
		ObtainExtraData();
		setUpViews();
	}

	private void ObtainExtraData() {
	}

	/** 初始化控件并给手势控件设置手势监听 */
	private void setUpViews() {

		gesture_bottom_left = (TextView) findViewById(R.id.gesture_bottom_left);
		gesture_bottom_right = (TextView) findViewById(R.id.gesture_bottom_right);
		gesture_tip = (TextView) findViewById(R.id.gesture_tip);
		mGestureLockViewGroup = (GestureLockViewGroup) findViewById(R.id.gesture_container);

		// 取本地数据
		final SPManage mSp = new SPManage(this);
		final String sGesture = mSp.getGesture();

		// An empty stored pattern means there is nothing to change; finish() does not stop this
		// method, so the listener is still installed.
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
						// Patterns are compared as List.toString text, so points 1, 2, 5, 8 become
						// "[1, 2, 5, 8]".
						String inputCode = arr.toString();
						// The length check comes before the stage test, so a short drawing never
						// advances nStep.
						if (arr.size() < 4) {
							showMsgTip("最少连接4个点, 请重新输入");
						} else if (nStep == 1) {// step 1
							if (inputCode.equals(sGesture)) {
								resetNewPwd();
							} else {
								showMsgTip("密码错误");
								nStep = 1;
							}
						} else if (nStep == 2) {// step2
							sStep2 = inputCode;
							showMsgTip("请再次确认新手势密码", false);
							nStep++;
						} else if (nStep == 3) {// step3
							// On a mismatch the flow returns to stage 2, so both new drawings are
							// made again while the old pattern stays accepted.
							if (sStep2.equals(inputCode)) {
								mSp.setGesture(inputCode);
								Mess.show("修改手势密码成功！");
								finish();
							} else {
								showMsgTip("两次密码不一致,请重新绘制");
								nStep = 2;
							}
						}
					}
				});
		showMsgTip("请输入原始密码", false);
	}

	private void resetNewPwd() {
		showMsgTip("请绘制新手势密码", false);
		nStep = 2;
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
		// Clearing the drawn points here readies the view for the next attempt after every prompt.
		mGestureLockViewGroup.reset();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.gesture_bottom_left:
			break;
		case R.id.gesture_bottom_right:
			break;
		default:
			break;
		}
	}
}
