package com.evmeria.glide;

import K4.a_2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.j_2;

import models.App2;

import loaders.AppIconLoaderFactory;

/**
 * Glide module that lets App2 models load as Drawables through AppIconLoaderFactory.
 */
public final class ShareAppsGlideModule extends a_2
{
  @Override
  public void a(Context paramContext, c_2 glide, j_2 registry)
  {
    registry.o(App2.class, Drawable.class, new AppIconLoaderFactory(paramContext));
  }
}
