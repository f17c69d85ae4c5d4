/*
 * Shows one note as a RelativeLayout with two stacked scroll areas, a read-only TextView and an
 * EditText that starts hidden, plus a SelectionBar of action buttons and a bottom spacer that the
 * scroll areas end above. Event-bus handlers registered during construction drive it: theme
 * changes restyle the text and icons, UpdateSet and SecurityLockEvent re-render the active note
 * and its button states, and ActiveNoteEditEvent swaps between reading and editing. showEditor
 * turns stored HTML into editable text, and saveNote goes the other way: it splits off a title,
 * converts newlines and whitespace back to HTML, encrypts secure notes, then creates or refreshes
 * the item. ToolbarClickListener routes button taps to the navigation, sync, security and export
 * services. The nested resolver classes fetch a service from a Kodein container by type and tag.
 */
package au.com.ds.ma.h.action

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Html
import android.text.InputFilter
import android.text.InputType
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AlignmentSpan
import android.text.style.RelativeSizeSpan
import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import au.com.ds.app.Dimensions
import au.com.ds.app.R
import au.com.ds.app.SettingsManager
import au.com.ds.ma.events.ActiveNoteEditEvent
import au.com.ds.ma.events.UpdateSet
import au.com.ds.ma.events.SecurityLockEvent
import au.com.ds.ma.events.EditAction
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.events.UpdateKind
import au.com.ds.app.ActivityBindings
import au.com.ds.ma.device.DeviceIdProvider
import au.com.ds.ma.secure.SecurityController
import au.com.ds.ma.store.NotesDataStore
import au.com.ds.ma.theme.ThemeManager
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.h.view.SelectionHandler
import au.com.ds.ma.ui.widget.noteEditText
import au.com.ds.ma.ui.widget.noteTextView
import au.com.ds.ma.navigation.NoteExporter
import au.com.ds.ma.navigation.DisplayFormatter
import au.com.ds.oakleaf.model.NoteImporter
import au.com.ds.oakleaf.model.NoteParser
import au.com.ds.oakleaf.model.impl.NoteEntityImpl
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.MaterialCommunityIcons
import com.joanzapata.iconify.fonts.MaterialIcons
import org.jetbrains.anko.*
import org.jetbrains.anko.custom.ankoView
import android.graphics.drawable.Drawable
import android.view.ViewManager
import java.util.regex.Pattern
import android.content.ClipData
import android.text.Selection
import android.text.Spannable
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import au.com.ds.app.ThemeDrawables
import au.com.ds.ma.sync.SyncManager
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.navigation.NavigationController
import au.com.ds.ma.navigation.DisplayFormatter.takeSelectedText
import au.com.ds.oakleaf.model.ExtraItem
import au.com.ds.oakleaf.model.NoteItemUtils
import au.com.ds.oakleaf.util.Callbacks
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.github.salomonbrys.kodein.TypeReference
import com.github.salomonbrys.kodein.Kodein

/**
 * Construction runs createView, which reads several of the lazily injected services, so
 * ActivityBindings.client must already be able to supply them when the view is created.
 */
class NoteDetailView(ctx: Context) : RelativeLayout(ctx), AnkoLogger {
    /**
     * The initializer writes the field directly without running the setter, so bottomSpacer is not
     * touched before createView assigns it. Each later assignment resizes the spacer to this value
     * minus additionalOffset, for example 120 - 56 = 64 px.
     */
    var basicBottomOffset = 0
        set(h) {
            field = h
            updateBottomSpacer()
        }
    /**
     * Inside this class it is set only by showKeyboard, to the toolbar height. It has no setter of
     * its own, so the spacer height reflects a change only on the next assignment to
     * basicBottomOffset.
     */
    var additionalOffset = 0
    /**
     * All the tip strings are loaded at the start of createView and read by updateTextView when it
     * renders the built-in folders, the empty home screen and a locked secure note.
     */
    private lateinit var inboxTip: String
    private lateinit var homeTip: String
    private lateinit var binTip: String
    private lateinit var favTip: String
    private lateinit var searchTip: String
    private lateinit var createTip: String
    private lateinit var secureTapTip: String

    /**
     * Assigned in createView. updateTextView replaces its text, selectability and click listener
     * on every render.
     */
    lateinit var noteTextView: TextView

    /**
     * Reads and writes the panel's orientation directly, so it works only after createView has
     * assigned contextButtonPanel.
     */
    var buttonPanelOrientation: Int
        get() = contextButtonPanel.orientation
        set(value) {
            contextButtonPanel.orientation = value
        }

