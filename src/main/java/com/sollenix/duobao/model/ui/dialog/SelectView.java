/*
 * A clickable field that shows the current choice from a string list and opens a SelectDialog to
 * change it. The setters store the data, mode and default text, and each click builds a fresh
 * dialog from them. In single mode, a pick updates the shown text and the stored position unless
 * the caller supplied its own item listener. Only the two-argument constructor inflates the layout
 * and finds the views.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenix.duobao.R;

import java.util.Arrays;
import java.util.List;

public class SelectView extends LinearLayout {
	private ImageView imageView;
	private TextView textView;
	private SelectDialog mSelectDialog;
	private AdapterView.OnItemClickListener mItemClickListener;
	private List<String> list = null;
	public static final int nSingleMode = 1;
	public static final int nMultiMode = 2;
	private int nMode = nSingleMode; // 模式，单选或多选
	private int nSelectedItemPosition = -1; // 单选有效，记录当前选中项
	private String sDefaultText = "请选择";
	private View view;

	public SelectView(Context context) {
		super(context);
	}

	public SelectDialog getSelectDialog() {
		return mSelectDialog;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lsn) {
		mItemClickListener = lsn;
	}

	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = mInflater.inflate(R.layout.ui_select_single_view, this);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With no data set, a click does nothing. Otherwise each click builds a new
				// dialog, so changes to the mode and the data apply the next time it opens.
				if (list != null) {
					mSelectDialog = new SelectDialog(getContext(), list);
					mSelectDialog.setMode(nMode);

					if (nMode == nSingleMode) {
						AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// A caller's listener replaces the built-in handling: the
								// selection is not updated, and the dialog stays open unless that
								// listener changes it.
								if (SelectView.this.mItemClickListener != null) {
									SelectView.this.mItemClickListener
											.onItemClick(parent, view,
													position, id);
								} else {
									setSelection(position);
									mSelectDialog.dismiss();
								}
							}
						};
						mSelectDialog.setOnItemClickListener(mItemClickListener);
					}
					if (nSelectedItemPosition >= 0) {

					}

					// The default text also serves as the dialog title.
					mSelectDialog.setTitle(sDefaultText);
					mSelectDialog.show();
				}
			}
		});

		imageView = (ImageView) findViewById(R.id.imageView);
		textView = (TextView) findViewById(R.id.textView);
	}

	public void setMode(int nMode) {
		this.nMode = nMode;
	}

	public void setSelectData(List<String> list) {
		this.list = list;
	}

	public List<String> getSelectData() {
		return list;
	}

	/**
	 * Arrays.asList gives a fixed-size list backed by the array, so later writes to the array show
	 * up in the list.
	 */
	public void setSelectData(String[] arr) {
		List<String> list = Arrays.asList(arr);
		setSelectData(list);
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}

	public void setTextViewText(String sContent) {
		textView.setText(sContent);

	}

	public void setDefautText(String sDefaultText) {
		this.sDefaultText = sDefaultText;
		setTextViewText(sDefaultText);
	}

	/**
	 * On an empty list this passes -1, which setSelection catches.
	 */
	public void setSelectionLast() {
		setSelection(list.size() - 1);
	}

	public void setSelection(int position) {
		String sContent = "";
		// The text and the position change only after list.get succeeds, so a bad position leaves
		// both as they were.
		try {
			sContent = list.get(position);
			setTextViewText(sContent);
			nSelectedItemPosition = position;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getSelectedItemPosition() {
		return nSelectedItemPosition;
	}

}
