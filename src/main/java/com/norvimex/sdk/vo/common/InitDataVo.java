/*
 * Holds the SDK start-up settings: game id, the SDK key pair, the Google public key, the toast,
 * dev, auto-login-dialog and official flags, and a locale code. Values are collected through the
 * nested Builder: Builder.me() returns a new builder, each chained setter stores one value, and
 * build() copies all of them into a new InitDataVo. The data object exposes getters only, and any
 * field never set on the builder keeps its Java default of 0, null or false.
 */
package com.norvimex.sdk.vo.common;

import java.io.Serializable;

/**
 * 初始化对象数据
 */
public class InitDataVo implements Serializable, Cloneable {

    private int GameID;
    private String EgmSDKPublicKey;
    private String EgmSDKPrivateKey;
    private String GooglePublicKey;
    private boolean IsEnableToast;
    private boolean IsDev;
    private boolean AutoShowLoginDiaLog;
    private int Locale;
    private boolean IsOfficial;

    /**
     * With this constructor private, instances are made only through the Builder constructor.
     */
    private InitDataVo() {}

    public int getGameID() {
        return GameID;
    }

    public String getEgmSDKPublicKey() {
        return EgmSDKPublicKey;
    }

    public String getEgmSDKPrivateKey() {
        return EgmSDKPrivateKey;
    }

    public String getGooglePublicKey() {
        return GooglePublicKey;
    }

    public boolean isEnableToast() {
        return IsEnableToast;
    }

    public boolean isDev() {
        return IsDev;
    }

    public boolean isAutoShowLoginDiaLog() {
        return AutoShowLoginDiaLog;
    }

    public int getLocale() {
        return Locale;
    }

    public boolean isOfficial() {
        return IsOfficial;
    }

    public static class Builder {
        private int GameID;
        private String EgmSDKPublicKey;
        private String EgmSDKPrivateKey;
        private String GooglePublicKey;
        private boolean IsEnableToast;
        private boolean IsDev;
        private boolean AutoShowLoginDiaLog;
        private int Locale;
        private boolean IsOfficial;

        /**
         * Each call returns a fresh builder, so settings from one build never leak into another.
         */
        public static Builder me() {
            return new Builder();
        }

        public Builder gameId(int gameId) {
            this.GameID = gameId;
            return this;
        }

        public Builder publicKey(String publicKey) {
            this.EgmSDKPublicKey = publicKey;
            return this;
        }

        public Builder privateKey(String privateKey) {
            this.EgmSDKPrivateKey = privateKey;
            return this;
        }

        public Builder googlePublicKey(String googlePublicKey) {
            this.GooglePublicKey = googlePublicKey;
            return this;
        }

        public Builder enableToast(boolean enableToast) {
            this.IsEnableToast = enableToast;
            return this;
        }

        public Builder dev(boolean isDev) {
            this.IsDev = isDev;
            return this;
        }

        public Builder autoShowLoginDiaLog(boolean auto) {
            this.AutoShowLoginDiaLog = auto;
            return this;
        }

        public Builder locale(int locale) {
            this.Locale = locale;
            return this;
        }

        public Builder official(boolean isOfficial) {
            this.IsOfficial = isOfficial;
            return this;
        }

        /**
         * Values are copied at build time, so later setter calls on the same builder do not change
         * objects already built.
         */
        public InitDataVo build() {
            return new InitDataVo(this);
        }

    }

    /**
     * Copies all nine fields one to one; being public, it can also be called directly with a
     * filled builder.
     */
    public InitDataVo(Builder builder) {
        this.GameID = builder.GameID;
        this.EgmSDKPublicKey = builder.EgmSDKPublicKey;
        this.EgmSDKPrivateKey = builder.EgmSDKPrivateKey;
        this.GooglePublicKey = builder.GooglePublicKey;
        this.IsEnableToast = builder.IsEnableToast;
        this.IsDev = builder.IsDev;
        this.AutoShowLoginDiaLog = builder.AutoShowLoginDiaLog;
        this.Locale = builder.Locale;
        this.IsOfficial = builder.IsOfficial;
    }
}
