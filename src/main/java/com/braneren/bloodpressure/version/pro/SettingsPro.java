/*
 * Adds the paid settings-screen actions to SettingsCore: opening the range editors, exporting
 * records and mailing the export, and backing up, restoring or transferring data on external
 * storage. Button visibility follows whether external storage is mounted and whether a backup or
 * transferable data exists. Actions that replace data go through ConfirmationDialog with a tag.
 * The answer comes back through confirmationReceived, which matches the tag and runs the chosen
 * action. After a successful restore or transfer, refreshEverything reloads user values, alert
 * settings and scheduled alerts, then reinitializes the app.
 */
package com.braneren.bloodpressure.version.pro;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.alerts.AlertPreferences;
import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.settings.SettingsCore;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.version.pro.export.ExportManager;
import com.braneren.bloodpressure.version.pro.export.extras.ExportDialog;
import com.braneren.bloodpressure.version.pro.export.extras.ExportResult;
import com.braneren.bloodpressure.version.pro.ranges.PressureRangeEditor;
import com.braneren.bloodpressure.version.pro.ranges.TimeOfDayEditor;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.ui.Notifier;

public abstract class SettingsPro extends SettingsCore
{
	/**
	 * Tags handed to ConfirmationDialog and matched in confirmationReceived, ignoring case.
	 */
	private static final String 
		BACKUP = "BACKUP", 
		RESTORE = "RESTORE", 
		TRANSFER = "TRANSFER";
	
	/**
	 * Path of the last export. It stays empty until an export runs, which stops the export
	 * confirmation from starting an email.
	 */
	private String mostRecentExportFile = "";
	
	@Override
	protected void updateSDWarning()
	{ 
		// This only shows the warning; the view is never hidden here.
		if (applicationIsInstalledOnSDCard()) findViewById(R.id.sd_warning).setVisibility(View.VISIBLE);
	}
	
