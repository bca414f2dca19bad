/*
 * Links one named field of a data row to a single view. On onRead, the tag is treated as a map;
 * the value under this binding's name is passed through the optional converter, then the optional
 * format, and is written to the view. Text views get the text, and bclImage views load the value
 * as a URL. The target view comes either from the constructor or from setObject, which is how the
 * list adapter points one binding at each row.
 */
package com.Dralalia.data;

import android.widget.TextView;

import com.Dralalia.widget.bclImage;

import java.util.Map;

//每个参与绑定的控件 都有一个
public class Binding implements IObserver{


	/**
	 * This stays null for the id-based constructors until setObject is called; the adapter does
	 * this by looking up view_id_ in each row.
	 */
	Object object_;
	String name_;
	int view_id_;
	IValueConverter ValueConverter_;
	String string_format_;

	public Binding(Object view,String dataName)
	{
		object_ = view;
		name_ = dataName;
	}


	public Binding(Object view,String dataName,String format)
	{
		object_ = view;
		name_ = dataName;
		string_format_ = format;
	}

	public Binding(int id,String dataName)
	{
		view_id_ = id;
		name_ = dataName;
	}

	public Binding(int id,String dataName,String format)
	{
		view_id_ = id;
		name_ = dataName;
		string_format_ = format;
	}

	public Binding(int id, String dataName, String format, IValueConverter converter) {
		view_id_ = id;
		name_ = dataName;
		string_format_ = format;
		ValueConverter_ = converter;
	}

	public Binding(int id,String dataName,IValueConverter converter) {
		view_id_ = id;
		name_ = dataName;
		ValueConverter_ = converter;
	}

	public String getDataName() {
		return name_;
	}

	public int getViewId()
	{
		return view_id_;
	}

	public void setObject(Object o)
	{
		object_ = o;
	}

	void setValueConverter(IValueConverter value_conv) {
		ValueConverter_ = value_conv;
	}

	void setStringFormat(String format) {
		string_format_  = format;
	}

	void Validate()
	{

	}

	@Override
	public void onRead(ISubject subject,Object tag) {
		if (tag == null) {
			return;
		}

		@SuppressWarnings("unchecked")
		Map<Object,String> map = (Map<Object, String>) tag;
		if (map == null) {
			return;
		}

		// Example: the map {"title": 5} with the name "title" gives 5, and a missing key gives
		// null.
		Object data = map.get(getDataName());

		// The converter runs before the format, so the format receives the converted value, e.g. 5
		// converted to "five" with "Qty: %s" gives "Qty: five".
		if (ValueConverter_ != null)
				data = ValueConverter_.Convert(data);

		// The format receives the value's string form, so it needs %s. A missing key or a null
		// converted value is not formatted, and the view is left unchanged.
		if (string_format_ != null && data != null) {
			data = String.format(string_format_, data.toString());
		}
		onBin2View(object_,data);
	}

	public void onAttach(ISubject owner) {
	}

	/**
	 * A view that is neither a TextView nor a bclImage is ignored.
	 */
	public void onBin2View(Object view, Object data) {
		if (view == null || data == null) {
			return;
		}

		if (view instanceof TextView) {
			TextView v = (TextView) view;
			v.setText(data.toString());
		} else if (view instanceof bclImage) {
			bclImage i = (bclImage) view;
			i.loadUrl(data.toString());
		}
	}

}
