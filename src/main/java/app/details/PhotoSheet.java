/*
 * Shows a bottom sheet with a photo's preview, name, date and size, and forwards the picked action
 * to a host. newInstance puts the photo in the arguments, and onCreateView reads it back, finds
 * the host and fills the views. Glide loads a center-cropped preview from the photo's URI, showing
 * a placeholder until it arrives. Non-premium users see a notice for photos at or above the size
 * limit. Each handler calls one host method and then closes the sheet.
 */
package app.details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evmeria.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.DateFormat;

import listeners.ActionSheetHost;

import models.Photo;

import app.utils.FileUtils;
import app.utils.PremiumFacade;

public class PhotoSheet extends BottomSheetDialogFragment {

  private static final String TAG = PhotoSheet.class.getSimpleName();

  private static final long LARGE_FILE_SIZE_LIMIT = 104857600L;

  public interface PhotoActions extends ActionSheetHost {


    void open(Photo photo);


    void delete(Photo photo);


    void backup(Photo photo);


    void send(Photo photo);
  }

  /**
   * Stays null without a host, and the click handlers rely on it being set.
   */
  private PhotoActions listener;
  private Photo photo;

  /**
   * The photo is read back in onCreateView from "ARG_PHOTO". Without these arguments
   * getArguments() is null and that read throws.
   */
  public static PhotoSheet newInstance(Photo photo) {
    PhotoSheet sheet = new PhotoSheet();

    Bundle args = new Bundle();
    args.putParcelable("ARG_PHOTO", photo);
    sheet.setArguments(args);

    return sheet;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate view
    final View view = inflater.inflate(R.layout.sheet_photo, container, false);

    FragmentActivity activity = requireActivity();

    // Try to get the listener from the parent fragment
    final Fragment target = getParentFragment();
    // A parent fragment that implements PhotoActions takes precedence, so the activity is used
    // only as a fallback.
    if (target instanceof PhotoActions) {
      listener = (PhotoActions) target;
    }

    // Try to get listener from the Activity itself
    if (listener == null && activity instanceof PhotoActions) {
      listener = (PhotoActions) activity;
    }

    if (listener == null) {
      Log.w(TAG, String.format("%s doesn't implement %s but should.",
        activity.getClass().getSimpleName(),
        PhotoActions.class.getSimpleName()));
    }

    // Cache the selected photo
    photo = getArguments().getParcelable("ARG_PHOTO");

    // Get the views
    View limit = view.findViewById(R.id.limit);
    TextView size = view.findViewById(R.id.size);
    TextView limitText = view.findViewById(R.id.limit_text);
    ImageView image = view.findViewById(R.id.photo_preview);
    TextView name = view.findViewById(R.id.photo_name);
    TextView date = view.findViewById(R.id.photo_date);

    long itemSize = photo.getSize();

    // Inclusive check: 104857600 bytes or more shows the notice for a non-premium user. Premium
    // users always get GONE.
    limit.setVisibility(!PremiumFacade.isPremium() && itemSize >= LARGE_FILE_SIZE_LIMIT ?
      View.VISIBLE :
      View.GONE);

    // Item size
    size.setText(FileUtils.formatFileSizeDetailed(requireContext(), itemSize, false));
    limitText.setText(getString(R.string.limit_notice,
      FileUtils.formatFileSizeDetailed(requireContext(), LARGE_FILE_SIZE_LIMIT, false)));

    // Load the image
    Glide.with(requireContext())
      .load(photo.getUri())
      .centerCrop()
      .placeholder(R.drawable.ic_photo_placeholder)
      .into(image);

    // Details
    name.setText(photo.getName());
    // Medium date and time styles in the default locale.
    date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(photo.getDate()));

    // Add click listener
    if (listener != null) {
      // Every handler dereferences listener, so they are attached only when a host exists.
      // Otherwise the tiles stay inert.
      view.findViewById(R.id.info).setOnClickListener(this::onInfoClick);
      view.findViewById(R.id.share).setOnClickListener(this::onOpenClick);
      view.findViewById(R.id.sheet_copy).setOnClickListener(this::onSendClick);
      view.findViewById(R.id.move).setOnClickListener(this::onDeleteClick);
      view.findViewById(R.id.delete).setOnClickListener(this::onBackupClick);
    }

    return view;
  }

  /**
   * Each handler calls the host first, then dismisses with state loss allowed, so it does not
   * throw after the state is saved.
   */
  private void onInfoClick(View v) {
    listener.showLargeSizeWarning();
    dismissAllowingStateLoss();
  }

  private void onOpenClick(View v) {
    listener.open(photo);
    dismissAllowingStateLoss();
  }

  private void onSendClick(View v) {
    listener.send(photo);
    dismissAllowingStateLoss();
  }

  private void onDeleteClick(View v) {
    listener.delete(photo);
    dismissAllowingStateLoss();
  }

  private void onBackupClick(View v) {
    listener.backup(photo);
    dismissAllowingStateLoss();
  }
}
