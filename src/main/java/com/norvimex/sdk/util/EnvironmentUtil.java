/*
 * Chooses the server domain that request URLs are built on.
 */
package com.norvimex.sdk.util;

import com.norvimex.sdk.constant.EgmSDKConstant;

/**
 * 取得当前环境的服务器域名
 */
public class EnvironmentUtil {

    /**
     * 开发状态取开发域名，否则按语言取正式域名
     */
    public static String getDomain(boolean isDev, int locale) {
        // The dev flag wins over the locale, so in development the locale is ignored.
        if (isDev) {
            return EgmSDKConstant.Domain.DEV_DOMAIN_NAME;
        }
        return EgmSDKConstant.Domain.DataMap.get(locale);
    }
}
