package com.evmeria.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.utils.AppPreferences;
import app.utils.PremiumFacade;

import com.evmeria.services.AutoBackupService;

public class BootReceiver extends BroadcastReceiver
{
  /**
   * Disables the component without killing the app process. The receiver then gets no boot
   * broadcasts until enableBootReceiver runs.
   */
  public static void disableBootReceiver(Context context)
  {
    ComponentName componentName = new ComponentName(context, BootReceiver.class);
    PackageManager packageManager = context.getPackageManager();
    if (packageManager != null)
      packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
  }

  public static void enableBootReceiver(Context context)
  {
    ComponentName componentName = new ComponentName(context, BootReceiver.class);
    PackageManager packageManager = context.getPackageManager();
    if (packageManager != null)
      packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
  }

  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Auto backup resumes after boot (alarms don't survive it) only when the user is premium and
    // backup is enabled. In any other case the alarm is cancelled and the receiver disables itself,
    // so later boots cost nothing.
    if ("android.intent.action.BOOT_COMPLETED".equalsIgnoreCase(paramIntent.getAction()))
      if ((PremiumFacade.isPremium()) && (AppPreferences.isBackupEnabled()))
      {
        AutoBackupService.scheduleBackup(paramContext);
      }
      else
      {
        AutoBackupService.cancelBackup(paramContext);
        disableBootReceiver(paramContext);
      }
  }
}
