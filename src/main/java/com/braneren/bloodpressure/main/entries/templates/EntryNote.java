/*
 * Note entry holding one free-text string, read from E_NOTE and saved under "note". The row shows
 * the note in row 0 after the base row setup. The dialog fills entry_note from the field, and
 * updateEntryValues reads it back before appendEntryCV writes it.
 */
package com.braneren.bloodpressure.main.entries.templates;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public class EntryNote extends Entry {
	private static final long serialVersionUID = -5126066400356016674L;
	private String note = "";
	
	public EntryNote() { }
	public EntryNote(Cursor cursor) {
		super(cursor);
		loadAdditionalValues(cursor);
	}
	
	private void loadAdditionalValues(Cursor cursor) {
		// Only the note column is read here; the shared values come from super(cursor).
		note = cursor.getString(DbCol.E_NOTE);
	}
	
	@Override
	public int getEntryType() { return ID_NOTE; }
	@Override
	public int getDrawable(boolean icon) { return icon? R.drawable.act_note_list : R.drawable.act_note; }
	@Override
	public int getEntryNameRes(boolean shortName) { return R.string.entry_note; }
	@Override
	public int getDialogLayoutResource() { return R.layout.entry_dialog_note; }
	
	@Override
	protected void setRowValues(LinearLayout dataRows, Context context) {
		super.setRowValues(dataRows, context);
		fillRow(dataRows, 0, note);
	}
	
    @Override
    public void adjustDialogViews(View dialog) {
    	// A new, empty note leaves the dialog field as the layout defines it.
    	if (Toolkit.valueNotEmpty(note))
    		UIToolkit.setText(dialog, R.id.entry_note, note);
    }
    
    @Override
    public void updateEntryValues(View dialog) {
    	note = UIToolkit.getText(dialog, R.id.entry_note);
    }
    
    @Override
    protected void appendEntryCV(ContentValues values) {
    	// No emptiness check is done, so an empty note is saved as is, unlike an empty medication
    	// selection.
    	values.put("note", note);
    }
}
