/*
 * Settings screen takes all its behaviour from SettingsPro and adds nothing.
 */
package com.braneren.bloodpressure.settings;

import com.braneren.bloodpressure.version.pro.SettingsPro;

public class Settings extends SettingsPro {
	
}
