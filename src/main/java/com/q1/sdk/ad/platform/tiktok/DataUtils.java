/*
 * Converts this SDK's TikTok purchase data and event names into the TikTok SDK's own types. Both
 * static methods return null when the input cannot be converted, so callers must check for null
 * before passing the result on.
 */
package com.q1.sdk.ad.platform.tiktok;

import com.q1.sdk.ad.server.data.AdTTPurchaseInfo;
import com.q1.sdk.ad.server.data.BaseParams;
import com.tiktok.appevents.TTPurchaseInfo;
import com.tiktok.appevents.base.EventName;

public class DataUtils {

    /**
     * Wraps the purchase and SKU details into a TikTok TTPurchaseInfo. A null purchaseInfo throws
     * NullPointerException, because only TikTok's validation exception is caught.
     */
    public static TTPurchaseInfo sdk2ttData(AdTTPurchaseInfo purchaseInfo) {
        TTPurchaseInfo ttPurchaseInfo = null;
        try {
            ttPurchaseInfo = new TTPurchaseInfo(
                    purchaseInfo.getPurchase(),
                    purchaseInfo.getSkuDetails()
            );
        } catch (TTPurchaseInfo.InvalidTTPurchaseInfoException e) {
            // When TikTok rejects the data, the stack trace is printed and the method falls
            // through to return the initial null.
            e.printStackTrace();
        }
        return ttPurchaseInfo;
    }

    /**
     * Maps each listed local event name to the TikTok constant of the same name. A null input
     * returns null early, because a switch on a null enum would throw.
     */
    public static EventName sdk2ttData(BaseParams.TTParams.EventName eventName) {
        if (eventName == null) {
            return null;
        }
        switch (eventName) {
            case ACHIEVE_LEVEL:
                return EventName.ACHIEVE_LEVEL;
            case ADD_PAYMENT_INFO:
                return EventName.ADD_PAYMENT_INFO;
            case COMPLETE_TUTORIAL:
                return EventName.COMPLETE_TUTORIAL;
            case CREATE_GROUP:
                return EventName.CREATE_GROUP;
            case CREATE_ROLE:
                return EventName.CREATE_ROLE;
            case GENERATE_LEAD:
                return EventName.GENERATE_LEAD;
            case IN_APP_AD_CLICK:
                return EventName.IN_APP_AD_CLICK;
            case IN_APP_AD_IMPR:
                return EventName.IN_APP_AD_IMPR;
            case INSTALL_APP:
                return EventName.INSTALL_APP;
            case JOIN_GROUP:
                return EventName.JOIN_GROUP;
            case LAUNCH_APP:
                return EventName.LAUNCH_APP;
            case LOAN_APPLICATION:
                return EventName.LOAN_APPLICATION;
            case LOAN_APPROVAL:
                return EventName.LOAN_APPROVAL;
            case LOAN_DISBURSAL:
                return EventName.LOAN_DISBURSAL;
            case LOGIN:
                return EventName.LOGIN;
            case RATE:
                return EventName.RATE;
            case REGISTRATION:
                return EventName.REGISTRATION;
            case SEARCH:
                return EventName.SEARCH;
            case SPEND_CREDITS:
                return EventName.SPEND_CREDITS;
            case START_TRIAL:
                return EventName.START_TRIAL;
            case SUBSCRIBE:
                return EventName.SUBSCRIBE;
            case UNLOCK_ACHIEVEMENT:
                return EventName.UNLOCK_ACHIEVEMENT;
            // Any other local constant has no TikTok counterpart here and yields null.
            default:
                return null;
        }
    }
}
