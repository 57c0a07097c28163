/*
 * Feeds an expandable list in which each group is one date and its children are the entries
 * recorded on that date. loadEntries reads a range of dates from DatabaseEntries and calls
 * loadEntriesForDate for each one. That method appends the formatted title to dates and the sorted
 * entries to entryDataset, so a group position indexes both vectors. loadFollowingDates pages in
 * more dates after mostRecentDate until totalEntryCount reaches the cap. previouslySelectedDate
 * and mostRecentDate carry state between calls, so that selecting the same date again reloads the
 * whole range already shown.
 */
package com.braneren.bloodpressure.main.entries.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.templates.DefaultActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.TitleRow;

import java.util.Vector;

public class EntryAdapter extends BaseAdapter implements ExpandableListAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	
	/**
	 * dates and entryDataset are parallel: index i of dates is the title of group i, whose entries
	 * sit at index i of entryDataset.
	 */
	private Vector<String> dates = new Vector<String>();
	private Vector<Entry[]> entryDataset = new Vector<Entry[]>();
	
	
	/**
	 * previouslySelectedDate holds the selectedDate of the last loadEntries call. mostRecentDate
	 * holds the last date loaded, which is where loadFollowingDates continues from.
	 */
	private String previouslySelectedDate = "";
	private String mostRecentDate = "";
	private int totalEntryCount = 0;
	
	public EntryAdapter(DefaultActivity parent) {
		context = parent;
		layoutInflater = parent.getLayoutInflater();
	}
	
	public void loadEntries(String selectedDate, String filterCondition) {
		totalEntryCount = 0;
		
		// When the same date is selected again, overrideDate takes the last loaded date, so the
		// reload spans from selectedDate to that date instead of only seven dates. The comparison
		// ignores case, and an empty previous date never matches.
		String overrideDate = "";
		if (Toolkit.valueNotEmpty(previouslySelectedDate)) {
			if (previouslySelectedDate.equalsIgnoreCase(selectedDate)) {
				overrideDate = mostRecentDate;
			}
		}
		
		// This is a fallback: if the query returns no dates, mostRecentDate stays at selectedDate;
		// otherwise loadEntriesForDate overwrites it with each date it loads.
		mostRecentDate = selectedDate;
		String[] rawDates = getDatesCursor(selectedDate, filterCondition, overrideDate);
		
		int datesCount = rawDates.length;
		// New vectors replace the old ones, so the groups are rebuilt from scratch rather than
		// appended.
		entryDataset = new Vector<Entry[]>(datesCount);
		dates = new Vector<String>(datesCount);
		
		for (String date : rawDates) {
			loadEntriesForDate(date, filterCondition);
		}
		
		// This is updated only after loading, because the override check above needs the value
		// from the previous call.
		previouslySelectedDate = selectedDate;
		notifyDataSetChanged();
	}
	
	private String[] getDatesCursor(String selectedDate, String filterCondition, String overrideDate) {
		// With no override, the query starts at selectedDate and is limited to 7 dates; otherwise
		// it takes the dates between selectedDate and overrideDate.
		return Toolkit.valueIsEmpty(overrideDate) ?
			DatabaseEntries.getDatesCursorStartingFromStrings(selectedDate, filterCondition, 7) :
			DatabaseEntries.getDatesCursorBetweenDates(selectedDate, overrideDate, filterCondition);
	}
	
	/**
	 * Adds one group, putting the title and its entries in together so the two vectors stay
	 * aligned. totalEntryCount grows by the entry count, and after a loop mostRecentDate holds the
	 * last date returned.
	 */
	private void loadEntriesForDate(String date, String filterCondition) {
		String formattedDate = DateToolkit.getFormattedDate(date, context);
		dates.add(formattedDate);
		
		boolean sorted = true;
		Entry[] entries = DatabaseEntries.getEntriesForDate(date, filterCondition, sorted);
		entryDataset.add(entries);
		
		totalEntryCount += entries.length;
		mostRecentDate = date;
	}
	
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Entry[] entries = entryDataset.get(groupPosition);
		// A group whose array is null yields no child here and reports zero children below.
		return (entries != null) ? entries[childPosition] : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		Entry entry = (Entry) getChild(groupPosition, childPosition);
		return entry.entryId;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Entry[] entries = entryDataset.get(groupPosition);
		return (entries != null) ? entries.length : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return entryDataset.get(groupPosition);
    }

	@Override
	public int getGroupCount() {
        return entryDataset.size();
    }

	@Override
	public long getGroupId(int groupPosition) { return groupPosition; }

	@Override
	public View getGroupView(int groupPosition,
							 boolean isExpanded,
							 View convertView,
							 ViewGroup parent) {
		
		// A recycled convertView is reused as is; a layout is inflated only when none is passed
		// in.
		View view = getView(convertView, R.layout.main_date_row);
		prepareGroupView(view, groupPosition);
		return view;
    }

    private View getView(View convertView, int layout) {
        return (convertView == null) ?
                layoutInflater.inflate(layout, null) :
                convertView;
    }
	
	private void prepareGroupView(View view, int groupPosition) {
		// The cast requires the root of main_date_row to be a TitleRow.
		TitleRow titleRow = (TitleRow) view;
		String groupTitle = dates.get(groupPosition);
		titleRow.setText(groupTitle);
	}
	
	@Override
	public View getChildView(int groupPosition,
							 int childPosition,
							 boolean isLastChild,
							 View convertView,
							 ViewGroup parent) {
		
		boolean showSeparator = false;
		View view = getView(convertView, R.layout.main_entry_row);
		Entry entry = (Entry) getChild(groupPosition, childPosition);
		entry.fillEntryRow(view, context);
		
		// Every child gets a separator except the last child of a group, but within the last group
		// even the last child gets one. With three groups, the last child of group 0 has none,
		// while the last child of group 2 shows it.
		boolean isLastItemInGroup = (groupPosition == getGroupCount() - 1);
		if (isLastItemInGroup || !isLastChild) {
			showSeparator = true;
		}
		
		UIToolkit.setNotGone(view, R.id.entry_row_separator, showSeparator);
		return view;
    }
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	public boolean loadFollowingDates(String filterCondition) {
		// Paging stops once 100 entries are loaded. The method returns false in that case and also
		// when no new dates come back, so the caller can tell whether more data arrived.
		// startIsExclusive skips mostRecentDate itself, which is already loaded.
		if (totalEntryCount < 100) {
			boolean startIsExclusive = true;
			String[] rawDates = DatabaseEntries.getDatesCursorStartingFromStrings(
					mostRecentDate, filterCondition,
					7, startIsExclusive);
			
			for (String date : rawDates) {
				loadEntriesForDate(date, filterCondition);
			}
			
			notifyDataSetChanged();
			return rawDates.length > 0;
		}
		
		return false;
	}

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {}

    @Override
    public void onGroupCollapsed(int groupPosition) {}

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }
}
