/*
 * Registers with Glide a loader, built by AppIconLoaderFactory from the given context, that turns
 * App2 models into Drawable images, so Glide requests given an App2 resolve through it.
 */
package com.evmeria.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import models.App2;

import loaders.AppIconLoaderFactory;

@GlideModule
public final class ShareAppsGlideModule extends AppGlideModule
{
  @Override
  public void registerComponents(Context context, Glide glide, Registry registry)
  {
    registry.append(App2.class, Drawable.class, new AppIconLoaderFactory(context));
  }
}
