package com.sollenix.duobao.view.product;

import android.os.Bundle;

import com.sollenix.duobao.R;
import com.sollenix.duobao.view.P2pActivity;

public class ProductMenuListActivity extends P2pActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.header_title);
		setTit("全部商品");
	}
}
