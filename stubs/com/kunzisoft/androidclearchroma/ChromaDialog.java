// Stand-in for the AndroidClearChroma colour picker library (com.kunzisoft.androidclearchroma),
// written for this project: a colour dialog with a preview, the colour's value and one slider per
// channel; OK hands the chosen colour to the listener, Cancel hands it the colour as it stands.
package com.kunzisoft.androidclearchroma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kunzisoft.androidclearchroma.colormode.ColorMode;
import com.kunzisoft.androidclearchroma.listener.OnColorSelectedListener;

/**
 * The Builder packs the initial colour and the two mode names into the fragment's arguments.
 * onCreateDialog takes its colour from the value onSaveInstanceState stored, else from that
 * argument, else gray. Each of the four sliders rewrites one byte of currentColor, alpha at bit 24
 * down to blue at bit 0, and calls showColor to refresh the preview and the #AARRGGBB text. The
 * mode arguments are never read, so the layout is the same in every case. Both buttons hand
 * currentColor to the listener only when one was set.
 */
public class ChromaDialog extends DialogFragment {
    private static final String ARG_INITIAL_COLOR = "arg_initial_color";
    private static final String ARG_COLOR_MODE = "arg_color_mode";
    private static final String ARG_INDICATOR_MODE = "arg_indicator_mode";
    private static final String KEY_CURRENT_COLOR = "current_color";

    private OnColorSelectedListener listener;
    private int currentColor;
    private View preview;
    private TextView indicator;

    public static class Builder {
        private int initialColor = Color.GRAY;
        private ColorMode colorMode = ColorMode.ARGB;
        private IndicatorMode indicatorMode = IndicatorMode.HEX;

        public Builder initialColor(int initialColor) {
            this.initialColor = initialColor;
            return this;
        }

        public Builder colorMode(ColorMode colorMode) {
            this.colorMode = colorMode;
            return this;
        }

        public Builder indicatorMode(IndicatorMode indicatorMode) {
            this.indicatorMode = indicatorMode;
            return this;
        }

        public ChromaDialog create() {
            Bundle args = new Bundle();
            args.putInt(ARG_INITIAL_COLOR, initialColor);
            args.putString(ARG_COLOR_MODE, colorMode.name());
            args.putString(ARG_INDICATOR_MODE, indicatorMode.name());
            ChromaDialog dialog = new ChromaDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        currentColor = savedInstanceState != null
                ? savedInstanceState.getInt(KEY_CURRENT_COLOR)
                : args.getInt(ARG_INITIAL_COLOR, Color.GRAY);
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        layout.addView(indicator, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // ARGB: one 0..255 slider per channel, alpha first
        final int[] shifts = {24, 16, 8, 0};
        String[] labels = {"A", "R", "G", "B"};
        for (int i = 0; i < shifts.length; i++) {
            final int shift = shifts[i];
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(labels[i]);
            row.addView(label, new LinearLayout.LayoutParams((int) (24 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.setProgress((currentColor >>> shift) & 0xFF);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    currentColor = (currentColor & ~(0xFF << shift)) | (progress << shift);
                    showColor();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(bar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        showColor();

        return new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        listener.onPositiveButtonClick(currentColor);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.onNegativeButtonClick(currentColor);
                    }
                })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_COLOR, currentColor);
    }

    private void showColor() {
        preview.setBackgroundColor(currentColor);
        indicator.setText(String.format("#%08X", currentColor));
    }
}
