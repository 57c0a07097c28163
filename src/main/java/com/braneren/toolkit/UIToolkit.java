package com.braneren.toolkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braneren.bloodpressure.R;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Static helpers for views: visibility, texts, numbers in text fields, fonts and backgrounds.
 */
public class UIToolkit
{

	/**
	 * true shows the view, false hides it without keeping its space.
	 */
	public static void setNotGone (View view,boolean visible)
	{
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	};

	public static void setNotGone (View parent,int viewId,boolean visible)
	{
		setNotGone(parent.findViewById(viewId),visible);
	};

	public static void setNotGone (Activity activity,int viewId,boolean visible)
	{
		setNotGone(activity.findViewById(viewId),visible);
	};

	public static void setText (View parent,int viewId,String text)
	{
		TextView textView=(TextView) parent.findViewById(viewId);
		textView.setText(text);
	};

	public static void setText (View parent,int viewId,float value)
	{
		setText(parent,viewId,getShortFormattedDecimal(value));
	};

	public static void setTextRes (View parent,int viewId,int stringRes)
	{
		TextView textView=(TextView) parent.findViewById(viewId);
		textView.setText(stringRes);
	};

	public static String getText (View parent,int viewId)
	{
		TextView textView=(TextView) parent.findViewById(viewId);
		return textView.getText().toString();
	};

	/**
	 * The number in a text field; -1 when the field is empty or holds no number.
	 */
	public static float getFloat (View parent,int viewId)
	{
		return Toolkit.safeFloatParse(getText(parent,viewId),-1.0f);
	};

	/**
	 * At most one decimal and no trailing zero, e.g. 120 gives "120" and 72.5 gives "72.5".
	 */
	public static String getShortFormattedDecimal (float value)
	{
		DecimalFormat format=new DecimalFormat("0.#",new DecimalFormatSymbols(Toolkit.getLocale()));
		return format.format(value);
	};

	public static void setFormattedFloat (TextView textView,float value)
	{
		textView.setText(getShortFormattedDecimal(value));
	};

	/**
	 * Gives every text in the view tree the sans-serif family, keeping its bold or italic style.
	 */
	public static void setFont (View view,Context context)
	{
		if (view instanceof TextView)
		{
			TextView textView=(TextView) view;
			Typeface current=textView.getTypeface();
			int style=(current==null) ? Typeface.NORMAL : current.getStyle();
			textView.setTypeface(Typeface.SANS_SERIF,style);
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group=(ViewGroup) view;
			for (int i=0;i<group.getChildCount();i++)
			{
				setFont(group.getChildAt(i),context);
			};
		};
	};

	/**
	 * A tiled bitmap background can lose its repeat mode when it is inflated; this sets it again.
	 */
	public static void fixBackgroundRepeat (View view)
	{
		Drawable background=view.getBackground();
		if (background instanceof BitmapDrawable)
		{
			BitmapDrawable bitmap=(BitmapDrawable) background.mutate();
			bitmap.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		};
	};

	/**
	 * Colours the selection dividers of the picker's number wheels with the app's title colour.
	 * The divider has no public setter, so its field is set; a picker without wheels is left as it is.
	 */
	public static void setPickerDividerColor (Fragment fragment,DatePicker picker)
	{
		int color=fragment.getResources().getColor(R.color.blue_title);
		colorDividers(picker,new ColorDrawable(color));
	};

	private static void colorDividers (View view,Drawable divider)
	{
		if (view instanceof NumberPicker)
		{
			try
			{
				Field field=NumberPicker.class.getDeclaredField("mSelectionDivider");
				field.setAccessible(true);
				field.set(view,divider);
				view.invalidate();
			}
			catch (Exception ignore)
			{
			};
		}
		else if (view instanceof ViewGroup)
		{
			ViewGroup group=(ViewGroup) view;
			for (int i=0;i<group.getChildCount();i++)
			{
				colorDividers(group.getChildAt(i),divider);
			};
		};
	};

}
