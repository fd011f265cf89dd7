/*
 * Receives GCM broadcasts and, through getGCMIntentServiceClassName, names GCMIntentService as the
 * service that processes them.
 */
package com.selvomex.camip;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/**
 * Google Cloud Message Receiver
 */
public class CamBroadcastReceiver extends GCMBroadcastReceiver {

  @Override
  protected String getGCMIntentServiceClassName(Context context) {

    return GCMIntentService.class.getName();
  }
}
