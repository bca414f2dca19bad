package com.sollenix.duobao.model.ui.gesture;

import android.os.Bundle;

import com.sollenix.duobao.R;
import com.sollenix.duobao.view.P2pActivity;

public class GestureVerifyActivity extends P2pActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_title);
		setTit("手势密码");
	}
}
