/*
 * Enumerates the side-menu entries, each carrying a string resource for its title, an Icon and a
 * premium flag. getTitle resolves the title at call time through the Resources bound in the Kodein
 * instance taken from ActivityBindings, so that binding must exist. getMode maps the five list
 * entries to their ListViewMode and returns null for the rest. fromMode maps those five modes back
 * and throws for any other.
 */
package au.com.ds.ma.h.action;

import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.res.Resources;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.R;
import au.com.ds.ma.navigation.MainViewMode.ListViewMode;

import com.github.salomonbrys.kodein.Kodein;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.fonts.MaterialCommunityIcons;
import com.joanzapata.iconify.fonts.MaterialIcons;

public enum MenuSection {
    /**
     * Passing mask 4 with a null marker goes through the defaulting constructor below, which
     * forces premium to false.
     */
    INBOX(R.string.smenu_section_inbox, MaterialIcons.md_inbox, false, 4, null),
    FAVORITES(R.string.smenu_section_favorites, MaterialIcons.md_star, false, 4, null),
    HOME(R.string.smenu_section_home, MaterialIcons.md_home, false, 4, null),
    BIN(R.string.smenu_section_bin, MaterialIcons.md_delete, false, 4, null),
    SEARCH(R.string.sett_view_search, MaterialIcons.md_search, false, 4, null),
    UNLOCK_LOCK(R.string.smenu_act_unlock, MaterialCommunityIcons.mdi_lock, false, 4, null),
    SETTINGS(R.string.settings_title, MaterialIcons.md_settings, false, 4, null),
    TRIAL(R.string.dlg_trial_title, MaterialCommunityIcons.mdi_flower, false, 4, null),
    /**
     * This is the only entry built with premium true, and it goes straight through the
     * three-argument constructor.
     */
    PREMIUM(R.string.smenu_act_market, MaterialCommunityIcons.mdi_trophy, true),
    LICENSE(R.string.info_privacy_terms, MaterialCommunityIcons.mdi_clipboard_text, false, 4, null);

    public static final Companion Companion = new Companion(null);
    private final int titleRes;
    private final Icon icon;
    private final boolean premium;

    public final Icon getIcon() {
        return this.icon;
    }

    public final boolean isPremium() {
        return this.premium;
    }

    public final String getTitle() {
        // Wraps the shared Kodein in KodeinForResources, which ResourcesLookup then uses as its
        // provider; ResourcesLookup casts whatever that provider returns to Kodein.
        Kodein kodein = ActivityBindings.getKodein();
        Function0<Object> kodeinProvider = new KodeinForResources(kodein);

        // A new lazy is built on each call and read at once, so the Resources lookup runs every
        // time getTitle is called and nothing is cached between calls.
        String title = ((Resources) LazyKt.lazy(new ResourcesLookup(kodeinProvider, null)).getValue()).getString(this.titleRes);
        Intrinsics.checkExpressionValueIsNotNull(title, "kodein.lazyInstance<Reso\u2026value.getString(titleRes)");
        return title;
    }

    public final ListViewMode getMode() {
        ListViewMode mode;
        switch(this) {
            case INBOX:
                mode = ListViewMode.INBOX;
                break;
            case FAVORITES:
                mode = ListViewMode.FAVORITES;
                break;
            case HOME:
                mode = ListViewMode.HOME;
                break;
            case BIN:
                mode = ListViewMode.BIN;
                break;
            case SEARCH:
                mode = ListViewMode.SEARCH;
                break;
            // UNLOCK_LOCK, SETTINGS, TRIAL, PREMIUM and LICENSE land here, so callers must handle
            // a null mode for these entries.
            default:
                mode = null;
        }

        return mode;
    }

    private MenuSection(int titleRes, Icon icon, boolean premium) {
        // A null icon throws before any field is set, so an entry declared without an icon fails
        // while the enum class initialises.
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        this.titleRes = titleRes;
        this.icon = icon;
        this.premium = premium;
    }

    // Bit 4 of mask selects the default (false) for premium.
    MenuSection(int titleRes, Icon icon, boolean premium, int mask, DefaultConstructorMarker marker) {
        // With mask 4, (4 & 4) is 4 and not 0, so false is passed on even if premium were true; a
        // mask of 0 would pass premium through unchanged.
        this(titleRes, icon, (mask & 4) != 0 ? false : premium);
    }

    /** Companion.fromMode, callable on the enum as Kotlin callers do. */
    public static MenuSection fromMode(ListViewMode mode) {
        return Companion.fromMode(mode);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Inverse of getMode for the five list modes. Any other mode throws NoWhenBranchMatchedException, so a new
         * ListViewMode value throws until a case is added here.
         */
        public final MenuSection fromMode(ListViewMode mode) {
            // A null mode throws here, before the switch is reached.
            Intrinsics.checkParameterIsNotNull(mode, "mode");
            MenuSection section;
            switch(mode) {
                case INBOX:
                    section = INBOX;
                    break;
                case FAVORITES:
                    section = FAVORITES;
                    break;
                case HOME:
                    section = HOME;
                    break;
                case BIN:
                    section = BIN;
                    break;
                case SEARCH:
                    section = SEARCH;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            return section;
        }
    }
}
