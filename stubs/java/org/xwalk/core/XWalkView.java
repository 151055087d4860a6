// Stand-in for the Crosswalk web view: hands on to android.webkit.WebView. Links open inside the view,
// and the XWalkPreferences set before load() apply to it.
package org.xwalk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class XWalkView extends WebView {
    public static final int RELOAD_NORMAL = 0;
    private XWalkResourceClient resourceClient;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (resourceClient != null) {
                    resourceClient.onLoadStarted(XWalkView.this, url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (resourceClient != null) {
                    resourceClient.onLoadFinished(XWalkView.this, url);
                }
            }
        });
    }

    /** Loads url, or content as HTML (with url as its base) when content is not null. */
    public void load(String url, String content) {
        getSettings().setJavaScriptEnabled(XWalkPreferences.getValue("enable-javascript", true));
        getSettings().setAllowUniversalAccessFromFileURLs(
                XWalkPreferences.getValue("allow-universal-access-from-file", false));
        if (content != null) {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        } else {
            loadUrl(url);
        }
    }

    /** Loads the current page again (the mode is ignored). */
    public void reload(int mode) {
        reload();
    }

    public void setUserAgentString(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(this);
    }

    public void onDestroy() {
        destroy();
    }
}
