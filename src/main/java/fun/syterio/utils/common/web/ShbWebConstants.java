/*
 * Holds the fixed API and UI base URLs and two metadata key names, and resolves the API base at
 * call time. The "shb.api.baseUrl" system property overrides it, and uiBaseUrl derives from that
 * result.
 */
package fun.syterio.utils.common.web;

public class ShbWebConstants {
    public static final String API_BASE_URL = "https://api.service.example";
    public static final String UI_BASE_URL = "https://api.service.example/utils";
    public static final String UI_BASE_META_KEY = "shb_api_ui";
    public static final String TOKEN_META_KEY = "token";
    private static final String API_BASE_URL_PROP = "shb.api.baseUrl";

    // A non-blank system property overrides the built-in API base URL
    public static String apiBaseUrl() {
        var property = System.getProperty(API_BASE_URL_PROP);
        // The value is trimmed before use, so surrounding whitespace in the property is dropped.
        if (property != null && !property.isBlank()) return property.trim();
        return API_BASE_URL;
    }

    public static String uiBaseUrl() {
        var base = apiBaseUrl();
        var trimmed = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        return trimmed + "/utils";
    }
}
