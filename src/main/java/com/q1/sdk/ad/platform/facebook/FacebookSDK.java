/*
 * Forwards ad and analytics events to the Facebook App Events logger. Each track method turns its
 * parameter object into a Bundle of Facebook event keys and hands it to a private logEvent or
 * logPurchase wrapper. The wrappers fetch one lazily created shared logger and quietly skip the
 * event while the Facebook SDK is not initialized. onCreate calls setInitFail when the SDK is not
 * yet initialized. trackEvent and trackPayment return early on checkInitFail, while the other
 * track methods rely only on the null-logger check. The lifecycle, super-property and dynamic-API
 * hooks are empty.
 */
package com.q1.sdk.ad.platform.facebook;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.q1.common.Q1ContextWrapper;
import com.q1.sdk.ad.server.AdPlatformFunIpm;
import com.q1.sdk.ad.server.data.AdParams;
import com.q1.sdk.ad.server.data.BaseParams;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.sdk.dynamic.DynamicApi;
import com.q1.sdk.common.sdk.dynamic.ExpandCallback;
import com.q1.sdk.common.sdk.dynamic.ExpandData;
import com.q1.sdk.common.utils.TypeCastUtils;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Map;
import java.util.Set;

public class FacebookSDK extends AdPlatformFunIpm {

    /**
     * Volatile because getLogger creates it at most once inside a lock, and every later read
     * happens without locking.
     */
    private volatile AppEventsLogger mLogger;


    /**
     * Uses double-checked locking, so the synchronized block runs only while mLogger is null. If
     * the Facebook SDK is not initialized, it returns null and caches nothing, so a call made
     * after initialization still creates the logger.
     */
    private AppEventsLogger getLogger() {
        if (mLogger == null) {
            synchronized (this) {
                if (mLogger == null) {
                    if (!FacebookSdk.isInitialized()) {
                        SDKLogger.w("FacebookSdk 未初始化，事件跳过");
                        return null;
                    }
                    mLogger = AppEventsLogger.newLogger(Q1ContextWrapper.getContext());
                }
            }
        }
        return mLogger;
    }

    /**
     * Each wrapper drops the event when getLogger returns null, so callers need no null check of
     * their own.
     */
    private void logEvent(String eventName) {
        AppEventsLogger logger = getLogger();
        if (logger != null) {
            logger.logEvent(eventName);
        }
    }

    private void logEvent(String eventName, Bundle parameters) {
        AppEventsLogger logger = getLogger();
        if (logger != null) {
            logger.logEvent(eventName, parameters);
        }
    }

    private void logEvent(String eventName,
                          double valueToSum, Bundle parameters) {
        AppEventsLogger logger = getLogger();
        if (logger != null) {
            logger.logEvent(eventName, valueToSum, parameters);
        }
    }

    private void logPurchase(BigDecimal purchaseAmount, Currency currency,
                             Bundle parameters) {
        AppEventsLogger logger = getLogger();
        if (logger != null) {
            logger.logPurchase(purchaseAmount, currency, parameters);
        }
    }

    /**
     * No dynamic API is offered: requests are ignored, the callback is not invoked here, and
     * fundPlatformExt returns null.
     */
    @Override
    public void requestApi(ExpandData data, ExpandCallback callback) {

    }

    @Override
    public <I extends DynamicApi> I fundPlatformExt(PlatformConstants platformConstants) {
        return null;
    }

    @Override
    public void init() {
    }

    @Override
    public void registerSuperProperties(PlatformConstants platformConstants,
                                        Map<String, String> properties) {

    }

    @Override
    public void clearSuperProperties(PlatformConstants platformConstants) {

    }

    private Set<String> mKeys;

