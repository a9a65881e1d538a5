package com.google.android.gms.tagmanager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.CampaignTrackingService;

public final class InstallReferrerService
  extends IntentService
{
  Context b;
  CampaignTrackingService a;
  
  public InstallReferrerService()
  {
    super("InstallReferrerService");
  }
  
  public InstallReferrerService(String name)
  {
    super(name);
  }
  
  private void zzc(Context context, Intent intent)
  {
    // Created on the first intent and reused for every later one handled by this service instance.
    if (this.a == null) {
      this.a = new CampaignTrackingService();
    }
    this.a.zza(context, intent);
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    String referrer = intent.getStringExtra("referrer");
    // A preset b takes precedence; the application context is used only when b has not been set.
    Context context = this.b;
    if (context == null) {
      context = getApplicationContext();
    }
    zzaw.a(context, referrer);
    zzc(context, intent);
  }
}
