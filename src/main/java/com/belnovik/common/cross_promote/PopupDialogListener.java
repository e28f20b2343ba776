/*
 * Callbacks that report a popup's name when it is shown, accepted or declined.
 */
package com.belnovik.common.cross_promote;

public interface PopupDialogListener {
    void onCrossPromotionAdShown(String adId);

    void onCrossPromotionAdClickedYes(String adId);

    void onCrossPromotionAdClickedNo(String adId);
}
