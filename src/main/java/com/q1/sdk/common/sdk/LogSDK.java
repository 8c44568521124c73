package com.q1.sdk.common.sdk;

import com.q1.sdk.common.constants.Q1Object;

/**
 * Base of the SDK's platform modules: gives them SDKLogger and getTag().
 */
public abstract class LogSDK extends Q1Object.BaseLog {
}
