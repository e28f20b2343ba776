/*
 * Lists App2 entries in a RecyclerView, each row showing icon, name, formatted size and a switch
 * whose state lives in selectedApps. There is a single view type, and the apps list is kept as
 * passed. Toggling a switch adds or removes the app without any callback, and getSelectedApps
 * returns that same list.
 */
package com.evmeria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import models.App2;

import app.utils.FileUtils;

public class AppsForBackupAdapter extends BaseAdapter {

    private final Context context;
    private final List<App2> apps;
    private final List<App2> selectedApps = new ArrayList<App2>();

    public AppsForBackupAdapter(Context context, List<App2> apps) {
        this.context = context;
        this.apps = apps;
    }

    public List<App2> getSelectedApps() {
        return selectedApps;
    }

    /**
     * Adds without a duplicate check, so selecting an app twice keeps two entries.
     */
    public void selectApp(App2 app) {
        selectedApps.add(app);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        App2 app = apps.get(position);
        // Every row but the last shows a divider; e.g. with three apps, rows 0 and 1 do.
        App2 nextApp = (apps.size() > position + 1) ? apps.get(position + 1) : null;
        ((ApplicationViewHolder) holder).bind(app, nextApp != null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.viewholder_application_for_backup, parent, false);

        return new ApplicationViewHolder(itemView);
    }

    public class ApplicationViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_icon)
        ImageView icon;

        @BindView(R.id.app_title_text_view)
        TextView title;

        @BindView(R.id.app_subtitle)
        TextView subtitle;

        @BindView(R.id.app_checkbox)
        SwitchCompat checkbox;

        @BindView(R.id.app_divider)
        View divider;

        ApplicationViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        private void onCheckChanged(App2 app, CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                // The guard keeps one entry per app when the switch is checked again.
                if (!selectedApps.contains(app)) {
                    selectedApps.add(app);
                }
            } else {
                // remove(Object) drops only the first equal entry.
                selectedApps.remove(app);
            }
        }

        void bind(App2 app, boolean showDivider) {
            Glide.with(context)
                    .load(app)
                    .into(icon);

            title.setText(app.getName());
            subtitle.setText(FileUtils.formatFileSize(context, app.getSize()));

            // The switch is always shown; this adapter has no selection mode.
            checkbox.setVisibility(View.VISIBLE);

            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);

            // Detaching the listener before setChecked keeps the state restore on a recycled row
            // from changing selectedApps.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(selectedApps.contains(app));
            checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckChanged(app, compoundButton, isChecked));
        }

    }

}
