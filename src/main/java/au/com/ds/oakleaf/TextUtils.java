/*
 * Strips leading and trailing whitespace with a regular expression, so a null or empty input
 * yields an empty string.
 */
package au.com.ds.oakleaf;

import java.util.regex.Pattern;

public class TextUtils {
    private static Pattern trimPattern = Pattern.compile("^\\s+|\\s+$");

    public static String trim(String s) {
        return (s == null || s.equals("")) ? "" : trimPattern.matcher(s).replaceAll("");
    }

}
