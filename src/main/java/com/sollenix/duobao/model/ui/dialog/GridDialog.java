/*
 * Shows a grid of icons with labels in a dialog. The constructor stores the icon ids and the
 * labels and inflates the layout. setTitle and setOnItemClickListener only store values that
 * show() applies, so they take effect only when called before show(). show() turns the arrays into
 * row maps and binds them through a SimpleAdapter.
 */
package com.sollenix.duobao.model.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sollenix.duobao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GridDialog extends BaseDialog {
	private String sTitle;
	private TextView title;
	private final String sIconPre = "icon";
	private final String sTextPre = "text";
	private View layout;
	private Context mContext;
	private GridView gview;
	private AdapterView.OnItemClickListener mItemClickListener;
	private List<Map<String, Object>> data_list;
	private String[] iconName;
	private int[] icon;

	public GridDialog(Context context, String[] iconName, int[] icon) {
		super(context);
		mContext = context;
		this.iconName = iconName;
		this.icon = icon;
		setContextViews(R.layout.ui_dialog_grid);
		setViews();
		setListens();

	}

	public void setTitle(String sTitle) {
		this.sTitle = sTitle;
	}

	public void setContextViews(int nLayoutRes) {
		this.layout = LayoutInflater.from(mContext).inflate(nLayoutRes, null);
	}

	private void setViews() {
		gview = (GridView) layout.findViewById(R.id.gview);
		title = (TextView) layout.findViewById(R.id.title);
	}

	private void setListens() {

	}

	/**
	 * Builds the rows once and reuses them on later calls, so changes to the arrays after the
	 * first show() are ignored. The loop follows icon.length, so iconName must be at least as
	 * long: 3 icons with 2 names throws on the third row.
	 */
	private List<Map<String, Object>> getData() {
		if (data_list == null) {
			data_list = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < icon.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put(sIconPre, icon[i]);
				map.put(sTextPre, iconName[i]);
				data_list.add(map);
			}
		}
		return data_list;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener lsn) {
		mItemClickListener = lsn;
	}

	public void show() {
		if (sTitle != null)
			title.setText(sTitle);

		// The key array and the id array pair up by index, so the "icon" value goes to R.id.image
		// and the "text" value goes to R.id.text.
		SimpleAdapter sim_adapter = new SimpleAdapter(mContext, getData(),
				R.layout.ui_dialog_grid_item, new String[] { sIconPre,
						sTextPre }, new int[] { R.id.image, R.id.text });
		gview.setAdapter(sim_adapter);
		if (mItemClickListener != null)
			gview.setOnItemClickListener(mItemClickListener);

		super.setContentView(layout);
		super.show();
	}

}
