/*
 * Shows a folder listing in a RecyclerView, with file and folder rows interleaved with native ad
 * rows. Positions holding a NativeAd use view type 1 and the shared ad holder; all other positions
 * are bound as FileItem2. The items list is held by reference, so the caller changes it and
 * notifies the adapter. selectionMode and selectedItems are shared by every FileViewHolder, and
 * bind reads them to choose between open-on-tap listeners and checkbox selection. After the list
 * contents change, syncSelection re-points the selection at the current objects by path.
 */
package com.evmeria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import models.FileItem2;
import models.SeparatorItem;

import app.utils.FileUtils;

public class FilesAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Shared with the caller, not copied. Every element that is not a NativeAd is cast to
     * FileItem2 when its row is bound; a SeparatorItem or null only affects the divider of the row
     * before it.
     */
    private final List<Object> items;
    private final FileActionListener listener;
    /**
     * Holds the checked rows. contains and remove rely on FileItem2.equals, which is why
     * syncSelection swaps in the list's current instances.
     */
    private final List<FileItem2> selectedItems = new ArrayList<>();
    /**
     * When true, file rows show checkboxes instead of the overflow button, and taps toggle
     * selection.
     */
    private boolean selectionMode;

    public FilesAdapter(Context context, List<Object> items, FileActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof NativeAd) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type != 1) {
            FileViewHolder fileViewHolder = (FileViewHolder) holder;
            FileItem2 file = (FileItem2) items.get(position);
            // A divider is drawn only when another element follows and it is neither null nor a
            // SeparatorItem. In [fileA, separator, fileB] neither file gets one, while fileA in
            // [fileA, fileB] does.
            boolean showDivider = items.size() > position + 1;
            if (showDivider) {
                showDivider = items.get(position + 1) != null && !(items.get(position + 1) instanceof SeparatorItem);
            }
            fileViewHolder.bind(file, showDivider);
        } else {
            NativeAd nativeAd = (NativeAd) items.get(position);
            ((NativeAdViewHolder) holder).bindAd(nativeAd);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);
            return new FileViewHolder(view);
        } else {
            // The ad layout's root is a container wrapping the NativeAdView with id ad_view. The
            // container becomes the row and the NativeAdView receives the ad.
            ViewGroup adPlaceholder = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            NativeAdView nativeAdView = adPlaceholder.findViewById(R.id.ad_view);
            // The two-argument constructor leaves the container's top margin unchanged.
            return new NativeAdViewHolder(nativeAdView, adPlaceholder);
        }

    }

    public void clearSelection() {
        // Only the list changes; visible checkboxes keep their state until their rows are bound
        // again.
        selectedItems.clear();
    }

    public List<FileItem2> getSelectedFiles() {
        // Returns the live list, so a caller that changes it also changes the adapter's selection.
        return selectedItems;
    }

    public void addSelectedFile(FileItem2 file) {
        // There is no duplicate check here, unlike the checkbox path.
        selectedItems.add(file);
    }

    public void setSelectionMode(boolean enabled) {
        // Rows pick up the new mode on their next bind.
        this.selectionMode = enabled;
    }

    /**
     * Swaps each selected entry for the current item with an equal path, or drops the entry when
     * no such item remains.
     */
    public void syncSelection() {
        // Walks backward so remove(i) shifts only entries already visited. Example: selected [a,
        // b], where only a new a′ shares a's path: i=1 drops b, then i=0 replaces a with a′.
        for (int i = this.selectedItems.size() - 1; i >= 0; i--) {
            // The instanceof check only filters out null entries, which are left in place.
            if (selectedItems.get(i) instanceof FileItem2) {
                FileItem2 file = selectedItems.get(i);
                boolean found = false;

                for (int j = 0; items.size() > j; j++) {
                    if (items.get(j) instanceof FileItem2) {
                        FileItem2 item = (FileItem2) items.get(j);
                        // Each selected entry scans the whole items list until a path matches.
                        if (item.getPath().equals(file.getPath())) {
                            selectedItems.set(i, item);
                            found = true;
                            break;
                        }
                    }
                }
                if (!found) {
                    selectedItems.remove(i);
                }
            }
        }
    }

    public interface FileActionListener {
        void onItemClick(FileItem2 file);

        void onFolderClick(FileItem2 item);

        void onItemLongClick(FileItem2 file);

        void onSelectionChanged(FileItem2 file);
    }

    /**
     * An inner rather than static class, so every holder reads the adapter's context, listener,
     * selection list and mode.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.icon)
        ImageView icon;
        @BindView(R.id.more)
        ImageView more;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.subtitle)
        TextView subtitle;
        @BindView(R.id.checkbox)
        CheckBox checkbox;
        @BindView(R.id.divider)
        View divider;

        FileViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(FileItem2 item, boolean showDivider) {
            int res = !item.isDirectory() ? R.drawable.ic_file_row : R.drawable.ic_folder;
            icon.setImageResource(res);
            title.setText(item.getName());

            // A new formatter is made on every bind, using the default locale's medium date and
            // time style.
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
            // Parent-folder rows show a fixed subtitle. Other files combine size and date through
            // file_subtitle, and folders show only the date.
            if (!item.isParentFolder()) {
                String date = dateFormat.format(item.getLastModified());
                if (!item.isDirectory()) {
                    String size = FileUtils.formatFileSize(context, item.getSize());
                    subtitle.setText(context.getString(R.string.file_subtitle, size, date));
                } else {
                    subtitle.setText(date);
                }
            } else {
                subtitle.setText(R.string.parent_folder_subtitle);
            }
            // Folders never show the overflow button or the checkbox, so they can never be
            // selected.
            if (!item.isDirectory()) {
                more.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
                checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            } else {
                more.setVisibility(View.GONE);
                checkbox.setVisibility(View.GONE);
            }

            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

            // Each branch sets or clears the row's listeners, because a recycled holder still
            // carries the listeners of its previous item.
            if (!selectionMode) {
                if (!item.isDirectory()) {
                    itemView.setOnClickListener(v -> onItemClick(item, v));
                    itemView.setOnLongClickListener(v -> onItemLongClick(item, v));
                    more.setOnClickListener(v -> onMoreClick(item, v));
                } else {
                    itemView.setOnClickListener(v -> onFolderClick(item, v));
                    itemView.setOnLongClickListener(null);
                }
            } else {
                if (!item.isDirectory()) {
                    // A tap flips the checkbox, which in turn runs onCheckChanged.
                    itemView.setOnClickListener(v -> toggleCheckbox(v));
                    itemView.setOnLongClickListener(null);
                    // The listener is detached before the checked state is restored. Otherwise
                    // binding a recycled row would report a change and alter the selection.
                    checkbox.setOnCheckedChangeListener(null);
                    checkbox.setChecked(selectedItems.contains(item));
                    checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(item, buttonView, isChecked));

                } else {
                    // In selection mode, folder rows ignore taps entirely.
                    itemView.setOnClickListener(null);
                    itemView.setOnLongClickListener(null);
                }
            }

        }

        private void onItemClick(FileItem2 item, View v) {
            listener.onItemClick(item);
        }

        private boolean onItemLongClick(FileItem2 item, View v) {
            listener.onItemLongClick(item);
            // Returning true consumes the long press so no click follows it.
            return true;
        }

        private void onMoreClick(FileItem2 item, View v) {
            // The overflow button reaches the same listener method as a row tap.
            listener.onItemClick(item);
        }

        private void onFolderClick(FileItem2 item, View v) {
            listener.onFolderClick(item);
        }

        private void toggleCheckbox(View v) {
            checkbox.setChecked(!checkbox.isChecked());
        }

        private void onCheckChanged(FileItem2 item, CompoundButton buttonView, boolean isChecked) {
            // Adds only when the item is absent, so repeated checks cannot create duplicates. The
            // listener is told on both check and uncheck.
            if (isChecked) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item);
                }
            } else {
                selectedItems.remove(item);
            }
            listener.onSelectionChanged(item);
        }

    }
}
