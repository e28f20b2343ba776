/*
 * Copies a music row's child views into a MusicViewHolder's fields by id and clears them again.
 * Each typed lookup fails when its id is missing or the view has another class; the divider is
 * fetched untyped. unbind releases the holder and its views and can run only once.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class MusicAdapter$MusicViewHolder_ViewBinding implements Unbinder {
    private MusicAdapter.MusicViewHolder musicHolder;

    /**
     * Every field is set before the constructor returns, so holder code can use them without null
     * checks once construction succeeds.
     */
    public MusicAdapter$MusicViewHolder_ViewBinding(MusicAdapter.MusicViewHolder holder, View view) {
        this.musicHolder = holder;
        holder.preview = Utils.findRequiredViewAsType(view, R.id.preview, "field 'preview'", ImageView.class);
        holder.more = Utils.findRequiredViewAsType(view, R.id.more, "field 'more'", ImageView.class);
        holder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        holder.subtitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'subtitle'", TextView.class);
        holder.checkbox = Utils.findRequiredViewAsType(view, R.id.checkbox, "field 'checkbox'", CheckBox.class);
        holder.divider = Utils.findRequiredView(view, R.id.divider, "field 'divider'");
    }

    @Override
    public void unbind() {
        MusicAdapter.MusicViewHolder holder = this.musicHolder;
        // A null holder means unbind already ran, so a repeated call throws.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is cleared first so that any later unbind fails at the check above.
        this.musicHolder = null;
        holder.preview = null;
        holder.more = null;
        holder.title = null;
        holder.subtitle = null;
        holder.checkbox = null;
        holder.divider = null;
    }
}
