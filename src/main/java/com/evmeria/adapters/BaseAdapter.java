/*
 * Gives its subclasses a shared holder for native ad rows. Subclasses inflate the ad layout, pass
 * in the NativeAdView and its container, and call bindAd for each ad position. bindAd registers
 * the ad's asset views by id and fills headline, body, call-to-action, icon and star rating from
 * the NativeAd. It then attaches the ad and caps the row height. The cap is enforced by a one-shot
 * pre-draw check plus a global-layout check that stays for the holder's lifetime.
 */
package com.evmeria.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The holder's itemView is the container, so RecyclerView lays out and recycles the container,
     * while the annotated fields are bound from the NativeAdView inside it.
     */
    protected static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.ad_app_stars)
        RatingBar mAdAppStars;
        @BindView(R.id.ad_icon)
        ImageView mAdIcon;
        @BindView(R.id.ad_media_group)
        View mAdMediaGroup;
        @BindView(R.id.ad_media)
        ImageView mMain;
        @BindView(R.id.ad_media_view)
        MediaView mMediaView;
        private final NativeAdView adView;
        private final ViewGroup parentGroup;
        /**
         * Becomes true once this holder has registered its permanent global-layout listener on
         * adView.
         */
        private boolean heightCheckAdded;

        NativeAdViewHolder(NativeAdView adView, ViewGroup parentGroup) {
            this(adView, parentGroup, false);
        }

        NativeAdViewHolder(NativeAdView adView, ViewGroup parentGroup, boolean addTopMargin) {
            super(parentGroup);
            this.adView = adView;
            this.parentGroup = parentGroup;
            // Binding against adView means every annotated id must exist under the NativeAdView
            // itself, not merely somewhere in the container.
            ButterKnife.bind(this, adView);
            if (addTopMargin) {
                // The cast assumes the container's layout params are MarginLayoutParams, as
                // RecyclerView.LayoutParams are; any other kind throws ClassCastException here.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentGroup.getLayoutParams();
                params.topMargin = parentGroup.getResources().getDimensionPixelOffset(R.dimen.ad_row_top_margin);
                parentGroup.setLayoutParams(params);
            }
        }

        /**
         * Resets the height to WRAP_CONTENT so the next measure reflects the content, then lets
         * the checks clamp it: with maxHeight 300 px, a measured 420 becomes a fixed 300, while
         * 250 stays wrapped.
         */
        private void limitHeight(View view, int maxHeight) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);

            Runnable runnable = () -> {
                if (view.getMeasuredHeight() > maxHeight) {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    lp.height = maxHeight;
                    view.setLayoutParams(lp);
                }
            };

            // Fires once before the next draw. Returning false cancels that frame, so it is
            // redrawn with the clamped height instead of first appearing at full size.
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                    runnable.run();
                    return false;
                }
            });
            // This listener is never removed, so the check runs again after every layout pass. It
            // is added on the first bind only: each holder caps the same view at the same height.
            if (heightCheckAdded) {
                return;
            }
            heightCheckAdded = true;
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    runnable.run();
                }
            });
        }

        /**
         * Runs on every bind, including for recycled holders, so each branch below resets any
         * visibility it may have changed for a previous ad.
         */
        void bindAd(NativeAd nativeAd) {
            // mMain is hidden on every bind; the ad's media goes through the MediaView registered
            // below.
            mMain.setVisibility(View.GONE);
            adView.setMediaView(adView.findViewById(R.id.ad_media_view));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_app_stars));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            NativeAd.Image icon = nativeAd.getIcon();
            // A missing icon or rating hides its view. The VISIBLE branches matter because a
            // recycled row that showed an ad lacking them would otherwise stay hidden.
            if (icon == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            // getStarRating returns a boxed Double, which is null when the ad carries no rating.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            try {
                // The ad is attached only after every asset view is registered and filled. Any
                // exception is swallowed, so the row still gets its height cap below.
                adView.setNativeAd(nativeAd);
            } catch (Exception e) {
                // failures while attaching the ad are ignored
            }
            // The cap comes from a dimension resource rounded to whole pixels and is applied after
            // the ad is attached.
            int maxHeight = adView.getResources().getDimensionPixelSize(R.dimen.native_ad_max_height);
            limitHeight(adView, maxHeight);
        }

    }
}
