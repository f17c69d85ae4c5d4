package au.com.ds.ma.secure;

import au.com.ds.ma.navigation.DisplayFormatter;

import com.github.salomonbrys.kodein.TypeReference;

/**
 * the type argument DisplayFormatter is the type DisplayFormatterLookup looks up; change it and the
 * resolved instance changes
 */
public final class DisplayFormatterTypeToken extends TypeReference<DisplayFormatter> {
   DisplayFormatterTypeToken() {
   }
}
