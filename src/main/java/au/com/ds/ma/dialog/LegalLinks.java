/*
 * Holds two fixed address strings in private static constants and hands them out through static
 * getters; nothing here changes them.
 */
package au.com.ds.ma.dialog;

public final class LegalLinks {
    private final static String termsUrl = "https://app.example/cloud/res/terms.txt";
    private final static String privacyUrl = "https://app.example/cloud/res/privacy.txt";

    public static final String getTermsUrl() {
        return LegalLinks.termsUrl;
    }

    public static final String getPrivacyUrl() {
        return LegalLinks.privacyUrl;
    }
}
