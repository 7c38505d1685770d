package com.android.huawei.projectmenu;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneBase;
import com.android.internal.telephony.PhoneFactory;
import com.android.internal.telephony.RIL;

public class RadioBase {
    private static final String TAG = "RadioBase";
    /**
     * Specify the Default Network Mode
     */
    static final int preferredNetworkMode = 0;

    /**
     * Specify the default cdma subscription
     */
    static final int preferredCdmaSubscription = 1;
    
    /**
     * Shared by all instances; holds the RIL from the first construction or initCommandsInterface
     * call.
     */
    private static CommandsInterface sCommandsInterface = null;
    
    private Context mContext;
    public PhoneBase mPhone = null;

    public RadioBase(Context context) {
        mContext = context;
        initCommandsInterface(context);
    }

    private void initPhone() {
	int network_mode = android.provider.Settings.Secure.getInt(mContext.getContentResolver(), "preferred_network_mode", preferredNetworkMode);
	int phone_type = PhoneFactory.getPhoneType(network_mode);
	// Any other phone type leaves mPhone unchanged, so it stays null unless setBasePhone ran
	// first.
	if(phone_type == Phone.PHONE_TYPE_CDMA) {
	    this.mPhone = (PhoneBase) PhoneFactory.getCdmaPhone();
	}else if(phone_type == Phone.PHONE_TYPE_GSM) {
	    this.mPhone = (PhoneBase) PhoneFactory.getGsmPhone();
	}
	Log.e(TAG, "initPhone mPhone= "+mPhone);
    }

    protected PhoneBase getBasePhone(){
	    return mPhone;

    }

    protected void setBasePhone(PhoneBase phone){
	    this.mPhone = phone;
    }

    public void initCommandsInterface(Context context) {
        // Get preferred network mode
        // Get preferred cdma Subscription
        int network_mode = android.provider.Settings.Secure.getInt(context.getContentResolver(), "preferred_network_mode", preferredNetworkMode);
        Log.i(TAG, "Network Mode set to " + Integer.toString(network_mode));

        int cdmaSubscription = android.provider.Settings.Secure.getInt(context.getContentResolver(), "preferred_cdma_subscription", preferredCdmaSubscription);
        Log.i(TAG, "Cdma Subscription set to " + Integer.toString(cdmaSubscription));

        // The first call builds the interface every instance sees, with the settings as read at
        // that moment; later calls keep it, so no second RIL runs beside it.
        if (sCommandsInterface == null) {
            sCommandsInterface = new RIL(context, network_mode, cdmaSubscription);
        }
	Log.e(TAG, "sCommandsInterface = "+sCommandsInterface);
    }

    public CommandsInterface getCmdInterface() {
        return sCommandsInterface;
    }
}
