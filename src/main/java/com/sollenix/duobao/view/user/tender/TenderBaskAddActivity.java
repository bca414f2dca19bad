package com.sollenix.duobao.view.user.tender;

import android.os.Bundle;

import com.sollenix.duobao.R;
import com.sollenix.duobao.view.P2pActivity;

public class TenderBaskAddActivity extends P2pActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_title);
		setTit("晒单");
	}
}
