/*
 * Feeds a RecyclerView with a mixed list of native ads, album headers and photos, choosing a row
 * layout and holder for each item kind and binding each row from the shared item list. The adapter
 * and its holders share the selected-photo list and the selection-mode flag. In normal mode, rows
 * forward clicks to the listener. In selection mode, row taps, checkboxes and header taps edit the
 * selected list directly and report changes to the listener. An album's photos are the Photo items
 * that follow its header up to the next header, so list order carries the grouping.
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

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import models.PhotoAlbum;
import models.Photo;

public class PhotosAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list, kept by reference. Entries are NativeAd, PhotoAlbum or Photo, and any
     * other type is cast to Photo when bound.
     */
    private final List<Object> items;
    /**
     * Selected photos in the order they were chosen, shared by both holder types.
     */
    private final List<Photo> selected = new ArrayList<>();
    private final PhotoActionListener listener;
    /**
     * Read by holders only while binding, so a change appears once rows are rebound.
     */
    private boolean selectionMode;

    public PhotosAdapter(Context context, List<Object> items, PhotoActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Codes are 2 for a NativeAd, 1 for a PhotoAlbum header and 0 otherwise. onCreateViewHolder
     * and onBindViewHolder switch on the same codes, so a new kind needs a code in all three
     * places.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof NativeAd) return 2;
        if (item instanceof PhotoAlbum) return 1;

        return 0;
    }

    public void clearSelected() {
        selected.clear();
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers that modify it change the
     * selection the rows show.
     */
    public List<Photo> getSelected() {
        return selected;
    }

    /**
     * Unlike the checkbox path, this adds the photo without checking whether it is already
     * present.
     */
    public void addSelected(Photo photo) {
        selected.add(photo);
    }

    /**
     * Only stores the flag. No rows are notified here, so the caller must refresh them for
     * checkboxes and the more button to switch.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Re-points the selection at the current item list. Each selected photo is replaced by the
     * first item photo with an equal URI, or dropped if none matches. Walking from the end keeps
     * the indices of unvisited entries stable when one is removed. Example: with selected [A, B]
     * and items holding only B2 with B's URI, i=1 sets B2 and i=0 removes A, leaving [B2].
     */
    public void refreshSelected() {
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.get(i) instanceof Photo) {
                Photo selectedPhoto = selected.get(i);

                boolean found = false;

                for (int j = 0; items.size() > j; j++) {
                    if (items.get(j) instanceof Photo) {
                        Photo photo = (Photo) items.get(j);

                        if (photo.getUri().equals(selectedPhoto.getUri())) {
                            selected.set(i, photo);

                            found = true;

                            break;
                        }
                    }
                }

                if (!found) {
                    selected.remove(i);
                }
            }
        }
    }

    /**
     * Each holder cast relies on onCreateViewHolder having built that holder for the same view
     * type code.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 2: {
                ((NativeAdViewHolder) viewHolder).bindAd((NativeAd) items.get(position));

                break;
            }

            case 1: {
                ((PhotoAlbumViewHolder) viewHolder).bindAlbum((PhotoAlbum) items.get(position));

                break;
            }

            default: {
                ((PhotoViewHolder) viewHolder).bindPhoto((Photo) items.get(position));

                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 2: {
                ViewGroup container = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_native_ad, viewGroup, false);

                NativeAdView adView = container.findViewById(R.id.ad_view);

                return new NativeAdViewHolder(adView, container, true);
            }

            case 1: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_photo_album, viewGroup, false);

                return new PhotoAlbumViewHolder(view);
            }

            default: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_photo, viewGroup, false);

                return new PhotoViewHolder(view);
            }
        }
    }

    public interface PhotoActionListener {
        void onAlbumLongClick(PhotoAlbum album);
        void onAlbumMoreClick(PhotoAlbum album);
        void onPhotoClick(Photo photo);
        void onPhotoLongClick(Photo photo);
        void onPhotoSelectionChanged(Photo photo);
    }

    public class PhotoAlbumViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.divider) View divider;
        @BindView(R.id.more) ImageView more;
        @BindView(R.id.title) TextView title;

        PhotoAlbumViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindAlbum(PhotoAlbum album) {
            // The header text is the album date in the default locale's full date style.
            String titleText = DateFormat.getDateInstance(DateFormat.FULL).format(album.getDate());

            title.setText(titleText);

            more.setVisibility(selectionMode ? View.GONE : View.VISIBLE);

            // Both branches reset the listeners, because a recycled holder keeps whatever the
            // previous bind set. The null click listener removes a selection toggle left over from
            // earlier.
            if (!selectionMode) {
                itemView.setOnClickListener(null);
                itemView.setOnLongClickListener(v -> handleAlbumLongClick(album, v));
                more.setOnClickListener(v -> handleAlbumMoreClick(album, v));
            } else {
                itemView.setOnClickListener(PhotoAlbumViewHolder.this::toggleAlbumSelection);
                itemView.setOnLongClickListener(null);
            }
        }

        /**
         * Returning true consumes the long press, so no click is delivered as well.
         */
        private boolean handleAlbumLongClick(PhotoAlbum album, View v) {
            listener.onAlbumLongClick(album);

            return true;
        }

        private void handleAlbumMoreClick(PhotoAlbum album, View v) {
            listener.onAlbumMoreClick(album);
        }

        // Selects every photo of this album, or deselects them all if all are already selected.
        private void toggleAlbumSelection(View v) {
            // Stays true only if every photo found is already selected. For an album with no
            // photos it stays true and nothing changes.
            boolean isSelected = true;

            List<Photo> albumItems = new ArrayList<>();

            // Scans the rows after this header until the next header or the end, skipping ads.
            // Example: header, P1 (selected), ad, P2, header gives albumItems [P1, P2] and
            // isSelected false, so only P2 is added.
            for (int i = getAdapterPosition() + 1; items.size() > i; i++) {
                if (items.get(i) instanceof PhotoAlbum) {
                    break;
                } else if (items.get(i) instanceof Photo) {
                    Photo photo = (Photo) items.get(i);

                    albumItems.add(photo);

                    if (!selected.contains(photo)) {
                        isSelected = false;
                    }
                }
            }

            for (Photo photo : albumItems) {
                if (!isSelected) {
                    if (!selected.contains(photo)) {
                        selected.add(photo);
                        // The photo's row is rebound so its checkbox shows the new state.
                        notifyItemChanged(items.indexOf(photo));
                        listener.onPhotoSelectionChanged(photo);
                    }
                } else {
                    if (selected.contains(photo)) {
                        selected.remove(photo);
                        notifyItemChanged(items.indexOf(photo));
                        listener.onPhotoSelectionChanged(photo);
                    }
                }
            }
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.checkbox) CheckBox checkbox;
        @BindView(R.id.photo_view) ImageView photoView;

        PhotoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bindPhoto(Photo photo) {
            Glide.with(context)
                    .load(photo.getUri())
                    .centerCrop()
                    .placeholder(R.drawable.ic_photo_placeholder)
                    .into(photoView);

            checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            if (!selectionMode) {
                itemView.setOnClickListener(v -> handlePhotoClick(photo, v));
                itemView.setOnLongClickListener(v -> handlePhotoLongClick(photo, v));
            } else {
                itemView.setOnClickListener(PhotoViewHolder.this::toggleCheckbox);
                itemView.setOnLongClickListener(null);
                // The old checkbox listener is detached first. Otherwise setChecked on a recycled
                // checkbox would fire it and change the selection for whichever photo the last
                // bind attached.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selected.contains(photo));
                checkbox.setOnCheckedChangeListener((v, checked) -> onCheckedChanged(photo, v, checked));
            }
        }

        private void handlePhotoClick(Photo photo, View v) {
            listener.onPhotoClick(photo);
        }

        private boolean handlePhotoLongClick(Photo photo, View v) {
            listener.onPhotoLongClick(photo);

            return true;
        }

        /**
         * Flipping the checkbox fires its change listener, so a row tap and a direct checkbox tap
         * both go through onCheckedChanged.
         */
        private void toggleCheckbox(View v) {
            checkbox.setChecked(!checkbox.isChecked());
        }

        /**
         * The contains check keeps each photo in the list at most once. The listener is called
         * even when nothing changed, such as when unchecking a photo that was not selected.
         */
        private void onCheckedChanged(Photo photo, CompoundButton v, boolean checked) {
            if (checked) {
                if (!selected.contains(photo)) {
                    selected.add(photo);
                }
            } else {
                selected.remove(photo);
            }

            listener.onPhotoSelectionChanged(photo);
        }
    }
}
