package com.Dralalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class bclRadioGroup extends RadioGroup implements RadioGroup.OnCheckedChangeListener
{
	public bclRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if(isInEditMode())
			return;
		setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int index)
	{
		View v = group.findViewById(index);
		if (v != null && listener_ != null)
		{
			listener_.onClick(v);
		}
	}

	OnClickListener listener_;

	@Override
	public void setOnClickListener(OnClickListener l)
	{
		listener_ = l;
	}
}
