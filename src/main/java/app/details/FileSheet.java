/*
 * Shows a bottom sheet with a file's name, date and size, and forwards the picked action to a
 * host. The file travels through the fragment arguments from newInstance to onCreateView. The host
 * is the parent fragment if it implements FileActions, otherwise the activity. Non-premium users
 * see a notice when the file reaches the size limit. Each handler calls one host method and then
 * dismisses the sheet.
 */
package app.details;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evmeria.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.DateFormat;

import listeners.ActionSheetHost;

import models.FileItem;
import models.FileItem2;

import app.utils.FileUtils;
import app.utils.PremiumFacade;

public class FileSheet extends BottomSheetDialogFragment {

  private static final String TAG = FileSheet.class.getSimpleName();

  private static final long LARGE_FILE_SIZE_LIMIT = 104857600L;

  public interface FileActions extends ActionSheetHost {


    void open(FileItem2 file);


    void delete(FileItem2 file);


    void send(FileItem2 file);


    void backup(FileItem2 file);
  }

  /**
   * Null when no host was found. The handlers dereference it unchecked.
   */
  private FileActions listener;
  private FileItem2 file;

  /**
   * Stores the file under "ARG_FILE" for onCreateView to read back. A sheet created without these
   * arguments throws a NullPointerException there.
   */
  public static FileSheet newInstance(FileItem file) {
    FileSheet sheet = new FileSheet();

    Bundle args = new Bundle();
    args.putParcelable("ARG_FILE", file);
    sheet.setArguments(args);

    return sheet;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate view
    final View view = inflater.inflate(R.layout.sheet_file, container, false);

    FragmentActivity activity = requireActivity();

    // Try to get the listener from the parent fragment
    final Fragment target = getParentFragment();
    if (target instanceof FileActions) {
      listener = (FileActions) target;
    }

    // Try to get listener from the Activity itself
    if (listener == null && activity instanceof FileActions) {
      listener = (FileActions) activity;
    }

    if (listener == null) {
      Log.w(TAG, String.format("%s doesn't implement %s but should.",
        activity.getClass().getSimpleName(),
        FileActions.class.getSimpleName()));
    }

    // Cache the selected file
    file = getArguments().getParcelable("ARG_FILE");

    // Get the views
    View limit = view.findViewById(R.id.limit);
    TextView size = view.findViewById(R.id.size);
    TextView limitText = view.findViewById(R.id.limit_text);
    TextView name = view.findViewById(R.id.file_name);
    TextView date = view.findViewById(R.id.file_date);

    long itemSize = file.getSize();

    // For example, a non-premium user with a 150 MiB file (157286400 bytes) sees the notice, since
    // it is at least 104857600 bytes. A premium user never does.
    limit.setVisibility(!PremiumFacade.isPremium() && itemSize >= LARGE_FILE_SIZE_LIMIT ?
      View.VISIBLE :
      View.GONE);

    // File size with limit
    size.setText(FileUtils.formatFileSizeDetailed(requireContext(), itemSize, false));
    limitText.setText(getString(R.string.limit_notice,
      FileUtils.formatFileSizeDetailed(requireContext(), LARGE_FILE_SIZE_LIMIT, false)));

    // Details
    name.setText(file.getName());
    // Formats with medium-length date and time styles in the default locale.
    date.setText(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(file.getDate()));

    // Handlers are attached only inside this check, since each one dereferences listener. Without
    // a host the tiles do nothing.
    if (listener != null) {
      view.findViewById(R.id.info).setOnClickListener(this::onInfoClick);
      view.findViewById(R.id.share).setOnClickListener(this::onOpenClick);
      view.findViewById(R.id.sheet_copy).setOnClickListener(this::onBackupClick);
      view.findViewById(R.id.move).setOnClickListener(this::onDeleteClick);
      view.findViewById(R.id.delete).setOnClickListener(this::onSendClick);
    }

    return view;
  }

  /**
   * Asks the host for its large-size warning, then dismisses. dismissAllowingStateLoss works even
   * after the activity state is saved.
   */
  private void onInfoClick(View v) {
    listener.showLargeSizeWarning();
    dismissAllowingStateLoss();
  }

  private void onOpenClick(View v) {
    listener.open(file);
    dismissAllowingStateLoss();
  }

  private void onSendClick(View v) {
    listener.send(file);
    dismissAllowingStateLoss();
  }

  private void onDeleteClick(View v) {
    listener.delete(file);
    dismissAllowingStateLoss();
  }

  private void onBackupClick(View v) {
    listener.backup(file);
    dismissAllowingStateLoss();
  }
}
