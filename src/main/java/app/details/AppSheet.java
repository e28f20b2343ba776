/*
 * Shows a bottom sheet for one installed app and forwards the chosen action to a host. newInstance
 * stores the app in the fragment arguments, and onCreateView reads it back, finds the host and
 * fills in the icon, name, version and size. A size notice appears for non-premium users when the
 * APK reaches the limit. Each tile handler calls one host method and then closes the sheet.
 */
package app.details;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evmeria.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import listeners.ActionSheetHost;

import models.App2;

import app.utils.PremiumFacade;
import app.utils.FileUtils;

/**
 * Bottom sheet for an installed app that shows its icon, APK size and version, and forwards the
 * actions to its host.
 */
public class AppSheet extends BottomSheetDialogFragment {

  private static final String TAG = AppSheet.class.getSimpleName();

  /**
   * 100 MiB, compared against the app's APK size.
   */
  private static final long LARGE_FILE_SIZE_LIMIT = 104857600L;

  public interface AppActions extends ActionSheetHost {


    void setHidden(App2 app, boolean hidden);


    void launch(App2 app);


    void backup(App2 app);


    void uninstall(App2 app);
  }

  /**
   * Set in onCreateView and stays null when neither the parent fragment nor the activity
   * implements AppActions. The click handlers use it without a null check.
   */
  private AppActions listener;
  private App2 app;

  /**
   * Sheets must be built here, because onCreateView reads the app from the "ARG_APPLICATION"
   * argument. A sheet without arguments throws a NullPointerException there.
   */
  public static AppSheet newInstance(App2 app) {
    AppSheet sheet = new AppSheet();

    Bundle args = new Bundle();
    args.putParcelable("ARG_APPLICATION", app);
    sheet.setArguments(args);

    return sheet;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate view
    final View view = inflater.inflate(R.layout.sheet_app, container, false);

    // requireActivity throws if the fragment is detached. The activity is also the fallback host
    // and the context for the hidden-app toast.
    Activity activity = requireActivity();

    // Try to get the listener from the parent fragment
    final Fragment target = getParentFragment();
    if (target instanceof AppActions) {
      listener = (AppActions) target;
    }

    // Try to get listener from the Activity itself
    if (listener == null && activity instanceof AppActions) {
      listener = (AppActions) activity;
    }

    // Without a host the details still show, but no tile gets a click handler, so taps do nothing.
    if (listener == null) {
      Log.w(TAG, String.format("%s doesn't implement %s but should.",
        activity.getClass().getSimpleName(),
        AppActions.class.getSimpleName()));
    }

    // Cache the selected app
    app = getArguments().getParcelable("ARG_APPLICATION");

    // Get the views
    View limit = view.findViewById(R.id.limit);
    TextView size = view.findViewById(R.id.size);
    TextView limitText = view.findViewById(R.id.limit_text);
    ImageView icon = view.findViewById(R.id.app_sheet_icon);
    TextView name = view.findViewById(R.id.app_sheet_name);
    TextView version = view.findViewById(R.id.app_sheet_version);

    // The APK size, which sharing and backup copy, decides whether the limit notice shows.
    long itemSize = app.getSize();

    // The comparison is inclusive: an APK of exactly 104857600 bytes shows the notice and one of
    // 104857599 hides it. A premium user never sees it.
    limit.setVisibility(!PremiumFacade.isPremium() && itemSize >= LARGE_FILE_SIZE_LIMIT ?
      View.VISIBLE :
      View.GONE);

    // Item size
    size.setText(FileUtils.formatFileSizeDetailed(requireContext(), itemSize, false));
    // The notice embeds the limit, formatted by the same call and flag as the item size.
    limitText.setText(getString(R.string.limit_notice,
      FileUtils.formatFileSizeDetailed(requireContext(), LARGE_FILE_SIZE_LIMIT, false)));

    // Load the icon
    Glide.with(requireContext())
      .load(app)
      .into(icon);

    // Details
    name.setText(app.getName());

    // Versions longer than 10 characters are cut to 10 plus an ellipsis, so "1.2.3-beta-build-42"
    // shows as "1.2.3-beta…". A null version shows the unknown-version string instead.
    String v = app.getVersion();
    if (v != null) {
      if (v.length() > 10) {
        version.setText(String.format("%s\u2026", v.substring(0, 10)));
      } else {
        version.setText(v);
      }
    } else {
      version.setText(R.string.unknown_version);
    }

    if (listener != null) {
      view.findViewById(R.id.info).setOnClickListener(this::onInfoClick);
      view.findViewById(R.id.share).setOnClickListener(this::onBackupClick);
      view.findViewById(R.id.sheet_show).setOnClickListener(this::onShowClick);
      view.findViewById(R.id.sheet_hide).setOnClickListener(this::onHideClick);

      // A hidden application can't be launched from here
      View launchTile = view.findViewById(R.id.sheet_launch);
      if (app.isHidden()) {
        // Half opacity marks the tile as unavailable, and its click shows a toast in place of
        // calling launch.
        launchTile.setAlpha(0.5f);
        launchTile.setOnClickListener(v2 ->
          Toast.makeText(activity, R.string.hidden_app_cannot_launch, Toast.LENGTH_SHORT).show());
      } else {
        launchTile.setOnClickListener(this::onLaunchClick);
      }

      view.findViewById(R.id.delete).setOnClickListener(this::onUninstallClick);
    }

    return view;
  }

  /**
   * Every handler calls the host before dismissing. dismissAllowingStateLoss avoids an exception
   * when the activity state is already saved, though the dismissal may then be lost on restore.
   */
  private void onInfoClick(View v) {
    listener.showLargeSizeWarning();
    dismissAllowingStateLoss();
  }

  private void onBackupClick(View v) {
    listener.backup(app);
    dismissAllowingStateLoss();
  }

  private void onShowClick(View v) {
    listener.setHidden(app, false);
    dismissAllowingStateLoss();
  }

  private void onHideClick(View v) {
    listener.setHidden(app, true);
    dismissAllowingStateLoss();
  }

  private void onLaunchClick(View v) {
    listener.launch(app);
    dismissAllowingStateLoss();
  }

  private void onUninstallClick(View v) {
    listener.uninstall(app);
    dismissAllowingStateLoss();
  }
}