    /**
     * A live view of the panel's button list. The UpdateSet and theme handlers walk it to restyle
     * each button.
     */
    val buttons: List<DetailsButtonInfo> get() = contextButtonPanel.buttons

    private lateinit var noteTextScroll: ScrollView
    private lateinit var noteEditScroll: ScrollView
    private lateinit var contextButtonPanel: SelectionBar
    private lateinit var noteEditText: EditText
    private lateinit var bottomSpacer: View

    /**
     * Assumes createView has already created bottomSpacer. The layout params are written back so
     * the new height takes effect.
     */
    private fun updateBottomSpacer() {
        val lp = bottomSpacer.layoutParams
        lp.height = basicBottomOffset - additionalOffset
        bottomSpacer.layoutParams = lp
    }

    /**
     * Matches a single whitespace character, newlines included. Each match becomes one &nbsp;.
     */
    private val whitespaceRegex = Pattern.compile("\\s").toRegex()

    /**
     * Each service is resolved from ActivityBindings.client on first access and then reused for
     * the life of this view.
     */
    private val bus: AppEventBus by ActivityBindings.client.lazy.instance()
    private val repo: NotesDataStore by ActivityBindings.client.lazy.instance()
    private val drawables: ThemeDrawables by ActivityBindings.client.lazy.instance()
    private val dims: Dimensions by ActivityBindings.client.lazy.instance()
    private val navigationHelper: NavigationController by ActivityBindings.client.lazy.instance()
    private val actionHelper: SyncManager by ActivityBindings.client.lazy.instance()
    private val securityController: SecurityController by ActivityBindings.client.lazy.instance()
    private val dialogs: Dialogs by ActivityBindings.client.lazy.instance()
    private val settingsManager: SettingsManager by ActivityBindings.client.lazy.instance()
    private val deviceIdProvider: DeviceIdProvider by ActivityBindings.client.lazy.instance()
    private val noteExporter: NoteExporter by ActivityBindings.client.lazy.instance()
    private val clipboardManager: ClipboardManager by ActivityBindings.client.lazy.instance()
    /**
     * Used to post the keyboard offset back to the UI thread and as the host for sharing and
     * exporting.
     */
    private val activity: Activity by ActivityBindings.client.lazy.instance()
    private val res: Resources by ActivityBindings.client.lazy.instance()
    private val appThemeService: ThemeManager by ActivityBindings.client.lazy.instance()

    /**
     * Set while text is selected: the button bar then shows the selection group, and Share sends
     * the selected text.
     */
    private fun NavigationController.lockState(locked: Boolean) {
        editable = locked
    }

    /**
     * Read back as the "locked" argument that every updateButtonVisibility call passes next to the
     * editing flag and the active note id.
     */
    private fun NavigationController.isStateLocked() = editable

    /** Side padding of the note text column. */
    private fun Dimensions.columnPadding() = dip(10)

    /** How far the view moves up while the soft keyboard shows: the toolbar's height. */
    private fun Dimensions.keyboardOffset() = actionBarHeight

    /**
     * Every lateinit view field is assigned inside createView, so nothing may use them before this
     * call returns.
     */
    init {
        createView()
    }

