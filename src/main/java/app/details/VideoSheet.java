/*
 * Shows a bottom sheet with a video's thumbnail, name, duration and size, and forwards the picked
 * action to a host. The video passes through the arguments from newInstance to onCreateView. The
 * host is found from the parent fragment or else the activity. Glide shows a placeholder while
 * loading and an error color if the thumbnail fails. Non-premium users see a size notice for
 * videos at or above the limit, and each handler calls the host once and closes the sheet.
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

import listeners.ActionSheetHost;

import models.Video;

import app.utils.FileUtils;
import app.utils.PremiumFacade;

public class VideoSheet extends BottomSheetDialogFragment {

  private static final String TAG = VideoSheet.class.getSimpleName();

  private static final long LARGE_FILE_SIZE_LIMIT = 104857600L;

  public interface VideoActions extends ActionSheetHost {


    void play(Video video);


    void delete(Video video);


    void backup(Video video);


    void send(Video video);
  }

  /**
   * Null without a host. The handlers use it unchecked.
   */
  private VideoActions listener;
  private Video video;

  /**
   * onCreateView reads the video back from "ARG_VIDEO". A sheet without arguments throws there.
   */
  public static VideoSheet newInstance(Video video) {
    VideoSheet sheet = new VideoSheet();

    Bundle args = new Bundle();
    args.putParcelable("ARG_VIDEO", video);
    sheet.setArguments(args);

    return sheet;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate view
    final View view = inflater.inflate(R.layout.sheet_video, container, false);

    FragmentActivity activity = requireActivity();

    // Try to get the listener from the parent fragment
    final Fragment target = getParentFragment();
    // The parent fragment is checked first, so the activity is the host only when the parent
    // fragment does not implement VideoActions.
    if (target instanceof VideoActions) {
      listener = (VideoActions) target;
    }

    // Try to get listener from the Activity itself
    if (listener == null && activity instanceof VideoActions) {
      listener = (VideoActions) activity;
    }

    if (listener == null) {
      Log.w(TAG, String.format("%s doesn't implement %s but should.",
        activity.getClass().getSimpleName(),
        VideoActions.class.getSimpleName()));
    }

    // Cache the selected video
    video = getArguments().getParcelable("ARG_VIDEO");

    // Get the views
    View limit = view.findViewById(R.id.limit);
    TextView size = view.findViewById(R.id.size);
    TextView limitText = view.findViewById(R.id.limit_text);
    ImageView image = view.findViewById(R.id.video_image);
    TextView name = view.findViewById(R.id.video_name);
    TextView date = view.findViewById(R.id.video_date);

    long itemSize = video.getSize();

    // For example, a 104857600-byte video shows the notice to a non-premium user because the check
    // is inclusive. Premium users always get GONE.
    limit.setVisibility(!PremiumFacade.isPremium() && itemSize >= LARGE_FILE_SIZE_LIMIT ?
      View.VISIBLE :
      View.GONE);

    // Item size
    size.setText(FileUtils.formatFileSizeDetailed(requireContext(), itemSize, false));
    limitText.setText(getString(R.string.limit_notice,
      FileUtils.formatFileSizeDetailed(requireContext(), LARGE_FILE_SIZE_LIMIT, false)));

    // Load the thumbnail
    Glide.with(requireContext())
      .load(video.getUri())
      .centerCrop()
      .placeholder(R.drawable.ic_video_placeholder)
      .error(R.color.video_thumbnail_error)
      .into(image);

    // Details
    name.setText(video.getName());
    // This view shows the video's formatted duration, not a date.
    date.setText(FileUtils.formatDuration(video.getDuration()));

    // Add click listener
    if (listener != null) {
      // Attached only with a host, because every handler dereferences listener. Without one, taps
      // do nothing.
      view.findViewById(R.id.info).setOnClickListener(this::onInfoClick);
      view.findViewById(R.id.share).setOnClickListener(this::onPlayClick);
      view.findViewById(R.id.sheet_copy).setOnClickListener(this::onSendClick);
      view.findViewById(R.id.move).setOnClickListener(this::onDeleteClick);
      view.findViewById(R.id.delete).setOnClickListener(this::onBackupClick);
    }

    return view;
  }

  /**
   * Calls the host, then dismisses. dismissAllowingStateLoss does not throw once the activity
   * state is saved.
   */
  private void onInfoClick(View v) {
    listener.showLargeSizeWarning();
    dismissAllowingStateLoss();
  }

  private void onPlayClick(View v) {
    listener.play(video);
    dismissAllowingStateLoss();
  }

  private void onSendClick(View v) {
    listener.send(video);
    dismissAllowingStateLoss();
  }

  private void onDeleteClick(View v) {
    listener.delete(video);
    dismissAllowingStateLoss();
  }

  private void onBackupClick(View v) {
    listener.backup(video);
    dismissAllowingStateLoss();
  }
}
