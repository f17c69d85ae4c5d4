package au.com.ds.ma.h.action;

import android.content.res.Resources;

/**
 * Subclassing keeps Resources as the generic superclass argument, which stays readable at runtime.
 */
public final class TypeCapture extends com.b.a.a.g<Resources> {
    TypeCapture() {
    }
}
