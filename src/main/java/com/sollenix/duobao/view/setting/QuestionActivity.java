/*
 * Shows a fixed list of questions as an expandable list. onCreate reads the bundled JSON array
 * from assets once into data. MyAdapter draws each array entry as a group showing its title, with
 * exactly one child showing its HTML answer. Pull-to-refresh is disabled, and data is never
 * reloaded after onCreate.
 */
package com.sollenix.duobao.view.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.view.P2pExpandListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONArray;

/**
 * 常见问题：问题列表，点开显示答案。问答是应用自带的内容（assets/help_common.json，
 * [{"title":问题,"content":答案(HTML)}]），接口里没有常见问题的方法。
 */
public class QuestionActivity extends P2pExpandListActivity {

	PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	MyAdapter adapter;
	private JSONArray data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_common);
		setTit("常见问题");
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.mPullToRefreshExpandableListView);
		mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
		// data has to be filled before the adapter is set, because the list calls getGroupCount,
		// which reads data.length(), as soon as it draws.
		data = loadQuestions();
		adapter = new MyAdapter(this);
		setListAdapter(adapter);
	}

	/**
	 * Copies help_common.json into memory in 4096-byte chunks and parses it as UTF-8 text. On any
	 * failure, such as a missing file or bad JSON, the exception is printed and an empty array is
	 * returned, so the screen shows an empty list.
	 */
	private JSONArray loadQuestions() {
		try {
			InputStream in = getAssets().open("help_common.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, and the loop stops on that. The test > 0
			// also ends the loop on a zero-length read.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new JSONArray(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	private class MyAdapter extends BaseExpandableListAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return data.length();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			// Through optString, an entry without a "title" key shows an empty group row instead
			// of throwing.
			return data.optJSONObject(groupPosition).optString("title");
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return data.optJSONObject(groupPosition).optString("content");
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, so the title and arrow are set again on every
			// call to keep a reused row from showing the old group. The arrow points up while the
			// group is expanded and down while it is collapsed.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_help_common_group, null);
			}
			((TextView) convertView.findViewById(R.id.text1)).setText(getGroup(groupPosition).toString());
			((ImageView) convertView.findViewById(R.id.arrow)).setImageResource(isExpanded ? R.drawable.help_common_arrow_top : R.drawable.help_common_arrow_bottom);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// The answer is passed through Html.fromHtml, so markup in the asset's "content" shows
			// as styled text rather than raw tags.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_help_common_child, null);
			}
			((TextView) convertView.findViewById(R.id.text1)).setText(Html.fromHtml(getChild(groupPosition, childPosition).toString()));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Answers cannot be selected, so taps on them do nothing.
			return false;
		}
	}
}
