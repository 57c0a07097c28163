package com.braneren.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages for the user. Without a context (e.g. a dialog already detached) nothing is shown.
 */
public class Notifier
{

	public static void showToast (Context context,int stringRes)
	{
		if (context!=null)
		{
			showToast(context,context.getString(stringRes));
		};
	};

	public static void showToast (Context context,String text)
	{
		if (context!=null)
		{
			Toast.makeText(context,text,Toast.LENGTH_SHORT).show();
		};
	};

}
