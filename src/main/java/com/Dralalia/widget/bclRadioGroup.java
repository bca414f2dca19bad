/*
 * Turns a RadioGroup's check changes into click callbacks. setOnClickListener is redirected to
 * store the listener, which then receives the newly checked button once per change.
 */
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
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// RadioGroup.check(id) reports the same change twice (from the button and from the group).
		if (checkedId == checked_id_)
			return;
		// Remembering the last id filters out the repeated report, so the listener fires once.
		checked_id_ = checkedId;
		View v = group.findViewById(checkedId);
		if (v != null && listener_ != null)
		{
			listener_.onClick(v);
		}
	}

	OnClickListener listener_;
	int checked_id_ = View.NO_ID;

	/**
	 * Overridden so that clicks on the group itself are not reported; only check changes reach the
	 * listener.
	 */
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		listener_ = l;
	}
}
