/*
 * Binds the icon, title, subtitle, switch and divider of an AppsForBackupAdapter row from its
 * view. unbind() nulls them and drops the holder reference, so a second unbind() throws.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class AppsForBackupAdapter$ApplicationViewHolder_ViewBinding implements Unbinder {

    private AppsForBackupAdapter.ApplicationViewHolder target;

    public AppsForBackupAdapter$ApplicationViewHolder_ViewBinding(AppsForBackupAdapter.ApplicationViewHolder target, View view) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(view, R.id.app_icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.app_title_text_view, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(view, R.id.app_subtitle, "field 'subtitle'", TextView.class);
        // Here the checkbox field is a SwitchCompat, so the view with R.id.app_checkbox in this
        // row layout must be one or the lookup throws.
        target.checkbox = Utils.findRequiredViewAsType(view, R.id.app_checkbox, "field 'checkbox'", SwitchCompat.class);
        // divider is fetched untyped, since its field is a plain View.
        target.divider = Utils.findRequiredView(view, R.id.app_divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        AppsForBackupAdapter.ApplicationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
        target.subtitle = null;
        target.checkbox = null;
        target.divider = null;
    }

}
