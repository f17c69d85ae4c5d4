package au.com.ds.ma.h.action

import android.content.ClipData
import android.text.Selection
import android.text.Spannable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import au.com.ds.app.Dimensions
import au.com.ds.app.R
import au.com.ds.app.SettingsManager
import au.com.ds.app.ThemeDrawables
import au.com.ds.ma.sync.SyncManager
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.navigation.NavigationController
import au.com.ds.ma.navigation.takeSelectedText
import au.com.ds.ma.secure.SecurityController
import au.com.ds.oakleaf.model.ExtraItem
import au.com.ds.oakleaf.model.NoteItemUtils
import au.com.ds.oakleaf.util.Callbacks
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.a.a.f
import org.a.a.p
import org.a.a.q
import org.a.a.s
import org.a.a.t

class NoteDetailView {
  /**
   * Returns the same instance on every call.
   */
  class InjectorSupplier(private val injector: com.b.a.a.d) : () -> com.b.a.a.d {
    override fun invoke(): com.b.a.a.d {
      return injector
    }
  }

  /**
   * Each call invokes the supplier again, so the lookup always uses the container it currently
   * returns. A type that is neither parameterized nor a Class throws instead of building a key.
   * The other resolvers in this class repeat this body with only the target type changed, so a
   * change here must be mirrored in each of them.
   */
  class ThemeDrawablesResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> ThemeDrawables {
    override fun invoke(): ThemeDrawables {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<ThemeDrawables>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }
  }

  class SecureResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> SecurityController {
    override fun invoke(): SecurityController {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<SecurityController>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }
  }

  class DimensionsResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> Dimensions {
    override fun invoke(): Dimensions {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<Dimensions>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }
  }

  class EventBusTypeToken : com.b.a.a.g<AppEventBus>() {

  }

  class NavigationControllerResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> NavigationController {
    override fun invoke(): NavigationController {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<NavigationController>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }

  }

  class ImageButtonSizer(private val ctx: f, private val noteDetailView: NoteDetailView) : (View) -> Unit {
    override fun invoke(p1: View) {
      sizeImageButton(p1)
    }

    /**
     * Only ImageButtons are changed; any other view passes through untouched.
     */
    private fun sizeImageButton(it: View) {
      if (it is ImageButton) {
        q.a(it, noteDetailView.drawables.createRippleDrawable())
        // Width and height get the same value, so the button is square. The old layout params are
        // replaced outright, so any margins or weight set earlier are lost.
        it.layoutParams = LinearLayout.LayoutParams(
          t.a(ctx.a(), 40),
          t.a(ctx.a(), 40)
        )
      }

    }
  }

  class SyncManagerResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> SyncManager {
    override fun invoke(): SyncManager {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<SyncManager>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }
  }

  class DialogsResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> Dialogs {
    override fun invoke(): Dialogs {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<Dialogs>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }
  }

