/*
 * A View that shows a drawable as its background and, once setImage has been called, measures
 * itself so that one side is stretched to match the drawable's intrinsic aspect ratio. Until then
 * it measures as a plain View would.
 */
package au.com.ds.ma.h.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.jetbrains.anko.CustomViewPropertiesKt;

public final class AspectImageView extends View
{
    public Drawable getImage()
    {
        return CustomViewPropertiesKt.getBackgroundDrawable(this);
    }

    public void setImage(Drawable drawable)
    {
        // The flag is never reset, so even a later null drawable keeps the aspect-ratio measuring
        // path.
        imageSet = true;
        CustomViewPropertiesKt.setBackgroundDrawable(this, drawable);
    }

    private boolean imageSet;

    public AspectImageView(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if(!imageSet) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Only the spec sizes are read; the spec modes are not, so the results can be larger than
        // the parent allows.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int imageWidth = 0;
        if(CustomViewPropertiesKt.getBackgroundDrawable(this) != null)
        {
            imageWidth = CustomViewPropertiesKt.getBackgroundDrawable(this).getIntrinsicWidth();
        }
        int imageHeight = 0;
        if(CustomViewPropertiesKt.getBackgroundDrawable(this) != null)
        {
            imageHeight = CustomViewPropertiesKt.getBackgroundDrawable(this).getIntrinsicHeight();
        }
        // Example: a 200x100 image in a 100x100 spec gives imageRatio 2, viewRatio 1 and ratio 2,
        // so the width becomes 200. A 100x200 image gives ratio 0.5, so the height becomes 100 /
        // 0.5 = 200.
        float imageRatio = (float)imageWidth / (float)imageHeight;
        float viewRatio = (float)width / (float)height;
        float ratio = imageRatio / viewRatio;
        // Grow the side that keeps the image's aspect ratio
        if((double)ratio < 1.0D)
        {
            setMeasuredDimension(width, Math.round((float)height / ratio));
        } else
        {
            setMeasuredDimension(Math.round(ratio * (float)width), height);
        }
    }
}
