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
   * State 2 disables the component and flag 1 keeps the app process from being killed. The
   * receiver then gets no boot broadcasts until enableBootReceiver runs.
   */
  public static void disableBootReceiver(Context paramContext)
  {
    ComponentName localComponentName = new ComponentName(paramContext, BootReceiver.class);
    PackageManager localPackageManager = paramContext.getPackageManager();
    if (localPackageManager != null)
      localPackageManager.setComponentEnabledSetting(localComponentName, 2, 1);
  }

  public static void enableBootReceiver(Context paramContext)
  {
    ComponentName localComponentName = new ComponentName(paramContext, BootReceiver.class);
    PackageManager localPackageManager = paramContext.getPackageManager();
    if (localPackageManager != null)
      localPackageManager.setComponentEnabledSetting(localComponentName, 1, 1);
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
