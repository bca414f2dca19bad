/*
 * Shows a message dialog with a title, a body text and up to two buttons. The setters only store
 * strings and listeners. show() copies each non-null string into its view, so a value set after
 * show() appears only on a later show(). Each button click runs its stored listener, if there is
 * one, and then dismisses the dialog.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollenix.duobao.R;

public class MessDialog extends BaseDialog {

	private String sText, sTitle, sRightText, sLeftText;
	private TextView text;
	private Button right, left;
	private View layout;
	private Context mContext;
	private View.OnClickListener mRightLsn;
	private View.OnClickListener mLeftLsn;
	private TextView title;

	public MessDialog(Context context) {
		super(context);
		mContext = context;
		setContextViews(R.layout.ui_message_dialog);
		setViews();
		setListens();
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public void setMsg(String sText) {
		this.sText = sText;
	}

	public void setRightText(String sRightText) {
		this.sRightText = sRightText;
	}

	public void setLeftText(String sLeftText) {
		this.sLeftText = sLeftText;
	}

	public void setContextViews(int nLayoutRes) {
		this.layout = LayoutInflater.from(mContext).inflate(nLayoutRes, null);
	}

	private void setViews() {
		text = (TextView) layout.findViewById(R.id.text);
		title = (TextView) layout.findViewById(R.id.title);
		right = (Button) layout.findViewById(R.id.right);
		left = (Button) layout.findViewById(R.id.left);
	}

	public void setOnRightListener(View.OnClickListener lsn) {
		mRightLsn = lsn;
	}

	public void setOnLeftListener(View.OnClickListener lsn) {
		mLeftLsn = lsn;
	}

	private void setListens() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLeftLsn != null)
					mLeftLsn.onClick(v);
				dismiss();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRightLsn != null)
					mRightLsn.onClick(v);
				dismiss();
			}
		});
	}

	public void show() {
		if (sTitle != null)
			title.setText(sTitle);

		if (sText != null) {
			text.setText(sText);
		}

		// A button is made visible only when its text was set. Without text it keeps the
		// visibility given in the layout, so if the layout hides both buttons, setting only the
		// right text shows just the right button.
		if (sRightText != null) {
			right.setVisibility(View.VISIBLE);
			right.setText(sRightText);
		}

		if (sLeftText != null) {
			left.setVisibility(View.VISIBLE);
			left.setText(sLeftText);
		}

		super.setContentView(layout);
		super.show();
	}

}
