/*
 * Runs one report request exactly once. track caches the request if the SDK is not initialised.
 * Otherwise it runs the configured main-thread interceptors synchronously and, only if they return
 * code 0, hands an AsyncCall to ReportDispatcher. For each report target in turn, the AsyncCall
 * builds a chain of a validity check, that target's custom interceptors and a final strategies
 * interceptor, runs it on a clone of the request, and reports the outcome to the callback.
 * Callback exceptions are logged and never propagated.
 */
package com.q1.common.reporter.core;

import com.q1.common.logsys.entity.Q1Tag;
import com.q1.common.reporter.ReportRepository;
import com.q1.common.reporter.ReportRetry;
import com.q1.common.reporter.ReportTarget;
import com.q1.common.reporter.callback.DefaultReportCallback;
import com.q1.common.reporter.callback.ReportCallback;
import com.q1.common.reporter.entity.ReportRequest;
import com.q1.common.reporter.entity.ReportResponse;
import com.q1.common.reporter.interceptor.ReportInterceptor;
import com.q1.common.reporter.interceptor.StrategiesInterceptor;
import com.q1.common.reporter.interceptor.ValidityCheckInterceptor;
import com.q1.common.reporter.interf.IReportCall;
import com.q1.common.reporter.strategy.ReportStrategy;
import com.q1.common.util.CommLogUtils;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * 上报执行callable
 */
public class ReportCall implements IReportCall {

    /**
     * Guarded by this and set once, so a second track call throws instead of reporting twice.
     */
    private boolean executed = false;

    private ReportRequest request;

    public ReportCall(ReportRequest request) {
        this.request = request;
    }

    public ReportRequest getRequest() {
        return request;
    }

    @Override
    public void track() {
        // With no callback given, a DefaultReportCallback receives the per-target results.
        track(new DefaultReportCallback());
    }

    @Override
    public void track(ReportCallback reportCallback) {
        synchronized (this) {
            if (executed) throw new IllegalStateException("Already Executed");
            executed = true;
        }
        // Before init, the request is only cached and the callback is not invoked here.
        // ReportApi.init replays the cache later; if init came meanwhile, the cache is replayed here.
        if (!ReportRepository.getInstance().isInit()) {
            CommLogUtils.i(Q1Tag.Q1_REPORT,"上报SDK未初始化, 缓存ReportRequest信息："+request.toString());
            ReportRepository.getInstance().addInitBeforeSdkReport(this.request);
            if (ReportRepository.getInstance().isInit()) {
                ReportRetry.getInstance().retryInitBeforeRequests();
            }
            return;
        }
        // A non-zero code from the main-thread chain drops the request entirely, and track itself
        // does not call the callback on this path.
        if (executeMainInterceptor(this.request,reportCallback).getCode() != 0) {
            CommLogUtils.i(Q1Tag.Q1_REPORT,"MainInterceptor return error");
            return;
        }
        // The work continues in AsyncCall, whose run and executeOn both report back through
        // ReportDispatcher.finished.
        ReportDispatcher.getInstance().enqueue(new AsyncCall(reportCallback));
    }

    /**
     * 执行主线程拦截器，如果执行失败，则完全不进行上报操作
     * @param request
     * @return 拦截器执行结果，code为0表示成功
     */
    public ReportResponse executeMainInterceptor(ReportRequest request,ReportCallback reportCallback) {
        List<ReportInterceptor> mainThreadInterceptors = ReportRepository.getInstance().getConfig().getMainThreadInterceptors();
        if (mainThreadInterceptors.size() == 0) return new ReportResponse.ReportResponseBuilder().code(0).build();
        // The chain starts at index 0 with null strategies, and it gets the original request
        // rather than a clone, unlike the per-target chain in AsyncCall.
        ReportInterceptor.Chain realInterceptorChain = new RealInterceptorChain(
                mainThreadInterceptors,
                null,
                request,
                0);
        return realInterceptorChain.proceed(request);
    }

    /**
     * 异步上报任务
     */
    final class AsyncCall implements Runnable {

        /**
         * Receives one onSuccess or onFailed per target, or a single onFailed with a null target
         * when no target runs.
         */
        private ReportCallback reportCallback;

        public AsyncCall(ReportCallback reportCallback) {
            this.reportCallback = reportCallback;
        }

        /**
         * Attempt to enqueue this async call on @param executorService. If the executor rejects
         * the call, it is marked as finished in the dispatcher.
         */
        void executeOn(ExecutorService executorService) {
            // On rejection, finished is still called so the dispatcher does not count this call as
            // running. The exception is not rethrown; the callback is told of it.
            boolean success = false;
            try {
                executorService.execute(this);
                success = true;
            } catch (RejectedExecutionException e) {
                InterruptedIOException ioException = new InterruptedIOException("executor rejected");
                ioException.initCause(e);
                notifyFailure(null, new RuntimeException(ioException));
            } finally {
                if (!success) {
                    ReportDispatcher.getInstance().finished(this); // This call is no longer running!
                }
            }
        }

