/*
 * Gson maps each JSON object of the list onto these fields. The annotation maps the click_url key
 * onto clickUrl. A missing active key leaves the flag false.
 */
package pl.zenteno.android.indeksglikemiczny;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the native ad server's JSON list.
 */
public class NativeAdEntry {
    private boolean active;
    @SerializedName("click_url")
    private String clickUrl;
    private NativeAdContent content;

    public boolean isActive() {
        return active;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public NativeAdContent getContent() {
        return content;
    }
}
