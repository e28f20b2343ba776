/*
 * Shows a mixed list of native ads, headers, separators and App2 rows in a RecyclerView, picking a
 * view type from each item's class and a matching holder. In normal mode, app rows send clicks,
 * long clicks and the more button to ApplicationActionListener. In selection mode, a row tap
 * toggles its checkbox, which updates selectedApps, tells the listener and refreshes other rows
 * showing the same app. The items list is kept as passed, not copied, and syncSelectedApps
 * re-matches selections to it by package name.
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

import models.App2;
import models.HeaderItem;
import models.SeparatorItem;

import app.utils.FileUtils;

public class ApplicationsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds NativeAd, HeaderItem, SeparatorItem or App2 entries; any other class gets view type 0
     * and must be an App2 when bound.
     */
    private final List<Object> items;
    private final ApplicationActionListener listener;
    /**
     * Shared by every ApplicationViewHolder; getSelectedApps hands out this same list.
     */
    private final List<App2> selectedApps = new ArrayList<App2>();

    /**
     * Read only in bind(), so rows already on screen keep their mode until they are rebound.
     */
    private boolean selectionMode;

    public ApplicationsAdapter(Context context, List<Object> items, ApplicationActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void clearSelectedApps() {
        // Rows are not refreshed here; checkboxes show the cleared state only after a rebind.
        selectedApps.clear();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item instanceof NativeAd) {
            return 1; // ViewType 0 reserved for App2
        }

        if (item instanceof HeaderItem) {
            return 2;
        }

        if (item instanceof SeparatorItem) {
            return 3;
        }

        return 0;
    }

    public List<App2> getSelectedApps() {
        return selectedApps;
    }

    public void addSelectedApp(App2 app) {
        // No duplicate check, unlike onCheckChanged, so adding an app twice keeps two entries.
        selectedApps.add(app);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void syncSelectedApps() {
        // Walks selectedApps backwards so remove(i) never shifts an index still to be visited.
        // Each selected app is swapped for the items entry with the same package name, or removed
        // if there is none; e.g. selection [a, b] with items holding only a fresh a' ends as [a'].
        selectedAppsLoop:
        for (int i = selectedApps.size() - 1; 0 <= i; --i) {

            // False only for null entries, which are neither matched nor removed.
            if (selectedApps.get(i) instanceof App2) {
                App2 selectedApp = selectedApps.get(i);

                for (int j = 0; items.size() > j; ++j) {

                    if (items.get(j) instanceof App2) {

                        App2 app = (App2) items.get(j);

                        if (app.getPackageName().equals(selectedApp.getPackageName())) {
                            // Using the object from items lets later contains() and == checks
                            // against bound apps find it, even if App2 compares by identity.
                            selectedApps.set(i, app);

                            // Jumping to the outer loop skips the remove below for a matched app.
                            continue selectedAppsLoop;
                        }

                    }

                }

                selectedApps.remove(i);
            }

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                NativeAd ad = (NativeAd) items.get(position);
                ((NativeAdViewHolder) holder).bindAd(ad);
                break;
            }
            case 2: {
                String headerText = ((HeaderItem) items.get(position)).getText();
                ((HeaderViewHolder) holder).setHeaderText(headerText);
                break;
            }
            case 3: {
                break;
            }
            default: {
                App2 app = (App2) items.get(position);
                // A divider shows only when another item follows and that item is not a separator.
                // The last row and any row before a separator get none, while a following ad or
                // header still counts.
                Object nextItem = (items.size() > position + 1) ? items.get(position + 1) : null;
                ((ApplicationViewHolder) holder).bind(app, nextItem != null && !(nextItem instanceof SeparatorItem));
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_native_applications, parent, false);

                NativeAdView adView = (NativeAdView) view.findViewById(R.id.ad_view);

                return new NativeAdViewHolder(adView, view);
            }
            case 2: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.subheader_header, parent, false);

                return new HeaderViewHolder(itemView);
            }
            case 3: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.separator_applications, parent, false);

                return new SeparatorViewHolder(itemView);
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.viewholder_application, parent, false);

                return new ApplicationViewHolder(itemView);
            }
        }
    }

    public static class SeparatorViewHolder extends RecyclerView.ViewHolder {

        SeparatorViewHolder(View view) {
            super(view);
        }

    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text)
        TextView text;

        HeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        void setHeaderText(String text) {
            this.text.setText(text);
        }

    }

    /**
     * Not static, so each holder reads the adapter's listener, context, selectionMode,
     * selectedApps and items.
     */
    public class ApplicationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon)
        ImageView icon;

        @BindView(R.id.app_more)
        ImageView more;

        @BindView(R.id.app_title_text_view)
        TextView title;

        @BindView(R.id.app_subtitle)
        TextView subtitle;

        @BindView(R.id.app_checkbox)
        CheckBox checkbox;

        @BindView(R.id.app_divider)
        View divider;

        ApplicationViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void handleItemClick(App2 app, View view) {
            listener.onAppClicked(app);
        }

        private boolean handleItemLongClick(App2 app, View view) {
            listener.onAppLongClicked(app);
            return true;
        }

        private void handleMoreClick(App2 app, View view) {
            listener.onAppClicked(app);
        }

        /**
         * Flipping the box fires its change listener, so a tap in selection mode goes through
         * onCheckChanged.
         */
        private void toggleCheckbox(View view) {
            checkbox.setChecked(!checkbox.isChecked());
        }

        private void onCheckChanged(App2 app, CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                // The contains guard keeps one entry per app when the box is checked again.
                if (!selectedApps.contains(app)) {
                    selectedApps.add(app);
                }
            } else {
                selectedApps.remove(app);
            }

            listener.onSelectionChanged(app);

            // When the holder has no adapter position this is -1, so no index is skipped and this
            // row is notified as well.
            int currentPos = getAdapterPosition();

            for (int i = 0; items.size() > i; ++i) { // refresh other rows that show the same app
                if (i == currentPos) {
                    continue;
                }

                // Compares by identity, not equals, so only rows holding this very object refresh;
                // e.g. an app listed under two headers gets its other row updated.
                if (items.get(i) == app) {
                    ApplicationsAdapter.this.notifyItemChanged(i);
                }
            }
        }

        void bind(App2 app, boolean showDivider) {
            Glide.with(context)
                    .load(app)
                    .into(icon);

            title.setText(app.getName());
            subtitle.setText(FileUtils.formatFileSize(context, app.getSize()));

            more.setVisibility(!selectionMode ? View.VISIBLE : View.GONE);
            checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

            // Listeners are set again on every bind because holders are recycled across rows and
            // modes; controls not used in the current mode are hidden, not cleared.
            if (!selectionMode) {
                itemView.setOnClickListener(view -> handleItemClick(app, view));
                itemView.setOnLongClickListener(view -> handleItemLongClick(app, view));
                more.setOnClickListener(view -> handleMoreClick(app, view));
            } else {
                itemView.setOnClickListener(view -> toggleCheckbox(view));
                itemView.setOnLongClickListener(null);

                // Removing the listener before setChecked stops the state restore on a recycled
                // row from running onCheckChanged for this app.
                checkbox.setOnCheckedChangeListener(null);
                checkbox.setChecked(selectedApps.contains(app));
                checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckChanged(app, compoundButton, isChecked));
            }

        }

    }

    /**
     * onSelectionChanged is called after selectedApps has already been updated.
     */
    public interface ApplicationActionListener {

        void onAppClicked(App2 app);

        void onSelectionChanged(App2 app);

        void onAppLongClicked(App2 app);

    }

}
