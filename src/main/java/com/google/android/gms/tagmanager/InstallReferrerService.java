package com.google.android.gms.tagmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingService;

public final class InstallReferrerService
  extends IntentService
{
  Context context;
  CampaignTrackingService campaignTrackingService;
  
  public InstallReferrerService()
  {
    super("InstallReferrerService");
  }
  
  public InstallReferrerService(String name)
  {
    super(name);
  }
  
  private void trackCampaign(Context context, Intent intent)
  {
    // Created on the first intent and reused for every later one handled by this service instance.
    if (this.campaignTrackingService == null) {
      this.campaignTrackingService = new CampaignTrackingService();
    }
    this.campaignTrackingService.zza(context, intent);
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    String referrer = intent.getStringExtra("referrer");
    // A preset context takes precedence; the application context is used only when none has been set.
    Context context = this.context;
    if (context == null) {
      context = getApplicationContext();
    }
    zzaw.a(context, referrer);
    trackCampaign(context, intent);
  }
}
