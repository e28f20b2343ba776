/*
 * Binds SplashActivity's root view and Lottie loading animation to its fields, and unbind sets
 * them back to null; a second unbind throws.
 */
package com.evmeria.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.evmeria.shrethis.appshare.R;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // The root is looked up without a type check, so any view type with this id is accepted.
    target.mRoot = Utils.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mLoadingAnimation = Utils.findRequiredViewAsType(source, R.id.loadingAnimation, "field 'mLoadingAnimation'", LottieAnimationView.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRoot = null;
    target.mLoadingAnimation = null;
  }
}
