/*
 * Tests of the UIToolkit, Toolkit and DateToolkit helpers and of UserValues serialization. They
 * cover number fields found by id inside a parent view and date arithmetic by months and days.
 * They also cover parsing of stored dates, times and alert times, and round trips of formatted
 * floats and serialized user values.
 */
package com.braneren.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.user.UserValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ToolkitTest
{

	@Test
	public void numberFieldsGiveMinusOneWhenEmptyAndReadBackWhatIsShown ()
	{
		// UIToolkit finds the field by id inside a parent, so the field is placed in one.
		LinearLayout parent=new LinearLayout(RuntimeEnvironment.getApplication());
		EditText field=new EditText(parent.getContext());
		field.setId(1);
		parent.addView(field);

		// An empty field and a non-numeric one both read as -1.
		assertEquals(-1f,UIToolkit.getFloat(parent,1),0f);
		field.setText("abc");
		assertEquals(-1f,UIToolkit.getFloat(parent,1),0f);

		UIToolkit.setText(parent,1,120f);
		// A whole number is shown without a decimal part.
		assertEquals("120",UIToolkit.getText(parent,1));
		UIToolkit.setText(parent,1,72.5f);
		assertEquals(72.5f,UIToolkit.getFloat(parent,1),0f);
		// stored range limits must parse back
		assertEquals(135.25f,Toolkit.safeFloatParse(Toolkit.getFormattedFloat(135.25f),-1f),0f);
	};

	@Test
	public void pastDatetimeGoesBackByMonthsAndDays ()
	{
		// Dates are compared in the yyyy-MM-dd form the stored dates use.
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		Calendar expected=Calendar.getInstance();
		expected.add(Calendar.MONTH,-1);
		assertEquals(format.format(expected.getTime()),DateToolkit.getPastDatetime(0,1));

		expected=Calendar.getInstance();
		expected.add(Calendar.MONTH,-2);
		expected.add(Calendar.DAY_OF_MONTH,-10);
		// Months are taken off before days: (10, 2) goes two months back, then ten days.
		assertEquals(format.format(expected.getTime()),DateToolkit.getPastDatetime(10,2));
		assertEquals(DateToolkit.getCurrentDate(),DateToolkit.getPastDatetime(0,0));
	};

	@Test
	public void storedDatesAndTimesRoundTrip ()
	{
		Date date=DateToolkit.getDateFromString("2024-03-05");
		// Date's deprecated getters count years from 1900 and months from 0: 124 is 2024 and 2 is
		// March.
		assertEquals(124,date.getYear());
		assertEquals(2,date.getMonth());
		assertEquals(5,date.getDate());
		assertTrue(DateToolkit.getCurrentDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		assertTrue(DateToolkit.getCurrentTime().matches("\\d{2}:\\d{2}"));

		Date datetime=DateToolkit.getDatetimeFromString("2024-03-05 09:30");
		assertEquals("09:30",DateToolkit.getTimeStringFromDate(datetime));

		// An hour without a leading zero still parses, and the calendar stays on today's date.
		Calendar alert=DateToolkit.getAlertCalendar("9:05");
		assertEquals(9,alert.get(Calendar.HOUR_OF_DAY));
		assertEquals(5,alert.get(Calendar.MINUTE));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR),alert.get(Calendar.DAY_OF_YEAR));
	};

	@Test
	public void serializedObjectsComeBackEqual () throws Exception
	{
		UserValues values=new UserValues();
		values.unitIsKg=false;
		values.medsAreEnabled=true;

		// The flags set apart from the defaults must come back from the serialized string.
		UserValues restored=UserValues.deserialize(values.serialize());
		assertFalse(restored.unitIsKg);
		assertTrue(restored.medsAreEnabled);
	};

}
