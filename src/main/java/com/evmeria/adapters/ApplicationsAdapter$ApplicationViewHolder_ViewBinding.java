/*
 * Fills the six view fields of an ApplicationsAdapter application row from the row's view and
 * clears them in unbind(). A holder bound through it can be unbound only once.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class ApplicationsAdapter$ApplicationViewHolder_ViewBinding implements Unbinder {

    private ApplicationsAdapter.ApplicationViewHolder target;

    public ApplicationsAdapter$ApplicationViewHolder_ViewBinding(ApplicationsAdapter.ApplicationViewHolder target, View view) {
        this.target = target;

        // Each lookup throws if its id is missing from the row layout; the typed lookups also
        // throw if the view is of another class.
        target.icon = Utils.findRequiredViewAsType(view, R.id.app_icon, "field 'icon'", ImageView.class);
        target.more = Utils.findRequiredViewAsType(view, R.id.app_more, "field 'more'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(view, R.id.app_title_text_view, "field 'title'", TextView.class);
        target.subtitle = Utils.findRequiredViewAsType(view, R.id.app_subtitle, "field 'subtitle'", TextView.class);
        target.checkbox = Utils.findRequiredViewAsType(view, R.id.app_checkbox, "field 'checkbox'", CheckBox.class);
        // divider uses the untyped lookup, matching its plain View field.
        target.divider = Utils.findRequiredView(view, R.id.app_divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        ApplicationsAdapter.ApplicationViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields makes a repeated unbind() throw.
        this.target = null;

        target.icon = null;
        target.more = null;
        target.title = null;
        target.subtitle = null;
        target.checkbox = null;
        target.divider = null;
    }

}
