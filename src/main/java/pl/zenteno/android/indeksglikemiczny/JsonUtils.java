package pl.zenteno.android.indeksglikemiczny;

import com.google.gson.Gson;

public final class JsonUtils {
    /**
     * The amount in grams at [0], as selectWeight parses it, and the weight shown at [1].
     */
    public static final String[] GRAM_WEIGHTS = {"100", "100 g"};
    public static final String[] MILLILITER_WEIGHTS = {"100", "100 ml"};
    /**
     * Its fromJson throws com.google.gson.JsonParseException on text that is not JSON of the asked type.
     */
    public static final Gson PARSER = new Gson();

    private JsonUtils() {
    }
}
