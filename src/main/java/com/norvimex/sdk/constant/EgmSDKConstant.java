/*
 * Holds the SDK's shared constants: timeouts, version and database naming values, request paths,
 * host names, and nested code tables. Most of the tables pair each int code with a string label
 * and fill a static DataMap from code to label when the nested class is first used, so a stored
 * code can be turned back into its label. These maps are public, mutable HashMaps, and looking up
 * a code that was never put in returns null.
 */
package com.norvimex.sdk.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * EgmSDK的常量数据
 */
public class EgmSDKConstant {

    /**
     * Sdk连接时的超时时间，单位毫秒
     */
    public final static int CONNECTION_TIMEOUT = 5000;

    /**
     * Sdk当前的数据库的版本
     */
    public final static int DATABASE_VERSION = 1;

    /**
     * Sdk当前的版本号
     */
    public final static String CURRENT_VER = "1.0.1";

    /**
     * Sdk本地数据库的名称前缀
     */
    public final static String DATABASE_NAME = "egm_sdk_";

    /**
     * Sdk当前客户端类型的数值
     */
    public final static int CURRENT_CLIENT_TYPE = 1;

    /**
     * Sdk当前签名的类型的数值,默认:1->MD5
     */
    public final static int CURRENT_SIGN_TYPE = 1;

    /**
     * Sdk读取数据的超时时间，单位毫秒
     */
    public final static int READ_TIMEOUT = 5000;

    /**
     * Paypal的ClientId
     */
    public static String MANIFESTS_PARAM_PAY_PAL_CLIENT_ID_VALUE;
    /**
     * Paypal的ClientId在配置文件中的Name
     */
    public final static String MANIFESTS_PARAM_PAY_PAL_CLIENT_ID_FIELD_NAME =
            "com.norvimex.sdk.payPal.clientId";

