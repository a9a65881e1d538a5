/*
 * Stand-in for the tag manager's install referrer store that InstallReferrerService calls: it
 * keeps the referrer in the shared preferences file "tag_manager".
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

public class zzaw {
    public static void a(Context context, String referrer) {
        context.getSharedPreferences("tag_manager", Context.MODE_PRIVATE).edit()
                .putString("referrer", referrer).apply();
    }
}
