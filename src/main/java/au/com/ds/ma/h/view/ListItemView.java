/*
 * A list row that paints all its content straight onto the canvas in draw(): title, detail text,
 * an HTML search snippet, breadcrumbs, an icon and vertical side text. Setters that change
 * paint-related state set needsLayout. draw() rebuilds the text paints and the sized icon when
 * that flag is set or when the view size differs from observedWidth/observedHeight, then draws
 * according to mode. Every size and position is derived from rowHeight. No setter calls
 * invalidate, so a change appears only on the next draw.
 */
package au.com.ds.ma.h.view;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Html;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.joanzapata.iconify.IconDrawable;

public final class ListItemView extends View
{
    public String getTitle()
    {
        return title;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    private String title;

    public String getText()
    {
        return text;
    }

    public void setText(String value)
    {
        text = value;
    }

    private String text;

    public IconDrawable getIcon()
    {
        return icon;
    }

    public void setIcon(IconDrawable ihIconDrawable)
    {
        // Intrinsics.areEqual is a null-safe equals. Only a different icon marks needsLayout,
        // which makes the next draw resize it into preparedIcon.
        if(!Intrinsics.areEqual(icon, ihIconDrawable))
        {
            needsLayout = true;
            icon = ihIconDrawable;
        }
    }

    private IconDrawable icon;

    public boolean getStrikeThroughTitle()
    {
        return strikeThroughTitle;
    }

    public void setStrikeThroughTitle(boolean value)
    {
        if(strikeThroughTitle != value)
        {
            needsLayout = true;
            strikeThroughTitle = value;
        }
    }

    private boolean strikeThroughTitle;

    public String getSideText()
    {
        return sideText;
    }

    public void setSideText(String value)
    {
        sideText = value;
    }

    private String sideText;

    public int getObservedWidth()
    {
        return observedWidth;
    }

    /**
     * draw compares this against getWidth() to detect a resize. Any value other than the current
     * width forces the paints to be rebuilt.
     */
    public void setObservedWidth(int value)
    {
        observedWidth = value;
    }

    private int observedWidth;

    public int getObservedHeight()
    {
        return observedHeight;
    }

    public void setObservedHeight(int value)
    {
        observedHeight = value;
    }

    private int observedHeight;

    public TextPaint getTitleTextPaint()
    {
        return titleTextPaint;
    }

    public void setTitleTextPaint(TextPaint textPaint)
    {
        titleTextPaint = textPaint;
    }

    private TextPaint titleTextPaint;

    public TextPaint getDetailsTextPaint()
    {
        return detailsTextPaint;
    }

    public void setDetailsTextPaint(TextPaint textPaint)
    {
        detailsTextPaint = textPaint;
    }

    private TextPaint detailsTextPaint;

    public TextPaint getSideTextPaint()
    {
        return sideTextPaint;
    }

    public void setSideTextPaint(TextPaint textPaint)
    {
        sideTextPaint = textPaint;
    }

    private TextPaint sideTextPaint;

    public TextPaint getBreadCrumbsTextPaint()
    {
        return breadCrumbsTextPaint;
    }

    public void setBreadCrumbsTextPaint(TextPaint textPaint)
    {
        breadCrumbsTextPaint = textPaint;
    }

    private TextPaint breadCrumbsTextPaint;

    public IconDrawable getPreparedIcon()
    {
        return preparedIcon;
    }

    /**
     * Normally filled by draw with icon.sizePx(rowHeight / 2). It is overwritten on the next
     * rebuild.
     */
    public void setPreparedIcon(IconDrawable ihIconDrawable)
    {
        preparedIcon = ihIconDrawable;
    }

    private IconDrawable preparedIcon;

    public ListItemView(Context context)
    {
        super(context);
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int value)
    {
        if(textColor != value)
        {
            needsLayout = true;
            textColor = value;
        }
    }

    /**
     * Opaque black by default. It is the start colour of the title and snippet fade gradients.
     */
    private int textColor = 0xff000000;

    public ListItemMode getMode()
    {
        return mode;
    }

    public void setMode(ListItemMode listItemMode)
    {
        // This throws on null, so mode is never null and the switch in draw always has a valid
        // value.
        Intrinsics.checkParameterIsNotNull(listItemMode, "value");
        if(!Intrinsics.areEqual(mode, listItemMode))
        {
            needsLayout = true;
            mode = listItemMode;
        }
    }

    private ListItemMode mode = ListItemMode.SIMPLE;

    public int getTextSecondaryColor()
    {
        return textSecondaryColor;
    }

    public void setTextSecondaryColor(int value)
    {
        if(textSecondaryColor != value)
        {
            needsLayout = true;
            textSecondaryColor = value;
        }
    }

    /**
     * Black at alpha 160 of 255. It is used by the details, side-text and breadcrumbs paints.
     */
    private int textSecondaryColor = Color.argb(160, 0, 0, 0);

    public String getBreadCrumbs()
    {
        return breadCrumbs;
    }

    public void setBreadCrumbs(String value)
    {
        if(!Intrinsics.areEqual(breadCrumbs, value))
        {
            needsLayout = true;
            breadCrumbs = value;
        }
    }

    private String breadCrumbs;

    public String getSearchSnippet()
    {
        return searchSnippet;
    }

    public void setSearchSnippet(String value)
    {
        if(!Intrinsics.areEqual(searchSnippet, value))
        {
            needsLayout = true;
            searchSnippet = value;
        }
    }

    private String searchSnippet;

    public StaticLayout getSearchSnippetTextLayout()
    {
        return searchSnippetTextLayout;
    }

    public void setSearchSnippetTextLayout(StaticLayout staticLayout)
    {
        searchSnippetTextLayout = staticLayout;
    }

    private StaticLayout searchSnippetTextLayout;

    // Set when the paints and the prepared icon must be rebuilt on the next draw
    private boolean needsLayout = true;

    @Override
    public void draw(Canvas canvas)
    {
        // The background is drawn first, and the row content is painted over it.
        super.draw(canvas);

        int rowHeight;

        if(Intrinsics.areEqual(mode, ListItemMode.SEARCH))
        {
            // A SEARCH row is taller: rowHeight is two thirds of the view height. For example, a
            // height of 150 gives rowHeight 100, and the extra third holds the snippet and
            // breadcrumbs.
            rowHeight = (int)((double)getHeight() / 1.5D);
        }
        else
        {
            rowHeight = getHeight();
        }


        if(observedWidth != getWidth() || observedHeight != getHeight() || needsLayout)
        {
            TextPaint textPaint = new TextPaint();

            textPaint.setAntiAlias(true);

            textPaint.setStrikeThruText(strikeThroughTitle);

            // For rowHeight 100 the title is 35.7px in DETAILED mode and 40px otherwise.
            float textSize = rowHeight / (Intrinsics.areEqual(mode, ListItemMode.DETAILED) ? 2.8F : 2.5F);

            textPaint.setTextSize(textSize);

            // The fade runs from textColor to transparent between width minus 1.5 rowHeight and
            // width minus 0.3 rowHeight. For width 1000 and rowHeight 100, the text is solid up to
            // x=850 and invisible from 970. CLAMP keeps both ends fixed, so long titles fade out
            // instead of being cut.
            textPaint.setShader(new LinearGradient((getWidth() - rowHeight * 1.5F), 0, (getWidth() - rowHeight * 0.3F), 0, new int[]{
                       textColor, 0
            }, new float[]{
                       0, 1F
            }, android.graphics.Shader.TileMode.CLAMP));

            titleTextPaint = textPaint;

            // detailsTextPaint is cleared here and set only in DETAILED mode. Since a mode change
            // sets needsLayout, the paint is never null when the DETAILED case uses it.
            detailsTextPaint = null;

            if(Intrinsics.areEqual(this.mode, ListItemMode.DETAILED))
            {
                TextPaint detailsPaint = new TextPaint();

                detailsPaint.setAntiAlias(true);

                detailsPaint.setTextSize(rowHeight / 3.5F);

                detailsPaint.setShader(new LinearGradient((getWidth() - rowHeight * 1.5F), 0, (getWidth() - rowHeight * 0.3F), 0, new int[]{
                                                                           textSecondaryColor, 0
                                                                       }, new float[]{
                                                                          0, 1F
                                                                       }, android.graphics.Shader.TileMode.CLAMP));

                detailsTextPaint = detailsPaint;
            }

            TextPaint sidePaint = new TextPaint();

            sidePaint.setAntiAlias(true);

            // rowHeight / 4 is reused as the size for both the side text and the breadcrumbs.
            textSize = rowHeight / 4F;

            sidePaint.setTextSize(textSize);

            sidePaint.setTextAlign(Paint.Align.CENTER);

            sidePaint.setColor(textSecondaryColor);

            sideTextPaint = sidePaint;

            // A square icon half the row height, e.g. 50px for rowHeight 100.
            preparedIcon = icon == null ? null : icon.sizePx(rowHeight / 2);

            needsLayout = false;

            TextPaint breadCrumbsPaint = new TextPaint();

            breadCrumbsPaint.setAntiAlias(true);

            breadCrumbsPaint.setTextSize(textSize);

            breadCrumbsPaint.setTextAlign(Paint.Align.LEFT);

            breadCrumbsPaint.setShader(new LinearGradient((getWidth() - rowHeight * 1.5F), 0, (getWidth() - rowHeight * 0.3F), 0, new int[]{
                                                    textSecondaryColor, 0
                                                }, new float[]{
                                                    0, 1F
                                                }, android.graphics.Shader.TileMode.CLAMP));

            breadCrumbsTextPaint = breadCrumbsPaint;

            // Recording the size lets later draws skip this block until the size changes or a
            // setter sets needsLayout again.
            observedWidth = getWidth();

            observedHeight = getHeight();
        }

        switch(mode)
        {
        case SIMPLE:

            if(title != null)
            {
                // Subtracting half of (descent + ascent) centres the glyphs on rowHeight / 2,
                // because ascent is negative. An x of rowHeight / 1.6 (62.5 for rowHeight 100)
                // starts the text just right of the 50px icon.
                canvas.drawText(title, rowHeight / 1.6F, rowHeight / 2.0F - (titleTextPaint.descent() + titleTextPaint.ascent()) / 2.0F, titleTextPaint);
            }

            break;

        case DETAILED:

            if(title != null)
            {
                // The title is raised by rowHeight / 5 and the detail text lowered by the same
                // amount; this is integer division, e.g. 20 for rowHeight 100. Both baselines use
                // the title paint's metrics.
                canvas.drawText(title, rowHeight / 1.6F, rowHeight / 2.0F - (titleTextPaint.descent() + titleTextPaint.ascent()) / 2.0F - rowHeight / 5, titleTextPaint);
            }

            if(text != null)
            {
                canvas.drawText(text, rowHeight / 1.6F, rowHeight / 2.0F - (titleTextPaint.descent() + titleTextPaint.ascent()) / 2.0F + rowHeight / 5, detailsTextPaint);
            }

            break;

        case SEARCH:
            if(title != null)
            {
                // In SEARCH mode the title is centred on a third of rowHeight, leaving room below
                // for the snippet.
                canvas.drawText(title, rowHeight / 1.6F, rowHeight / 3.0F - (titleTextPaint.descent() + titleTextPaint.ascent()) / 2.0F, titleTextPaint);
            }

            // The snippet block runs only when searchSnippet is non-null and is not blank.
            if(!(searchSnippet == null || StringsKt.isBlank(searchSnippet)))
            {
                // fromHtml turns the snippet's markup into styled spans, which StaticLayout then
                // renders.
                CharSequence charSequence = Html.fromHtml(searchSnippet);
                TextPaint snippetPaint = new TextPaint();

                snippetPaint.setAntiAlias(true);

                // The snippet paint and layout are built on every draw rather than in the cached
                // block, and searchSnippetTextLayout is overwritten each time.
                snippetPaint.setTextSize((float)rowHeight / 3.5F);

                snippetPaint.setTextAlign(Paint.Align.LEFT);

                // The snippet fades earlier than the title, from width minus 2.5 rowHeight to
                // width minus rowHeight.
                snippetPaint.setShader(new LinearGradient((getWidth() - rowHeight * 2.5F), 0, (getWidth() - rowHeight * 1.0F), 0, new int[]{
                        textColor, 0
                    }, new float[]{
                        0, 1F
                    }, android.graphics.Shader.TileMode.CLAMP));

                // Laying out at 1.5 times the view width lets the first line run past the right
                // edge, where the gradient has already faded it.
                searchSnippetTextLayout = new StaticLayout(charSequence, snippetPaint, (int)((double)getWidth() * 1.5D), android.text.Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.save();
                Rect rect = new Rect();
                searchSnippetTextLayout.getLineBounds(0, rect);
                // Only the first line of the snippet is shown
                canvas.translate(rowHeight / 1.6F, rowHeight / 1.6F);
                // The clip is applied after the translate, so the rect from getLineBounds(0),
                // given in the layout's own coordinates, lines up with the first line. Every later
                // line falls outside it; save and restore undo both the clip and the translate.
                canvas.clipRect(rect);
                searchSnippetTextLayout.draw(canvas);
                canvas.restore();
            }

            if(breadCrumbs != null)
            {
                // The breadcrumbs baseline sits rowHeight / 6 above the bottom of the whole view,
                // not of the row.
                canvas.drawText(breadCrumbs, rowHeight / 1.6F, (float)getHeight() - (float)rowHeight / 6F, breadCrumbsTextPaint);
            }
            break;
        }

        if(preparedIcon != null)
        {
            canvas.save();

            // Moving down a quarter row centres the half-row-high icon vertically, at x 0.
            canvas.translate(0.0F, rowHeight / 4F);

            preparedIcon.draw(canvas);

            canvas.restore();
        }

        if(sideText!=null) {

            canvas.save();
            // Rotating by -90 degrees around a point rowHeight / 5 in from the right edge at
            // mid-height makes the centre-aligned side text read bottom to top. The descent/ascent
            // offset centres the glyphs across that point.
            canvas.rotate(-90F, (float)getWidth() - (float)rowHeight / 5F, (float)getHeight() / 2.0F);
            canvas.drawText(sideText, (float)getWidth() - (float)rowHeight / 5F, (float)getHeight() / 2.0F - (sideTextPaint.descent() + sideTextPaint.ascent()) / 2.0F, sideTextPaint);
            canvas.restore();
        }
    }

    /**
     * SIMPLE draws only the title, DETAILED adds the detail text, and SEARCH uses the taller row
     * with the snippet and breadcrumbs.
     */
    public enum ListItemMode
    {
        SIMPLE,
        DETAILED,
        SEARCH
    }
}
