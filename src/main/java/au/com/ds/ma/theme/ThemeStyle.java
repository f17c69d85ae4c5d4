/*
 * Lists the six selectable themes. Each one ties together a title string resource, an Android
 * style resource, a drawable resource and a main colour int, and the enum only stores and returns
 * these four values.
 */
package au.com.ds.ma.theme;

import android.graphics.Color;

import au.com.ds.app.R;

public enum ThemeStyle {
    /**
     * The first three themes take their colour from Color constants, and the last three parse hex
     * strings.
     */
    black01(R.string.theme_name_black01, R.style.AppThemeBlack01, R.drawable.black01, Color.BLACK),
    white01(R.string.theme_name_white01, R.style.AppThemeWhite01, R.drawable.white01, Color.WHITE),
    gray01(R.string.theme_name_gray01, R.style.AppThemeGray01, R.drawable.gray01, Color.GRAY),

    /**
     * Color.parseColor runs while the enum class initialises, so a string it cannot parse would
     * throw IllegalArgumentException at that point.
     */
    green01(R.string.theme_name_green01, R.style.AppThemeGreen01, R.drawable.green01, Color.parseColor("#1b5e20")),
    blue01(R.string.theme_name_blue01, R.style.AppThemeBlue01, R.drawable.blue01, Color.parseColor("#1a237e")),
    red01(R.string.theme_name_red01, R.style.AppThemeRed01, R.drawable.red01, Color.parseColor("#b71c1c"));

    private final int title;
    private final int androidTheme;
    private final int bitmap;
    private final int mainColor;

    ThemeStyle(int title, int androidTheme, int bitmap, int mainColor) {
        this.title = title;
        this.androidTheme = androidTheme;
        this.bitmap = bitmap;
        this.mainColor = mainColor;
    }

    public final int getTitle() { return title; }
    public final int getAndroidTheme() { return androidTheme; }
    public final int getBitmap() { return bitmap; }
    public final int getMainColor() { return mainColor; }
}
