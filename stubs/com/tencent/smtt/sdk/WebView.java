/*
 * Stand-in for the X5 web engine (com.tencent.smtt, Tencent TBS), which is not served: the X5 WebView
 * is a frame that holds a system android.webkit.WebView and hands every call on to it; the system
 * view's events come back through the X5 client classes with this view as their view.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {
    private final android.webkit.WebView mWebView;
    private final WebSettings mSettings;
    private WebChromeClient mChromeClient;
    private WebViewClient mViewClient;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebView = new android.webkit.WebView(context);
        mSettings = new WebSettings(mWebView.getSettings());
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mWebView.setWebChromeClient(new ChromeAdapter());
        mWebView.setWebViewClient(new ClientAdapter());
    }

    public WebSettings getSettings() {
        return mSettings;
    }

    public WebChromeClient getWebChromeClient() {
        return mChromeClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        mChromeClient = client;
    }

    public WebViewClient getWebViewClient() {
        return mViewClient;
    }

    public void setWebViewClient(WebViewClient client) {
        mViewClient = client;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }

    public void clearHistory() {
        mWebView.clearHistory();
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        mWebView.evaluateJavascript(script, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    public void destroy() {
        mWebView.destroy();
    }

    /** The system view this one hands on to. */
    public android.webkit.WebView getView() {
        return mWebView;
    }

    /** X5 hands the host activity's results on to the view (the file chooser's answer). */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static com.tencent.smtt.export.external.interfaces.WebResourceRequest request(WebResourceRequest request) {
        return new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }
        };
    }

    private final class ChromeAdapter extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            if (mChromeClient != null) {
                mChromeClient.onProgressChanged(WebView.this, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(android.webkit.WebView view, String title) {
            if (mChromeClient != null) {
                mChromeClient.onReceivedTitle(WebView.this, title);
            }
        }

        @Override
        public boolean onShowFileChooser(android.webkit.WebView view, android.webkit.ValueCallback<Uri[]> callback,
                                         FileChooserParams params) {
            if (mChromeClient == null) {
                return false;
            }
            WebChromeClient.FileChooserParams x5Params = new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return params.getMode();
                }

                @Override
                public String[] getAcceptTypes() {
                    return params.getAcceptTypes();
                }

                @Override
                public boolean isCaptureEnabled() {
                    return params.isCaptureEnabled();
                }

                @Override
                public Intent createIntent() {
                    return params.createIntent();
                }
            };
            return mChromeClient.onShowFileChooser(WebView.this, callback::onReceiveValue, x5Params);
        }
    }

    private final class ClientAdapter extends android.webkit.WebViewClient {
        private WebViewClient client() {
            // With no X5 client set, a fresh default X5 client answers each event: URLs load in
            // this view and SSL errors are cancelled. An android.webkit.WebView with no client at
            // all would hand URLs to another app instead.
            return mViewClient != null ? mViewClient : new WebViewClient();
        }

        @Override
        public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
            client().doUpdateVisitedHistory(WebView.this, url, isReload);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            return client().shouldOverrideUrlLoading(WebView.this, url);
        }

        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            client().onPageStarted(WebView.this, url, favicon);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            client().onPageFinished(WebView.this, url);
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
            client().onReceivedError(WebView.this, request(request),
                    new com.tencent.smtt.export.external.interfaces.WebResourceError() {
                        @Override
                        public int getErrorCode() {
                            return error.getErrorCode();
                        }

                        @Override
                        public CharSequence getDescription() {
                            return error.getDescription();
                        }
                    });
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
            // The X5 SslError handed on is empty, so nothing of the system error (its primary
            // error, certificate or URL) reaches the client. The X5 handler offers only cancel,
            // unlike android.webkit's handler, which also has proceed.
            client().onReceivedSslError(WebView.this, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                @Override
                public void cancel() {
                    handler.cancel();
                }
            }, new com.tencent.smtt.export.external.interfaces.SslError() {
            });
        }

        @Override
        public void onReceivedHttpError(android.webkit.WebView view, WebResourceRequest request,
                                        WebResourceResponse errorResponse) {
            // The X5 response handed on is empty: the status, headers and body of the system
            // errorResponse are dropped.
            client().onReceivedHttpError(WebView.this, request(request),
                    new com.tencent.smtt.export.external.interfaces.WebResourceResponse() {
                    });
        }
    }
}
