/*
 * Copies the native-ad row's child views into a NativeAdViewHolder's fields by id and later clears
 * them. The constructor looks up each field under the given root view and checks its class. unbind
 * releases the holder and its view references, and it may run only once.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;
import com.google.android.gms.ads.nativead.MediaView;

public class BaseAdapter$NativeAdViewHolder_ViewBinding implements Unbinder {
    private BaseAdapter.NativeAdViewHolder nativeAdHolder;

    /**
     * Each lookup uses a findRequired variant, so a missing id or a view of the wrong class makes
     * construction fail instead of leaving a null field.
     */
    public BaseAdapter$NativeAdViewHolder_ViewBinding(BaseAdapter.NativeAdViewHolder holder, View view) {
        this.nativeAdHolder = holder;
        holder.mAdMediaGroup = Utils.findRequiredView(view, R.id.ad_media_group, "field 'mAdMediaGroup'");
        holder.mMediaView = Utils.findRequiredViewAsType(view, R.id.ad_media_view, "field 'mMediaView'", MediaView.class);
        holder.mMain = Utils.findRequiredViewAsType(view, R.id.ad_media, "field 'mMain'", ImageView.class);
        holder.mAdIcon = Utils.findRequiredViewAsType(view, R.id.ad_icon, "field 'mAdIcon'", ImageView.class);
        holder.mAdAppStars = Utils.findRequiredViewAsType(view, R.id.ad_app_stars, "field 'mAdAppStars'", RatingBar.class);
    }

    @Override
    public void unbind() {
        BaseAdapter.NativeAdViewHolder holder = this.nativeAdHolder;
        // A null holder means unbind already ran, so a second call throws rather than silently
        // doing nothing.
        if (holder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The holder reference is dropped first, so any later call reaches the check above.
        this.nativeAdHolder = null;
        holder.mAdMediaGroup = null;
        holder.mMediaView = null;
        holder.mMain = null;
        holder.mAdIcon = null;
        holder.mAdAppStars = null;
    }
}
