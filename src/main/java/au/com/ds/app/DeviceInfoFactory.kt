package au.com.ds.app

import au.com.ds.ma.dialog.Dialogs
import com.b.a.a.d

/**
 * Returns a new Dialogs object per call, disregarding the argument.
 */
internal object DeviceInfoFactory : Function1<d, Dialogs> {
  override fun invoke(p1: d): Dialogs {
    return Dialogs()
  }
}
