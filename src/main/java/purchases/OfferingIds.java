package purchases;

/** Offering ids of the paywalls, which also key their rewarded-ad placements. */
public final class OfferingIds {

    public static final String REWARDED_AD_ID = "go_pro_rewarded_ad";
    public static final String GO_PRO2_OFFERING = "go_pro2_offering";
    public static final String GO_PRO3_OFFERING = "go_pro3_offering";

    private OfferingIds() {
    }
}
