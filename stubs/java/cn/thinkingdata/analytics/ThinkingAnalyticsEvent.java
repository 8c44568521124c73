/*
 * Stand-in for the ThinkingData Android SDK (cn.thinkingdata.analytics, not served by Maven Central);
 * see ThinkingAnalyticsSDK. Only the members the SDK calls: used as a type only.
 */
package cn.thinkingdata.analytics;

public abstract class ThinkingAnalyticsEvent {
}
