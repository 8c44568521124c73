/*
 * Binding confirmation dialog: it shows a random four-digit code, and the player must type the
 * same code into the verification view. On a match it reads the app id, token, user id and user
 * type stored by ViewManagerImpl.showForceBindingConfirm, builds LoginParams and hands them to the
 * login SDK's bcBinding. A wrong code only shows a tip, and the player can try again.
 */
package com.q1.sdk.window.widgets.dialog;

import android.widget.TextView;

import com.q1.sdk.common.constants.PlatformConstants;
import com.q1.sdk.common.utils.ToastUtils;
import com.q1.sdk.login.server.LoginFunSDKModule;
import com.q1.sdk.login.server.data.LoginParams;
import com.q1.sdk.window.R;
import com.q1.sdk.window.widgets.WindowFunHandler;
import com.q1.sdk.window.widgets.view.VerificationCodeView;

import java.util.Random;

/**
 * 强制绑定登录账号
 */
public class ForceBindingConfirmDialog extends TitleBaseDialog {

    /**
     * Keys shared with ViewManagerImpl, which stores the values under them; any renamed key must
     * change on both sides.
     */
    public interface ParamTag {
        String APP_ID = "APP_ID";
        String TOKEN = "TOKEN";
        String USER_ID = "USER_ID";
        String USER_TYPE = "USER_TYPE";
    }

    private VerificationCodeView mCodeView;
    private TextView mCodeTv;

    /**
     * Set once per init; since back() rebuilds dialogs from their params, each rebuild shows a new
     * code.
     */
    private String mCode;

    @Override
    protected int getLayoutId() {
        return R.layout.q1_sdk_dialog_force_binding_confirm;
    }

    @Override
    protected void init() {
        title(com.q1.sdk.common.R.string.str_reminder);

        mCodeView = (VerificationCodeView) findViewById(R.id.view_verification_code);
        mCodeTv = (TextView) findViewById(R.id.tv_verification_code);
        mCode = generateCode();
        mCodeTv.setText(mCode);
        mCodeView.setOnCodeFinishListener(new VerificationCodeView.OnCodeFinishListener() {
            @Override
            public void onComplete(String content) {
                // An exact string match on the completed input is needed, e.g. "4821" against
                // "4821".
                if (mCode.equals(content)) {
                    String appId = dialogParam.getData(ParamTag.APP_ID);
                    String token = dialogParam.getData(ParamTag.TOKEN);
                    String userId = dialogParam.getData(ParamTag.USER_ID);
                    // The stored user type string is mapped to a platform constant for the login
                    // request.
                    PlatformConstants constants = PlatformConstants.userType2Platform(dialogParam.getData(ParamTag.USER_TYPE));
                    LoginParams loginParams = new LoginParams.LoginParamsBuilder()
                            .openAppId(appId)
                            .token(token)
                            .userId(userId)
                            .constants(constants)
                            .build();
                    LoginFunSDKModule loginSdk = WindowFunHandler.getInstance().getLoginSdk();
                    loginSdk.bcBinding(loginParams);
                } else {
                    ToastUtils.showTips(com.q1.sdk.common.R.string.hint_invalid_verify_code);
                }
            }
        });
    }

    private String generateCode() {
        Random random = new Random();
        // nextInt(8999) gives 0 to 8998; adding 1000 gives 1000 to 9998, so the code always has
        // four digits, e.g. 0 becomes "1000".
        int code = random.nextInt(8999) + 1000;
        return code + "";
    }

    @Override
    public void saveData() {

    }
}
