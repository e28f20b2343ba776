/*
 * Describes the shape of a remote configuration: each constructor property is a mutable field
 * tagged with its remote key name, and adsEngine and ratingsReviewsBeginsToShow also set
 * defaultWhenEmpty. Subclasses supply the values; only revenueCatOffering and selfCheck may be
 * null, and selfCheck alone has a default.
 */
package com.belnovik.common.remote_config.model

import androidx.annotation.Keep
import wc.RemoteConfigField

@Keep
abstract class MainConfig(
    @field:RemoteConfigField(name = "revenue_cat_offering")
    var revenueCatOffering: String?,
    @field:RemoteConfigField(name = "ads_engine", defaultWhenEmpty = true)
    var adsEngine: String,
    @field:RemoteConfigField(name = "show_ad_screen_on_start")
    var showAdScreenOnStart: Boolean ,
    @field:RemoteConfigField(name = "paywall_to_show")
    var paywallToShow: String,
    @field:RemoteConfigField(name = "paywall_to_show_on_first_start")
    var paywallToShowOnFirstStart: String,
    @field:RemoteConfigField(name = "paywall_to_show_on_occasional_opens")
    var paywallToShowOnOccasionalOpens: String,
    @field:RemoteConfigField(name = "paywall_occasional_opens_pattern")
    var paywallOccasionalOpensPattern: String,
    @field:RemoteConfigField(name = "events_to_trigger_paywall")
    var eventsToTriggerPaywall: String,
    @field:RemoteConfigField(name = "ratings_reviews_begins_to_show", defaultWhenEmpty = true)
    var ratingsReviewsBeginsToShow: String,
    @field:RemoteConfigField(name = "track_performance")
    var trackPerformance: Boolean ,
    @field:RemoteConfigField(name = "self_check")
    var selfCheck: String? = null){
}
