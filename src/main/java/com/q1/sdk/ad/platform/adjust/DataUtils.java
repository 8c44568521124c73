/*
 * Translates data between this SDK's own Adjust model classes in com.q1.sdk.ad.server.data and the
 * matching Adjust SDK classes by copying fields one by one. Attribution converts both ways. Event
 * and session success or failure results convert only from Adjust to the local model. Log level
 * and third-party sharing settings convert only from the local model to Adjust. Every method is
 * static, keeps no state and builds a new object on each call, so call order does not matter.
 */
package com.q1.sdk.ad.platform.adjust;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.q1.sdk.ad.server.data.AdjustEventFailure;
import com.q1.sdk.ad.server.data.AdjustEventSuccess;
import com.q1.sdk.ad.server.data.AdjustLogLevel;
import com.q1.sdk.ad.server.data.AdjustSessionFailure;
import com.q1.sdk.ad.server.data.AdjustSessionSuccess;

public class DataUtils {

    /**
     * Builds a new Adjust attribution from the local one by copying all eleven fields one to one;
     * string references are shared, not cloned, and a null argument throws NullPointerException on
     * the first field read.
     */
    public static AdjustAttribution native2Adjust(com.q1.sdk.ad.server.data.AdjustAttribution adjustAttribution) {
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.trackerToken = adjustAttribution.trackerToken;
        attribution.trackerName = adjustAttribution.trackerName;
        attribution.network = adjustAttribution.network;
        attribution.campaign = adjustAttribution.campaign;
        attribution.adgroup = adjustAttribution.adgroup;
        attribution.creative = adjustAttribution.creative;
        attribution.clickLabel = adjustAttribution.clickLabel;
        attribution.costType = adjustAttribution.costType;
        // costAmount is assigned here with no NaN check, so a NaN in the local object reaches the
        // Adjust object unchanged.
        attribution.costAmount = adjustAttribution.costAmount;
        attribution.costCurrency = adjustAttribution.costCurrency;
        attribution.fbInstallReferrer = adjustAttribution.fbInstallReferrer;
        return attribution;
    }

    /**
     * Reverse of native2Adjust: copies the same eleven fields from an Adjust attribution into a
     * new local one, with one exception for costAmount below.
     */
    public static com.q1.sdk.ad.server.data.AdjustAttribution adjust2Native(AdjustAttribution adjustAttribution) {
        com.q1.sdk.ad.server.data.AdjustAttribution attribution = new com.q1.sdk.ad.server.data.AdjustAttribution();
        attribution.trackerToken = adjustAttribution.trackerToken;
        attribution.trackerName = adjustAttribution.trackerName;
        attribution.network = adjustAttribution.network;
        attribution.campaign = adjustAttribution.campaign;
        attribution.adgroup = adjustAttribution.adgroup;
        attribution.creative = adjustAttribution.creative;
        attribution.clickLabel = adjustAttribution.clickLabel;
        attribution.costType = adjustAttribution.costType;
        // When costAmount is NaN the assignment is skipped, so the local costAmount keeps whatever
        // value the local class starts with; for example 1.5 is copied, while NaN leaves that
        // starting value in place.
        if (!Double.isNaN(adjustAttribution.costAmount)) {
            attribution.costAmount = adjustAttribution.costAmount;
        }
        attribution.costCurrency = adjustAttribution.costCurrency;
        attribution.fbInstallReferrer = adjustAttribution.fbInstallReferrer;
        return attribution;
    }

    /**
     * Copies the six fields of an Adjust event success result into a new local object;
     * jsonResponse is assigned by reference, so both objects point at the same instance.
     */
    public static com.q1.sdk.ad.server.data.AdjustEventSuccess adjust2Native(com.adjust.sdk.AdjustEventSuccess eventSuccess) {
        com.q1.sdk.ad.server.data.AdjustEventSuccess adjustEventSuccess = new com.q1.sdk.ad.server.data.AdjustEventSuccess();
        adjustEventSuccess.adid = eventSuccess.adid;
        adjustEventSuccess.message = eventSuccess.message;
        adjustEventSuccess.timestamp = eventSuccess.timestamp;
        adjustEventSuccess.eventToken = eventSuccess.eventToken;
        adjustEventSuccess.callbackId = eventSuccess.callbackId;
        adjustEventSuccess.jsonResponse = eventSuccess.jsonResponse;
        return adjustEventSuccess;
    }

