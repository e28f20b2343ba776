/*
 * Shows a bottom sheet for one photo album and hands the share, export and delete choices back to
 * its host. newInstance puts the album and its cover photo into the arguments. onCreateView reads
 * both back, finds a GroupActions host and fills the cover, date title, photo count and total
 * size. It attaches the click handlers only when a host was found. Each handler passes the stored
 * album to the matching GroupActions method and then dismisses the sheet.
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

import models.Photo;
import models.PhotoAlbum;

import app.utils.FileUtils;
import app.utils.PremiumFacade;

/**
 * Bottom sheet for one day of photos: its first photo as cover, the day, the count and the total
 * size, and the send, back up and delete actions for the whole day, forwarded to its host.
 */
public class GroupDetailsDialog extends BottomSheetDialogFragment {

  private static final String TAG = GroupDetailsDialog.class.getSimpleName();

  /**
   * 100 MiB, the same value the detail sheets use.
   */
  private static final long LARGE_FILE_SIZE_LIMIT = 104857600L;

  /**
   * Implemented by the parent fragment or the activity; the parent fragment wins when both
   * implement it.
   */
  public interface GroupActions {

    void onAlbumShare(PhotoAlbum album);

    void onAlbumExport(PhotoAlbum album);

    void onAlbumDelete(PhotoAlbum album);
  }

  /**
   * Null when no host implements GroupActions; the buttons are then left without handlers, so the
   * handlers below never call a null listener.
   */
  private GroupActions listener;
  private PhotoAlbum album;

  /**
   * cover: the day's first photo; null for an empty day.
   */
  public static GroupDetailsDialog newInstance(PhotoAlbum album, Photo cover) {
    GroupDetailsDialog dialog = new GroupDetailsDialog();

    Bundle args = new Bundle();
    args.putParcelable("ARG_ALBUM", album);
    // A null cover is stored as it is and read back as null in onCreateView.
    args.putParcelable("ARG_COVER", cover);
    dialog.setArguments(args);

    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.sheet_album, container, false);

    FragmentActivity activity = requireActivity();

    // The parent fragment is checked before the activity.
    final Fragment target = getParentFragment();
    if (target instanceof GroupActions) {
      listener = (GroupActions) target;
    }
    if (listener == null && activity instanceof GroupActions) {
      listener = (GroupActions) activity;
    }
    if (listener == null) {
      Log.w(TAG, String.format("%s doesn't implement %s but should.",
        activity.getClass().getSimpleName(),
        GroupActions.class.getSimpleName()));
    }

    album = getArguments().getParcelable("ARG_ALBUM");
    // Only the album is kept in a field; the cover is needed for the image alone.
    Photo cover = getArguments().getParcelable("ARG_COVER");

    View limit = view.findViewById(R.id.limit);
    TextView size = view.findViewById(R.id.size);
    TextView limitText = view.findViewById(R.id.limit_text);
    ImageView image = view.findViewById(R.id.album_cover);
    TextView title = view.findViewById(R.id.album_title);
    TextView count = view.findViewById(R.id.album_count);

    long itemSize = album.getSize();

    // The same rule as for a single track, applied to the album's total size: at 104857600 bytes
    // or more, and without premium, the notice shows.
    limit.setVisibility(!PremiumFacade.isPremium() && itemSize >= LARGE_FILE_SIZE_LIMIT ?
      View.VISIBLE :
      View.GONE);

    size.setText(FileUtils.formatFileSizeDetailed(requireContext(), itemSize, false));
    limitText.setText(getString(R.string.limit_notice,
      FileUtils.formatFileSizeDetailed(requireContext(), LARGE_FILE_SIZE_LIMIT, false)));

    // A null cover hands Glide a null model, so the photo placeholder stays in place of an image.
    Glide.with(requireContext())
      .load(cover == null ? null : cover.getUri())
      .centerCrop()
      .placeholder(R.drawable.ic_photo_placeholder)
      .into(image);

    // FULL style in the device's default locale writes the date out in the longest form that
    // locale offers.
    title.setText(DateFormat.getDateInstance(DateFormat.FULL).format(album.getDate()));
    // The count both picks the plural form and fills the number into the text. In English, 1 photo
    // takes the "one" form and 5 photos the "other" form.
    count.setText(getResources().getQuantityString(R.plurals.album_photo_count, album.getCount(), album.getCount()));

    if (listener != null) {
      view.findViewById(R.id.album_share).setOnClickListener(this::onShareClick);
      view.findViewById(R.id.album_export).setOnClickListener(this::onExportClick);
      view.findViewById(R.id.album_delete).setOnClickListener(this::onDeleteClick);
    }

    return view;
  }

  private void onShareClick(View v) {
    listener.onAlbumShare(album);
    dismissAllowingStateLoss();
  }

  private void onExportClick(View v) {
    listener.onAlbumExport(album);
    dismissAllowingStateLoss();
  }

  private void onDeleteClick(View v) {
    listener.onAlbumDelete(album);
    // Allowing state loss keeps a late click from throwing if the host has already saved its
    // state.
    dismissAllowingStateLoss();
  }
}
