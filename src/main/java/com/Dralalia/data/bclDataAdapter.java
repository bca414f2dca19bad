/*
 * List adapter that gathers rows as maps and fills each inflated row view through a shared set of
 * Bindings. Data comes in through onRead, which appends the rows, ends the list view's refresh and
 * load-more states, and notifies the list. getView inflates the item layout or reuses a row,
 * points each binding at the matching child view, and passes it the row's map. The subject passed
 * to onAttach is stored for getISbuject.
 */
package com.Dralalia.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.Dralalia.widget.listview.bclListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class bclDataAdapter extends BaseAdapter implements IObserver{
	Context context_;

	public bclDataAdapter(Context context,int itemViewId) {
		context_ = context;
		view_Id_ = itemViewId;
	}

	/**
	 * setListData swaps in the caller's list, so later onRead calls append to that same list
	 * object.
	 */
	List<Map<String, Object>> list_data_ =  new ArrayList<Map<String,Object>>();
	public List<Binding> binding_list_ = new ArrayList<Binding>();
	/**
	 * -1 means no item layout is set; getView then returns null.
	 */
	public int view_Id_ = -1;


	public void setItemViewId(int view_Id) {
		view_Id_ = view_Id;
	}

	public Context getContext() {
		return context_;
	}

	ISubject subject_;

	bclListView list_view_;


	public void setListView(bclListView list_view) {
		list_view_ = list_view;
	}

	public bclListView getListView()
	{
		return list_view_;
	}

	public void setBinding(Binding Bind)
	{
		binding_list_.add(Bind);
	}

	public void Refresh()
	{

	}

	public void LoadMore()
	{

	}

	public void setListData(List<Map<String, Object>> list_data) {
		list_data_ = list_data;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRead(ISubject subject,Object tag) {
		// A null tag does nothing at all; otherwise rows are appended, never replaced, so
		// refreshing needs clear first.
		List<Map<String,Object>> result = (List<Map<String, Object>>) tag;
		if (result != null) {
			for (Map<String, Object> o : result) {
				list_data_.add(o);
			}

			if (list_view_ != null)
			{
				list_view_.stopLoadMore();
				list_view_.stopRefresh();
			}
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return list_data_!=null?list_data_.size():0;
	}

	public Object getItem(int position) {
		return list_data_!=null?list_data_.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (view_Id_ == -1) {
			return null;
		}

		View row = convertView;

		// A recycled row is reused as it is; the bindings overwrite its views with the new item's
		// values.
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(view_Id_, null);
		}

		Object item = getItem(position);

		// The binding objects are shared by all rows, so after this loop each one points at a view
		// in the row rendered last.
		for (Binding b : binding_list_) {
			b.setObject(row.findViewById(b.getViewId()));
			b.onRead(null, item);
		}

		return row;
	}

	/**
	 * The list is not notified here, so the view shows old rows until notifyDataSetChanged is
	 * called.
	 */
	public void clear() {
		if (list_data_ != null) {
			list_data_.clear();
		}

	}

	public void onAttach(ISubject owner) {
		subject_ = owner;
	}

	public ISubject getISbuject() {
		return subject_;
	}
}
