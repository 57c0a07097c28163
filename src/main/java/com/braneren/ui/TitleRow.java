package com.braneren.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Header row of a group of list rows (e.g. the date above its entries); its text is set with setText.
 */
public class TitleRow extends TextView
{

	public TitleRow (Context context)
	{
		super(context);
	};

	public TitleRow (Context context,AttributeSet attributes)
	{
		super(context,attributes);
	};

}
