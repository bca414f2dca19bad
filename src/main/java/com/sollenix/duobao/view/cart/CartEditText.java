package com.sollenix.duobao.view.cart;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Quantity field of a cart row. The row views are recycled, so it remembers the TextWatchers
 * added to it and can drop them all before a new row binds its own.
 */
public class CartEditText extends EditText {

	private ArrayList<TextWatcher> mWatchers;

	public CartEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addTextChangedListener(TextWatcher watcher) {
		// May run from the super constructor, before the fields are set.
		if (mWatchers == null) {
			mWatchers = new ArrayList<TextWatcher>();
		}
		mWatchers.add(watcher);
		super.addTextChangedListener(watcher);
	}

	@Override
	public void removeTextChangedListener(TextWatcher watcher) {
		if (mWatchers != null) {
			mWatchers.remove(watcher);
		}
		super.removeTextChangedListener(watcher);
	}

	/** Removes every TextWatcher added through addTextChangedListener. */
	public void clearTextChangedListeners() {
		if (mWatchers == null) {
			return;
		}
		for (TextWatcher watcher : mWatchers) {
			super.removeTextChangedListener(watcher);
		}
		mWatchers.clear();
	}
}
