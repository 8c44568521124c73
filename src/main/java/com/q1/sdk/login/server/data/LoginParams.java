/*
 * Describes a platform account for binding. Callers set fields on LoginParamsBuilder in any order,
 * and build() copies them into a LoginParams that cannot change. Unset fields stay null: bcBinding
 * turns null ids and a null token into empty strings, but reads the platform from getConstants()
 * directly.
 */
package com.q1.sdk.login.server.data;

import com.q1.sdk.common.constants.PlatformConstants;

/**
 * A platform account for the account server: the platform, its app id and token, and the SDK
 * user it belongs to.
 */
public class LoginParams {

    private final String openAppId;
    private final String token;
    private final String userId;
    private final PlatformConstants constants;

    /**
     * Copies the builder's values at this moment, so later changes to the builder do not affect a
     * LoginParams that is already built.
     */
    private LoginParams(LoginParamsBuilder builder) {
        this.openAppId = builder.openAppId;
        this.token = builder.token;
        this.userId = builder.userId;
        this.constants = builder.constants;
    }

    public String getOpenAppId() {
        return openAppId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public PlatformConstants getConstants() {
        return constants;
    }

    public static class LoginParamsBuilder {
        private String openAppId;
        private String token;
        private String userId;
        private PlatformConstants constants;

        public LoginParamsBuilder openAppId(String openAppId) {
            this.openAppId = openAppId;
            return this;
        }

        public LoginParamsBuilder token(String token) {
            this.token = token;
            return this;
        }

        public LoginParamsBuilder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public LoginParamsBuilder constants(PlatformConstants constants) {
            this.constants = constants;
            return this;
        }

        /**
         * Can be called more than once; each call returns a new LoginParams holding the builder's
         * current values.
         */
        public LoginParams build() {
            return new LoginParams(this);
        }
    }
}