    /**
     * createDelegate makes the DSL add each child straight into this RelativeLayout. The children
     * are added in this order: read scroll, edit scroll, button panel, spacer. The returned
     * context is not used by init.
     */
    private fun createView(): AnkoContext<NoteDetailView> = AnkoContext.createDelegate(this).apply {
        with(resources) {
            inboxTip = getString(R.string.note_tip_inbox)
            homeTip = getString(R.string.note_tip_home)
            binTip = getString(R.string.note_tip_bin)
            favTip = getString(R.string.note_tip_fav)
            searchTip = getString(R.string.note_tip_search)
            createTip = getString(R.string.note_tip_home_create)
            secureTapTip = getString(R.string.note_details_secure_tap)
        }

        // One handler is shared by both text widgets. Starting or ending a selection flips the
        // lock flag, then asks the panel to re-pick its visible buttons.
        val textSelectionHandler = object : SelectionHandler {
            override fun onSelectionStarted(v: TextView) {
                navigationHelper.lockState(true)
                // The panel must be refreshed after lockState, because it reads the flag back
                // through isStateLocked.
                contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.noteId)
            }

            override fun onSelectionEnded(v: TextView) {
                navigationHelper.lockState(false)
                contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.noteId)
            }
        }

        // The read-only area. With ALIGN_PARENT_TOP and ABOVE set, its height comes from those two
        // rules and not from the 0 passed in, so it spans from the top of the view down to the
        // spacer.
        scrollView {
            layoutParams = RelativeLayout.LayoutParams(matchParent, 0).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                // keep the scroll area above the bottom spacer (id 3)
                addRule(RelativeLayout.ABOVE, 3)
            }
            noteTextScroll = this
            noteTextView = noteTextView {
                // The initial size and colour come from the theme. The AppThemeUpdated handler
                // reapplies both later.
                textSize = appThemeService.theme.noteDetailsTextSize
                textColor = appThemeService.theme.noteDetailsTextColor
                verticalPadding = dip(5)
                horizontalPadding = dims.columnPadding()
                // This is only the starting value. updateTextView makes the text selectable only
                // for an ordinary, readable note.
                setTextIsSelectable(true)
                autoLinkMask = Linkify.ALL
                gravity = Gravity.TOP or Gravity.START
                // Uses a 1.4x line-height multiplier, the same as the editor below.
                setLineSpacing(0f, 1.4f)
                selectionHandler = textSelectionHandler
            }.lparams {
                width = matchParent
            }
        }

        // The editor area uses the same placement rules as the read area. It starts GONE, and
        // showEditor and saveNote swap the visibility of the two scroll views.
        scrollView {
            layoutParams = RelativeLayout.LayoutParams(matchParent, 0).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                // keep the scroll area above the bottom spacer (id 3)
                addRule(RelativeLayout.ABOVE, 3)
            }
            visibility = View.GONE
            noteEditScroll = this
            noteEditText = noteEditText {
                textSize = appThemeService.theme.noteDetailsTextSize
                textColor = appThemeService.theme.noteDetailsTextColor
                horizontalPadding = dims.columnPadding()
                gravity = Gravity.TOP
                hint = res.getString(R.string.edit_note_text_hint)
                autoLinkMask = Linkify.ALL
                backgroundColor = 0
                setLineSpacing(0f, 1.4f)
                // Typing and pasting stop at 65000 characters. saveNote also trims the body to the
                // same length before it converts it.
                filters = arrayOf(InputFilter.LengthFilter(65000))
                // A multi-line text field that capitalises the start of each sentence.
                inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
                selectionHandler = textSelectionHandler
            }.lparams {
                width = matchParent
            }
        }

        // The panel's icons use the theme text colour on a ripple background. Taps go to
        // ToolbarClickListener, which gets the panel, this DSL context and this view.
        contextButtonPanel = selectionBar(appThemeService.theme.noteDetailsTextColor, drawables.createRippleDrawable()) {
            buttonHandler = ToolbarClickListener(this, this@apply, this@NoteDetailView)
        }

        // Setting even an empty click listener makes the root view clickable, so taps on its blank
        // areas are consumed here.
        this@NoteDetailView.onClick {
        }

        // The spacer's id 3 is the anchor for both scroll views' ABOVE rules. RelativeLayout
        // resolves the rules by id, so it can be added after them. Its height starts at 0 until
        // updateBottomSpacer sets it.
        view {
            id = 3
            layoutParams = RelativeLayout.LayoutParams(0, 0).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            bottomSpacer = this
        }

        // Each onEventMainThread overload on this anonymous object handles one event type.
        bus.register(object {
            // Reapplies the theme colour and text size to both text widgets, then rebuilds every
            // panel icon in the new colour.
            fun onEventMainThread(e: AppThemeUpdated) {
                noteTextView.textColor = appThemeService.theme.noteDetailsTextColor
                noteEditText.textColor = appThemeService.theme.noteDetailsTextColor
                noteTextView.textSize = appThemeService.theme.noteDetailsTextSize
                noteEditText.textSize = appThemeService.theme.noteDetailsTextSize
                val color = appThemeService.theme.noteDetailsTextColor
                // One new ripple drawable is created here, and each button's background is set
                // from mutate() called on it.
                drawables.createRippleDrawable().let {
                    val drawable = it
                    contextButtonPanel.buttons.forEach {
                        it.button.setImageDrawable(IconDrawable(contextButtonPanel.context, it.icon).color(color).actionBarSize())
                        it.button.backgroundDrawable = drawable.mutate()
                    }
                }
            }

            // Only a secure note renders differently when the lock state changes, so other notes
            // are left alone.
            fun onEventMainThread(e: SecurityLockEvent) {
                if (navigationHelper.activeNote.isSecure) {
                    updateTextView()
                }
            }

            // The first pass marks buttons as selected to match the note's state. For example, a
            // secure favourite with no task extra gets Protect and Fav selected, while Done stays
            // unselected.
            fun onEventMainThread(e: UpdateSet) {
                val note = navigationHelper.activeNote
                var buttons = HashSet<DetailsButtonInfo>()
                if (note.isSecure) {
                    buttons.add(contextButtonPanel.btnProtect)
                }
                if (NoteItemUtils.containsType(note.extras, ExtraItem.ExtraType.task)) {
                    buttons.add(contextButtonPanel.btnDone)
                }
                if (NoteItemUtils.containsType(note.extras, ExtraItem.ExtraType.favorite)) {
                    buttons.add(contextButtonPanel.btnFav)
                }
                contextButtonPanel.buttons.forEach {
                    it.button.isSelected = buttons.contains(it)
                }

                // The set is reused for the second pass, which now collects the buttons to
                // disable.
                buttons = HashSet<DetailsButtonInfo>()
                // Built-in folders and the other system notes (negative ids, the new-note
                // placeholder included) get delete, edit, protect, done, fav and share disabled.
                if (note.isSystem) {
                    buttons.add(contextButtonPanel.btnDelete)
                    buttons.add(contextButtonPanel.btnEdit)
                    buttons.add(contextButtonPanel.btnProtect)
                    buttons.add(contextButtonPanel.btnDone)
                    buttons.add(contextButtonPanel.btnFav)
                    buttons.add(contextButtonPanel.btnShare)
                }

                // Buttons that are not in the set are re-enabled, so a button disabled for a
                // system note recovers when the next note is an ordinary one.
                contextButtonPanel.buttons.forEach {
                    it.apply {
                        if (buttons.contains(it)) {
                            button.isEnabled = false
                            // just to distinguish disabled
                            button.alpha = 0.5f
                        } else {
                            button.isEnabled = true
                            button.alpha = 1f
                        }
                    }
                }

                // The read view is not redrawn while editing, when it is hidden behind the editor.
                if (!navigationHelper.isEditing()) {
                    updateTextView()
                }
            }

            // The panel is refreshed first, then START opens the editor. Any other action closes
            // it, and the text is stored only for SAVE, so any other action throws the edit away.
            fun onEventMainThread(e: ActiveNoteEditEvent) {
                contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.noteId)
                when (e.type) {
                    EditAction.START -> {
                        showEditor()
                    }
                    else -> {
                        saveNote(e.type == EditAction.SAVE)
                    }
                }
            }
        })
    }

    /**
     * With isSave false, only the shared tail runs: clear the editor, show the read view again,
     * hide the keyboard.
     */
    private fun saveNote(isSave: Boolean) {
        if (isSave) {
            val editingNote = navigationHelper.editingNote
            // For example, "Shop\nmilk  eggs" splits into the title "Shop" and the body "milk
            // eggs".
            val note = splitNoteText(noteEditText.text.toString())
            val title = note[0]
            var content = note[1]
            // If both title and body are blank, nothing is stored, but the editor still closes
            // below.
            if (!(title.isNullOrBlank() && content.isNullOrBlank())) {
                // The trim happens before the HTML replacements, so the stored string can grow
                // past 65000: each newline becomes 5 characters and each other whitespace
                // character becomes 6.
                if (content.length > 65000) {
                    content = content.substring(0, 65000)
                }
                // Newlines become <br/> before whitespace becomes &nbsp;, because \s also matches
                // \n and would otherwise turn line breaks into spaces. &nbsp; keeps runs of spaces
                // that Html.fromHtml would collapse.
                content = content.replace("\n", "<br/>").replace(whitespaceRegex, "&nbsp;")
                val isSecure = editingNote.isSecure
                // Encryption runs after the HTML conversion, so a secure note stores encrypted
                // HTML. showEditor and updateTextView decrypt it before calling Html.fromHtml.
                if (isSecure) {
                    content = securityController.encryptString(content)
                }
                // An editing note with id -1001 is saved as a new item. A childIndex of 0 means no
                // topic; otherwise the index is one-based, so childIndex 2 picks childNotes[1].
                if (editingNote.noteId == -1001) {
                    val topic = if (navigationHelper.childIndex > 0) navigationHelper.childNotes[navigationHelper.childIndex - 1] else null

                    val newNote = actionHelper.createItem(navigationHelper.activeParent.name, topic?.name, title, content, isSecure)
                    // The new note becomes the active note, with update kind ACTIVE_NOTE.
                    navigationHelper.setActiveNote(newNote, UpdateKind.ACTIVE_NOTE, null)
                } else {
                    // An existing note is saved as a NoteEntityImpl built from the editing note
                    // with the new title, body and secure flag. The content is shown again
                    // afterwards.
                    actionHelper.refreshItem(
                            NoteEntityImpl(editingNote).apply {
                                setTitle(title)
                                setTextFull(content)
                                setSecure(isSecure)
                            })
                    navigationHelper.showContent()
                }
            }
        }
        // This runs on every path, save or cancel, so the editor never keeps text from the
        // previous edit.
        noteEditText.text.clear()

        noteEditScroll.visibility = View.GONE
        noteTextScroll.visibility = View.VISIBLE
        hideKeyboard()
    }

    /**
     * Builds an HTML string of the title, "<br/>" and the full text, escapes its whitespace, and
     * parses it into the editor. For example, the title "My shop" with the body "milk<br/>eggs"
     * becomes "My&nbsp;shop<br/>milk<br/>eggs", which is shown as two lines.
     */
    private fun showEditor() {
        val note = navigationHelper.editingNote
        var rawNote = ""

        // The outer test checks title and textShort, while the body appended below is textFull. If
        // both title and textShort are blank, the editor opens empty.
        if (!note.title.isNullOrBlank() || !note.textShort.isNullOrBlank()) {
            if (!note.title.isNullOrBlank()) {
                rawNote += (note.title)
            }
            if (!note.textFull.isNullOrBlank()) {
                rawNote += ("<br/>")
                val text = if (note.isSecure) {
                    // A secure note's body is decrypted before it goes into the HTML string.
                    securityController.decryptString(note.textFull)?.orNull()
                } else {
                    note.textFull
                }

                rawNote += text
            }
        }
        // Runs over the assembled string, the title included. The "<br/>" markers contain no
        // whitespace, so they pass through unchanged.
        rawNote = rawNote.replace(whitespaceRegex, "&nbsp;")
        // Html.fromHtml turns the "<br/>" markers back into line breaks and "&nbsp;" into
        // non-breaking spaces.
        noteEditText.setText(Html.fromHtml(rawNote))
        noteEditScroll.visibility = View.VISIBLE
        noteTextScroll.visibility = View.GONE
        // Places the cursor at the end of the text. Any exception this throws is ignored.
        try {
            noteEditText.setSelection(noteEditText.text.length)
        } catch (e: Exception) {

        }
        showKeyboard()
    }

    /**
     * Renders the active note in one of three ways: a centred tip for a system note, a centred
     * lock prompt for a secure note while security is locked, or the title and body otherwise.
     * Only the last way is selectable, and a null listener clears any earlier tap action.
     */
    private fun updateTextView() {
        val note = navigationHelper.activeNote
        var clickListener: ((View) -> Unit)? = null
        var selectable = false
        // The panel is refreshed here too, since each caller of this method may have changed the
        // note or the lock state.
        contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.noteId)
        val builder = SpannableStringBuilder()

        // A system note shows no content, only a tip picked by its id.
        if (note.isSystem) {
            var imageGetter: Html.ImageGetter? = null
            val title: String
            // built-in folders: -1 home, -3 inbox, -1002 favourites, -1003 search, -4 bin
            when (note.noteId) {
                -1 -> {
                    // Supplies a 20dp add icon for any image tag in the tip's HTML. Its bounds are
                    // 30dp wide and run from -20dp to 20dp vertically, so the icon sits raised
                    // against the text line.
                    imageGetter = Html.ImageGetter {
                        val drawable = IconDrawable(context, MaterialIcons.md_add).color(appThemeService.theme.noteDetailsTextColor).sizeDp(20)
                        drawable.setBounds(dip(0), -dip(20), dip(30), dip(20))
                        drawable
                    }
                    // An empty home folder gets the create tip, and a tap offers to import example
                    // notes. A home folder with children shows the plain home tip and has no tap
                    // action.
                    if (note.childrenCount == 0) {
                        clickListener = {
                            dialogs.run {
                                hostActivity.alert(confirm_create_example_notes, msg_confirm) {
                                    yesButton {
                                        // The bundled raw resource is parsed with the device and
                                        // platform ids, imported with the flag true, and then the
                                        // content is shown again.
                                        val actions = NoteParser().parse(
                                                DisplayFormatter.readRawResource(this@NoteDetailView.context, R.raw.initial),
                                                deviceIdProvider.deviceId2,
                                                deviceIdProvider.platformId)
                                        NoteImporter(repo).importNotes(actions, true)
                                        navigationHelper.showContent()
                                    }
                                    noButton()
                                }.show()
                            }

                        }
                        title = createTip
                    } else {
                        title = homeTip
                    }
                }
                -3 -> title = inboxTip
                -1002 -> title = favTip
                -1003 -> title = searchTip
                -4 -> title = binTip
                else -> title = res.getString(R.string.msg_unknown)
            }
            // Two line breaks go above the tip and one below it, and the centre alignment then
            // spans the whole builder.
            builder.append(Html.fromHtml("<br/><br/>$title<br/>", imageGetter, null))

            builder.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        } else if (note.isSecure && securityController.isLocked()) {
            val imageGetter = Html.ImageGetter {
                val drawable = IconDrawable(context, MaterialCommunityIcons.mdi_lock).color(appThemeService.theme.noteDetailsTextColor).sizeDp(20)
                drawable.setBounds(dip(0), -dip(10), dip(30), dip(30))
                drawable
            }

            builder.append(Html.fromHtml("<br/><br/>$secureTapTip", imageGetter, null))
            builder.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            clickListener = { securityController.unlock(null) }
        } else {
            // The 1.2x size span is applied before the body is appended, and its
            // EXCLUSIVE_EXCLUSIVE flag keeps the body from inheriting it, so only the title is
            // enlarged.
            selectable = true
            if (!note.title.isNullOrBlank()) {
                builder.append(note.title)
                builder.setSpan(RelativeSizeSpan(1.2f), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (!note.textFull.isNullOrBlank()) {
                builder.append("\n")
                val text = if (note.isSecure) {
                    // Whitespace becomes "&nbsp;" before parsing so that runs of spaces survive.
                    // The line breaks are already stored as "<br/>" by saveNote.
                    securityController.decryptString(note.textFull)?.orNull()?.replace(whitespaceRegex, "&nbsp;")
                } else {
                    note.textFull.replace(whitespaceRegex, "&nbsp;")
                }

                builder.append(Html.fromHtml(text))
            }
        }
        noteTextView.run {
            text = builder
            setTextIsSelectable(selectable)
            setOnClickListener(clickListener)
        }
        debug("Updating!")
    }

    /**
     * Returns [title, body]. For example, "Groceries\nmilk\neggs" gives ["Groceries",
     * "milk\neggs"], text with no newline is all title with an empty body, and null gives two
     * empty strings.
     */
    private fun splitNoteText(rawNote: String?): Array<String> {
        val result = arrayOf("", "")
        var newlinePos: Int
        if (rawNote != null) {
            newlinePos = rawNote.indexOf("\n")
            if (newlinePos == -1) {
                result[0] = rawNote
            } else {
                result[0] = rawNote.substring(0, newlinePos)
                result[1] = rawNote.substring(newlinePos + 1, rawNote.length)
            }
            // A first line over 64 characters is cut: 70 x's followed by "\nmore" gives a title of
            // 64 x's and the body "xxxxxx<br/>more". The "<br/>" contains no whitespace, so it
            // survives saveNote's replacements.
            if (result[0].length > 64) {
                val after = result[0].substring(0, 64)
                result[1] = result[0].substring(64, result[0].length) + "<br/>" + result[1]
                result[0] = after
            }
        }
        return result
    }

    /**
     * True when the configuration reports the hardware keyboard as hidden, which is the case this
     * code treats as needing the soft keyboard.
     */
    private fun isHardKeyboardHidden(): Boolean {
        return context.resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
    }

    /**
     * Focuses the editor and forces the soft keyboard open. The first time only, while
     * additionalOffset is still 0, it waits 130 ms in the background, then on the UI thread
     * records the toolbar height and moves the whole view up by that amount. Any exception is
     * ignored.
     */
    private fun showKeyboard() {
        try {
            noteEditText.requestFocus()

            if (isHardKeyboardHidden()) {
                context.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                if (additionalOffset == 0) {
                    doAsync {
                        Thread.sleep(130)

                        activity.runOnUiThread(Runnable {
                            // Once set to a non-zero value, this stops later calls from scheduling
                            // the shift again.
                            additionalOffset = dims.keyboardOffset()
                            translationY = -dims.keyboardOffset().toFloat()
                        })
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Hides the soft keyboard using the editor's window token, and only under the same
     * hardware-keyboard condition as showKeyboard. Any exception is ignored.
     */
    private fun hideKeyboard() {
        try {
            if (isHardKeyboardHidden()) {
                val imm = context.inputMethodManager
                imm.hideSoftInputFromWindow(noteEditText.windowToken, 0)
            }
        } catch (e: Exception) {

        }
    }

  /**
   * Wraps a fixed Kodein instance as the supplier function that the resolver classes below expect.
   */
  class InjectorSupplier(private val injector: Kodein) : () -> Kodein {
    override fun invoke(): Kodein {
      return injector
    }
  }

  /**
   * Looks up a ThemeDrawables binding by type and tag. A parameterized reference is replaced by
   * its wrapped type, a plain Class is used as it is, and any other kind of type throws. The
   * provider's result is cast to the requested type.
   */
  class ThemeDrawablesResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> ThemeDrawables {
    override fun invoke(): ThemeDrawables {
      val container = supplier().container
      val reference = object : TypeReference<ThemeDrawables>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as ThemeDrawables
    }
  }

  /**
   * The same lookup as ThemeDrawablesResolver, keyed on SecurityController and the given tag.
   */
  class SecurityControllerResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> SecurityController {
    override fun invoke(): SecurityController {
      val container = supplier().container
      val reference = object : TypeReference<SecurityController>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as SecurityController
    }
  }

  /**
   * The same lookup as ThemeDrawablesResolver, keyed on Dimensions and the given tag.
   */
  class DimensionsResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> Dimensions {
    override fun invoke(): Dimensions {
      val container = supplier().container
      val reference = object : TypeReference<Dimensions>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as Dimensions
    }
  }

  /**
   * The anonymous subclass captures AppEventBus as a generic type argument, which TypeReference
   * reads back at runtime.
   */
  class EventBusTypeToken : TypeReference<AppEventBus>() {

  }

  /**
   * The same lookup as ThemeDrawablesResolver, keyed on NavigationController and the given tag.
   */
  class NavigationControllerResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> NavigationController {
    override fun invoke(): NavigationController {
      val container = supplier().container
      val reference = object : TypeReference<NavigationController>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as NavigationController
    }

  }

  /**
   * Gives each ImageButton it receives a new ripple background and a 40x40 dp LinearLayout size.
   * Any other view is left unchanged.
   */
  class ImageButtonSizer(private val ctx: AnkoContext<*>, private val noteDetailView: NoteDetailView) : (View) -> Unit {
    override fun invoke(p1: View) {
      sizeImageButton(p1)
    }

    private fun sizeImageButton(it: View) {
      if (it is ImageButton) {
        it.backgroundDrawable = noteDetailView.drawables.createRippleDrawable()
        it.layoutParams = LinearLayout.LayoutParams(
          ctx.ctx.dip(40),
          ctx.ctx.dip(40)
        )
      }

    }
  }

  /**
   * The same lookup as ThemeDrawablesResolver, keyed on SyncManager and the given tag.
   */
  class SyncManagerResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> SyncManager {
    override fun invoke(): SyncManager {
      val container = supplier().container
      val reference = object : TypeReference<SyncManager>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as SyncManager
    }
  }

  /**
   * The same lookup as ThemeDrawablesResolver, keyed on Dialogs and the given tag.
   */
  class DialogsResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> Dialogs {
    override fun invoke(): Dialogs {
      val container = supplier().container
      val reference = object : TypeReference<Dialogs>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as Dialogs
    }
  }

  /**
   * Matches the tapped view against each panel button's view and runs that button's action. A view
   * that matches no button is ignored.
   */
  class ToolbarClickListener(
    private val buttons: SelectionBar,
    private val ctx: AnkoContext<*>,
    private val noteDetailView:NoteDetailView
  ) : (View) -> Unit {
    override fun invoke(p1: View) {
      onClick(p1)
    }

    fun onClick(view: View) {
      when (view) {
        buttons.btnEdit.button -> noteDetailView.navigationHelper.startEdit(false)
        buttons.btnConfirm.button -> noteDetailView.navigationHelper.endEdit(true)
        buttons.btnCancel.button -> noteDetailView.navigationHelper.endEdit(false)
        // If security is enabled, the protection change is confirmed for the active note, and the
        // content is shown again only when the callback reports true. Otherwise unlockThen is
        // called with an empty block.
        buttons.btnProtect.button -> {
          if (noteDetailView.securityController.isSecurityEnabled) {
            noteDetailView.securityController.confirmProtection(
              noteDetailView.navigationHelper.activeNote
            ) {
              if (it) {
                noteDetailView.navigationHelper.showContent()
              }
            }
          } else {
            noteDetailView.securityController.unlockThen {}
          }
        }
        // Fav and Done toggle their extra type on the active note in place, then pass the note and
        // its extras to recordChanges.
        buttons.btnFav.button -> {
          val note = noteDetailView.navigationHelper.activeNote
          NoteItemUtils.toggleType(note, ExtraItem.ExtraType.favorite);
          noteDetailView.actionHelper.recordChanges(note, note.extras)
        }
        buttons.btnDone.button -> {
          val note = noteDetailView.navigationHelper.activeNote
          NoteItemUtils.toggleType(note, ExtraItem.ExtraType.task);
          noteDetailView.actionHelper.recordChanges(note, note.extras)
        }
        // Deletion asks for confirmation first. Yes removes the active note by id and shows the
        // content again, and No only closes the dialog.
        buttons.btnDelete.button -> {
          ctx.ctx.alert(R.string.confirm_note_delete_message, R.string.msg_confirm) {
            positiveButton(android.R.string.yes) {
              noteDetailView.actionHelper.removeItems(listOf(noteDetailView.navigationHelper.activeNote.noteId));
              noteDetailView.navigationHelper.showContent()
            }
            negativeButton(android.R.string.no)
          }.show()
        }
        // In the editor the whole text is selected. In the read view, the cast relies on
        // updateTextView having set a SpannableStringBuilder as the text.
        buttons.btnSelectAll.button -> if (noteDetailView.navigationHelper.isEditing) {
          noteDetailView.noteEditText.selectAll()
        } else {
          Selection.selectAll(noteDetailView.noteTextView.text as Spannable)
          noteDetailView.noteTextView.requestFocus()

        }
        // Copies from whichever widget is in use and passes false to takeSelectedText, where Cut
        // passes true and always uses the editor. A null or blank selection leaves the clipboard
        // untouched.
        buttons.btnSelectCopy.button -> {
          val selText = takeSelectedText(
            if (noteDetailView.navigationHelper.isEditing) noteDetailView.noteEditText else noteDetailView.noteTextView,
            false
          )
          if (selText != null && selText.isNotBlank()) {
            noteDetailView.clipboardManager.setPrimaryClip(
              ClipData.newPlainText(
                noteDetailView.res.getString(R.string.text_from_memz), selText
              )
            )
          }
        }
        buttons.btnSelectCut.button -> {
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
        buttons.btnShare.button -> {
          // While text is selected, the selection in whichever view is showing is shared. Otherwise
          // the note is exported by id, and a no-op callback means the result is ignored.
          if (noteDetailView.navigationHelper.editable) {
            noteDetailView.noteExporter.shareText(
              if (noteDetailView.navigationHelper.isEditing) noteDetailView.noteEditText else noteDetailView.noteTextView,
              noteDetailView.activity
            )
          } else {
            noteDetailView.noteExporter.exportNote(noteDetailView.navigationHelper.activeNote.noteId, noteDetailView.activity, Callbacks.noOpCallback())
          }
        }
        // Asks for confirmation before emptying the bin. No only closes the dialog.
        buttons.btnBinRecycle.button -> {
          with(noteDetailView.dialogs) {
            activity.alert(
              bin_clean_text,
              msg_confirm
            ) {
              yesButton {
                // Content is shown only when emptyBin returns true.
                if (noteDetailView.actionHelper.emptyBin()) {
                  noteDetailView.navigationHelper.showContent()
                }
              }
              noButton()
            }.show()
          }

        }
      }
    }

  }

  /**
   * The same lookup as ThemeDrawablesResolver, keyed on SettingsManager and the given tag.
   */
  class SettingsManagerResolver(private val supplier: () -> Kodein, private val tag: Any?) : () -> SettingsManager {
    override fun invoke(): SettingsManager {
      val container = supplier().container
      val reference = object : TypeReference<SettingsManager>() {}
      var type: Type = reference.trueType
      val parameterized = type is ParameterizedType
      // parameterized types are wrapped before building the binding key
      if (parameterized) {
        type = reference.type
      } else if (!parameterized && type !is Class<*>) {
        throw RuntimeException("Invalid TypeToken; must specify type parameters")
      }
      return container.nonNullProvider(Kodein.Bind(type, tag)).invoke() as SettingsManager
    }
  }

  /**
   * This and FillWidthLayoutParamsAlt have the same body, so a change to one must be copied to
   * the other.
   */
  object FillWidthLayoutParams : (FrameLayout.LayoutParams) -> Unit {
    /**
     * Changes the given params in place, setting width to match the parent and height to wrap the
     * content. Nothing is returned.
     */
    override fun invoke(params: FrameLayout.LayoutParams) {
      params.setFillWidthSize()
    }
    private fun FrameLayout.LayoutParams.setFillWidthSize() {
      width = matchParent
      height = wrapContent
    }
  }

  object FillWidthLayoutParamsAlt : (FrameLayout.LayoutParams) -> Unit {
    override fun invoke(params: FrameLayout.LayoutParams) {
      params.setFillWidthSize()
    }
    private fun FrameLayout.LayoutParams.setFillWidthSize() {
      width = matchParent
      height = wrapContent
    }
  }

}

/** The view DSL's factory for the detail view's button bar. */
inline fun ViewManager.selectionBar(iconColor: Int, iconBackground: Drawable, init: SelectionBar.() -> Unit): SelectionBar =
    ankoView({ SelectionBar(it, iconColor, iconBackground) }, 0, init)
