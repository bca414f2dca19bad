/*
 * Shows a list of strings in a dialog, for picking one entry or several. The caller's list is held
 * by reference and read by the adapter when rows are drawn. show() builds a new adapter on each
 * call and attaches the item listener only if one was set beforehand. The mode decides whether
 * each row shows its checkbox.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenix.duobao.R;

import java.util.List;

public class SelectDialog extends BaseDialog {
	private String sTitle;
	private TextView title;
	private View layout;
	private Context mContext;
	private ListView gview;
	private AdapterView.OnItemClickListener mItemClickListener;
	private List<String> data;
	private MyAdapter adapter;
	/**
	 * SelectView.nSingleMode is single choice, which hides the checkboxes; any other value shows
	 * them.
	 */
	private int nMode = SelectView.nSingleMode; // 模式，单选或多选
	

	public SelectDialog(Context context, List<String> data) {
		super(context);
		mContext = context;
		this.data = data;

		setContextViews(R.layout.ui_dialog_select);
		setViews();
		setListens();
	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}
	
	public void setMode(int nMode){
		this.nMode = nMode;
	}

	public void setContextViews(int nLayoutRes) {
		this.layout = LayoutInflater.from(mContext).inflate(nLayoutRes, null);
	}

	private void setViews() {
		gview = (ListView) layout.findViewById(R.id.gview);
		title = (TextView) layout.findViewById(R.id.title);
	}

	private void setListens() {

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lsn) {
		mItemClickListener = lsn;
	}

	public void show() {
		if (sTitle != null)
			title.setText(sTitle);

		adapter = new MyAdapter(mContext);
		gview.setAdapter(adapter);
		if (mItemClickListener != null)
			gview.setOnItemClickListener(mItemClickListener);

		super.setContentView(layout);
		super.show();
	}

	/**
	 * Adapter over the dialog's data list: each row shows the string's text and a checkbox whose
	 * visibility follows nMode.
	 */
	private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position is caught and logged, so the caller gets null instead of an
			// exception.
			Object obj = null;
			try {
				obj = data.get(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row inflates the item layout and caches its two views in a
			// ViewHolder tag, and a reused row reads them back, so findViewById runs once per row
			// view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.ui_dialog_select_item, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				holder.text.setText(data.get(position).toString());
				// Visibility is set on every bind rather than at inflation, so recycled rows, and
				// rows drawn after setMode, follow the current nMode.
				holder.checkbox.setVisibility(nMode==SelectView.nSingleMode?View.GONE:View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			private CheckBox checkbox;
			private TextView text;
		}

	}

}
