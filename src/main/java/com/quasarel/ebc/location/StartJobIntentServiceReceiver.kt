/*
 * Hands every received intent to GeofenceTransitionsIntentService as JobIntentService work,
 * unchanged and whatever its action, always under one fixed job id.
 */
package com.quasarel.ebc.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService

class StartJobIntentServiceReceiver : BroadcastReceiver() {

  companion object {
    private const val JOB_ID = 1238
  }

  override fun onReceive(
    context: Context,
    intent: Intent
  ) {
    JobIntentService.enqueueWork(
        context,
        GeofenceTransitionsIntentService::class.java,
        JOB_ID,
        intent
    )
  }
}
