/*
 * Looks up the header row's single text view for ApplicationsAdapter.HeaderViewHolder and clears
 * it again in unbind().
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class ApplicationsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {

    private ApplicationsAdapter.HeaderViewHolder target;

    public ApplicationsAdapter$HeaderViewHolder_ViewBinding(ApplicationsAdapter.HeaderViewHolder target, View view) {
        this.target = target;

        // Throws if R.id.text is absent from the header layout or is not a TextView.
        target.text = Utils.findRequiredViewAsType(view, R.id.text, "field 'text'", TextView.class);
    }

    @Override
    public void unbind() {
        ApplicationsAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.text = null;
    }

}
