/*
 * Shows a bottom sheet for one track and hands the user's chosen action back to whoever hosts it.
 * newInstance stores the track in the arguments under "ARG_TRACK", and onCreateView reads it back.
 * onCreateView also looks for a Listener, fills the art, name, artist and size views, and wires
 * the four buttons only when a listener was found. Each click handler passes the stored track to
 * the matching Listener method and then dismisses the sheet.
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

import models.MusicItem;

import app.utils.FileUtils;
import app.utils.PremiumFacade;

/**
 * Bottom sheet for a track that shows its art, name, artist and size, and forwards play, back
 * up, send and delete to its host.
 */
public class FileActionDialog extends BottomSheetDialogFragment {

  private static final String TAG = FileActionDialog.class.getSimpleName();

  /**
   * 100 MiB, the same value the detail sheets use.
   */
  private static final long LARGE_FILE_SIZE_LIMIT = 104857600L;

  /**
   * Implemented by the parent fragment or the activity; onCreateView picks the first of the two
   * that implements it.
   */
  public interface Listener {

    void onPlayRequested(MusicItem item);

    /** Backs the track up. */
    void onBackupRequested(MusicItem item);

    /** Sends the track. */
    void onSendRequested(MusicItem item);

    void onDeleteRequested(MusicItem item);
  }

  /**
   * Stays null when neither host implements Listener; the buttons then get no click handlers, so
   * the click methods below never run with a null listener.
   */
  private Listener listener;
  private MusicItem item;

  /**
   * The track travels as a Parcelable argument, so it comes back with the fragment when the system
   * recreates it, which a constructor argument would not.
   */
  public static FileActionDialog newInstance(MusicItem item) {
    FileActionDialog dialog = new FileActionDialog();

    Bundle args = new Bundle();
    args.putParcelable("ARG_TRACK", item);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.sheet_track, container, false);

    FragmentActivity activity = requireActivity();

    // The parent fragment is checked before the activity.
    final Fragment target = getParentFragment();
    if (target instanceof Listener) {
      listener = (Listener) target;
    }
    if (listener == null && activity instanceof Listener) {
      listener = (Listener) activity;
    }
    // Without a listener the sheet still opens, only with buttons that do nothing, so this is a
    // logged warning rather than an exception.
    if (listener == null) {
      Log.w(TAG, String.format("%s doesn't implement %s but should.",
        activity.getClass().getSimpleName(),
        Listener.class.getSimpleName()));
    }

    item = getArguments().getParcelable("ARG_TRACK");

    View limit = view.findViewById(R.id.limit);
    TextView size = view.findViewById(R.id.size);
    TextView limitText = view.findViewById(R.id.limit_text);
    ImageView image = view.findViewById(R.id.track_art);
    TextView name = view.findViewById(R.id.track_name);
    TextView artist = view.findViewById(R.id.track_artist);

    long itemSize = item.getSize();

    // The notice shows only for users without premium whose track is at least the limit. A 150 MiB
    // track shows it, and a track of exactly 104857600 bytes counts as over. A 50 MiB track, or
    // any track for a premium user, hides it.
    limit.setVisibility(!PremiumFacade.isPremium() && itemSize >= LARGE_FILE_SIZE_LIMIT ?
      View.VISIBLE :
      View.GONE);

    size.setText(FileUtils.formatFileSizeDetailed(requireContext(), itemSize, false));
    // The limit goes through the same formatter as the track size, so the two numbers on the sheet
    // read alike.
    limitText.setText(getString(R.string.limit_notice,
      FileUtils.formatFileSizeDetailed(requireContext(), LARGE_FILE_SIZE_LIMIT, false)));

    // With no art, Glide shows the placeholder.
    Glide.with(requireContext())
      .load(item.getArtUri())
      .centerCrop()
      .placeholder(R.drawable.ic_music_placeholder)
      .into(image);

    name.setText(item.getName());
    artist.setText(item.getArtist());

    if (listener != null) {
      view.findViewById(R.id.track_play).setOnClickListener(this::onPlayClick);
      view.findViewById(R.id.track_backup).setOnClickListener(this::onBackupClick);
      view.findViewById(R.id.track_send).setOnClickListener(this::onSendClick);
      view.findViewById(R.id.track_delete).setOnClickListener(this::onDeleteClick);
    }

    return view;
  }

  private void onPlayClick(View v) {
    listener.onPlayRequested(item);
    // Dismissing with state loss allowed lets a click close the sheet even after the host has
    // saved its state, where a plain dismiss would throw.
    dismissAllowingStateLoss();
  }

  private void onBackupClick(View v) {
    listener.onBackupRequested(item);
    dismissAllowingStateLoss();
  }

  private void onSendClick(View v) {
    listener.onSendRequested(item);
    dismissAllowingStateLoss();
  }

  private void onDeleteClick(View v) {
    listener.onDeleteRequested(item);
    dismissAllowingStateLoss();
  }
}
