/*
 * Empty subclass whose supertype fixes Resources as the TypeReference argument that Kodein reads.
 */
package au.com.ds.ma.h.action;

import android.content.res.Resources;

import com.github.salomonbrys.kodein.TypeReference;

public final class ResourcesTypeToken extends TypeReference<Resources> {
    ResourcesTypeToken() {
    }
}
