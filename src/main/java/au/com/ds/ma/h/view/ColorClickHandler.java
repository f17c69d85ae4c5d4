/*
 * Handles a click on a colour swatch by opening an ARGB colour dialog with a hex indicator. The
 * dialog is seeded with the picker's current colour. Confirming a colour stores it in the picker,
 * which repaints the swatch, and then passes it to the handler. Cancelling changes nothing.
 */
package au.com.ds.ma.h.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import android.view.View;
import android.widget.TextView;

import au.com.ds.app.R;

import com.kunzisoft.androidclearchroma.ChromaDialog;
import com.kunzisoft.androidclearchroma.IndicatorMode;
import com.kunzisoft.androidclearchroma.colormode.ColorMode;
import com.kunzisoft.androidclearchroma.listener.OnColorSelectedListener;

final class ColorClickHandler extends Lambda<Object> implements Function1<Object, Object> {
    final TextView indicatorView;
    final ColorPickerView colorPicker;
    final Function1<? super Integer, ?> handler;
    final int initialColor;
    final String title;

    public final void showColorDialog(View view) {
        // Reads the picker's current colour rather than a stored one, so reopening the dialog
        // shows the last confirmed choice.
        ChromaDialog dialog = new ChromaDialog.Builder().initialColor(this.colorPicker.getColor()).colorMode(ColorMode.ARGB)
                .indicatorMode(IndicatorMode.HEX).create();
        dialog.setOnColorSelectedListener(new OnColorSelectedListener() {
            @Override
            public void onPositiveButtonClick(int i) {
                // The picker is updated before the handler runs, so the swatch already shows the
                // new colour when the handler sees it.
                ColorClickHandler.this.colorPicker.setColor(i);
                ColorClickHandler.this.handler.invoke(Integer.valueOf(i));
            }

            @Override
            public void onNegativeButtonClick(int i) {
            }
        });
        // The fragment manager comes from getActivity, so this is where the lazy activity lookup
        // first runs.
        dialog.show(this.colorPicker.getActivity().getSupportFragmentManager(), this.indicatorView.getResources().getString(R.string.dlg_color_title));
    }

    ColorClickHandler(TextView textView, ColorPickerView colorPickerView, String str, Function1<? super Integer, ?> handler, int i) {
        super(1);
        this.indicatorView = textView;
        this.colorPicker = colorPickerView;
        this.title = str;
        this.handler = handler;
        this.initialColor = i;
    }

    @Override
    public Object invoke(Object obj) {
        showColorDialog((View) obj);
        return Unit.INSTANCE;
    }
}
