/*
 * Reads the click URL and the expanded image source from the launching intent, and shows the image
 * in a WebView page at full width. When a touch ends, it opens the click URL with an ACTION_VIEW
 * intent.
 */
package pl.zenteno.android.indeksglikemiczny.ui.NativeAdDetails;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import pl.zenteno.android.indeksglikemiczny.R;

/**
 * Shows the native ad's expanded image; a tap on it opens the ad's click URL.
 */
public class NativeAdDetailsActivity extends AppCompatActivity {
    private String clickUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_ad_details);

        clickUrl = getIntent().getStringExtra("click_url");
        String expandImageUrl = getIntent().getStringExtra("expand_img_src");

        WebView imageWebView = findViewById(R.id.nad_wv_image);
        // The source is put straight into the src attribute; a missing extra makes it the text
        // "null".
        imageWebView.loadData("<html><body style=\"margin:0\"><img style=\"width:100%\" src=\"" + expandImageUrl
                + "\"/></body></html>", "text/html", "UTF-8");
        imageWebView.setOnTouchListener(this::onImageTouch);
    }

    private boolean onImageTouch(View view, MotionEvent event) {
        // Only ACTION_UP opens the link, so one tap starts one activity; a null or empty URL does
        // nothing.
        if (event.getAction() == MotionEvent.ACTION_UP && clickUrl != null && !clickUrl.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
        }
        // Returning true consumes every touch, so the WebView never scrolls or handles taps
        // itself.
        return true;
    }
}
