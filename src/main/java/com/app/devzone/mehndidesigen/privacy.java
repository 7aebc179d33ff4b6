/*
 * Displays a privacy policy page. It sets the same custom action bar and title as the image
 * viewer, then loads a fixed remote policy page into the layout's WebView, which needs network
 * access to show anything.
 */
package com.app.devzone.mehndidesigen;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.TextView;

public class privacy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        TextView textviewTitle = findViewById(R.id.action_bar_title);
        textviewTitle.setText("Mehndi Designs");

        WebView w = findViewById(R.id.web);

        // Loads with the WebView's default settings, so JavaScript stays off.
        w.loadUrl("http://www.policy-host.example/privacypolicy/mehndidesigns2018policy.html");
    }
}
