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
import au.com.ds.app.Drawables
import au.com.ds.app.R
import au.com.ds.app.SettingsManager
import au.com.ds.ma.cloud.AndroidActionHelper
import au.com.ds.ma.event.EditStateEvent
import au.com.ds.ma.event.EventBus
import au.com.ds.ma.event.NoteChangedEvent
import au.com.ds.ma.event.NoteUpdatedEvent
import au.com.ds.ma.event.State
import au.com.ds.ma.event.ThemeEvent
import au.com.ds.app.kodein
import au.com.ds.ma.device.DeviceIdProvider
import au.com.ds.ma.secure.SecurityController
import au.com.ds.ma.sqlite.RepositoryService
import au.com.ds.ma.theme.AppThemeService
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.ui.widget.SelectionHandler
import au.com.ds.ma.ui.widget.noteEditText
import au.com.ds.ma.ui.widget.noteTextView
import au.com.ds.ma.utils.NavigationHelper
import au.com.ds.ma.navigation.NoteExporter
import au.com.ds.ma.utils.ResourceReader
import au.com.ds.oakleaf.model.NoteImporter
import au.com.ds.oakleaf.model.NoteParser
import au.com.ds.oakleaf.model.NoteSchema.NoteType
import au.com.ds.oakleaf.model.NoteTypes
import au.com.ds.oakleaf.model.edit.MutableNote
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.MaterialCommunityIcons
import com.joanzapata.iconify.fonts.MaterialIcons
import org.jetbrains.anko.*
import java.util.regex.Pattern

class NoteDetailView(ctx: Context) : RelativeLayout(ctx), AnkoLogger {
    var basicBottomOffset = 0
        set(h) {
            field = h
            updateBottomSpacer()
        }
    var additionalOffset = 0
    private lateinit var inboxTip: String
    private lateinit var homeTip: String
    private lateinit var binTip: String
    private lateinit var favTip: String
    private lateinit var searchTip: String
    private lateinit var createTip: String
    private lateinit var secureTapTip: String

    lateinit var noteTextView: TextView

    var buttonPanelOrientation: Int
        get() = contextButtonPanel.orientation
        set(value) {
            contextButtonPanel.orientation = value
        }

    val buttons: List<NoteActionButton> get() = contextButtonPanel.buttons

    private lateinit var noteTextScroll: ScrollView
    private lateinit var noteEditScroll: ScrollView
    private lateinit var contextButtonPanel: SelectionBar
    private lateinit var noteEditText: EditText
    private lateinit var bottomSpacer: View

    private fun updateBottomSpacer() {
        val lp = bottomSpacer.layoutParams
        // additionalOffset only takes effect through this call, which runs when basicBottomOffset
        // is set. Assigning additionalOffset alone does not resize the spacer.
        lp.height = basicBottomOffset - additionalOffset
        bottomSpacer.layoutParams = lp
    }

    /**
     * Matches a single whitespace character, newlines included. Each match becomes one &nbsp;.
     */
    private val whitespaceRegex = Pattern.compile("\\s").toRegex()

    private val bus: EventBus by kodein().lazy.instance()
    private val repo: RepositoryService by kodein().lazy.instance()
    private val drawables: Drawables by kodein().lazy.instance()
    private val dims: Dimensions by kodein().lazy.instance()
    private val navigationHelper: NavigationHelper by kodein().lazy.instance()
    private val actionHelper: AndroidActionHelper by kodein().lazy.instance()
    private val securityController: SecurityController by kodein().lazy.instance()
    private val dialogs: Dialogs by kodein().lazy.instance()
    private val settingsManager: SettingsManager by kodein().lazy.instance()
    private val deviceIdProvider: DeviceIdProvider by kodein().lazy.instance()
    private val noteExporter: NoteExporter by kodein().lazy.instance()
    private val clipboardManager: ClipboardManager by kodein().lazy.instance()
    private val activity: Activity by kodein().lazy.instance()
    private val res: Resources by kodein().lazy.instance()
    private val appThemeService: AppThemeService by kodein().lazy.instance()

    init {
        createView()
    }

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

        val textSelectionHandler = object : SelectionHandler {
            override fun onSelected(v: TextView) {
                // Locks the navigation state while text is selected and unlocks it when the
                // selection ends. The button panel is refreshed each time.
                navigationHelper.lockState(true)
                contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.id)
            }

