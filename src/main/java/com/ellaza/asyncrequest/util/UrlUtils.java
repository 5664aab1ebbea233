package com.ellaza.asyncrequest.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <p>
 * Simple utility class that handle url encoding/decoding.
 */
public final class UrlUtils {
    /**
     * Url encoder, additionally replace all asterisks '*' with '%2A' characters.
     *
     * @param url the url to encode.
     * @return encoded url
     */
    public static String encode(String url) {
        // The one-argument URLEncoder uses the platform default charset and leaves '*' unencoded,
        // hence the explicit replacement.
        return URLEncoder.encode(url).replace("*", "%2A");
    }

    /**
     * Url decoder, additionally replace all '%2A' characters with asterisks '*' characters.
     *
     * @param url the url to decode.
     * @return decoded url
     */
    public static String decode(String url) {
        // Also decodes with the platform default charset.
        return URLDecoder.decode(url).replace("%2A", "*");
    }

    /**
     * Private constructor for inability to create an object of this class.
     */
    private UrlUtils() {
    }
}
