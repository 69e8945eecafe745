// The RODO consent stand-in's own plain screen: accepting stores the consent and answers
// RESULT_OK; declining, or leaving with Back, answers RESULT_CANCELED.
package pl.interia.rodo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RodoConsentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Ta aplikacja wyświetla reklamy i przetwarza dane zgodnie z RODO. Czy wyrażasz zgodę?");
        text.setPadding(48, 48, 48, 48);
        Button accept = new Button(this);
        accept.setText("Akceptuję");
        accept.setOnClickListener(v -> {
            RodoAppConnector.preferences(this).edit().putBoolean("accepted", true).apply();
            setResult(RESULT_OK);
            finish();
        });
        Button decline = new Button(this);
        decline.setText("Nie zgadzam się");
        decline.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(text);
        layout.addView(accept);
        layout.addView(decline);
        setContentView(layout);
    }
}
