/*
 * Builds one pager page from its arguments alone. Both public factories call newInstance, which
 * stores the title, subtitle and both colours, and each then adds exactly one image key to that
 * same Bundle. onCreateView inflates the page layout, binds the three views and copies the Bundle
 * values onto them. An image URL wins when present; otherwise the drawable id is used. Because
 * everything lives in the arguments, a page the system recreates from saved state shows the same
 * content.
 */
package com.evmeria.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.util.ImageLoader;

/**
 * One page of the GoPro pager: a title, a subtitle and an image (from a URL or a drawable), all
 * taken from its argument Bundle.
 */
public class GoProPageFragment extends Fragment {

  /**
   * Bundle keys shared by the factories and onCreateView; renaming a key in only one place leaves
   * that value unset.
   */
  private static final String ARG_TITLE = "ARG_TITLE";
  private static final String ARG_SUBTITLE = "ARG_SUBTITLE";
  private static final String ARG_IMAGE_URL = "ARG_IMAGE_URL";
  private static final String ARG_IMAGE_RES_ID = "ARG_IMAGE_RES_ID";
  private static final String ARG_TITLE_COLOR = "ARG_TITLE_COLOR";
  private static final String ARG_SUBTITLE_COLOR = "ARG_SUBTITLE_COLOR";

  @BindView(R.id.primaryText) TextView mTitle;
  @BindView(R.id.secondaryText) TextView mSubtitle;
  @BindView(R.id.image) ImageView mImage;

  public static GoProPageFragment newInstanceWithImageUrl(String title, String subtitle,
      String imageUrl, int titleColor, int subtitleColor) {
    GoProPageFragment fragment = newInstance(title, subtitle, titleColor, subtitleColor);
    // getArguments() is non-null here because newInstance has just set the Bundle.
    fragment.getArguments().putString(ARG_IMAGE_URL, imageUrl);
    return fragment;
  }

  public static GoProPageFragment newInstanceWithImageRes(String title, String subtitle,
      int imageResId, int titleColor, int subtitleColor) {
    GoProPageFragment fragment = newInstance(title, subtitle, titleColor, subtitleColor);
    fragment.getArguments().putInt(ARG_IMAGE_RES_ID, imageResId);
    return fragment;
  }

  private static GoProPageFragment newInstance(String title, String subtitle, int titleColor,
      int subtitleColor) {
    GoProPageFragment fragment = new GoProPageFragment();
    Bundle args = new Bundle();
    args.putString(ARG_TITLE, title);
    args.putString(ARG_SUBTITLE, subtitle);
    args.putInt(ARG_TITLE_COLOR, titleColor);
    args.putInt(ARG_SUBTITLE_COLOR, subtitleColor);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_go_pro_page, container, false);
    // Binding must come before the reads below, because mTitle, mSubtitle and mImage stay null
    // until bound.
    ButterKnife.bind(this, view);

    Bundle arguments = getArguments();
    // The Bundle is null only if the fragment was created without a factory; the layout then keeps
    // its own defaults.
    if (arguments != null) {
      mTitle.setText(arguments.getString(ARG_TITLE));
      mSubtitle.setText(arguments.getString(ARG_SUBTITLE));
      // A missing colour key reads as 0, which is fully transparent text.
      mTitle.setTextColor(arguments.getInt(ARG_TITLE_COLOR));
      mSubtitle.setTextColor(arguments.getInt(ARG_SUBTITLE_COLOR));
      String imageUrl = arguments.getString(ARG_IMAGE_URL);
      // A page made by newInstanceWithImageRes has no URL key, so it falls through to the resource
      // id.
      if (imageUrl != null) {
        ImageLoader.with(this).load(imageUrl).into(mImage);
      } else {
        mImage.setImageResource(arguments.getInt(ARG_IMAGE_RES_ID));
      }
    }
    return view;
  }
}
