package com.seldedex.search.core.util;

public final class StringUtils {

    /**
     * Is the given string non-null and of non-zero length?
     *
     * @param cs the string to test
     * @return true if the string is not null and not zero length, false otherwise
     */
    public static boolean isNotEmpty(final CharSequence cs) {
        return cs != null && cs.length() != 0;
    }

    /**
     * @param s String to be stripped of its first and last character if both are quotation marks
     * @return The string without its first and last characters, or the given string otherwise
     */
    public static String stripQuotes(String s) {
        // Only a quote at each end is stripped. "\"x\"" becomes x, while a\"b and a lone quote
        // stay as they are.
        if (s != null && s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) { // if s is quoted
            s = s.substring(1, s.length() - 1); // we strip the first and last characters
        }

        return s;
    }


}
