package com.evmeria.fragments;

/** The host of NuePageFragment pages: told when a page's close button is tapped. */
public interface NuePageListener {
    void onCloseClicked();
}
