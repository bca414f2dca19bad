package com.sollenix.duobao.view.main;

import android.view.View;

/** The view of a main tab, for the tests of other packages. */
public class Tabs {
	public static View page(MainActivity main, int index) {
		return main.PagerAdapter_.getItem(index).getView();
	}
}
