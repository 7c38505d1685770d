/*
 * Shows power, volume-up and volume-down key press counts read from one sysfs node, once when the
 * screen opens and again on each tap of the show button.
 */
package com.android.huawei.projectmenu;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class KeyCountAgingTest extends Activity {
	private static final String KEY_COUNT_PATH = "/sys/devices/platform/k3v2_power_key/key_count_ctrl";

	private TextView tvPowerCount = null;
	private TextView tvVolumeUpCount = null;
	private TextView tvVolumeDownCount = null;
	private Button btShow = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.key_count);

		tvPowerCount = (TextView) findViewById(R.id.tv_power_keycount);
		tvVolumeUpCount = (TextView) findViewById(R.id.tv_volume_up_keycount);
		tvVolumeDownCount = (TextView) findViewById(R.id.tv_volume_down_keycount);
		btShow = (Button) findViewById(R.id.show);

		showKeyCounts();
		btShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showKeyCounts();
			}
		});
	}

	private void showKeyCounts() {
		String strCounts = FileOpenHelper.readFileByChars(KEY_COUNT_PATH);
		Log.i("yff", "strCounts:" + strCounts);
		// An empty read is reported by toast and leaves the three text fields unchanged.
		if ("".equals(strCounts)) {
			Toast.makeText(this, "Key count value is null! pls contact bottom team!", Toast.LENGTH_SHORT).show();
		} else {
			String[] counts = new String[3];
			for (int i = 0; i < 3; i++) {
				// The node holds three fixed-width fields 12 characters apart, each value taking
				// the first 11: field 1 spans indexes 12 to 22 and field 2 spans 24 to 34, so the
				// text must be at least 35 characters long.
				counts[i] = strCounts.substring(i * 12 + 0, i * 12 + 11).trim();
				System.out.println(counts[i]);
			}
			tvPowerCount.setText(counts[0]);
			tvVolumeUpCount.setText(counts[1]);
			tvVolumeDownCount.setText(counts[2]);
		}
	}
}
