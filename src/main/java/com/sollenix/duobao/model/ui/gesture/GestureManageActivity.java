/*
 * Shows whether a gesture lock is set and sends each action to the screen that carries it out. On
 * every resume the switch and the edit section are refreshed from the stored pattern, where a
 * non-empty string means on. Turning the switch on opens the setup screen, and turning it off
 * opens the close screen; the two menu rows open the change and forgot screens.
 */
package com.sollenix.duobao.model.ui.gesture;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.sollenix.duobao.R;
import com.sollenix.duobao.model.ui.UISwitchButton;
import com.sollenix.duobao.model.utils.SPManage;
import com.sollenix.duobao.view.P2pActivity;

public class GestureManageActivity extends P2pActivity implements
		View.OnClickListener {

	private View show_edit;
	private UISwitchButton switch_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_manage);
		findViewById(R.id.user_menu_item_2).setOnClickListener(this);
		findViewById(R.id.user_menu_item_3).setOnClickListener(this);
		setTit("管理手势密码");

		switch_btn = (UISwitchButton) findViewById(R.id.switch_btn);
		show_edit = findViewById(R.id.show_edit);

	}

	@Override
	public void onResume() {
		super.onResume();
		initGestureStatu();
	}

	private void initGestureStatu() {

		// 取本地数据
		final SPManage mSp = new SPManage(this);
		final String sGesture = mSp.getGesture();
		// 关闭事件
		switch_btn.setOnCheckedChangeListener(null);
		switch_btn.setChecked(sGesture.length() > 0);
		show_edit.setVisibility(sGesture.length() <= 0 ? View.GONE
				: View.VISIBLE);
		// 开启事件
		switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The switch is not reverted here; the next onResume restores it from storage, so
				// backing out of the close screen shows it on again.
				getTool()
						.startActivity(
								isChecked ? GestureEditActivity.class
										: GestureCloseActivity.class);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_menu_item_2: // 修改手势密码
			getTool().startActivity(GestureChangeActivity.class);
			break;
		case R.id.user_menu_item_3: // 清空手势密码
			getTool().startActivity(GestureForgotActivity.class);
			break;
		default:
			break;
		}
	}
}
