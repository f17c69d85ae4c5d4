/*
 * Names fourteen settings keys: text size, item height, ten colours matching the ThemeDetails
 * getters, the details toggle and the style.
 */
package au.com.ds.ma.theme;

/**
 * Settings keys
 */
public enum ThemeKey {

    NOTE_DETAILS_TEXT_SIZE,
    LIST_ITEM_HEIGHT,
    NOTE_DETAILS_BG_COLOR,
    NOTE_DETAILS_TEXT_COLOR,
    NOTE_DETAILS_BUTTON_BG_COLOR,
    LIST_BG_COLOR,
    LIST_ITEM_TEXT_COLOR,
    LIST_ACTIVE_ITEM_BG_COLOR,
    TOOLBAR_BG_COLOR,
    TOOLBAR_PRIMARY_COLOR,
    DETAILS_SPLITTER_COLOR,
    LIST_SPLITTER_COLOR,
    SHOW_DETAILS_IN_LIST,
    THEME_STYLE


}