        @Override public void run() {
            try {
                // A null or empty target list fails the whole call once with a null target, and
                // finished still runs through the finally block.
                if (request.getReportTargets() == null || request.getReportTargets().isEmpty()) {
                    notifyFailure(null, new RuntimeException("上报目标为空"));
                    return;
                }
                // Each target has its own try, so an exception for one target is reported as that
                // target's failure and the loop goes on to the next.
                for (ReportTarget target : ReportCall.this.request.getReportTargets()) {
                    try {
                        ReportResponse response = getResponseWithInterceptorChain(target);
                        if (response == null) {
                            throw new IllegalStateException("上报责任链返回空结果");
                        }
                        // Code 0 means success; any other code turns the response message into the
                        // failure exception.
                        if (response.getCode() == 0) {
                            try {
                                reportCallback.onSuccess(ReportCall.this, target, response);
                            } catch (RuntimeException e) {
                                CommLogUtils.e(Q1Tag.Q1_REPORT,"上报成功回调异常: "+e);
                            }
                        } else {
                            notifyFailure(target, new RuntimeException(response.getMsg()));
                        }
                    } catch (RuntimeException e) {
                        notifyFailure(target, e);
                    }
                }
            } finally {
                // Runs on every exit path, including the early return, so the dispatcher always
                // learns that this call is done.
                ReportDispatcher.getInstance().finished(this);
            }
        }

        /**
         * Wraps onFailed so a throwing callback cannot escape run or executeOn; target is null
         * when the failure is not tied to one target.
         */
        private void notifyFailure(ReportTarget target, RuntimeException e) {
            try {
                reportCallback.onFailed(ReportCall.this, target, e);
            } catch (RuntimeException runTimeException) {
                CommLogUtils.e(Q1Tag.Q1_REPORT,"上报失败回调异常: "+ runTimeException);
            }
        }

        /**
         * 获取责任链结果
         * @param target 渠道（一个目标运行一次责任链，目标间不共用请求体）
         * @return 责任链返回的上报结果
         */
        private ReportResponse getResponseWithInterceptorChain(ReportTarget target) {
            //先添加必须的校验器，调用顺序即责任链顺序
            List<ReportInterceptor> interceptors = new ArrayList<>();
            // New validity-check and strategies interceptor instances are made for each target, so
            // targets do not share these instances.
            interceptors.add(new ValidityCheckInterceptor());
            //添加自定义拦截器过滤后加入
            List<ReportInterceptor> customInterceptors = getFilterInterceptors(target);
            // A null or empty custom list leaves a two-step chain: the validity check, then the
            // strategies interceptor.
            if (customInterceptors != null && customInterceptors.size()>0) interceptors.addAll(customInterceptors);
            //最后添加上报执行拦截器
            interceptors.add(new StrategiesInterceptor());
            //通过渠道过滤获得上报策略
            ArrayList<ReportStrategy> reportStrategies = getFilterStrategies(target);

            //生成上报请求，克隆传进的请求，保证各目标的责任链不共用请求体
            final ReportRequest request = ReportCall.this.request.clone();
            //生成责任链执行体
            ReportInterceptor.Chain chain = new RealInterceptorChain(interceptors, reportStrategies, request, 0);
            //运行责任链，返回结果
            return chain.proceed(request);
        }

        /**
         * 获取对应渠道的所有策略
         * @param target 渠道
         * @return 策略队列
         */
        private ArrayList<ReportStrategy> getFilterStrategies(ReportTarget target) {
            // A null strategy set returns null, which is passed to the chain unchanged. Otherwise
            // only strategies whose target equals this one are kept: with strategies for targets
            // A, A and B, target A gets two and target C gets an empty list.
            HashSet<ReportStrategy> reportStrategies = ReportRepository.getInstance().getConfig().getReportStrategies();
            if (reportStrategies == null) {
                CommLogUtils.e(Q1Tag.Q1_REPORT,"上报策略为空");
                return null;
            } else {
                ArrayList<ReportStrategy> filter = new ArrayList<>();
                for (ReportStrategy strategy : reportStrategies) {
                    // A null target matches nothing and yields an empty list.
                    if (target != null && target.equals(strategy.getReportTarget())) {
                        filter.add(strategy);
                    }
                }
               return filter;
            }
        }

        /** 获取用于对应渠道的自定义拦截器 */
        public List<ReportInterceptor> getFilterInterceptors(ReportTarget target) {
            List<ReportInterceptor> interceptors = ReportRepository.getInstance().getConfig().getInterceptors();
            // A null list is returned as null, which getResponseWithInterceptorChain treats like
            // an empty one.
            if (interceptors == null) {
                CommLogUtils.e(Q1Tag.Q1_REPORT,"上报拦截器为空");
                return null;
            } else {
                ReportTarget.Platform targetPlatform = ReportTarget.getTargetPlatform(target);
                ArrayList<ReportInterceptor> filter = new ArrayList<>();
                for (ReportInterceptor interceptor : interceptors) {
                    ReportTarget.Platform platform = interceptor.targetPlatform();
                    // An interceptor declaring ALL applies to every target; for example,
                    // interceptors for platforms X, ALL and Y give a target on X the first two.
                    if (targetPlatform.equals(platform) || ReportTarget.Platform.ALL.equals(platform)) {
                        filter.add(interceptor);
                    }
                }
                return filter;
            }
        }
    }

}
