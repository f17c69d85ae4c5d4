/*
 * Immutable value pairing an ImageButton with an Icon. Both must be non-null at construction, and
 * equals, hashCode and toString are built from both fields, so two instances holding the same
 * button and icon compare equal and hash alike.
 */
package au.com.ds.ma.h.action;

import kotlin.jvm.internal.Intrinsics;

import android.widget.ImageButton;

import com.joanzapata.iconify.Icon;

public final class DetailsButtonInfo {
    private final ImageButton button;
    private final Icon icon;

    /**
     * Each argument is checked against null (Intrinsics.checkParameterIsNotNull) with its own name
     * before it is stored.
     */
    public DetailsButtonInfo(ImageButton button, Icon icon) {
        Intrinsics.checkParameterIsNotNull(button, "button");
        Intrinsics.checkParameterIsNotNull(icon, "icon");
        this.button = button;
        this.icon = icon;
    }

    public final ImageButton getButton() {
        return this.button;
    }

    public final Icon getIcon() {
        return this.icon;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof DetailsButtonInfo) {
                DetailsButtonInfo otherInfo = (DetailsButtonInfo)other;
                // Intrinsics.areEqual also accepts nulls and otherwise delegates to equals, so
                // equality follows the button's and the icon's own equals methods.
                if (Intrinsics.areEqual(this.button, otherInfo.button) && Intrinsics.areEqual(this.icon, otherInfo.icon)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        ImageButton button = this.button;
        int iconHash = 0;
        int buttonHash;
        if (button != null) {
            buttonHash = button.hashCode();
        } else {
            buttonHash = 0;
        }

        // Combines the two hashes as button * 31 + icon. For example, button hash 2 and icon hash
        // 5 give 2 * 31 + 5 = 67, and int overflow wraps silently.
        buttonHash *= 31;
        Icon icon = this.icon;
        if (icon != null) {
            iconHash = icon.hashCode();
        }

        return buttonHash + iconHash;
    }

    @Override
    public String toString() {
        return "DetailsButtonInfo(button=" + this.button + ", icon=" + this.icon + ")";
    }
}
