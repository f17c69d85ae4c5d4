package au.com.ds.ma.h.view;

import a.c_2;
import a.d.b.p;
import a.d.b.r;
import a.k;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.MainActivity;
import au.com.ds.app.ThemeDrawables;

import org.a.a.q;
import org.a.a.t;
import org.a.a.w;
import org.a.a.y;

/**
 * One row holding a title label and a clickable swatch that shows the colour code. Picking a
 * colour updates the swatch and then calls the handler.
 */
public final class ColorPickerView extends LinearLayout {
    static final a.g.g[] propertyDelegates = {(a.g.g) r.a(new p(r.a(ColorPickerView.class), "activity", "getActivity()Lau/com/ds/ma/MainActivity;")), (a.g.g) r.a(new p(r.a(ColorPickerView.class), "drawables", "getDrawables()Lau/com/ds/ma/Drawables;"))};
    private final a.b_2 activityProvider;
    private int bgColor;
    private final a.b_2 drawablesProvider;
    private int color;
    private TextView indicator;

    public final int getBgColor() {
        return this.bgColor;
    }

    /**
     * bgColor only affects the text choice when the alpha of color is below 180.
     */
    public final void setBgColor(int value) {
        this.bgColor = value;
        updateIndicator();
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int value) {
        this.color = value;
        updateIndicator();
    }

    // Shows the color code on the indicator and picks black or white text so it stays readable.
    private final void updateIndicator() {
        TextView receiver = this.indicator;
        if (receiver == null) {
            a.d.b.i.b("indicator");
        }
        // %08X prints all eight hex digits of the ARGB int, alpha first. For example, -16711936
        // becomes "#FF00FF00".
        receiver.setText(String.format("#%08X", Integer.valueOf(this.color)));
        TextView background = this.indicator;
        if (background == null) {
            a.d.b.i.b("indicator");
        }
        y.a((View) background, this.color);
        // The channel sum runs from 0 to 765, and 381 is just under half of that, so it splits
        // light from dark.
        int brightness = Color.red(this.color) + Color.green(this.color) + Color.blue(this.color);
        TextView textColorTarget = this.indicator;
        if (textColorTarget == null) {
            a.d.b.i.b("indicator");
        }
        // When the alpha of color is below 180, the sum for bgColor decides instead of the
        // colour's own. -16777216 is opaque black and -1 is opaque white, so a sum of 600 picks
        // black and a sum of 0 picks white.
        y.a(textColorTarget,
                (Color.alpha(this.color) < 180 ? Color.red(this.bgColor) + Color.green(this.bgColor) + Color.blue(this.bgColor) > 381 : brightness > 381) ? -16777216 : -1);
    }

    /**
     * The provider wraps the ActivityLookup built in the constructor, and its result is cast to
     * MainActivity.
     */
    public final MainActivity getActivity() {
        a.b_2 provider = this.activityProvider;
        a.g.g thisProperty = propertyDelegates[0];
        return (MainActivity) provider.a();
    }

    public final ThemeDrawables getDrawables() {
        a.b_2 provider = this.drawablesProvider;
        a.g.g thisProperty = propertyDelegates[1];
        return (ThemeDrawables) provider.a();
    }

    public ColorPickerView(Context context, String title, int initialColor, a.d.a.b_2<? super Integer, k> handler) {
        super(context);
        a.d.b.i.b(title, "title");
        a.d.b.i.b(handler, "handler");
        com.b.a.a.d activityClient = ActivityBindings.getClient();
        a.d.a.a_2<com.b.a.a.d> activityClientProvider = (a.d.a.a_2) new ComponentProvider(activityClient);
        this.activityProvider = c_2.a((a.d.a.a_2) new ActivityLookup(activityClientProvider, null));
        com.b.a.a.d drawablesClient = ActivityBindings.getClient();
        a.d.a.a_2<com.b.a.a.d> drawablesClientProvider = (a.d.a.a_2) new ComponentProviderAlt(drawablesClient);
        this.drawablesProvider = c_2.a((a.d.a.a_2) new DrawablesLookup(drawablesClientProvider, null));
        // Both providers must be assigned before this call, because createRow calls
        // getDrawables().
        createRow(title, initialColor, handler);
    }

    private final org.a.a.f<ColorPickerView> createRow(String title, int initialColor, a.d.a.b_2<? super Integer, k> handler) {
        org.a.a.f ui = org.a.a.f.a_5.a((ViewGroup) this);
        ViewManager manager = (ViewManager) ui;
        View view = (View) org.a.a.b_2.a_5.i().a(org.a.a.c.a_2.a_5.a(org.a.a.c.a_2.a_5.a(manager), 0));
        TextView text = (TextView) view;
        text.setText(title);
        text.setTextSize(16.0f);
        q.e((View) text, t.a(text.getContext(), 5));
        q.a((View) text, t.a(text.getContext(), 15));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(org.a.a.p.a(), org.a.a.p.b());
        layoutParams.weight = 1.0f;
        text.setLayoutParams(layoutParams);
        org.a.a.c.a_2.a_5.a(manager, view);
        View view2 = (View) org.a.a.b_2.a_5.i().a(org.a.a.c.a_2.a_5.a(org.a.a.c.a_2.a_5.a(manager), 0));
        TextView colorText = (TextView) view2;
        colorText.setTextSize(16.0f);
        q.e((View) colorText, t.a(colorText.getContext(), 5));
        q.a((View) colorText,
                (Drawable) new LayerDrawable(new Drawable[]{new ColorDrawable(-16711936), getDrawables().getIndicatorOverlay()}));
        w.a((View) colorText, (a.d.a.b_2) new ColorClickHandler(colorText, this, title, handler, initialColor));
        colorText.setGravity(17);
        colorText.setLayoutParams(new LinearLayout.LayoutParams(t.a(colorText.getContext(), 200), org.a.a.p.a()));
        org.a.a.c.a_2.a_5.a(manager, view2);
        // indicator stays null until this point, so setColor and setBgColor must not run before
        // it.
        this.indicator = colorText;
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(org.a.a.p.a(), org.a.a.p.b());
        layoutParams3.topMargin = t.a(ui.a(), 10);
        layoutParams3.rightMargin = t.a(ui.a(), 20);
        setLayoutParams(layoutParams3);
        // This runs after indicator is set. bgColor is still 0 here, so a colour with alpha below
        // 180 gets white text until setBgColor is called.
        setColor(initialColor);
        return ui;
    }
}
