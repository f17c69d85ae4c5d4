// Stand-in for the AndroidClearChroma colour picker library (com.kunzisoft.androidclearchroma),
// written for this project: the colour modes the dialog offers.
package com.kunzisoft.androidclearchroma.colormode;

public enum ColorMode {
    /** Alpha, red, green and blue channels, 0..255 each. */
    ARGB
}
