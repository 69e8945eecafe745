package pl.zenteno.android.indeksglikemiczny;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public final class JsonUtils {
    /**
     * The amount in grams at [0], as selectWeight parses it, and the weight shown at [1].
     */
    public static final String[] GRAM_WEIGHTS = {"100", "100 g"};
    public static final String[] MILLILITER_WEIGHTS = {"100", "100 ml"};
    public static final Parser PARSER = new Parser();

    private JsonUtils() {
    }

    public static final class Parser {
        private final Gson gson = new Gson();

        /**
         * Throws com.google.gson.JsonParseException on text that is not JSON of this type.
         */
        public Object parse(String json, Type type) {
            return gson.fromJson(json, type);
        }
    }
}
