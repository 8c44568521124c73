/*
 * Base callback for the SDK order request that checks the reply, retries failures and reports the
 * final outcome. A reply without an order id, or any error except one server code, schedules a
 * retry on the main thread after a delay that grows with each attempt. Each retry asks the
 * subclass to resubmit through startRetry, reusing this instance so its counter persists. Success
 * stores the order id, reports it, then calls orderSuc and the optional urlSuc hook. Exhausting
 * the retries, or the non-retried code, reports the failure, notifies PayCallback and calls
 * orderFail.
 */
package com.q1.sdk.pay;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.q1.sdk.common.constants.Q1Object;
import com.q1.sdk.common.net.CommonResCallbackV1;
import com.q1.sdk.pay.callback.PayCallback;
import com.q1.sdk.pay.data.OrderEntity;
import com.q1.sdk.pay.server.data.PayParams;
import com.q1.sdk.pay.server.error.PayError;
import com.q1.sdk.pay.server.error.PayErrorType;
import com.q1.sdk.report.SDKReporterUtils;

public abstract class DefaultOrderCallback<T> extends CommonResCallbackV1<OrderEntity> {
    /**
     * Four retries allow up to five order attempts for one purchase.
     */
    private static final int MAX_RETRY_COUNT = 4;
    /**
     * Delay is retryCount times this: a first failure runs its retry after 0 ms, later ones after
     * 1000, 2000 and 3000 ms, and the fifth failure gives up after 4000 ms.
     */
    private static final long RECONNECT_TIMER_START_MILLISECONDS = 1000L;
    /**
     * Static and tied to the main looper, so retries and final failure callbacks of every instance
     * run on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private PayParams paymentInfo;
    private int retryCount = 0;

    public DefaultOrderCallback(PayParams paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    @Override
    public void onStart() {
        // Reports the order event only while retryCount is 0, so attempts started through
        // startRetry do not add duplicate events.
        if (retryCount == 0) {
            SDKReporterUtils.payOrder(paymentInfo.getPlatformConstants().getPlatformTag(), PayParamsHelper.wrapperPayExtraToMap(paymentInfo));
        }
    }

    @Override
    public void onNormal(OrderEntity data) {
        // A reply with no entity or an empty order id counts as failure code "1001" and goes
        // through the same retry path as a request error.
        if (data == null || TextUtils.isEmpty(data.getOrderid())) {
            retryOrder(new PayError(paymentInfo.getPlatformConstants(), "1001",
                    "Apply order failed, sdk orderId is null.", PayErrorType.PAY_ORDER_ERROR));
        } else {
            // Stored before reporting so the sdkOrderID entry of the report map is filled.
            paymentInfo.setSdkOrderID(data.getOrderid());
            SDKReporterUtils.payOrderSuc(paymentInfo.getPlatformConstants().getPlatformTag(), PayParamsHelper.wrapperPayExtraToMap(paymentInfo));
            orderSuc(data.getOrderid());
            urlSuc(data.getUrl());
        }
    }

    @Override
    public void onFail(String err_code, Throwable data) {
        PayErrorType payErrorType;
        // Code "-10000" is classed as a network error; every other code is mapped by the server
        // error table.
        if (TextUtils.equals(err_code, String.valueOf(-10000))) {
            payErrorType = PayErrorType.Q1_NETWORK_ERROR;
        } else {
            payErrorType = PayErrorType.getServerPayErrorType(err_code);
        }
        PayError error = new PayError(paymentInfo.getPlatformConstants(), err_code, data.getMessage(), payErrorType);

        // Only the Q1SER_100501211 type fails at once without retrying; all other error types
        // retry.
        if (TextUtils.equals(payErrorType.getCode(), PayErrorType.Q1SER_100501211.getCode())) {
            SDKReporterUtils.payOrderFail(paymentInfo.getPlatformConstants().getPlatformTag(), error.getErrorCode(),
                    error.getZhTipMessage(), error.getDevCode(), error.getErrorMessage(), PayParamsHelper.wrapperPayExtraToMap(paymentInfo));
            PayCallback.with(paymentInfo.getPlatformConstants()).params(paymentInfo).fail(error);
            SDKLogger.w("SDK平台下单失败, 失败原因是 : " + error.getErrorMessage());
            orderFail(error.getErrorMessage());
        } else {
            retryOrder(error);
        }
    }

    private void retryOrder(final PayError payError) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The limit is checked when the delayed task runs, so the count includes the retry
                // that just failed.
                if (retryCount < MAX_RETRY_COUNT) {
                    // Incremented before startRetry, so a failure of that attempt waits one second
                    // longer than the one before it.
                    ++retryCount;
                    startRetry(retryCount);
                    Q1Object.Q1HttpObject.SDKLogger.d("重试提交SDK平台订单, 重试次数 = " + retryCount + ", 失败原因是 ："
                            + payError.getErrorMessage());
                } else {
                    // Reports, notifies PayCallback and calls orderFail in the same order as the
                    // non-retried error case above.
                    SDKReporterUtils.payOrderFail(paymentInfo.getPlatformConstants().getPlatformTag(), payError.getErrorCode(),
                            payError.getZhTipMessage(), payError.getDevCode(), payError.getErrorMessage(), PayParamsHelper.wrapperPayExtraToMap(paymentInfo));
                    PayCallback.with(paymentInfo.getPlatformConstants()).params(paymentInfo).fail(payError);
                    Q1Object.Q1HttpObject.SDKLogger.w("SDK平台下单失败, 失败原因是 : " + payError.getErrorMessage());
                    orderFail(payError.getErrorMessage());
                }
            }
        }, retryCount * RECONNECT_TIMER_START_MILLISECONDS);
    }


    /**
     * 重新请求订单
     */
    protected abstract void startRetry(int retryCount);

    /**
     * 成功提交订单
     */
    protected abstract void orderSuc(String orderId);

    /**
     * Optional hook that runs after orderSuc with the URL from the reply; the default does
     * nothing.
     */
    protected void urlSuc(String url) {

    }

    /**
     * 提交订单失败
     *
     * @param errorMsg 错误信息
     */
    protected abstract void orderFail(String errorMsg);
}
