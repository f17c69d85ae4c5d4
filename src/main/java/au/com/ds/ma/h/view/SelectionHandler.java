package au.com.ds.ma.h.view;

import android.widget.TextView;

/**
 * Told when a text selection starts and when it ends in a SelectionTextView or SelectionEditText.
 */
public interface SelectionHandler
{
    public abstract void onSelectionStarted(TextView textView);
    public abstract void onSelectionEnded(TextView textView);
}
