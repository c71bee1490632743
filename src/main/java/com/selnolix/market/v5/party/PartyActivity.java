/*
 * Shows a web page whose URL comes from the PARTY_URL string extra of the launching intent, loaded
 * into the party WebView with caching off and JavaScript on. Links followed inside the page keep
 * loading in the same WebView. On each resume the activity registers itself with the shared
 * Framework, and any exception during setup or registration is swallowed.
 */
package com.selnolix.market.v5.party;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.frame.Framework;

public class PartyActivity extends Activity {
    /**
     * Key of the intent extra that carries the page URL, which callers put under this name before
     * starting the activity.
     */
    public static String PARTY_URL = "PARTY_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because init looks up the WebView by its id in it.
        setContentView(R.layout.party);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Framework.getFramework().setCurrentActivity(this);
        } catch (Exception e) {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        try {
            String url = getIntent().getStringExtra(PARTY_URL);

            WebView web = (WebView) findViewById(R.id.party);
            // LOAD_NO_CACHE makes every load go to the network, so the page is fetched fresh each
            // time.
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.getSettings().setJavaScriptEnabled(true);
            web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL here and returning true marks the navigation as handled, so
                    // the link opens in this WebView rather than another app.
                    view.loadUrl(url);
                    return true;

                }
            });
            web.loadUrl(url);
        } catch (Exception e) {
        }
    }
}
