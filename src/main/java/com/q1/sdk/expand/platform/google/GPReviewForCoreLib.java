/*
 * Starts the Google Play in-app review flow for the given Activity and only logs how it ends. It
 * records a tracking event, asks the Play review manager for review info, and launches the review
 * flow with that info only when the request succeeds. Failures at either stage are logged, never
 * reported to the caller, and no state is kept between calls.
 */
package com.q1.sdk.expand.platform.google;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.report.SDKReporterUtils;

public class GPReviewForCoreLib extends Q1Object.Q1OtherObject {

    /**
     * The trailing space separates the platform tag from each log message.
     */
    private static final String TAG = PlatformConstants.GOOGLE.getPlatformTag() + " ";

    public void startGooglePlayReview(Activity activity) {
        SDKReporterUtils.track(FunctionConstants.EXPAND, PlatformConstants.GOOGLE, "google_review_request");
        // The inner listener reuses this manager, so the flow is launched by the same manager that
        // produced the ReviewInfo.
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // A complete listener fires on success and on failure alike, so each flow
                    // outcome logs twice: once here and once at 146 or 152.
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Q1Object.BaseLog.SDKLogger.d(TAG + "flow.addOnCompleteListener is onComplete");
                        }
                    });
                    flow.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Q1Object.BaseLog.SDKLogger.d(TAG + "flow.addOnSuccessListener is onSuccess");
                        }
                    });
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Q1Object.BaseLog.SDKLogger.d(TAG + ("flow.addOnFailureListener is " + e.getMessage()));
                        }
                    });
                } else {
                    // A failed request also triggers the failure listener at 163, so this case
                    // logs two lines as well.
                    Q1Object.BaseLog.SDKLogger.d(TAG + "task.isSuccessful() is false");
                }
            }
        });
        request.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Q1Object.BaseLog.SDKLogger.d(TAG + ("request.addOnFailureListener is " + e.getMessage()));
            }
        });
    }
}
