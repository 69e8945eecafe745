/*
 * Gson fills the fields of a native ad's content: its HTML, and the expanded image source read
 * from the expand_img_src key.
 */
package pl.zenteno.android.indeksglikemiczny;

import com.google.gson.annotations.SerializedName;

public class NativeAdContent {
    private String html;
    @SerializedName("expand_img_src")
    private String expandImgSrc;

    public String getHtml() {
        return html;
    }

    public String getExpandImgSrc() {
        return expandImgSrc;
    }
}
