/*
 * Shows a prompt dialog with a close control and a bottom control. The constructor inflates the
 * layout, finds both controls and wires their clicks. The caller may register a bottom listener at
 * any point before a click. show() then attaches the layout as the content and displays the
 * dialog.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sollenix.duobao.R;

public class GoToRegDialog extends BaseDialog {

	private Context mContext;
	private View layout;
	private View goreg_bottom;
	private View.OnClickListener mLsn;
	private View goreg_close;

	public GoToRegDialog(Context context) {
		super(context);
		mContext = context;
		setContextViews(R.layout.ui_goto_reg_dialog);
		setViews();
		setListens();
	}

	public void setContextViews(int nLayoutRes) {
		this.layout = LayoutInflater.from(mContext).inflate(nLayoutRes, null);
	}

	private void setViews() {
		goreg_close = layout.findViewById(R.id.goreg_close);
		goreg_bottom = layout.findViewById(R.id.goreg_bottom);
	}

	public void setOnBottomClickListener(View.OnClickListener lsn) {
		mLsn = lsn;
	}

	private void setListens() {
		goreg_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		goreg_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mLsn != null)
					mLsn.onClick(v);
				// The caller's listener runs first, then the dialog closes whether or not a
				// listener was set.
				dismiss();
			}
		});
	}

	public void show() {
		super.setContentView(layout);
		super.show();
	}

}