    /**
     * Handles the generic parameter type. Any BaseParams that is not a FacebookParams is logged
     * and dropped.
     */
    @Override
    public void trackEvent(BaseParams baseParams) {
        if (checkInitFail("trackEvent 事件上报")) {
            return;
        }
        BaseParams.FacebookParams params = TypeCastUtils.castOrNull(BaseParams.FacebookParams.class, baseParams);
        if (params == null) {
            SDKLogger.e("trackEvent：facebookParams is null");
            return;
        }
        final String event = params.eventName;
        // A null or empty event name drops the event without logging.
        if (!TextUtils.isEmpty(event)) {
            Bundle bundle = new Bundle();
            Map<String, Object> map = params.params;
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    // Integer and Boolean values keep their type in the Bundle. Every other value
                    // is stored as a String through castOrDefault, with "" as the default.
                    if (entry.getValue() instanceof Integer) {
                        bundle.putInt(entry.getKey(), TypeCastUtils.castOrDefault(Integer.class, entry.getValue(), 0));
                    } else if (entry.getValue() instanceof Boolean) {
                        bundle.putBoolean(entry.getKey(), TypeCastUtils.castOrDefault(Boolean.class, entry.getValue(), false));
                    } else {
                        bundle.putString(entry.getKey(), TypeCastUtils.castOrDefault(String.class, entry.getValue(), ""));
                    }
                }
                SDKLogger.d("FacebookEvent: " + event + " set params:" + params.params.toString());
            }
            // A non-empty payCurrency is written after the map entries, so it replaces any
            // fb_currency key that came from params.
            if (!TextUtils.isEmpty(params.payCurrency)) {
                SDKLogger.d("FacebookEvent: " + event + " set payCurrency:" + params.payCurrency);
                bundle.putString("fb_currency", params.payCurrency);
            }
            // The logger is fetched directly here instead of through the wrappers. A null logger
            // ends the call without tracking anything.
            AppEventsLogger client = getLogger();
            if (client == null) {
                return;
            }
            // For example, a payRevenue of 9.99 logs the event with valueToSum 9.99, while 0 or a
            // negative amount logs it with no value.
            if (params.payRevenue > 0) {
                SDKLogger.d("FacebookEvent: " + event + " set payRevenue:" + params.payRevenue);
                client.logEvent(event, params.payRevenue, bundle);
                SDKLogger.d("FacebookEvent: " + event + " track");
            } else {
                client.logEvent(event, bundle);
                SDKLogger.d("FacebookEvent: " + event + " track");
            }
        }
    }

    @Override
    public void trackEvent(AdParams params) {
        if (checkInitFail("trackEvent 事件上报")) {
            return;
        }
        final String event = params.eventName;
        if (!TextUtils.isEmpty(event)) {
            Bundle bundle = new Bundle();
            Map<String, String> map = params.params;
            if (map != null && !map.isEmpty()) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            if (params.totalValue > 0) {
                logEvent(event, params.totalValue, bundle);
            } else {
                logEvent(event, bundle);
            }
        }
    }

    /**
     * payCurrency must be a code that Currency.getInstance accepts, and the order id travels as
     * fb_content_id. BigDecimal.valueOf uses the double's decimal string form, so 9.99 stays 9.99
     * rather than turning into its binary expansion.
     */
    @Override
    public void trackPayment(AdParams params) {
        if (checkInitFail("trackPayment 收入事件上报")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_id", params.orderId);

        logPurchase(
                BigDecimal.valueOf(params.payRevenue),
                Currency.getInstance(params.payCurrency),
                bundle);
    }

    @Override
    public void trackActivatedApp() {
        // No checkInitFail guard applies here; only the null-logger check inside logEvent does.
        logEvent("fb_mobile_activate_app");
    }

    @Override
    public void trackInstallApp(AdParams params) {
        // Install is reported as an ordinary custom event under params.eventName, so it passes
        // through the same init check and totalValue rule.
        trackEvent(params);
    }

    @Override
    public void trackAdd2Card(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putString("fb_content_type", params.contentType);
        bundle.putString("fb_currency", params.payCurrency);
        // payRevenue is always passed as the value to sum here, even when it is zero.
        logEvent("fb_mobile_add_to_cart", params.payRevenue, bundle);
    }

    @Override
    public void trackCompleteRegistration(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method",
                params.registrationMethod);
        logEvent("fb_mobile_complete_registration", bundle);
    }

    @Override
    public void trackCompleteTutorial(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        // Booleans are sent as int 1 or 0 under fb_success, here and in the other events that
        // carry that key.
        bundle.putInt("fb_success", (params.success ? 1 : 0));
        logEvent("fb_mobile_tutorial_completion", bundle);
    }

    @Override
    public void trackUnlockAchievement(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_description", params.description);
        logEvent("fb_mobile_achievement_unlocked", bundle);
    }

    @Override
    public void trackAdClick(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", params.adType);
        logEvent("AdClick", bundle);
    }

    @Override
    public void trackAdImpression(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_type", params.adType);
        logEvent("AdImpression", bundle);
    }

    @Override
    public void trackAddPaymentInfo(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putInt("fb_success", (params.success ? 1 : 0));
        // This event sums params.value, not payRevenue or totalValue.
        logEvent("fb_mobile_add_payment_info", params.value, bundle);
    }

    @Override
    public void trackContact(AdParams params) {
        // Contact, CustomizeProduct, Donate, FindLocation, Schedule and SubmitApplication send
        // only the event name and ignore their params.
        logEvent("Contact");
    }

    @Override
    public void trackCustomizeProduct(AdParams params) {
        logEvent("CustomizeProduct");
    }

    @Override
    public void trackDonate(AdParams params) {
        logEvent("Donate");
    }

    @Override
    public void trackFindLocation(AdParams params) {
        logEvent("FindLocation");
    }

    @Override
    public void trackInitiateCheckout(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putString("fb_content_type", params.contentType);
        // numItems goes in as an int, and paymentInfoAvailable is mapped to 1 or 0 below.
        bundle.putInt("fb_num_items", params.numItems);
        bundle.putInt("fb_payment_info_available",
                (params.paymentInfoAvailable ? 1 : 0));
        bundle.putString("fb_currency", params.payCurrency);
        // totalPrice is the value to sum for checkout. Other events sum different fields:
        // ratingGiven for rating, and price for trial, subscription, content view and wishlist.
        logEvent("fb_mobile_initiated_checkout", params.totalPrice, bundle);
    }

    @Override
    public void trackRate(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", params.contentType);
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putInt("fb_max_rating_value", params.maxRatingValue);
        // The rating given is the value to sum, and the scale's upper bound travels as
        // fb_max_rating_value.
        logEvent("fb_mobile_rate", params.ratingGiven, bundle);
    }

    @Override
    public void trackSchedule(AdParams params) {
        logEvent("Schedule");
    }

    @Override
    public void trackSearch(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", params.contentType);
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putString("fb_search_string", params.searchString);
        bundle.putInt("fb_success", (params.success ? 1 : 0));
        logEvent("fb_mobile_search", bundle);
    }

    @Override
    public void trackSpendCredits(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putString("fb_content_type", params.contentType);
        // Spent credits are summed from totalValue, and unlike trackEvent this sends the value
        // even when it is zero.
        logEvent("fb_mobile_spent_credits", params.totalValue, bundle);
    }

    @Override
    public void trackStartTrial(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_order_id", params.orderId);
        bundle.putString("fb_currency", params.payCurrency);
        // StartTrial and Subscribe send the same two keys and both sum params.price.
        logEvent("StartTrial", params.price, bundle);
    }

    @Override
    public void trackSubmitApplication(AdParams params) {
        logEvent("SubmitApplication");
    }

    @Override
    public void trackSubscribe(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_order_id", params.orderId);
        bundle.putString("fb_currency", params.payCurrency);
        logEvent("Subscribe", params.price, bundle);
    }

    @Override
    public void trackAchieveLevel(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_level", params.level);
        logEvent("fb_mobile_level_achieved", bundle);
    }

    @Override
    public void trackViewContent(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content_type", params.contentType);
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putString("fb_currency", params.payCurrency);
        // price is the value to sum, with payCurrency sent as fb_currency.
        logEvent("fb_mobile_content_view", params.price, bundle);
    }

    @Override
    public void trackAdd2WishList(AdParams params) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", params.contentData);
        bundle.putString("fb_content_id", params.contentId);
        bundle.putString("fb_content_type", params.contentType);
        bundle.putString("fb_currency", params.payCurrency);
        logEvent("fb_mobile_add_to_wishlist", params.price, bundle);
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the Facebook SDK is not initialized by this point, the adapter is marked failed and
        // debug logging is not enabled.
        if (!FacebookSdk.isInitialized()) {
            setInitFail();
            return;
        }
        // create the logger up front
        getLogger();
        // When the shared config is in debug mode, Facebook debug mode and APP_EVENTS logging are
        // switched on, so the Facebook SDK logs each app event.
        if (CommonConfig.isDebug()) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The platform value identifies this adapter as the Facebook one.
     */
    @Override
    public PlatformConstants getPlatform() {
        return PlatformConstants.Facebook;
    }

    /**
     * No setup happens here: this class never initializes the Facebook SDK itself and only checks
     * FacebookSdk.isInitialized.
     */
    @Override
    public void appInit(CommonConfig commonConfig, Application appContext) {

    }
}
