/*
 * Feeds a RecyclerView with videos interleaved with native ads, giving each video row a thumbnail,
 * duration, name, size and an optional divider. A selected-video list and a selection-mode flag
 * are shared with the row holders. In normal mode, rows forward taps to the listener. In selection
 * mode, row taps and checkboxes edit the selected list and report each change. The item that
 * follows a video decides whether that video's divider shows.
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

import java.util.ArrayList;
import java.util.List;

import models.SeparatorItem;
import models.Video;

import app.utils.FileUtils;

public class VideosAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The caller's list, kept by reference. A NativeAd gets view type 1, and every other position
     * is cast to Video when bound.
     */
    private final List<Object> items;
    private final List<Video> selected = new ArrayList<>();
    private final VideoActionListener listener;
    private boolean selectionMode;

    public VideosAdapter(Context context, List<Object> items, VideoActionListener listener) {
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
        if (items.get(position) instanceof NativeAd) return 1;

        return 0;
    }

    public void clearSelected() {
        selected.clear();
    }

    /**
     * Returns the live selection list, not a copy.
     */
    public List<Video> getSelected() {
        return selected;
    }

    /**
     * Adds the video without checking whether it is already present.
     */
    public void addSelected(Video video) {
        selected.add(video);
    }

    /**
     * Only stores the flag. Rows change only once the caller has them rebound.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Same matching as the photo adapter: each selected video is swapped for the first item video
     * with an equal URI, or removed if none matches. Iterating backwards keeps unvisited indices
     * valid after a removal.
     */
    public void refreshSelected() {
        for (int i = selected.size() - 1; i >= 0; i--) {
            if (selected.get(i) instanceof Video) {
                Video selectedVideo = selected.get(i);

                boolean found = false;

                for (int j = 0; items.size() > j; j++) {
                    if (items.get(j) instanceof Video) {
                        Video video = (Video) items.get(j);

                        if (video.getUri().equals(selectedVideo.getUri())) {
                            selected.set(i, video);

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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                ((NativeAdViewHolder) viewHolder).bindAd((NativeAd) items.get(position));

                break;
            }

            // Example: for [V1, separator, V2], V1 gets no divider because a separator follows it,
            // and V2 gets none because it is last.
            default: {
                // The divider is shown unless the next item is missing or a separator.
                ((VideoViewHolder) viewHolder).bindVideo((Video) items.get(position),
                        items.size() > position + 1 && items.get(position + 1) != null && !(items.get(position + 1) instanceof SeparatorItem));

                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1: {
                ViewGroup container = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_native_ad, viewGroup, false);

                NativeAdView adView = container.findViewById(R.id.ad_view);

                return new NativeAdViewHolder(adView, container);
            }

            default: {
                View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_video, viewGroup, false);

                return new VideoViewHolder(view);
            }
        }
    }

    public interface VideoActionListener {
        void onVideoClick(Video video);
        void onVideoLongClick(Video video);
        void onVideoSelectionChanged(Video video);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.checkbox) CheckBox checkbox;
        @BindView(R.id.divider) View divider;
        @BindView(R.id.duration) TextView duration;
        @BindView(R.id.more) ImageView more;
        @BindView(R.id.preview) ImageView preview;
        @BindView(R.id.subtitle) TextView subtitle;
        @BindView(R.id.title) TextView title;

        VideoViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Every view is reset on each bind because the holder may carry state from a previous
         * video. A failed thumbnail load shows the error colour.
         */
        void bindVideo(Video video, boolean hasDivider) {
            Glide.with(context)
                    .load(video.getUri())
                    .centerCrop()
                    .placeholder(R.drawable.ic_video_placeholder)
                    .error(R.color.video_thumbnail_error)
                    .into(preview);

            duration.setText(FileUtils.formatDuration(video.getDuration()));
            title.setText(video.getName());
            subtitle.setText(FileUtils.formatFileSize(context, video.getSize()));

            more.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            divider.setVisibility(hasDivider ? View.VISIBLE : View.GONE);

            // Listeners are replaced in both modes so that taps on a recycled row act on the video
            // bound now.
            if (!selectionMode) {
                itemView.setOnClickListener(v -> handleVideoClick(video, v));
                itemView.setOnLongClickListener(v -> handleVideoLongClick(video, v));
                more.setOnClickListener(v -> handleMoreClick(video, v));
            } else {
                itemView.setOnClickListener(VideoViewHolder.this::toggleCheckbox);
                itemView.setOnLongClickListener(null);
                // Detaching before setChecked keeps the state change on a recycled checkbox from
                // editing the selection through the previous bind's listener.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selected.contains(video));
                checkbox.setOnCheckedChangeListener((v, checked) -> onCheckedChanged(video, v, checked));
            }
        }

        private void handleVideoClick(Video video, View v) {
            listener.onVideoClick(video);
        }

        private boolean handleVideoLongClick(Video video, View v) {
            listener.onVideoLongClick(video);

            return true;
        }

        /**
         * The more button forwards to onVideoClick, the same callback as a row tap.
         */
        private void handleMoreClick(Video video, View v) {
            listener.onVideoClick(video);
        }

        /**
         * Flipping the checkbox fires its listener, so row taps reach onCheckedChanged too.
         */
        private void toggleCheckbox(View v) {
            checkbox.setChecked(!checkbox.isChecked());
        }

        /**
         * Adds the video only if absent, and removes it when unchecked. The listener is notified
         * in every case, even when the list did not change.
         */
        private void onCheckedChanged(Video video, CompoundButton v, boolean checked) {
            if (checked) {
                if (!selected.contains(video)) {
                    selected.add(video);
                }
            } else {
                selected.remove(video);
            }

            listener.onVideoSelectionChanged(video);
        }
    }
}