            override fun onSelectionEnded(v: TextView) {
                navigationHelper.lockState(false)
                contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.id)
            }
        }

        scrollView {
            layoutParams = RelativeLayout.LayoutParams(matchParent, 0).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                // keep the scroll area above the bottom spacer (id 3)
                addRule(RelativeLayout.ABOVE, 3)
            }
            noteTextScroll = this
            noteTextView = noteTextView {
                textSize = appThemeService.theme.textSize()
                textColor = appThemeService.theme.textColor()
                verticalPadding = dip(5)
                horizontalPadding = dims.columnPadding()
                setTextIsSelectable(true)
                autoLinkMask = Linkify.ALL
                gravity = Gravity.TOP or Gravity.START
                setLineSpacing(0f, 1.4f)
                selectionHandler = textSelectionHandler
            }.lparams {
                width = matchParent
            }
        }

        scrollView {
            layoutParams = RelativeLayout.LayoutParams(matchParent, 0).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                // keep the scroll area above the bottom spacer (id 3)
                addRule(RelativeLayout.ABOVE, 3)
            }
            // Starts hidden. showEditor and saveNote swap visibility between the two scroll views.
            visibility = View.GONE
            noteEditScroll = this
            noteEditText = noteEditText {
                textSize = appThemeService.theme.textSize()
                textColor = appThemeService.theme.textColor()
                horizontalPadding = dims.columnPadding()
                gravity = Gravity.TOP
                hint = res.getString(R.string.edit_note_text_hint)
                autoLinkMask = Linkify.ALL
                backgroundColor = 0
                setLineSpacing(0f, 1.4f)
                // Same limit as the truncation in saveNote.
                filters = arrayOf(InputFilter.LengthFilter(65000))
                inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
                selectionHandler = textSelectionHandler
            }.lparams {
                width = matchParent
            }
        }

        contextButtonPanel = selectionBar(appThemeService.theme.textColor(), drawables.buttonBackground()) {
            buttonHandler = {
                button ->
                bus.post(NoteActionEvent(button.action))
            }
        }

        // An empty listener still makes this layout clickable, so taps on empty areas are consumed
        // here.
        this@NoteDetailView.onClick {
        }

        view {
            // Both scroll views are laid out ABOVE id 3. If this id changes, both rules must
            // change with it.
            id = 3
            layoutParams = RelativeLayout.LayoutParams(0, 0).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
            bottomSpacer = this
        }

        bus.register(object {
            fun onEventMainThread(e: ThemeEvent) {
                noteTextView.textColor = appThemeService.theme.textColor()
                noteEditText.textColor = appThemeService.theme.textColor()
                noteTextView.textSize = appThemeService.theme.textSize()
                noteEditText.textSize = appThemeService.theme.textSize()
                val color = appThemeService.theme.textColor()
                drawables.buttonBackground().let {
                    val drawable = it
                    contextButtonPanel.buttons.forEach {
                        it.button.setImageDrawable(IconDrawable(contextButtonPanel.context, it.icon).color(color).actionBarSize())
                        // mutate() keeps state changes on one button's background from reaching
                        // other users of the same drawable state.
                        it.button.backgroundDrawable = drawable.mutate()
                    }
                }
            }

            // Only secure notes are redrawn here, because their text depends on
            // securityController.isLocked().
            fun onEventMainThread(e: NoteUpdatedEvent) {
                if (navigationHelper.activeNote.isSecure) {
                    updateTextView()
                }
            }

            fun onEventMainThread(e: NoteChangedEvent) {
                val template = navigationHelper.activeNote
                var buttons = HashSet<NoteActionButton>()
                // This first set holds the toggle buttons shown as selected. It is rebuilt below
                // as the set of disabled buttons.
                if (template.isSecure) {
                    buttons.add(contextButtonPanel.btnProtect)
                }
                if (NoteTypes.has(template.type, NoteType.task)) {
                    buttons.add(contextButtonPanel.btnDone)
                }
                if (NoteTypes.has(template.type, NoteType.favorite)) {
                    buttons.add(contextButtonPanel.btnFav)
                }
                contextButtonPanel.buttons.forEach {
                    it.button.isSelected = buttons.contains(it)
                }

                buttons = HashSet<NoteActionButton>()
                // Built-in folders and notes with a coreTopic get delete, edit, protect, done and
                // fav disabled. Share is disabled only for coreTopic notes.
                if (template.isNew || template.coreTopic != null) {
                    buttons.add(contextButtonPanel.btnDelete)
                    buttons.add(contextButtonPanel.btnEdit)
                    buttons.add(contextButtonPanel.btnProtect)
                    buttons.add(contextButtonPanel.btnDone)
                    buttons.add(contextButtonPanel.btnFav)
                }

                if (template.coreTopic != null) {
                    buttons.add(contextButtonPanel.btnShare)
                }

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

                // Skipped while the editor is open.
                if (!navigationHelper.isEditing()) {
                    updateTextView()
                }
            }

            fun onEventMainThread(e: EditStateEvent) {
                contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.id)
                when (e.state) {
                    State.START -> {
                        showEditor()
                    }
                    else -> {
                        // Any state other than START closes the editor. Only SAVE stores the text;
                        // the other states discard it.
                        saveNote(e.state == State.SAVE)
                    }
                }
            }
        })
    }

    private fun saveNote(isSave: Boolean) {
        if (isSave) {
            val folderProjectManager = navigationHelper.folderProjectManager()
            val note = splitNoteText(noteEditText.text.toString())
            val title = note[0]
            var content = note[1]
            // When both title and body are blank, nothing is stored, but the editor is still
            // cleared and closed below.
            if (!(title.isNullOrBlank() && content.isNullOrBlank())) {
                // Matches the 65000-char input filter. The limit applies before escaping, so the
                // stored text can be longer.
                if (content.length > 65000) {
                    content = content.substring(0, 65000)
                }
                // Newlines become <br/> before whitespace becomes &nbsp;, because \s also matches
                // \n and would otherwise turn line breaks into spaces. &nbsp; keeps runs of spaces
                // that Html.fromHtml would collapse.
                content = content.replace("\n", "<br/>").replace(whitespaceRegex, "&nbsp;")
                val isSecure = folderProjectManager.isSecure
                if (isSecure) {
                    // Encryption runs after HTML escaping, so the decrypted text is the same
                    // escaped HTML that unsecured notes store.
                    content = securityController.encrypt(content)
                }
                // -1001 marks a note that does not exist yet, so it is created rather than
                // updated. Its topic is the notes-list entry at savedRestoreSteps - 1, or none
                // when the step count is 0.
                if (folderProjectManager.id == -1001) {
                    val topic = if (navigationHelper.getSavedRestoreSteps() > 0) navigationHelper.getNotesList()[navigationHelper.getSavedRestoreSteps() - 1] else null

                    val newNote = actionHelper.createNote(navigationHelper.currentTopic().uid, topic?.uid, title, content, isSecure)
                    navigationHelper.setupFromFolder(newNote)
                } else {
                    actionHelper.updateNote(
                            MutableNote(folderProjectManager).apply {
                                setTitle(title)
                                setTextFull(content)
                                setSecure(isSecure)
                            })
                    navigationHelper.refreshFolderProjectManager()
                }
            }
        }
        noteEditText.text.clear()

        noteEditScroll.visibility = View.GONE
        noteTextScroll.visibility = View.VISIBLE
        hideKeyboard()
    }

    private fun showEditor() {
        val note = navigationHelper.folderProjectManager()
        var rawNote = ""

        // Builds "title<br/>text" as HTML. The secure text is decrypted first so the editor shows
        // plain content.
        if (!note.title.isNullOrBlank() || !note.text.isNullOrBlank()) {
            if (!note.title.isNullOrBlank()) {
                rawNote += (note.title)
            }
            if (!note.textFull.isNullOrBlank()) {
                rawNote += ("<br/>")
                val text = if (note.isSecure) {
                    securityController.decrypt(note.textFull)?.orNull()
                } else {
                    note.textFull
                }

                rawNote += text
            }
        }
        // Same escaping as saveNote, so Html.fromHtml keeps repeated spaces and turns the <br/>
        // after the title into a newline. That newline is what splitNoteText later uses to
        // separate the title from the body.
        rawNote = rawNote.replace(whitespaceRegex, "&nbsp;")
        noteEditText.setText(Html.fromHtml(rawNote))
        noteEditScroll.visibility = View.VISIBLE
        noteTextScroll.visibility = View.GONE
        try {
            // Places the cursor at the end of the text. Any exception from this is ignored.
            noteEditText.setSelection(noteEditText.text.length)
        } catch (e: Exception) {

        }
        showKeyboard()
    }

    private fun updateTextView() {
        val note = navigationHelper.activeNote
        var clickListener: ((View) -> Unit)? = null
        var selectable = false
        contextButtonPanel.updateButtonVisibility(navigationHelper.isEditing(), navigationHelper.isStateLocked(), navigationHelper.activeNote.id)
        val builder = SpannableStringBuilder()

        if (note.isNew) {
            var imageGetter: Html.ImageGetter? = null
            val title: String
            // built-in folders: -1 home, -3 inbox, -1002 favourites, -1003 search, -4 bin
            when (note.id) {
                -1 -> {
                    // The image source is ignored; every <img> becomes the add icon. The negative
                    // top bound lifts the icon above the baseline.
                    imageGetter = Html.ImageGetter {
                        val drawable = IconDrawable(context, MaterialIcons.md_add).color(appThemeService.theme.textColor()).sizeDp(20)
                        drawable.setBounds(dip(0), -dip(20), dip(30), dip(20))
                        drawable
                    }
                    // With no topics in the home folder, a tap offers to import the example notes
                    // from R.raw.initial.
                    if (note.topicCount == 0) {
                        clickListener = {
                            dialogs.run {
                                activity2.alert(getCreateExampleNotesText(), getConfirmMessage()) {
                                    yesButton {
                                        val injector = NoteParser().parse(
                                                ResourceReader.readRaw(this@NoteDetailView.context, R.raw.initial),
                                                deviceIdProvider.deviceId(),
                                                settingsManager.uuid)
                                        NoteImporter(repo).importNotes(injector, true)
                                        navigationHelper.refreshFolderProjectManager()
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
            // Builds the placeholder text for a built-in folder, centred over its full length.
            builder.append(Html.fromHtml("<br/><br/>$title<br/>", imageGetter, null))

            builder.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        } else if (note.isSecure && securityController.isLocked()) {
            val imageGetter = Html.ImageGetter {
                val drawable = IconDrawable(context, MaterialCommunityIcons.mdi_lock).color(appThemeService.theme.textColor()).sizeDp(20)
                drawable.setBounds(dip(0), -dip(10), dip(30), dip(30))
                drawable
            }

            builder.append(Html.fromHtml("<br/><br/>$secureTapTip", imageGetter, null))
            builder.setSpan(AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            clickListener = { securityController.authenticate() }
        } else {
            // Only real, readable notes are selectable. The title is drawn at 1.2x size.
            selectable = true
            if (!note.title.isNullOrBlank()) {
                builder.append(note.title)
                builder.setSpan(RelativeSizeSpan(1.2f), 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            if (!note.textFull.isNullOrBlank()) {
                builder.append("\n")
                val text = if (note.isSecure) {
                    // Stored text is escaped HTML; whitespace is re-escaped before rendering so
                    // repeated spaces survive.
                    securityController.decrypt(note.textFull)?.orNull()?.replace(whitespaceRegex, "&nbsp;")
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
     * Returns [title, body], splitting at the first "\n". A title longer than 64 chars keeps its
     * first 64, and the rest goes to the front of the body behind "<br/>". For example, 70 chars
     * with no newline gives a 64-char title and a body of the last 6 chars + "<br/>". Null gives
     * two empty strings.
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
            if (result[0].length > 64) {
                val after = result[0].substring(0, 64)
                result[1] = result[0].substring(64, result[0].length) + "<br/>" + result[1]
                result[0] = after
            }
        }
        return result
    }

    private fun isHardKeyboardHidden(): Boolean {
        // HARDKEYBOARDHIDDEN_YES means no hardware keyboard is currently exposed.
        return context.resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
    }

    private fun showKeyboard() {
        try {
            noteEditText.requestFocus()

            // The soft keyboard is forced only when the hardware keyboard is hidden. hideKeyboard
            // uses the same check.
            if (isHardKeyboardHidden()) {
                context.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
                if (additionalOffset == 0) {
                    // Waits 130 ms off the UI thread, then moves the whole view up by the keyboard
                    // offset on the UI thread. This runs only while additionalOffset is still 0,
                    // so the view is shifted at most once.
                    doAsync {
                        Thread.sleep(130)

                        activity.runOnUiThread(Runnable {
                            additionalOffset = dims.keyboardOffset()
                            translationY = -dims.keyboardOffset().toFloat()
                        })
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    private fun hideKeyboard() {
        try {
            if (isHardKeyboardHidden()) {
                val imm = context.inputMethodManager
                imm.hideSoftInputFromWindow(noteEditText.windowToken, 0)
            }
        } catch (e: Exception) {

        }
    }

}
