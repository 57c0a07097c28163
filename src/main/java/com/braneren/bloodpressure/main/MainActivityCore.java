package com.braneren.bloodpressure.main;

import android.content.Intent;
import android.os.Bundle;

import com.braneren.bloodpressure.main.subviews.MainBars;

/**
 * The main screen. An alert notification starts it with the extra "activitytype", which opens a
 * new entry of that type.
 */
public class MainActivityCore extends MainBars {
	
	public static Class<?> getTargetClass() {
		return MainActivity.class;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated screen gets its open dialog back from the fragment manager, so the
		// notification entry opens only on a fresh start.
		if(savedInstanceState == null) displayEntryFromNotification(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		displayEntryFromNotification(intent);
	}
}
