/*
 * Lists modem crash logs found under "/data/cp-log/" or shows a no-crash view when there are none.
 * onCreate scans the directory once into a list of display strings and wraps it in an adapter;
 * onResume picks which of the two views to show and attaches the adapter only when the list has
 * entries. Each entry whose name contains "Exc_0000" becomes one text block with a running number,
 * its last-modified time and its full path.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ModemCrashInfo extends Activity {
	private LinearLayout mNoCrashEntry;
	private LinearLayout mCrashInfoEntry;
	private ListView mCrashInfoList;

	/**
	 * The same list object is handed to the adapter, so both see the same entries.
	 */
	private ArrayList<String> infoList;
	private MyAdapter mAdapter;
	/**
	 * Running crash number; it is not reset inside getCrashInfo, so numbering continues across
	 * calls on the same instance.
	 */
	private int count = 0;
	
    private static final String MODEM_CRASH_LOG_PATH = "/data/cp-log/";
    private static final String TAG= "ModemCrashInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modem_info);

		mNoCrashEntry = (LinearLayout) findViewById(R.id.noCrashEntry);
		mCrashInfoEntry = (LinearLayout) findViewById(R.id.crashInfoEntry);
		mCrashInfoList = (ListView) findViewById(R.id.crashInfoList);
		
		// Scanned only once, in onCreate, so logs that appear later show up only when the activity
		// is created again.
		infoList = getCrashInfo(MODEM_CRASH_LOG_PATH);
		mAdapter = new MyAdapter(infoList, ModemCrashInfo.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getCrashInfo never returns null, so the empty-list check is the one that decides.
		if (infoList == null || infoList.size() == 0) {
			mNoCrashEntry.setVisibility(View.VISIBLE);
			mCrashInfoEntry.setVisibility(View.GONE);
		} else {
			mNoCrashEntry.setVisibility(View.GONE);
			mCrashInfoEntry.setVisibility(View.VISIBLE);
			mCrashInfoList.setAdapter(mAdapter);
		}
	}
	
	private ArrayList<String> getCrashInfo(String path) {
		File dirFile = new File(path);
		ArrayList<String> modemCrashInfoList = new ArrayList<String>();
		String crashNumber = null;
		String folderPath = null;
		String folderName = null;
		String crashLogDate = null;
		String crashLogDirName = null;
		
		// A missing path or a plain file falls through to an empty list rather than null.
		if (dirFile.exists() && dirFile.isDirectory()) {
			File[] modemCrashLogFiles = dirFile.listFiles();
			if (modemCrashLogFiles == null || modemCrashLogFiles.length == 0) {
				Log.d(TAG, "The source path donnt have files");
			} else {
				// listFiles gives no set order, so crash numbers follow directory order rather
				// than time.
				for (int i = 0; i < modemCrashLogFiles.length; i++) {
					folderPath = modemCrashLogFiles[i].getAbsolutePath();
					folderName = modemCrashLogFiles[i].getName();
					long crashLogLongDate = modemCrashLogFiles[i].lastModified();
					// Only names containing "Exc_0000" count; other entries are skipped and take
					// no number, so with one matching and one other entry the list holds only
					// "Modem crash (1)".
					if (folderName.contains("Exc_0000")) {
						count = count + 1;
						crashNumber = "Modem crash (" + count + ")\n";
						// lastModified is in ms since the epoch, formatted in local time to the
						// minute.
						crashLogDate = "Crash time:\n"
								+ DateFormat.format("yyyy-MM-dd HH:mm", crashLogLongDate) + "\n";
						crashLogDirName = "Crash Log :\n" + folderPath;
						modemCrashInfoList.add(crashNumber + crashLogDate + crashLogDirName);
					}
				}
			}
		} else {
			Log.d(TAG, "Source dir is not exists or not a directory");
		}
		return modemCrashInfoList;
	}
	
    /**
     * Adapter over the crash strings that shows each in a one-line system text row.
     */
    private static class MyAdapter extends BaseAdapter {
        private static final String TAG = "MyAdapter";
        private final LayoutInflater mInflater;
        private ArrayList<String> mList = null;

        public MyAdapter(ArrayList<String> list, Context context) {
            mList = list;
            mInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            if (mList == null) {
                return 0;
            }
            return mList.size();
        }

        public Object getItem(int position) {
            if (mList == null) {
                return null;
            }
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            String crashEntry = (String)getItem(position);
            // Reached when the list is null.
            if (crashEntry == null) {
                Log.e(TAG, "get item is null");
                return null;
            }
            // A recycled row is the TextView root of simple_list_item_1, so it is only given new
            // text.
            if (null != convertView) {
                ((TextView)convertView).setText(crashEntry);
                return convertView;
            }
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            ((TextView)convertView).setText(crashEntry);
            return convertView;
        }
    }
}