	private boolean applicationIsInstalledOnSDCard() 
	{
		boolean isInstalledOnSDCard = false;
		PackageManager pm = getPackageManager();
		
		try
		{
			String packageName = getPackageName();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
		    ApplicationInfo ai = pi.applicationInfo;
		    // Bit test on the application flags: true when the installed app lives on external
		    // storage.
		    if ((ai.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == ApplicationInfo.FLAG_EXTERNAL_STORAGE) isInstalledOnSDCard = true;
		} 
		catch (PackageManager.NameNotFoundException ignore) { }
		
		return isInstalledOnSDCard;
	}
	
	public void pressureRangeClicked(View view)
	{
		Intent pressureRangeEditorIntent = new Intent(this, PressureRangeEditor.class);
		startActivity(pressureRangeEditorIntent);
	}
	
	public void timeOfDayClicked(View view)
	{
		Intent timeOfDayEditorIntent = new Intent(this, TimeOfDayEditor.class);
		startActivity(timeOfDayEditorIntent);
	}
	
	@Override
	protected void updateBackupButtons()
	{
		// Export, backup and their separators appear only with mounted storage, and the error text
		// appears only without it.
		boolean sdCardPresent = sdCardPresent();
		UIToolkit.setNotGone(this, R.id.settings_backup_error, !sdCardPresent);
		UIToolkit.setNotGone(this, com.braneren.bloodpressurepro.R.id.settings_export, sdCardPresent);
		UIToolkit.setNotGone(this, com.braneren.bloodpressurepro.R.id.settings_backup_store, sdCardPresent);
		UIToolkit.setNotGone(this, com.braneren.bloodpressurepro.R.id.settings_backup_store_separator, sdCardPresent);
		updateTransferButtons(sdCardPresent);
		View backupRestore = findViewById(com.braneren.bloodpressurepro.R.id.settings_backup_restore);
		boolean restoreOptionVisible = false;
		// Restore is offered only when storage is mounted and backupPresent finds the directory
		// plus both files. Without storage, that check is skipped.
		if (sdCardPresent) restoreOptionVisible = BackupManager.backupPresent(this);
		UIToolkit.setNotGone(backupRestore, restoreOptionVisible);
		UIToolkit.setNotGone(this, com.braneren.bloodpressurepro.R.id.settings_backup_restore_separator, restoreOptionVisible);
	}
	
	private void updateTransferButtons(boolean sdCardPresent)
	{
		Context context = getApplicationContext();
		boolean liteDataPresent = TransferManager.liteDataPresent(context);
		// Transfer needs both mounted storage and data found by TransferManager.liteDataPresent.
		boolean transferVisible = (sdCardPresent && liteDataPresent);
		UIToolkit.setNotGone(this, com.braneren.bloodpressurepro.R.id.settings_backup_transfer, transferVisible);
		UIToolkit.setNotGone(this, com.braneren.bloodpressurepro.R.id.settings_backup_transfer_separator, transferVisible);
	}

	private boolean sdCardPresent()
	{
		boolean cardPresent = false;
		
		try
		{
			String storageState = Environment.getExternalStorageState();
			// Only the fully mounted state counts. Read-only or absent storage gives false, as
			// does any exception.
			cardPresent = storageState.equals(Environment.MEDIA_MOUNTED);
		}
		catch(Exception ignore) { }
		
		return cardPresent;
	}
	
	public void exportClicked(View view) { ExportDialog.newInstance(this); }
	
	public void exportDataWithConditions(String condition, boolean[] filterState, boolean exportToExcel)
	{
		ExportResult exportResult = ExportManager.exportDatabaseEntries(this, condition, filterState, exportToExcel);
		// Remembered so that a later confirmation with the export tag can attach this file to an
		// email.
		mostRecentExportFile = exportResult.outputFilePath;
		exportResult.communicateResult(this);
	}
	
	public void backupClicked(View view)
	{	
		boolean previousBackupPresent = BackupManager.backupPresent(this);
		
		// An existing backup would be overwritten, so the user confirms first; with no backup, it
		// runs at once.
		if (previousBackupPresent) ConfirmationDialog.showNewInstance(this, R.string.settings_backup_store, R.string.settings_backup_store_text, BACKUP);
		else backupData();
	}
	
	private void backupData()
	{
		boolean backupSaved = BackupManager.backupData(this);
		int resultMessageID = backupSaved ? R.string.settings_backup_complete : R.string.settings_backup_failed;
		Toast.makeText(this, resultMessageID, Toast.LENGTH_LONG).show();
		// initializeApplication runs only after a successful backup.
		if (backupSaved) initializeApplication();
	}
	
	public void restoreClicked(View view)
	{	
		// Restore always asks first, since it replaces the current database and preferences.
		ConfirmationDialog.showNewInstance(this, R.string.settings_backup_restore, R.string.settings_backup_restore_text, RESTORE);
	}

	private void restoreData()
	{	
		boolean restoreCompleted = BackupManager.restoreData(this);
		int resultMessageID = restoreCompleted ? R.string.settings_restore_complete : R.string.settings_restore_failed;
		Toast.makeText(this, resultMessageID, Toast.LENGTH_LONG).show();
		if (restoreCompleted) refreshEverything();
	}
	
	private void refreshEverything()
	{
		// Reloads from the preferences that the restore or transfer just replaced, before alert
		// settings are reset and alerts are rescheduled.
		UserManager.loadValues(this);
		AlertPreferences.resetInstance(this);
		AlertScheduler.rescheduleAllAlerts(this);
		initializeApplication();
	}
	
	@Override
	public void confirmationReceived(String confirmationTag)
	{
		// Tags are checked in order. The export tag sends mail only when an export path is stored,
		// and any unmatched tag goes to SettingsCore.
		if (BACKUP.equalsIgnoreCase(confirmationTag)) backupData();
		else
		if (RESTORE.equalsIgnoreCase(confirmationTag)) restoreData();
		else
		if (TRANSFER.equalsIgnoreCase(confirmationTag)) transferData();
		else
		if (Toolkit.valueNotEmpty(mostRecentExportFile) && ExportResult.EXPORT_TAG.equalsIgnoreCase(confirmationTag)) sendEmail();
		else super.confirmationReceived(confirmationTag);
	}
	
	private void sendEmail()
	{
		// If no app can take the send intent, or any step throws, an error toast is shown instead.
		try
		{
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    String mailSubject = getString(R.string.export_email_subject);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailSubject);
		    String mailText = getString(R.string.export_email_text);
			emailIntent.putExtra(Intent.EXTRA_TEXT, mailText);
		    String mailAttachment = "file://" + mostRecentExportFile;
		    Uri uri = Uri.parse(mailAttachment);
		    emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		    emailIntent.setType("text/plain");
		    startActivity(emailIntent);
		}
		catch(Exception ignore) { Notifier.showToast(this, R.string.export_email_error); }
	}
	
	public void transferClicked(View view)
	{	
		ConfirmationDialog.showNewInstance(this, R.string.settings_backup_transfer, R.string.settings_backup_transfer_text, TRANSFER);
	}

	private void transferData()
	{	
		// As with restore, a completed transfer reloads all settings and alerts.
		boolean transferCompleted = TransferManager.transferData(this);
		int resultMessageID = transferCompleted ? R.string.settings_transfer_complete : R.string.settings_transfer_failed;
		Toast.makeText(this, resultMessageID, Toast.LENGTH_LONG).show();
		if (transferCompleted) refreshEverything();
	}
}
