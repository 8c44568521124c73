/*
 * Signs in with Google through the AndroidX Credential Manager and hands the resulting ID token to
 * the shared login callback inherited from LoginPlatformFun. onCreate runs init, which reads the
 * client ID, captures the top activity and builds one credential request and one cancellation
 * signal; login and logout reuse these fields later. Sign-in and logout callbacks run on a lazily
 * created single-thread executor, which onDestroy shuts down. Every failure and cancellation goes
 * through dispatchGoogleLoginError, so each attempt is reported and ends in exactly one onSucceed
 * or onFailed call.
 */
package com.q1.sdk.login.platform.google;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.q1.common.Q1ContextWrapper;
import com.q1.common.util.ResUtils;
import com.q1.sdk.common.config.CommonConfig;
import com.q1.sdk.common.constants.FunctionConstants;
import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.error.LoginCode;
import com.q1.sdk.common.error.login.LoginErrorType;
import com.q1.sdk.common.sdk.dynamic.ExpandCallback;
import com.q1.sdk.common.sdk.dynamic.ExpandData;
import com.q1.sdk.common.utils.MetaUtils;
import com.q1.sdk.login.LoginPlatformFun;
import com.q1.sdk.login.server.data.LoginParams;
import com.q1.sdk.login.server.error.LoginError;
import com.q1.sdk.report.SDKReporterUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GoogleSDK extends LoginPlatformFun {

  /**
   * Top activity captured in init; it is passed to CredentialManager both as the manager's context
   * and as the UI host for sign-in.
   */
  private Activity activity;
  private CancellationSignal cancellationSignal;
  /**
   * Built once in init with a single Sign in with Google option, then reused by every login call.
   */
  private GetCredentialRequest credentialRequest;
  private ExecutorService executor;

  /**
   * Synchronized so that it cannot race with onDestroy. If onDestroy has shut the executor down or
   * cleared it, a new single-thread executor is created on demand, so a login after destroy still
   * gets a working executor.
   */
  private synchronized ExecutorService getExecutor() {
    if (executor == null || executor.isShutdown()) {
      executor = Executors.newSingleThreadExecutor();
    }
    return executor;
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {

  }

  @Override
  public void appInit(CommonConfig commonConfig, Application application) {
    super.appInit(commonConfig, application);
  }

  /**
   * Init is only reached from onCreate. On an empty client ID it marks the platform failed and
   * returns early, leaving activity, credentialRequest and cancellationSignal unset; login and
   * logout then stop at their checkInitFail guards.
   */
  private void init() {
    if (TextUtils.isEmpty(googleClientId())) {
      this.setInitFail();
      SDKLogger.e("初始化失败:Q1_BC_GOOGLE_PLAY_CLIENT_ID未配置");
      return;
    }
    activity = Q1ContextWrapper.getTopActivity();

    GetSignInWithGoogleOption signInWithGoogleOption = new GetSignInWithGoogleOption.Builder(googleClientId())
        .build();

    credentialRequest = new GetCredentialRequest.Builder()
        .addCredentialOption(signInWithGoogleOption)
        .build();

    // One signal is shared by all login attempts. Its listener turns a cancellation into the same
    // GOOGLE_LOGIN_CANCEL path used when the user cancels the sheet.
    cancellationSignal = new CancellationSignal();
    cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {

      @Override
      public void onCancel() {
        SDKLogger.i("login cancellationSignal onCancel");
        dispatchGoogleLoginError(LoginErrorType.GOOGLE_LOGIN_CANCEL, "", "cancellationSignal call onCancel");
      }
    });
  }

  @Override
  public void requestApi(ExpandData expandData, ExpandCallback expandCallback) {
    // Only the method name "login" is handled; any other name is ignored.
    if (expandData.getMethod().equals("login")) {
      this.login();
    }
  }

  @Override
  public void login() {
    // The call is reported before the init check, so a failed init still shows up as a call
    // followed by a failure report.
    SDKReporterUtils.platformCall(PlatformConstants.GOOGLE.getPlatformTag(), FunctionConstants.LOGIN, getTag());

    //判断初始化状态
    if (checkInitFail("login 开始登陆")) {
      dispatchGoogleLoginError(LoginErrorType.GOOGLE_INIT_ERROR, "1000",
          "开发者提示：Google平台初始化失败，请检查SDK集成是否正确。注意Google登录必须配置Q1_BC_GOOGLE_PLAY_CLIENT_ID");
      return;
    }

    googleSignIn();
  }

  private void googleSignIn() {
    // The manager is created fresh on each attempt from the stored activity. Its callbacks arrive
    // on the executor thread, not the main thread.
    CredentialManager credentialManager = CredentialManager.Companion.create(activity);
    credentialManager.getCredentialAsync(
        activity,
        credentialRequest,
        cancellationSignal,
        getExecutor(),
        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
          @Override
          public void onResult(GetCredentialResponse getCredentialResponse) {
            SDKLogger.d("CredentialManagerCallback onResult:" + getCredentialResponse.toString());
            handleSignInResult(getCredentialResponse);
          }

          @Override
          public void onError(GetCredentialException e) {
            SDKLogger.i("CredentialManagerCallback onError:【" + e.getType() + "】" + e.getMessage());

            // The error type string is compared exactly; a user cancel is routed as a cancel, and
            // every other type, such as no credential available, is routed as a failure.
            if (TextUtils.equals(e.getType(), "android.credentials.GetCredentialException.TYPE_USER_CANCELED")) {
              dispatchGoogleLoginError(LoginErrorType.GOOGLE_LOGIN_CANCEL, e.getType(), e.getMessage());
            } else {
              dispatchGoogleLoginError(LoginErrorType.GOOGLE_LOGIN_FAIL, e.getType(), e.getMessage());
            }
          }
        });
  }

  private void dispatchGoogleLoginError(LoginErrorType loginErrorType, String tipMsg, String errorMsg) {
    LoginError loginError = new LoginError(PlatformConstants.GOOGLE, tipMsg, errorMsg, loginErrorType);
    // The report type is chosen by comparing the error type's code with the cancel code. For
    // example, GOOGLE_LOGIN_CANCEL goes to platformCancel, while GOOGLE_LOGIN_FAIL or
    // GOOGLE_INIT_ERROR go to platformFail.
    if (TextUtils.equals(loginErrorType.getCode(), LoginCode.CODE_GOOGLE_LOGIN_CANCEL.getCode())) {
      SDKReporterUtils.platformCancel(PlatformConstants.GOOGLE.getPlatformTag(), FunctionConstants.LOGIN, loginError.getErrorCode(),
          loginError.getZhTipMessage(), loginError.getDevCode(), loginError.getErrorMessage(), getTag());
    } else {
      SDKReporterUtils.platformFail(PlatformConstants.GOOGLE.getPlatformTag(), FunctionConstants.LOGIN, loginError.getErrorCode(),
          loginError.getZhTipMessage(), loginError.getDevCode(), loginError.getErrorMessage(), getTag());
    }
    // The login callback is notified only after the report is sent, whatever the error type.
    platformLoginCallback.onFailed(loginError);
  }

  private void handleSignInResult(GetCredentialResponse getCredentialResponse) {
    final Credential credential = getCredentialResponse.getCredential();
    // Only a Google ID token credential can supply the token and user ID that the server login
    // needs; any other type is treated as a failure, with the type string as the tip.
    if (TextUtils.equals(credential.getType(), "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
      SDKReporterUtils.platformSuc(PlatformConstants.GOOGLE.getPlatformTag(), FunctionConstants.LOGIN, getTag());
      // The credential's data bundle is parsed into the ID token and the account ID. The client ID
      // used for the request is also passed along as openAppId.
      GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
      platformLoginCallback.onSucceed(new LoginParams.LoginParamsBuilder()
          .token(googleIdTokenCredential.getIdToken())
          .openAppId(googleClientId())
          .userId(googleIdTokenCredential.getId())
          .constants(PlatformConstants.GOOGLE)
          .build());
    } else {
      dispatchGoogleLoginError(LoginErrorType.GOOGLE_LOGIN_FAIL, credential.getType(), "is not TYPE_GOOGLE_ID_TOKEN_CREDENTIAL");
    }
  }

  @Override
  public void logout() {
    // Logout is silently skipped when init failed, because activity would be unset. Its outcome is
    // only logged and never reaches the login callback.
    if (checkInitFail("logout 调用登出")) {
      return;
    }
    ClearCredentialStateRequest request = new ClearCredentialStateRequest();
    // A local signal is used so that logout never triggers the login cancel listener and its error
    // dispatch.
    CancellationSignal cancellationSignal = new CancellationSignal();
    cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
      @Override
      public void onCancel() {
        SDKLogger.d("logout cancellationSignal onCancel");
      }
    });
    CredentialManager credentialManager = CredentialManager.Companion.create(activity);
    credentialManager.clearCredentialStateAsync(
        request,
        cancellationSignal,
        getExecutor(),
        new CredentialManagerCallback<Void, ClearCredentialException>() {
          @Override
          public void onResult(Void unused) {
            SDKLogger.d("logout CredentialManagerCallback onResult");
          }

          @Override
          public void onError(ClearCredentialException e) {
            SDKLogger.i("logout CredentialManagerCallback onError:" + e.getMessage());
          }
        });
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

  }

  @Override
  public void onNewIntent(Intent intent) {

  }

  @Override
  public void onCreate(Bundle bundle) {
    init();
  }

  @Override
  public void onRestart() {

  }

  @Override
  public void onStart() {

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
    // Locks on the same monitor as getExecutor, so the executor cannot be shut down while it is
    // being handed out.
    synchronized (this) {
      if (executor != null) {
        executor.shutdown();
        executor = null;
      }
    }
  }

  @Override
  public PlatformConstants getPlatform() {
    return PlatformConstants.GOOGLE;
  }

  private String googleClientId() {
    String id = "";
    // A missing resource or a lookup error is swallowed so that the metadata fallback below can
    // still be tried.
    try {
      id = ResUtils.getStringValue(context, "Q1_BC_GOOGLE_PLAY_CLIENT_ID");
    } catch (Throwable e){}
    // The resource value takes priority; the manifest metadata is used only when the resource is
    // absent or empty.
    if (TextUtils.isEmpty(id)) {
      id = MetaUtils.googleClientId();
    }
    return id;
  }
}
