/*
 * Listens for the platform's secret code broadcast and opens one of two screens depending on the
 * host of the broadcast's data URI. One code opens ProjectMenuAct with the full menu; the other
 * opens SearchNetWorkSet.
 */
package com.android.huawei.projectmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ProjectMenuReceiver extends BroadcastReceiver {
    public static final String TAG = "ProjectMenuReceiver";

    public static final String SECRET_CODE_ACTION = "android.provider.Telephony.SECRET_CODE";
    /**
     * Must equal ProjectMenuAct.Completed, because that activity reads its extra under this key.
     */
    public static final String Completed = "com.huawei.projectmenu.completed";
    @Override
    public void onReceive(Context context, Intent intent) {
    	// A non-empty placeholder, so a broadcast without data matches neither code and nothing is
    	// started.
    	String host = " ";
    	if (intent.getAction().equals(SECRET_CODE_ACTION)) {
    		if (intent.getData() != null) {
                host = intent.getData().getHost();
            }
            if ("2846579159".equals(host)) {
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClass(context, ProjectMenuAct.class);
                // Required because a receiver's context is not an activity, so the new activity
                // needs its own task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(Completed,"completed");
                context.startActivity(i);
            }else if("4364926".equals(host)){
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.setClass(context, SearchNetWorkSet.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
    	}
    }
}
