// Stand-in for the AndroidClearChroma colour picker library (com.kunzisoft.androidclearchroma),
// written for this project: how the dialog shows the chosen colour's value.
package com.kunzisoft.androidclearchroma;

public enum IndicatorMode {
    /** The colour as #AARRGGBB. */
    HEX
}
