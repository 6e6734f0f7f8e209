/*
 * Shows the privacy policy from an HTML file bundled in the app's assets inside a WebView, with a
 * back icon that runs the normal back handling.
 */
package cah.pht.pipphotoframemaker.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import cah.pht.pipphotoframemaker.R;

public class PrivacyPolicyActivityPipPhoto extends AppCompatActivity implements View.OnClickListener {

    private ImageView imgBackPp;
    private WebView webViewPrivacyPp;
    private Context ppContext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_pip_photo);
        initView();
    }

    private void initView() {
        ppContext = this;

        imgBackPp = findViewById(R.id.imgBackPp);
        webViewPrivacyPp = findViewById(R.id.webViewPrivacyPp);
        // Settings are applied before loadUrl, so the page's scripts can run on its first load.
        webViewPrivacyPp.getSettings().setJavaScriptEnabled(true);
        webViewPrivacyPp.loadUrl("file:///android_asset/privacyoption.html");
        imgBackPp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == imgBackPp.getId()) {
            onBackPressed();
        }
    }
}
