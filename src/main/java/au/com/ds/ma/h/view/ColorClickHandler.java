package au.com.ds.ma.h.view;

import a.d.b.j;
import a.k;

import android.view.View;
import android.widget.TextView;

import au.com.ds.app.R;

import com.kunzisoft.androidclearchroma.ChromaDialog;

final class ColorClickHandler extends j implements a.d.a.b_2 {
    final TextView indicatorView;
    final ColorPickerView colorPicker;
    final a.d.a.b_2 handler;
    final int initialColor;
    final String title;

    public final void showColorDialog(View view) {
        // The dialog starts from the picker's current colour rather than initialColor, so it
        // reopens on the last choice.
        ChromaDialog dialog = new ChromaDialog.a_2().a(this.colorPicker.getColor()).a(com.kunzisoft.androidclearchroma.a.b_2.ARGB)
                .a(com.kunzisoft.androidclearchroma.b_2.HEX).a();
        dialog.a(new com.kunzisoft.androidclearchroma.b.b_2() {
            @Override
            public void a(int i) {
                // The picker is updated before the handler runs, so the handler already sees
                // getColor() equal to i.
                ColorClickHandler.this.colorPicker.setColor(i);
                ColorClickHandler.this.handler.a(Integer.valueOf(i));
            }

            // This callback does nothing, so only the one above changes the colour or reaches the
            // handler.
            @Override
            public void b(int i) {
            }
        });
        dialog.a(this.colorPicker.getActivity().f(), this.indicatorView.getResources().getString(R.string.dlg_color_title));
    }

    ColorClickHandler(TextView textView, ColorPickerView colorPickerView, String str, a.d.a.b_2 handler, int i) {
        super(1);
        this.indicatorView = textView;
        this.colorPicker = colorPickerView;
        this.title = str;
        this.handler = handler;
        this.initialColor = i;
    }

    @Override // a.d.a.b_2
    public Object a(Object obj) {
        showColorDialog((View) obj);
        return k.a;
    }
}
