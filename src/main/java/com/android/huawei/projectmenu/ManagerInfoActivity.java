/*
 * Shows three device facts as title/value rows: the device ID from TelephonyManager, a software
 * version and a hardware board ID. iniManagerInfo fills the static mItemArray, and the static
 * ManagerInfoAdapter reads that same list for both its count and its rows, so the list has to be
 * filled before setListAdapter is called.
 */
package com.android.huawei.projectmenu;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ManagerInfoActivity extends ListActivity {

    static final String TAG = "ManagerInfoActivity";
    private static final String UNKNOWN = "unknown";
    /**
     * Static so the static adapter can reach it; it is replaced on each onCreate.
     */
    private static ArrayList<Item> mItemArray = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iniManagerInfo();
        setListAdapter(new ManagerInfoAdapter(this));
    }

    private void iniManagerInfo() {
        int index = 0;
        mItemArray = new ArrayList<Item>();

        String imei = "";
        TelephonyManager tmm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        imei = tmm.getDeviceId();
        // The post-increment gives the id the old index and the title prefix the new one, so the
        // first row has id 0 and a title starting with "1".
        mItemArray.add(new Item(index++, (index) + getString(R.string.mf_imei_number), imei));

        String swVersion = UNKNOWN;
        swVersion = getString(R.string.mf_sv_name);
        // If the mf_sv_name resource is empty, the value falls back to the ro.build.display.id
        // system property, or to "unknown" when that property is not set.
        if("".equals(swVersion) || 0 == swVersion.length()){
            swVersion = SystemProperties.get("ro.build.display.id", UNKNOWN);
        }
        mItemArray.add(new Item(index++, (index) + getString(R.string.mf_software_version), swVersion));

        String hardware = ProjectMenu.readHWBoardID();
        mItemArray.add(new Item(index++, (index) + getString(R.string.mf_hw_version), hardware));

    }


    private static class ManagerInfoAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;

        public ManagerInfoAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns zero while the list has not been built yet, so the list then shows no rows.
            return (null == mItemArray) ? 0 : mItemArray.size();
        }

        @Override
        public Object getItem(int position) {
            return (null == mItemArray) ? null : mItemArray.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            // Inflates a new row only when no recycled view is offered; otherwise the recycled row
            // is refilled.
            if (null == convertView) {
                layout = (LinearLayout) mInflater.inflate(R.layout.manager_info, null);
            } else {
                layout = (LinearLayout) convertView;
            }

            Item item = (Item) getItem(position);
            if (null != item) {
                TextView title = (TextView) layout.findViewById(R.id.title);
                TextView content = (TextView) layout.findViewById(R.id.content);
                title.setText(item.mTitle);
                content.setText(item.mValue);

                // Tags the row with the item's zero-based id.
                layout.setTag(item.mId);
            }

            return layout;
        }
    }

    private static class Item {
        int mId;
        String mTitle;
        String mValue;
        public Item(int id, String title, String value) {
            mId = id;
            mTitle = title;
            mValue = value;
        }
    }
}
