package au.com.ds.ma.h.view;

import android.widget.TextView;

/**
 * Applies title and details styling to a TextView.
 */
public interface TextStyler
{
    public abstract void styleTitle(TextView textView);
    public abstract void styleDetails(TextView textView);
}