    /**
     * Codes 1 and 2 map to the HTTP method names GET and POST; a lookup of 0 or any other int
     * returns null.
     */
    public static class Request_Method {
        public final static int GET_VALUE = 1;
        public final static String GET_LABEL = "GET";
        public final static int POST_VALUE = 2;
        public final static String POST_LABEL = "POST";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(GET_VALUE, GET_LABEL);
            DataMap.put(POST_VALUE, POST_LABEL);
        }
    }

    /**
     * 支付命令关键字
     */
    public static class PayCommand {
        /**
         * Only one command is defined, so DataMap holds the single entry 1 -> confirmOrder.
         */
        public final static int CONFIRM_ORDER_VALUE = 1;
        public final static String CONFIRM_ORDER_LABEL = "confirmOrder";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(CONFIRM_ORDER_VALUE, CONFIRM_ORDER_LABEL);
        }
    }

    /**
     * 登录命令关键字
     */
    public static class LoginCommand {
        /**
         * 游客登录
         */
        public final static int VISITOR_LOGIN_VALUE = 0;
        /**
         * Login codes start at 0, unlike Request_Method or ACTION_TYPE, so 0 here is a real code
         * (visitor login) and not an unset value.
         */
        public final static String VISITOR_LOGIN_LABEL = "visitorLogin";
        /**
         * 一键登录
         */
        public final static int ONE_KEY_LOGIN_VALUE = 1;
        public final static String ONE_KEY_LOGIN_LABEL = "oneKeyLogin";
        /**
         * 账号绑定
         */
        public final static int BIND_ACCOUNT_VALUE = 2;
        public final static String BIND_ACCOUNT_LABEL = "bind";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(VISITOR_LOGIN_VALUE, VISITOR_LOGIN_LABEL);
            DataMap.put(ONE_KEY_LOGIN_VALUE, ONE_KEY_LOGIN_LABEL);
            DataMap.put(BIND_ACCOUNT_VALUE, BIND_ACCOUNT_LABEL);
        }
    }

    /**
     * 服务器域名
     * Dev->开发
     */
    public static class Domain {
        /**
         * The development host is kept out of DataMap, so a locale lookup never returns it;
         * choosing it is left to the caller.
         */
        public final static String DEV_DOMAIN_NAME = "http://192.168.137.1:8080";

        /**
         * The keys are the ints of the nested Locale class below, not java.util.Locale;
         * get(Locale.ENGLISH) is get(2) and yields the cps host, while any int other than 0, 1 or
         * 2 yields null.
         */
        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            // Keys are the Locale constants.
            DataMap.put(Locale.SIMPLIFIED_CHINESE, "https://cps-cn.platform.example");
            DataMap.put(Locale.TRADITIONAL_CHINESE, "https://cps-tw.platform.example");
            DataMap.put(Locale.ENGLISH, "https://cps.platform.example");
        }
    }

    public static class PayRequestURLs {
        /**
         * 苹果支付后台请求地址
         */
        public final static String APPLE_PAY_REQUEST_URL = "/api/cps/pay/applePay/handle";
        /**
         * 支付宝支付后台请求地址
         */
        public final static String ALI_PAY_REQUEST_URL = "/api/cps/pay/aliPay/handle";
        /**
         * 微信支付后台请求地址
         */
        public final static String WX_PAY_REQUEST_URL = "/api/cps/pay/wxPay/handle";
        /**
         * 谷歌支付后台请求地址
         */
        public final static String GOOGLE_PAY_REQUEST_URL = "/api/cps/pay/googlePay/handle";
        /**
         * PayPal后台请求地址
         */
        public final static String PAY_PAL_REQUEST_URL = "/api/cps/pay/payPal/handle";
    }

    /**
     * Account endpoints under /api/cps/passport, also relative paths without a host.
     */
    public static class UserRequestURLs {
        public final static String REGISTER_REQUEST_URL = "/api/cps/passport/register";
        public final static String LOGIN_REQUEST_URL = "/api/cps/passport/login";
        public final static String LOGOUT_REQUEST_URL = "/api/cps/passport/logout";
        public final static String MODIFY_PASSWORD_REQUEST_URL = "/api/cps/passport/modifyPwd";
        public final static String FORGET_PASSWORD_REQUEST_URL = "/api/cps/passport/forgetPwd";
    }

    /**
     * Code 1 marks a login action and code 2 a pay action; an unknown code returns null from
     * DataMap.
     */
    public static class ACTION_TYPE {
        public final static int LOGIN_VALUE = 1;
        public final static String LOGIN_LABEL = "Login";
        public final static int PAY_VALUE = 2;
        public final static String PAY_LABEL = "Pay";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(LOGIN_VALUE, LOGIN_LABEL);
            DataMap.put(PAY_VALUE, PAY_LABEL);
        }
    }

    /**
     * Platform codes run from 0 to 5, where 0 (OneSelf) is a valid platform rather than an empty
     * value; all six codes are put in DataMap.
     */
    public static class QuickLoginPlatforms {
        public final static int OneSelf_VALUE = 0;
        public final static String OneSelf_LABEL = "OneSelf";
        public final static int QQ_VALUE = 1;
        public final static String QQ_LABEL = "QQ";
        public final static int WeChat_VALUE = 2;
        public final static String WeChat_LABEL = "WeChat";
        public final static int Google_VALUE = 3;
        public final static String Google_LABEL = "Google";
        public final static int FaceBook_VALUE = 4;
        public final static String FaceBook_LABEL = "FaceBook";
        public final static int GameCenter_VALUE = 5;
        public final static String GameCenter_LABEL = "GameCenter";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(OneSelf_VALUE, OneSelf_LABEL);
            DataMap.put(QQ_VALUE, QQ_LABEL);
            DataMap.put(WeChat_VALUE, WeChat_LABEL);
            DataMap.put(Google_VALUE, Google_LABEL);
            DataMap.put(FaceBook_VALUE, FaceBook_LABEL);
            DataMap.put(GameCenter_VALUE, GameCenter_LABEL);
        }
    }

    /**
     * 屏幕的方向，竖向和横向两种
     */
    public static class ScreenOrientation {
        public final static int PORTRAIT_VALUE = 1;
        /**
         * These labels are Chinese display text for portrait and landscape, while the other tables
         * use English identifiers.
         */
        public final static String PORTRAIT_LABEL = "竖向";
        public final static int LANDSCAPE_VALUE = 2;
        public final static String LANDSCAPE_LABEL = "横向";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(PORTRAIT_VALUE, PORTRAIT_LABEL);
            DataMap.put(LANDSCAPE_VALUE, LANDSCAPE_LABEL);
        }
    }

    /**
     * 签名类型
     */
    public static class SignType {
        /**
         * MD5_VALUE is 1, the same number as CURRENT_SIGN_TYPE, so the default sign type looks up
         * MD5 here.
         */
        public final static int MD5_VALUE = 1;
        public final static String MD5_LABEL = "MD5";
        public final static int SHA1_VALUE = 2;
        public final static String SHA1_LABEL = "SHA1";
        public final static int SHA256_VALUE = 3;
        public final static String SHA256_LABEL = "SHA256";
        public final static int SHA512_VALUE = 4;
        public final static String SHA512_LABEL = "SHA512";
        public final static int RSA_VALUE = 5;
        /**
         * For the RSA kinds the main label is a java.security.Signature algorithm name that
         * combines digest and key type, and the short name is kept separately.
         */
        public final static String RSA_LABEL = "SHA1withRSA";
        public final static String RSA_ALIAS_LABEL = "RSA";
        public final static int RSA2_VALUE = 6;
        public final static String RSA2_LABEL = "SHA256withRSA";
        public final static String RSA2_ALIAS_LABEL = "RSA2";

        public static Map<Integer, String> DataMap = new HashMap<Integer, String>();
        public static Map<Integer, String> AliasDataMap = new HashMap<Integer, String>();

        static {
            DataMap.put(MD5_VALUE, MD5_LABEL);
            DataMap.put(SHA1_VALUE, SHA1_LABEL);
            DataMap.put(SHA256_VALUE, SHA256_LABEL);
            DataMap.put(SHA512_VALUE, SHA512_LABEL);
            DataMap.put(RSA_VALUE, RSA_LABEL);
            DataMap.put(RSA2_VALUE, RSA2_LABEL);

            // Only codes 5 and 6 get an alias, so AliasDataMap.get(MD5_VALUE) returns null while
            // DataMap.get(MD5_VALUE) returns MD5.
            AliasDataMap.put(RSA_VALUE, RSA_ALIAS_LABEL);
            AliasDataMap.put(RSA2_VALUE, RSA2_ALIAS_LABEL);
        }
    }

    /**
     * These are plain int codes rather than java.util.Locale; they serve as the keys of
     * Domain.DataMap, and only 0, 1 and 2 are defined.
     */
    public static class Locale {
        public static final int SIMPLIFIED_CHINESE = 0;
        public static final int TRADITIONAL_CHINESE = 1;
        public static final int ENGLISH = 2;
    }

    /**
     * 跳转信息的代码标签
     */
    public static class JumpCode {
        /**
         * PayPal支付结果的标签
         */
        public static final int PAY_PAL_RESULT_TAG = 9002;
        /**
         * 接受谷歌账号登录成功信息的标签
         */
        public static final int GOOGLE_LOGIN_SUCCESS_TAG = 9001;
    }
}
