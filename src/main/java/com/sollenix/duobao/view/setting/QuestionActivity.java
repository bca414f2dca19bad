package com.sollenix.duobao.view.setting;

import android.os.Bundle;

import com.sollenix.duobao.R;
import com.sollenix.duobao.view.P2pActivity;

public class QuestionActivity extends P2pActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_title);
		setTit("常见问题");
	}
}
