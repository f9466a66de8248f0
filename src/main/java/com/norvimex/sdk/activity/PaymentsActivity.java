/*
 * Hosts the web cashier: it reads a URL from the launching intent's CashierURL extra, loads it in
 * a WebView with JavaScript enabled, and intercepts every navigation the page attempts. An empty
 * URL is reported as payment failure 40004, and the activity closes before anything loads. A
 * navigation to a URL with the egmsdk scheme passes that URL's PaidNo query value to PayPalManager
 * to confirm the order. Every intercepted navigation then closes the activity. The WebView is
 * destroyed together with the activity.
 */
package com.norvimex.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.norvimex.sdk.EgmSDK;
import com.norvimex.sdk.R;
import com.norvimex.sdk.handle.PayHandle;
import com.norvimex.sdk.service.third.manager.PayPalManager;
import com.norvimex.sdk.util.CommUtil;

public class PaymentsActivity extends AppCompatActivity {
    //安卓的上下文
    private Activity activity;
    //web view的收银台控件
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout id is resolved by name against EgmSDK's stored activity, so that activity
        // must be set before this one starts; an unknown name yields 0, which setContentView
        // cannot inflate.
        int resId = EgmSDK.me().getActivity().getResources().getIdentifier("payments_activity_layout", "layout", EgmSDK.me().getActivity().getPackageName());
        setContentView(resId);
        activity = this;

        // This view comes from the SDK's compiled R class, unlike the layout above, which is
        // looked up by name.
        webView = findViewById(R.id.cashier_content);
        //收银台URL
        String cashierUrl = CommUtil.null2String(getIntent().getStringExtra("CashierURL"));
        // The URL is checked before any WebView setup, so a launch without a usable URL reports
        // 40004 and never configures or loads the page.
        if (cashierUrl.equals("")) {
            // 没有收银台URL时按支付失败处理
            PayHandle.onFail(40004);
            activity.finish();
            return;
        }

        //设置支持javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //打开缓存以避免页面出现空白
        webSettings.setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves a cached copy even when it is stale and goes to the
        // network only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //支持缩放
        webSettings.setSupportZoom(true);
        //自适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置可以缩放
        webSettings.setDisplayZoomControls(true);
        //设置默认字体大小
        webSettings.setDefaultFontSize(12);
        //设置webView等加载工作
        webView.setWebViewClient(new WebViewClient() {
            /**
             * 拦截所有跳转：egmsdk协议的返回地址会触发订单确认，之后关闭收银台
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every branch returns true, so the WebView never follows a link from the cashier
                // page itself; each navigation either confirms and closes or only closes.
                if (CommUtil.null2String(url).equals("")) {
                    activity.finish();
                    return true;
                }
                /*
                返回之后的URL，以如下为例如：
                egmsdk://PaidNo=GMRMB2017110816132300000001&Status=Success&PlatformOrderNo=RMB2017110816132300000001&PayTime=1510128864733
                Status参数表示支付的状态：
                    Success:交易成功
                    Complete:付款完成
                    Closed:交易关闭
                */
                Uri returnUri = Uri.parse(url);
                // Only the scheme decides the branch; a redirect to an ordinary https address
                // closes the cashier without confirming anything.
                String sourceApplication = CommUtil.null2String(returnUri.getScheme());
                // 为了防止无关的应用程序把数据传入我们的应用中
                if (sourceApplication.equalsIgnoreCase("egmsdk")) {
                    String StatusQueryKey = "Status";
                    String StatusQueryValue = returnUri.getQueryParameter(StatusQueryKey);

                    String PlatformOrderNoQueryKey = "PlatformOrderNo";
                    String PlatformOrderNoQueryValue = returnUri.getQueryParameter(PlatformOrderNoQueryKey);

                    String PaidNoQueryKey = "PaidNo";
                    String PaidNoQueryValue = returnUri.getQueryParameter(PaidNoQueryKey);

                    String PayTimeQueryKey = "PayTime";
                    String PayTimeQueryValue = returnUri.getQueryParameter(PayTimeQueryKey);

                    // Only PaidNo is passed on, and the activity closes as soon as this call
                    // returns.
                    PayPalManager.me().doConfirmOrder(PaidNoQueryValue);
                }
                activity.finish();
                return true;
            }
        });
        // Loading starts only after the client is installed, so redirects from the very first page
        // are already intercepted.
        webView.loadUrl(cashierUrl);
    }

    @Override
    protected void onDestroy() {
        // This frees the WebView before the activity's own teardown runs.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