  class ToolbarClickListener(
    private val buttons: SelectionBar,
    private val ctx: f,
    private val noteDetailView:NoteDetailView
  ) : (View) -> Unit {
    override fun invoke(p1: View) {
      onClick(p1)
    }

    /**
     * The view is compared against each button's view in order and the first match wins. A view
     * that matches no button does nothing.
     */
    fun onClick(view: View) {
      when (view) {
        buttons.btnEdit.view -> noteDetailView.navigationHelper.startEdit(false)
        buttons.btnConfirm.view -> noteDetailView.navigationHelper.endEdit(true)
        buttons.btnCancel.view -> noteDetailView.navigationHelper.endEdit(false)
        buttons.btnProtect.view -> {
          // Content is shown only when the unlock callback reports true. If security is off, setup
          // runs and the note stays locked.
          if (noteDetailView.securityController.isSecurityEnabled) {
            noteDetailView.securityController.unlockNote(
              noteDetailView.navigationHelper.activeNote
            ) {
              if (it) {
                noteDetailView.navigationHelper.showContent()
              }
            }
          } else {
            noteDetailView.securityController.setupSecurity()
          }
        }
        buttons.btnFav.view -> {
          val note = noteDetailView.navigationHelper.activeNote
          // The toggle must run before recordChanges so that the recorded extras include it.
          NoteItemUtils.toggleType(note, ExtraItem.ExtraType.favorite);
          noteDetailView.actionHelper.recordChanges(note, note.extras)
        }
        buttons.btnDone.view -> {
          val note = noteDetailView.navigationHelper.activeNote
          NoteItemUtils.toggleType(note, ExtraItem.ExtraType.task);
          noteDetailView.actionHelper.recordChanges(note, note.extras)
        }
        buttons.btnDelete.view -> {
          // Removal and showContent run only after the user confirms; choosing no leaves the note
          // in place.
          s.a(ctx.a(), R.string.confirm_note_delete_message, R.string.msg_confirm) {
            b(android.R.string.yes) {
              noteDetailView.actionHelper.removeItems(listOf(noteDetailView.navigationHelper.activeNote.id));
              noteDetailView.navigationHelper.showContent()
            }
            a(android.R.string.no)
          }.b()
        }
        // The edit text is used while editing, otherwise the read-only view. That view's text must
        // be Spannable or the cast throws.
        buttons.btnSelectAll.view -> if (noteDetailView.navigationHelper.isEditing) {
          noteDetailView.noteEditText.selectAll()
        } else {
          Selection.selectAll(noteDetailView.noteTextView.text as Spannable)
          noteDetailView.noteTextView.requestFocus()

        }
        buttons.btnSelectCopy.view -> {
          val selText = takeSelectedText(
            if (noteDetailView.navigationHelper.isEditing) noteDetailView.noteEditText else noteDetailView.noteTextView,
            false
          )
          // A null or blank selection leaves the clipboard unchanged.
          if (selText != null && selText.isNotBlank()) {
            noteDetailView.clipboardManager.setPrimaryClip(
              ClipData.newPlainText(
                noteDetailView.res.getString(R.string.text_from_memz), selText
              )
            )
          }
        }
        buttons.btnSelectCut.view -> {
          // Cut always reads from the edit text, whatever the current mode.
          val selText = takeSelectedText(noteDetailView.noteEditText, true)
          if (selText != null && selText.isNotBlank()) {
            noteDetailView.clipboardManager.setPrimaryClip(
              ClipData.newPlainText(
                noteDetailView.res.getString(R.string.text_from_memz),
                selText
              )
            )
          }
        }
        buttons.btnShare.view -> {
          // Editable notes share the text of whichever view is showing. Other notes are exported
          // by id, and a no-op callback means the result is ignored.
          if (noteDetailView.navigationHelper.editable) {
            noteDetailView.noteExporter.shareText(
              if (noteDetailView.navigationHelper.isEditing) noteDetailView.noteEditText else noteDetailView.noteTextView,
              noteDetailView.activity
            )
          } else {
            noteDetailView.noteExporter.exportNote(noteDetailView.navigationHelper.activeNote.id, noteDetailView.activity, Callbacks.noOpCallback())
          }
        }
        buttons.btnBinRecycle.view -> {
          with(noteDetailView.dialogs) {
            s.a(
              activity,
              binCleanText,
              confirmMessage
            ) {
              b {
                // Content is shown only when triggerSync returns true.
                if (noteDetailView.actionHelper.triggerSync()) {
                  noteDetailView.navigationHelper.showContent()
                }
              }
              a()
            }.b()
          }

        }
      }
    }

  }

  class SettingsResolver(private val supplier: () -> com.b.a.a.d, private val value: Any?) : () -> SettingsManager {
    override fun invoke(): SettingsManager {
      val container = supplier().b()
      var type: Type = object : com.b.a.a.g<SettingsManager>() {}.a()
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized && com.b.a.a.h.a()) {
        type = com.b.a.a.e(type as ParameterizedType)
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.b(com.b.a.a.d.a_2(type, value)).a()
    }
  }

  /**
   * This and FullScreenLayoutParamsAlt have the same body, so a change to one must be copied to
   * the other.
   */
  object FullScreenLayoutParams : (FrameLayout.LayoutParams) -> Unit {
    override fun invoke(params: FrameLayout.LayoutParams) {
      params.setFullScreenSize()
    }
    private fun FrameLayout.LayoutParams.setFullScreenSize() {
      width = p.a()
      height = p.b()
    }
  }

  object FullScreenLayoutParamsAlt : (FrameLayout.LayoutParams) -> Unit {
    override fun invoke(params: FrameLayout.LayoutParams) {
      params.setFullScreenSize()
    }
    private fun FrameLayout.LayoutParams.setFullScreenSize() {
      width = p.a()
      height = p.b()
    }
  }



}
