package app.util;

public class NumberUtil {
    /**
     * Parses a whole number; null or text that is not a number gives defaultValue.
     */
    public static int parseNumber(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
