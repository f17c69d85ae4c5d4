// Stand-in for Anko (org.jetbrains.anko), written for this project: an AnkoContext's resources.
package org.jetbrains.anko

import android.content.res.Resources

val AnkoContext<*>.resources: Resources
    get() = ctx.resources
