/*
 * Stand-in for the analytics campaign tracking that InstallReferrerService hands the install
 * intent to: it keeps the intent's referrer in the shared preferences file "campaign_tracking".
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.Intent;

public class CampaignTrackingService {
    public void zza(Context context, Intent intent) {
        context.getSharedPreferences("campaign_tracking", Context.MODE_PRIVATE).edit()
                .putString("referrer", intent.getStringExtra("referrer")).apply();
    }
}