    /**
     * Same six fields as the event success conversion, plus willRetry, which only failure results
     * carry.
     */
    public static com.q1.sdk.ad.server.data.AdjustEventFailure adjust2Native(com.adjust.sdk.AdjustEventFailure eventFailure) {
        com.q1.sdk.ad.server.data.AdjustEventFailure adjustEventFailure = new com.q1.sdk.ad.server.data.AdjustEventFailure();
        adjustEventFailure.adid = eventFailure.adid;
        adjustEventFailure.message = eventFailure.message;
        adjustEventFailure.timestamp = eventFailure.timestamp;
        adjustEventFailure.eventToken = eventFailure.eventToken;
        adjustEventFailure.callbackId = eventFailure.callbackId;
        adjustEventFailure.jsonResponse = eventFailure.jsonResponse;
        adjustEventFailure.willRetry = eventFailure.willRetry;
        return adjustEventFailure;
    }

    /**
     * Session results have no eventToken or callbackId, so only adid, message, timestamp,
     * jsonResponse and willRetry are copied.
     */
    public static com.q1.sdk.ad.server.data.AdjustSessionFailure adjust2Native(com.adjust.sdk.AdjustSessionFailure sessionFailure) {
        com.q1.sdk.ad.server.data.AdjustSessionFailure adjustSessionFailure = new com.q1.sdk.ad.server.data.AdjustSessionFailure();
        adjustSessionFailure.adid = sessionFailure.adid;
        adjustSessionFailure.message = sessionFailure.message;
        adjustSessionFailure.timestamp = sessionFailure.timestamp;
        adjustSessionFailure.jsonResponse = sessionFailure.jsonResponse;
        adjustSessionFailure.willRetry = sessionFailure.willRetry;
        return adjustSessionFailure;
    }

    public static com.q1.sdk.ad.server.data.AdjustSessionSuccess adjust2Native(com.adjust.sdk.AdjustSessionSuccess sessionSuccess) {
        com.q1.sdk.ad.server.data.AdjustSessionSuccess adjustSessionSuccess = new com.q1.sdk.ad.server.data.AdjustSessionSuccess();
        adjustSessionSuccess.adid = sessionSuccess.adid;
        adjustSessionSuccess.message = sessionSuccess.message;
        adjustSessionSuccess.timestamp = sessionSuccess.timestamp;
        adjustSessionSuccess.jsonResponse = sessionSuccess.jsonResponse;
        return adjustSessionSuccess;
    }

    /**
     * Maps each local log level to the Adjust constant of the same name; a null level makes the
     * switch throw NullPointerException.
     */
    public static LogLevel logLevelLocal2Adjust(AdjustLogLevel logLevel) {
        switch (logLevel) {
            case ASSERT:
                return LogLevel.ASSERT;
            case DEBUG:
                return LogLevel.DEBUG;
            case ERROR:
                return LogLevel.ERROR;
            case INFO:
                return LogLevel.INFO;
            case SUPRESS:
                return LogLevel.SUPRESS;
            case VERBOSE:
                return LogLevel.VERBOSE;
            case WARN:
                return LogLevel.WARN;
            // Any local constant not listed above falls back to INFO rather than failing.
            default:
                return LogLevel.INFO;
        }
    }

    /**
     * Builds an Adjust AdjustThirdPartySharing from the local settings: the enabled flag goes to
     * the constructor, then each granular option and partner sharing setting is added in list
     * order.
     */
    public static AdjustThirdPartySharing adjust2Native(com.q1.sdk.ad.server.data.AdjustThirdPartySharing thirdPartySharing) {
        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(thirdPartySharing.getEnabled());
        // A null or empty list adds nothing, which leaves an Adjust object carrying only the
        // enabled flag.
        if (thirdPartySharing.getGranularOptions() != null) {
            for (com.q1.sdk.ad.server.data.AdjustThirdPartySharing.GranularOption o : thirdPartySharing.getGranularOptions()) {
                // The three values of each entry are passed by position, var1 first, to the
                // matching Adjust add method.
                adjustThirdPartySharing.addGranularOption(o.var1, o.var2, o.var3);
            }
        }
        if (thirdPartySharing.getPartnerSharingSettings() != null) {
            for (com.q1.sdk.ad.server.data.AdjustThirdPartySharing.PartnerSharingSetting s : thirdPartySharing.getPartnerSharingSettings()) {
                adjustThirdPartySharing.addPartnerSharingSetting(s.var1, s.var2, s.var3);
            }
        }
        return adjustThirdPartySharing;
    }
}
