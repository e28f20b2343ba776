/*
 * Shows one page with a primary and a secondary text, an image taken from a URL or a drawable
 * resource, and an optional tinted close button. Every setting travels in the arguments Bundle:
 * the two public factories fill it, and onCreateView binds the views, reads the values back and
 * applies them. onCreateView then resolves a NuePageListener from the parent fragment or the host
 * activity and throws if neither implements it. A click on the close button is passed to that
 * listener.
 */
package com.evmeria.fragments;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.util.ImageLoader;

public class NuePageFragment extends Fragment {

  /**
   * Bundle keys shared by the factories and onCreateView; each factory sets only one of
   * ARG_IMAGE_URL and ARG_IMAGE_RES_ID.
   */
  private static final String ARG_PRIMARY_TEXT = "ARG_PRIMARY_TEXT";
  private static final String ARG_SECONDARY_TEXT = "ARG_SECONDARY_TEXT";
  private static final String ARG_IMAGE_URL = "ARG_IMAGE_URL";
  private static final String ARG_IMAGE_RES_ID = "ARG_IMAGE_RES_ID";
  private static final String ARG_SHOW_CLOSE = "ARG_SHOW_CLOSE";
  private static final String ARG_PRIMARY_TEXT_COLOR = "ARG_PRIMARY_TEXT_COLOR";
  private static final String ARG_SECONDARY_TEXT_COLOR = "ARG_SECONDARY_TEXT_COLOR";
  private static final String ARG_CLOSE_BUTTON_COLOR = "ARG_CLOSE_BUTTON_COLOR";

  @BindView(R.id.primaryText) TextView mPrimaryText;
  @BindView(R.id.secondaryText) TextView mSecondaryText;
  @BindView(R.id.image) ImageView mImage;
  @BindView(R.id.closeButton) ImageView mCloseButton;

  /**
   * Assigned near the end of onCreateView, before the view is returned, so it is set by the time
   * the close button can be clicked.
   */
  private NuePageListener listener;

  /**
   * Image variant whose URL is loaded through ImageLoader when the view is created.
   */
  public static NuePageFragment newInstanceWithImageUrl(String primaryText,
      String secondaryText, String imageUrl, int primaryTextColor,
      int secondaryTextColor, boolean showClose, int closeButtonColor) {
    NuePageFragment fragment =
        newInstance(primaryText, secondaryText, primaryTextColor, secondaryTextColor, showClose,
            closeButtonColor);
    // getArguments() is non-null here because newInstance has just called setArguments.
    fragment.getArguments().putString(ARG_IMAGE_URL, imageUrl);
    return fragment;
  }

  public static NuePageFragment newInstanceWithImageResource(String primaryText,
      String secondaryText, int imageResId, int primaryTextColor,
      int secondaryTextColor, boolean showClose, int closeButtonColor) {
    NuePageFragment fragment =
        newInstance(primaryText, secondaryText, primaryTextColor, secondaryTextColor, showClose,
            closeButtonColor);
    // No URL key is stored, so onCreateView falls through to setImageResource with this id.
    fragment.getArguments().putInt(ARG_IMAGE_RES_ID, imageResId);
    return fragment;
  }

  /**
   * Private builder shared by both factories, holding every argument except the image source.
   */
  private static NuePageFragment newInstance(String primaryText, String secondaryText,
      int primaryTextColor, int secondaryTextColor, boolean showClose,
      int closeButtonColor) {
    NuePageFragment fragment = new NuePageFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PRIMARY_TEXT, primaryText);
    args.putString(ARG_SECONDARY_TEXT, secondaryText);
    args.putBoolean(ARG_SHOW_CLOSE, showClose);
    args.putInt(ARG_PRIMARY_TEXT_COLOR, primaryTextColor);
    args.putInt(ARG_SECONDARY_TEXT_COLOR, secondaryTextColor);
    args.putInt(ARG_CLOSE_BUTTON_COLOR, closeButtonColor);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {

    Bundle arguments = getArguments();

    View view = inflater.inflate(R.layout.fragment_nue_page, container, false);

    // Must run before the bound fields are used below; until then they are null.
    ButterKnife.bind(this, view);

    // With no arguments the views keep their layout defaults, but a listener is still required
    // below.
    if (arguments != null) {

      String primaryText = getArguments().getString(ARG_PRIMARY_TEXT);
      String secondaryText = getArguments().getString(ARG_SECONDARY_TEXT);
      String imageUrl = getArguments().getString(ARG_IMAGE_URL);
      // getInt gives 0 for a missing key, so in the URL variant this is 0 and is not used.
      int imageResId = getArguments().getInt(ARG_IMAGE_RES_ID);
      int primaryTextColor = getArguments().getInt(ARG_PRIMARY_TEXT_COLOR);
      int secondaryTextColor = getArguments().getInt(ARG_SECONDARY_TEXT_COLOR);
      boolean showClose = getArguments().getBoolean(ARG_SHOW_CLOSE);
      int closeButtonColor = getArguments().getInt(ARG_CLOSE_BUTTON_COLOR);

      mPrimaryText.setText(primaryText);
      mSecondaryText.setText(secondaryText);
      // A stored URL takes precedence; only a missing URL key selects the resource id.
      if (imageUrl != null) {
        ImageLoader.with(this).load(imageUrl).into(mImage);
      } else {
        mImage.setImageResource(imageResId);
      }
      mPrimaryText.setTextColor(primaryTextColor);
      mSecondaryText.setTextColor(secondaryTextColor);
      // The tint is applied even when the button is hidden.
      ImageViewCompat.setImageTintList(mCloseButton, ColorStateList.valueOf(closeButtonColor));
      mCloseButton.setVisibility(showClose ? View.VISIBLE : View.GONE);

      if (showClose) {
        mCloseButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            listener.onCloseClicked();
          }
        });
      }
    }

    // The parent fragment takes precedence as listener; the host activity is the fallback.
    FragmentActivity activity = getActivity();
    Fragment parent = getParentFragment();
    // Parent fragment is checked first, so when both the parent and the activity implement the
    // listener, the parent wins.
    if (parent instanceof NuePageListener) {
      this.listener = (NuePageListener) parent;
    }

    if (listener == null && activity instanceof NuePageListener) {
      this.listener = (NuePageListener) activity;
    }

    // Neither candidate implements the interface, so creating the view fails at once rather than
    // on the first click.
    if (listener == null) {
      throw new ClassCastException(
          String.format("%s doesn't implement %s but have to.", activity.getClass().getSimpleName(),
              NuePageListener.class.getSimpleName()));
    }

    return view;
  }
}
