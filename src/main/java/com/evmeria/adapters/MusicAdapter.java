/*
 * Shows music tracks in a RecyclerView with native ad rows mixed in. NativeAd positions use view
 * type 1 and the shared ad holder; all others are bound as MusicItem. Each row loads album art
 * with Glide, shows title and artist, and in selection mode swaps the overflow button for a
 * checkbox. The caller owns the items list and notifies after changes. selectedItems and
 * selectionMode are read by every holder at bind time, and syncSelection matches selected tracks
 * to the current list by Uri.
 */
package com.evmeria.adapters;

import android.content.Context;
import android.net.Uri;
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
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import models.MusicItem;
import models.SeparatorItem;

public class MusicAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not copied; every element other than a NativeAd is cast to MusicItem when its row is bound.
     */
    private final List<Object> items;
    private final MusicActionListener listener;
    /**
     * Membership checks use MusicItem.equals, so syncSelection replaces stale entries with the
     * current instances.
     */
    private final List<MusicItem> selectedItems = new ArrayList<>();
    private boolean selectionMode;

    public MusicAdapter(Context context, List<Object> items, MusicActionListener listener) {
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
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            MusicItem music = (MusicItem) items.get(position);
            // A row gets a divider only if another element follows it that is neither null nor a
            // SeparatorItem.
            boolean showDivider = items.size() > position + 1;
            if (showDivider) {
                showDivider = items.get(position + 1) != null && !(items.get(position + 1) instanceof SeparatorItem);
            }
            musicViewHolder.bind(music, showDivider);
        } else {
            NativeAd ad = (NativeAd) items.get(position);
            ((NativeAdViewHolder) holder).bindAd(ad);
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
            return new MusicViewHolder(view);
        } else {
            ViewGroup container = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_native_ad, parent, false);
            NativeAdView adView = container.findViewById(R.id.ad_view);
            // Ad rows here are built without the extra top margin.
            return new NativeAdViewHolder(adView, container);
        }

    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public List<MusicItem> getSelectedTracks() {
        // Returns the live list, not a copy.
        return selectedItems;
    }

    public void addSelectedTrack(MusicItem track) {
        // Appends without the duplicate check that checkbox toggling performs.
        selectedItems.add(track);
    }

    public void setSelectionMode(boolean enabled) {
        // Rows reflect the new mode only when they are next bound.
        this.selectionMode = enabled;
    }

    /**
     * Iterates from the end so removals don't skip entries. A selected track whose Uri no longer
     * appears is dropped; otherwise it is replaced by the list's current item with that Uri.
     */
    public void syncSelection() {
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            if (selectedItems.get(i) instanceof MusicItem) {
                MusicItem musicItem = selectedItems.get(i);
                boolean found = false;

                for (int j = 0; items.size() > j; j++) {
                    if (items.get(j) instanceof MusicItem) {
                        MusicItem item = (MusicItem) items.get(j);
                        // Matching by Uri keeps a track selected even when it was reloaded into a
                        // new MusicItem.
                        if (item.getUri().equals(musicItem.getUri())) {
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

    public interface MusicActionListener {
        void onItemClick(MusicItem track);

        void onItemLongClick(MusicItem track);

        void onSelectionChanged(MusicItem track);
    }

    /**
     * An inner class, so each holder shares the adapter's context, listener, selection and mode.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.preview)
        ImageView preview;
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

        MusicViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void bind(MusicItem track, boolean showDivider) {
            Uri albumArtUri = track.getArtUri();
            // When art exists, Glide shows the placeholder until the center-cropped image loads
            // into preview.
            if (albumArtUri != null) {
                Glide.with(context)
                        .load(albumArtUri)
                        .centerCrop()
                        .placeholder(R.drawable.ic_music_placeholder)
                        .into(preview);
            } else {
                // Without art, clear cancels any load still pending from this view's previous
                // track before the placeholder is set, so old art cannot appear later.
                Glide.with(context).clear(preview);
                preview.setImageResource(R.drawable.ic_music_placeholder);
            }
            title.setText(track.getName());
            subtitle.setText(track.getArtist());

            // Unlike file rows, every track row can enter selection.
            more.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            // Both branches reset the listeners that a recycled holder kept from its previous
            // track.
            if (!selectionMode) {
                itemView.setOnClickListener(v -> onItemClick(track, v));
                itemView.setOnLongClickListener(v -> onItemLongClick(track, v));
                more.setOnClickListener(v -> onMoreClick(track, v));
            } else {
                itemView.setOnClickListener(v -> toggleCheckbox(v));
                itemView.setOnLongClickListener(null);
                // Detaching first stops the restored checked state from firing onCheckChanged for
                // this track.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedItems.contains(track));
                checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(track, buttonView, isChecked));
            }
        }

        private void onItemClick(MusicItem track, View v) {
            listener.onItemClick(track);
        }

        private boolean onItemLongClick(MusicItem track, View v) {
            listener.onItemLongClick(track);
            // Returning true consumes the long press so no click follows.
            return true;
        }

        private void onMoreClick(MusicItem track, View v) {
            // The overflow button reports the same click as tapping the row.
            listener.onItemClick(track);
        }

        private void toggleCheckbox(View v) {
            checkbox.setChecked(!checkbox.isChecked());
        }

        private void onCheckChanged(MusicItem track, CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The guarded add keeps the list free of duplicates, and the listener hears about
                // both check and uncheck.
                if (!selectedItems.contains(track)) {
                    selectedItems.add(track);
                }
            } else {
                selectedItems.remove(track);
            }
            listener.onSelectionChanged(track);
        }
    }
}
