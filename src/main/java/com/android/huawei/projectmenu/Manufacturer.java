/*
 * Reads a fixed-width record through ProjectMenu.readNv114 and shows ten labelled fields from it
 * in a list. getNV_INFO pads or cuts the record to NV_LENGTH characters and copies fixed column
 * ranges into the static NV_INFO array; slot 0 comes from ProjectMenu.getBoardInfo instead.
 * NV_INFO_Adapter pairs each NV_INFO_MENU label with the NV_INFO entry at the same position. If
 * the read fails, an error dialog is shown and NV_INFO is left unchanged.
 */
package com.android.huawei.projectmenu;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Manufacturer extends ListActivity {
    public static final String TAG = "Manufacturer";    
    /**
     * All the column ranges taken below end at or before 100, so forcing the record to exactly
     * this length keeps every substring call within range.
     */
    private static final int NV_LENGTH = 100;
	private static final Integer[] NV_INFO_MENU = {
		R.string.isbn, 
		R.string.dt, 
		R.string.ct, 
		R.string.wt,
		R.string.bt, 
		R.string.mmit,	
		R.string.mt, 
		R.string.pt, 
		R.string.lt,
		R.string.mmit_auto};
	/**
	 * Static, so it keeps its values across instances; slot order matches the labels in
	 * NV_INFO_MENU.
	 */
	private static String[] NV_INFO = new String[10];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// An exception during the read shows the same message as a failed read, and the list
		// adapter is set either way.
		try {
			getNV_INFO();
		} catch (Exception e) {
			new AlertDialog.Builder(Manufacturer.this)
		     .setMessage(R.string.read_nv_failed)
		     .setPositiveButton(R.string.yes, null)
		     .show();
		}
	
		setListAdapter(new NV_INFO_Adapter(this));
	}
	
	private void getNV_INFO() {

		boolean isReadNV114 = ProjectMenu.readNv114();
		Log.i(TAG, "isReadNV114" + isReadNV114);
		if (isReadNV114) {
			String m_nv114 = ProjectMenu.m_nv114;
			Log.i(TAG, "m_nv114" + m_nv114);
			char[] padding;
			if (null == m_nv114 || "".equalsIgnoreCase(m_nv114)) {
				m_nv114 = "";
				padding = new char[NV_LENGTH];
				for (int i = 0; i < padding.length; i++) {
					padding[i] = ' ';
				}
				m_nv114 = m_nv114 + String.valueOf(padding);
			}

			// A 60-character record, for example, gets 40 spaces appended.
			if (m_nv114.length() < NV_LENGTH) {
				padding = new char[NV_LENGTH - m_nv114.length()];
				for (int i = 0; i < (NV_LENGTH - m_nv114.length()); i++) {
					padding[i] = ' ';
				}
				m_nv114 = m_nv114 + String.valueOf(padding);
			}
			if (m_nv114.length() > NV_LENGTH)
				m_nv114 = m_nv114.substring(0, NV_LENGTH);
			NV_INFO[0] = ProjectMenu.getBoardInfo();
			Log.i(TAG, "NV_INFO NV_INFO[0]=" + NV_INFO[0]);
			// The slots do not follow the column order; for example slot 3 takes columns 95 to
			// 100, while slot 4 takes columns 60 to 65.
			NV_INFO[1] = m_nv114.substring(50, 55);
			NV_INFO[2] = m_nv114.substring(55, 60);
			NV_INFO[3] = m_nv114.substring(95, NV_LENGTH);
			NV_INFO[4] = m_nv114.substring(60, 65);
			NV_INFO[5] = m_nv114.substring(75, 79);
			NV_INFO[6] = m_nv114.substring(65, 70);
			NV_INFO[7] = m_nv114.substring(90, 95);
			NV_INFO[8] = m_nv114.substring(70, 75);
			// Keeps the first three and the last of columns 75 to 80, so "AB12Z" becomes "AB1 Z";
			// slot 5 shows columns 75 to 79 of the same range.
			String mmiNV = m_nv114.substring(75, 80);
			NV_INFO[9] = mmiNV.substring(0, 3) + " "
					+ mmiNV.substring(mmiNV.length() - 1);

		} else {
			new AlertDialog.Builder(Manufacturer.this)
					.setMessage(R.string.read_nv_failed).setPositiveButton(
							R.string.yes, null).show();
		}

	}
    
	private static class NV_INFO_Adapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private TextView mTextView1;
		private TextView mTextView2;

		public NV_INFO_Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {			
			return NV_INFO_MENU.length;
		}

		@Override
		public Object getItem(int position) {			
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LinearLayout layout = null;
			// Inflates a new row only when no recycled view is offered.
			if(null == convertView) {
				layout = (LinearLayout)mInflater.inflate(R.layout.version_option, null);
			} else {
				layout = (LinearLayout)convertView;
			}
			
			mTextView1 = (TextView)layout.findViewById(R.id.mark);
            mTextView2 = (TextView)layout.findViewById(R.id.version);
            
            mTextView1.setText(NV_INFO_MENU[position]);
            mTextView1.setTextSize(15f);
            mTextView1.setPadding(5, 5, 5, 5);
            
            // Guards against a label position that has no matching NV_INFO slot; such a row shows
            // empty text.
            if(position >= NV_INFO.length) {
            	mTextView2.setText("");
            } else {
            	mTextView2.setText(NV_INFO[position]);
            }
            return layout;
		}
	}
}
