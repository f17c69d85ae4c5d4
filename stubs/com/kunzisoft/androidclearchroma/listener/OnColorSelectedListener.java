// Stand-in for the AndroidClearChroma colour picker library (com.kunzisoft.androidclearchroma),
// written for this project: the callback of ChromaDialog's buttons.
package com.kunzisoft.androidclearchroma.listener;

public interface OnColorSelectedListener {
    void onPositiveButtonClick(int color);

    void onNegativeButtonClick(int color);
}
