/*
 * Shows one text made of the app's name, its installed version name and a fixed explanation.
 * newIntent builds the intent that opens this screen.
 */
package pl.zenteno.android.indeksglikemiczny.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.zenteno.android.indeksglikemiczny.R;

/**
 * The about page: the app's name and version, and what the glycemic index and load mean.
 */
public class AboutAppActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, AboutAppActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        String version;
        try {
            // If the lookup of the app's own package throws, the version is left empty and the
            // screen still shows.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        TextView aboutTextView = findViewById(R.id.about_tv_text);
        // The version is put into the about_app_version string, and a blank line sets the
        // explanation apart.
        aboutTextView.setText(getString(R.string.app_name) + "\n" + getString(R.string.about_app_version, version)
                + "\n\n" + getString(R.string.about_app_text));
    }
}
