/*
 * Shows one level of the note hierarchy as a list that can be dragged, refreshed and selected
 * from, and reloads it when events arrive on the app bus. The view's position picks the parent
 * note from the navigation controller's hierarchy. loadNotes queries the data store for that
 * parent's notes, and the inner NoteAdapter renders them with at most one extra row, either the
 * selection row or the new-note row. Taps, check clicks and drops go back into the navigation
 * controller and sync manager, which raise more update events that this list and its sibling lists
 * answer. release() must be called to undo the bus registration and the drag-manager wiring made
 * at construction.
 */
package au.com.ds.ma.h.action

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.NinePatchDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import au.com.ds.app.ThemeDrawables
import au.com.ds.app.R
import au.com.ds.app.ActivityBindings
import au.com.ds.ma.sync.SyncManager
import au.com.ds.ma.events.ActiveNoteEditEvent
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.events.EditAction
import au.com.ds.ma.events.AppEventBus
import au.com.ds.ma.events.TaskRunner
import au.com.ds.ma.events.NoteListKind
import au.com.ds.ma.events.SyncCompletedEvent
import au.com.ds.ma.events.SyncStartedEvent
import au.com.ds.ma.events.UpdateKind
import au.com.ds.ma.events.UpdateSet
import au.com.ds.ma.theme.ThemeManager
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.h.view.ListItemView
import au.com.ds.ma.navigation.MainViewMode
import au.com.ds.ma.navigation.NavigationController
import au.com.ds.ma.navigation.NewNoteMode
import au.com.ds.ma.navigation.NoteExporter
import au.com.ds.ma.navigation.IntentShareHandler
import au.com.ds.oakleaf.model.Note
import au.com.ds.oakleaf.model.ExtraItem
import au.com.ds.oakleaf.model.NoteItemUtils
import au.com.ds.oakleaf.model.NoteRepository
import au.com.ds.oakleaf.util.InsertableList
import com.github.salomonbrys.kodein.instance
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.MaterialCommunityIcons
import com.joanzapata.iconify.fonts.MaterialIcons
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alignParentLeft
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.resources
import org.jetbrains.anko.rightOf
import android.app.Activity
import android.util.TypedValue
import au.com.ds.ma.store.NotesDataStore
import au.com.ds.oakleaf.util.Callback
import com.github.salomonbrys.kodein.lazy
import org.jetbrains.anko.alert
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * Each instance renders the hierarchy level given by position, so several lists share the same
 * navigation controller and each compares its own position with activeParentIndex to decide
 * whether an event applies to it.
 */
class NoteListView : RecyclerView, AnkoLogger {

    /**
     * Held so release() can free it and loadNotes can switch long-press dragging on or off; it is
     * null after release().
     */
    private var dragDropManager: RecyclerViewDragDropManager? = null
    /**
     * Index into navigationHelper.hierarchy; loadNotes and the event handlers treat an index at or
     * past the hierarchy size as an empty list.
     */
    var position: Int = 0
    /**
     * Supplied from outside; every use goes through a null check, so a list with no refresh layout
     * ignores sync events.
     */
    var swipeRefresh: SwipeRefreshLayout? = null
    /**
     * Set on every ACTION_DOWN of any row and read on ACTION_UP to time a press, so it is shared
     * by all rows of this list.
     */
    internal var lastTouchTime: Long = 0
    private var searchModeOn: Boolean = false
    /**
     * Kept so refreshDivider can remove the old divider before adding one in the new theme colour;
     * otherwise each theme change would stack another divider.
     */
    private var dividerDecoration: RecyclerView.ItemDecoration? = null

    internal var noteAdapter: NoteAdapter = NoteAdapter()

    /**
     * Each dependency is resolved lazily from the activity-level Kodein container on first use,
     * not at construction.
     */
    internal val navigationHelper: NavigationController by ActivityBindings.client.let { kodein -> lazy { kodein.instance<NavigationController>() } }
    private val executorService: TaskRunner by ActivityBindings.client.let { kodein -> lazy { kodein.instance<TaskRunner>() } }
    internal val actionHelper: SyncManager by ActivityBindings.client.let { kodein -> lazy { kodein.instance<SyncManager>() } }
    internal val noteImporter: IntentShareHandler by ActivityBindings.client.let { kodein -> lazy { kodein.instance<IntentShareHandler>() } }
    internal val noteExporter: NoteExporter by ActivityBindings.client.let { kodein -> lazy { kodein.instance<NoteExporter>() } }
    private val bus: AppEventBus by ActivityBindings.client.let { kodein -> lazy { kodein.instance<AppEventBus>() } }
    /**
     * The tagged Note instances ("home", "bin", "selection", "new") are compared by equality
     * against rows and parents to tell special notes apart from stored ones.
     */
    private val home: Note by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Note>("home") } }
    private val bin: Note by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Note>("bin") } }
    internal val selection: Note by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Note>("selection") } }
    private val newNote: Note by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Note>("new") } }
    private val res: Resources by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Resources>() } }
    internal val dialogs: Dialogs by ActivityBindings.client.let { kodein -> lazy { kodein.instance<Dialogs>() } }
    private val appThemeService: ThemeManager by ActivityBindings.client.let { kodein -> lazy { kodein.instance<ThemeManager>() } }

    /**
     * Reading home here resolves it during construction; loadNotes overwrites parentNote from the
     * hierarchy on every load.
     */
    var parentNote: Note = home
    private var notes: List<Note> = listOf()
    /**
     * Recomputed by each loadNotes; it turns long-press dragging on or off and also decides
     * whether Move and Copy appear in the selection dialog.
     */
    internal var dragEnabled: Boolean = true

    /**
     * Registered on the bus in setUpRecyclerView and unregistered in release(); each method takes
     * the event type it handles.
     */
    private val eventListener = object {
        fun onEventMainThread(event: AppThemeUpdated) {
            refreshDivider()
        }

        // Two separate checks run per event: a cheap redraw for the active list when its parent
        // changes, then a full reload when content, selection or the list's own parent may have
        // changed.
        fun onEventMainThread(event: UpdateSet) {
            // The hierarchy can be shorter than the number of lists, so a list with no level skips
            // the event rather than indexing past the end.
            if (position >= navigationHelper.hierarchy.size) return
            // Only rebinds rows so the active-note highlight moves; no query is made.
            if (navigationHelper.activeParentIndex == position && (event.updates.contains(UpdateKind.ACTIVE_PARENT)
                            || event.updates.contains(UpdateKind.ACTIVE_PARENT_CHANGED))) {
                noteAdapter.notifyDataSetChanged()
                info("Updating light (${position}) !")
            }
            // The hierarchy check also catches a list whose level now holds a different parent
            // than the one it last loaded, even when the event names no matching update kind.
            if (event.updates.contains(UpdateKind.CONTENT)
                    || event.updates.contains(UpdateKind.NOTE_SELECTION)
                    || event.updates.contains(UpdateKind.ACTIVE_PARENT_INIT)
                    || navigationHelper.hierarchy[position].noteId != parentNote.noteId
                    || (event.updates.contains(UpdateKind.ACTIVE_NOTE)
                    && navigationHelper.activeParentIndex == position)) {
                // For taps in a note list, the list right after the active parent loads at once,
                // showing the children of the note just tapped. For example, with
                // activeParentIndex 0, the list at position 1 reloads now, while the list at
                // position 0 waits 400 ms.
                if (event.source == NoteListKind.NOTE_LIST) {

                    if (position == navigationHelper.activeParentIndex + 1) {
                        loadNotes()
                    }

                    // After the delay the active list either redraws, when the active note has no
                    // children, or advances the navigation one level and reloads 400 ms later. The
                    // timing is read again inside the Runnable, so it uses the index as it stands
                    // when the delay ends.
                    executorService.postDelayed(Runnable {
                        if (position == navigationHelper.activeParentIndex) {
                            if (navigationHelper.activeNote.childrenCount == 0) {
                                noteAdapter.notifyDataSetChanged()
                                info("Updating light (${position}) !")
                            } else {
                                navigationHelper.moveToNextParent()
                                executorService.postDelayed(Runnable {
                                    loadNotes()
                                }, 400L)
                            }
                        }
                    }, 400L)
                }
                else {
                    // Events from other sources reload straight away, with no delay and no change
                    // of level.
                    loadNotes()
                }
            }
        }

        fun onEventMainThread(event: ActiveNoteEditEvent) {
            // Starting a new note moves the new-note row to the top: the insertion offset becomes
            // 0 and the navigation controller is told the same offset with the current notes.
            if (event.type == EditAction.START && navigationHelper.editMode == NewNoteMode.NEW) {
                noteAdapter.selectedNotes.setOffset(0)
                navigationHelper.setChildNotes(notes, 0)
            }
            // Runs for every edit event, start or not, so the extra row appears or disappears as
            // the edit mode changes.
            loadNotes()
        }

        fun onEventMainThread(event: SyncStartedEvent) {
            // Only starts the spinner when it isn't already running, so a second start event
            // doesn't queue a second 10 s timeout.
            if (swipeRefresh?.isRefreshing == false) {
                swipeRefresh!!.setRefreshing(true)
                // stop the indicator if no completion event arrives
                executorService.postDelayed(Runnable {
                    if (swipeRefresh?.isRefreshing == true) {
                        swipeRefresh!!.setRefreshing(false)
                    }
                }, 10000L)
            }
        }

        fun onEventMainThread(event: SyncCompletedEvent) {
            // Stops the spinner only if it is showing; if the 10 s timeout already stopped it, a
            // late completion does nothing.
            if (swipeRefresh?.isRefreshing == true) {
                swipeRefresh!!.setRefreshing(false)
            }
        }

    }

    /**
     * A null context fails at once through the non-null assertion, before any setup runs.
     */
    constructor(context: Context?) : super(context!!) {
        setUpRecyclerView()
    }

    /**
     * Order matters here: the listener is registered, the drag manager is built, noteAdapter is
     * wrapped and set as the adapter, and only then is the manager attached and the layout and
     * divider set. The returned AnkoContext is discarded by the constructor.
     */
    private fun setUpRecyclerView(): AnkoContext<NoteListView> {
        val ui = AnkoContext.createDelegate(this)

        // From here on the bus holds this listener, so release() must run or events keep reaching
        // this view.
        bus.register(eventListener)

        // drag & drop manager
        val manager = RecyclerViewDragDropManager()
        // The cast throws if the shadow resource is not a nine-patch drawable.
        manager.setDraggingItemShadowDrawable(ui.resources.getDrawable(R.drawable.material_shadow_z3, ui.ctx.theme) as NinePatchDrawable)
        // Long press starts a drag, and a plain move never does; loadNotes later turns long press
        // off for lists where dragging isn't allowed.
        manager.setInitiateOnLongPress(true)
        manager.setInitiateOnMove(false)
        // a drop where the drag began, after a short hold, begins the selection
        val selectionListener = NoteDragListener(ui, this)
        // The manager's callbacks are passed on to NoteDragListener after the refresh layout has
        // been toggled.
        manager.setOnItemDragEventListener(object : RecyclerViewDragDropManager.OnItemDragEventListener {
            // no pull-to-refresh while a note is dragged
            override fun onItemDragStarted(position: Int) {
                swipeRefresh?.isEnabled = false
                selectionListener.onItemDragStarted(position)
            }

            override fun onItemDragPositionChanged(fromPosition: Int, toPosition: Int) {
            }

            override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
                swipeRefresh?.isEnabled = true
                selectionListener.onItemDragFinished(fromPosition, toPosition, result)
            }

            override fun onItemDragMoveDistanceUpdated(offsetX: Int, offsetY: Int) {
            }
        })
        dragDropManager = manager

        // The RecyclerView holds the drag manager's wrapper, not noteAdapter itself; calls through
        // adapter reach the wrapper.
        adapter = dragDropManager?.createWrappedAdapter(noteAdapter)
        IdCounter.getIdCounter().incrementAndGet()
        itemAnimator = RefactoredDefaultItemAnimator()
        dragDropManager?.attachRecyclerView(ui.owner)

        layoutManager = LinearLayoutManager(ui.ctx)

        // Builds the first background and divider; it runs after the adapter is set, so the
        // adapter!! call inside it cannot fail here.
        refreshDivider()
        return ui
    }

    /**
     * Called at construction and again on every theme update, and rebuilds both decorations from
     * the current listSplitterColor.
     */
    fun refreshDivider() {
        // individual decorations
        backgroundDrawable = LayerDrawable(arrayOf<Drawable>(GradientDrawable().apply {
            this.setShape(GradientDrawable.RECTANGLE)
            this.setStroke(context.dip(0.75f), appThemeService.theme.listSplitterColor)
        })).apply {
            // Insets of -2dp on top, right and bottom push those edges of the stroked rectangle
            // past the view's bounds, while the left edge stays at the view's bounds.
            setLayerInset(0, 0, -context.dip(2), -context.dip(2), -context.dip(2))
        }

        // list divider
        dividerDecoration?.let {
            removeItemDecoration(it)
        }
        dividerDecoration = SimpleListDividerDecorator(
                ShapeDrawable(RectShape()).apply {
                    intrinsicHeight = context.dip(0.75f)
                    paint.color = appThemeService.theme.listSplitterColor
                },
                true
        )
        // notifyDataSetChanged afterwards redraws the rows so the new divider colour appears
        // straight away.
        addItemDecoration(dividerDecoration!!)
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Resolves the parent for this position, recomputes the search and drag flags, queries the
     * notes, chooses the extra row, then hands the list to the adapter. Every call runs a full
     * query.
     */
    fun loadNotes() {
        // failsafe
        if (position >= navigationHelper.hierarchy.size) {
            noteAdapter.setNotes(emptyList())
            return
        }

        // search mode only applies to the first list
        parentNote = navigationHelper.hierarchy[position]
        // Later lists show ordinary children even while the main view is searching.
        searchModeOn = navigationHelper.mainViewMode.listViewMode == MainViewMode.ListViewMode.SEARCH && position == 0
        navigationHelper.mainViewMode.let { mode ->
            dragEnabled = (mode.hasFolder() || !parentNote.isSystem) && parentNote.deleteDate == null && parentNote != bin && !searchModeOn && mode.sortMode == NoteRepository.SortField.MANUAL
            dragDropManager?.setInitiateOnLongPress(dragEnabled)
            // There are three sources: children of the parent, up to 100 search hits, or every
            // note up to IdCounter's maxResults. Blank search text falls through to queryNotes.
            notes = if (!searchModeOn && (mode.hasFolder() || !parentNote.isSystem)) {
                repo.queryNotesByType(parentNote.noteId, mode.getNoteCategory(parentNote), mode.isIncompleteFilterFor(parentNote), mode.sortMode, mode.isSortedByUpdateDate, 0)
            } else {
                if (searchModeOn && !mode.searchQuery.isNullOrBlank()) {
                    repo.queryNotesBySearch(mode.searchQuery, 8, mode.getNoteCategory(parentNote), mode.isIncompleteFilterFor(parentNote), mode.sortMode, mode.isSortedByUpdateDate, 100).apply {
                        // The search hits are copied into the controller's excludedIds, replacing
                        // whatever was there, each time a search loads.
                        val sel = navigationHelper.excludedIds
                        sel.clear()
                        sel.addAll(map { it.noteId })
                    }
                } else {
                    // This branch also covers a system parent outside folder mode, listing across
                    // all notes rather than a parent's children.
                    repo.queryNotes(mode.getNoteCategory(parentNote), mode.isIncompleteFilterFor(parentNote), mode.sortMode, mode.isSortedByUpdateDate, IdCounter.getMaxResults())
                }
            }
        }
        // The selection row takes priority over the new-note row; at most one extra row is set,
        // and null clears it.
        if (navigationHelper.selecting) {
            noteAdapter.selectedNotes.setExtra(selection)
            val size = navigationHelper.selectedIds.size
            // The title is rebuilt on each load from the current count, for example the plural
            // text for 3 followed by " ...".
            selection.setTitle(res.getQuantityString(R.plurals.notes_selected_count_text, size, size) + " ...")
        } else if (navigationHelper.editMode == NewNoteMode.NEW) {
            noteAdapter.selectedNotes.setExtra(newNote)
        } else {
            noteAdapter.selectedNotes.setExtra(null)
        }
        noteAdapter.setNotes(notes)
        info("Updating (${position}) !")
    }

    /**
     * Sets the level first so loadNotes resolves the new parent.
     */
    fun selectPosition(position: Int) {
        this.position = position
        loadNotes()
    }

    /**
     * The listener is unregistered first so no event reaches the list while it is being torn down.
     * The manager is released before the wrapper adapters, then the animator and adapter are
     * cleared.
     */
    fun release() {
        bus.unregister(eventListener)

        dragDropManager?.release()
        dragDropManager = null
        WrapperAdapterUtils.releaseAll(adapter)
        setItemAnimator(null)
        setAdapter(null)
    }

    /**
     * Rows come from selectedNotes, the loaded notes plus the optional extra row, and are
     * addressed by adapter position. Stable ids and the drag callbacks let the wrapping drag
     * manager move rows.
     */
    inner class NoteAdapter : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>(), DraggableItemAdapter<NoteAdapter.NoteViewHolder> {

        /**
         * setOffset moves the extra row and setExtra chooses it; getEntry is used for adapter
         * positions, getItemRaw for targets of moves and copies.
         */
        val selectedNotes: InsertableList<Note> = InsertableList<Note>()

        /**
         * Gives code that holds only the adapter a way back to its list.
         */
        internal val listView: NoteListView get() = this@NoteListView

        private val drawables: ThemeDrawables by ActivityBindings.client.let { kodein -> lazy { kodein.instance<ThemeDrawables>() } }

        // reports single taps only
        private val gestureDetector: GestureDetector = GestureDetector(this@NoteListView.getContext(),
                object : GestureDetector.SimpleOnGestureListener() {
                    // Only a single tap reports true, so onTouchEvent returns true only when a tap
                    // ends and onTap runs.
                    override fun onSingleTapUp(e: MotionEvent): Boolean = true
                })

        private val onCheckClick: (View) -> Unit
        private val touchListener: View.OnTouchListener
        private val onTap: (View) -> Unit

        init {
            // The checkbox tag is the row's note, set in onBindViewHolder. The selection row is
            // ignored, and any other click calls beginSelection even when it unchecks the last
            // note.
            onCheckClick = { checkBox: View ->
                val note = checkBox.tag
                if (checkBox is CheckBox && note is Note && note != selection) {
                    (checkBox).let { chk ->
                        if (chk.isChecked) {
                            navigationHelper.selectedIds.add(note.noteId)
                        }
                        else {
                            navigationHelper.selectedIds.remove(note.noteId)
                        }
                    }
                    navigationHelper.beginSelection()
                }
            }
            // Runs for every touch on a row and always returns false, so the event still reaches
            // the row's click handling. onTap is read only when a touch arrives, after init has
            // assigned it.
            touchListener = View.OnTouchListener { view, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) lastTouchTime = System.currentTimeMillis()

                // a press of 500 to 1000 ms starts the selection when dragging is off
                if (!dragEnabled && event?.action == MotionEvent.ACTION_UP) {
                    // For example, a press of 700 ms selects the touched note, while 400 ms or
                    // 1200 ms does nothing here.
                    val long = System.currentTimeMillis() - lastTouchTime
                    if (long > 500 && long < 1000)
                    {
                        val pos = noteAdapter.selectedNotes.items.indexOf(view.tag)
                        // The extra row is put back at the top before the selection begins.
                        noteAdapter.selectedNotes.setOffset(0)
                        navigationHelper.selectedIds.add(noteAdapter.selectedNotes.items[pos].noteId)
                        navigationHelper.beginSelection()
                    }
                }

                // Moves the ripple hotspot of the row background to the finger.
                view.background.setHotspot(event.x, event.y)
                if (gestureDetector.onTouchEvent(event)) {
                    onTap(view)
                }
                false
            }
            // The tag is the row's note, set in bind; a tapped stored note becomes the active note
            // as a note-list event, which starts the reload sequence in the UpdateSet handler.
            onTap = { view: View ->
                val note = view.tag
                if (note == selection) {
                    // The selection row opens the action dialog; with nothing selected it ends the
                    // selection.
                    val size = navigationHelper.selectedIds.size
                    if (size == 0) navigationHelper.endSelection()
                    else NoteActionSelector().ActionListBuilder().show(dialogs, dragEnabled, size)
                } else if (note is Note) {
                    navigationHelper.setActiveNote(note, UpdateKind.ACTIVE_NOTE, NoteListKind.NOTE_LIST)
                }
            }
            // Ids are taken from noteId in getItemId, so two rows with the same noteId would share
            // an id.
            setHasStableIds(true)
        }


        /**
         * Dragging the extra row only changes where it sits. Dragging a stored note asks the sync
         * manager to move it next to the note that ends up at the target.
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            if (fromPosition == toPosition) return

            val note = selectedNotes.getEntry(fromPosition)
            if (note == selection || note == newNote) {
                selectedNotes.setOffset(toPosition)
                navigationHelper.setChildNotes(notes, toPosition)
            } else {
                // The target index is shifted to skip the moved row and, while selecting, the
                // selection row. For example, from 5 to 2 gives 1, or 0 while selecting; from 2 to
                // 5 gives 5, or 4 while selecting.
                val adjustedToPosition = (if (toPosition < fromPosition) toPosition - 1 else toPosition).let {
                    if (navigationHelper.selecting) it - 1 else it
                }
                actionHelper.moveItem(note, selectedNotes.getItemRaw(adjustedToPosition))
            }
            // Runs after both kinds of move.
            navigationHelper.showContent()
        }


        /**
         * Any row can be dragged to any place; whether a long press starts a drag at all is set by
         * loadNotes.
         */
        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
            return true
        }


        override fun onCheckCanStartDrag(holder: NoteViewHolder, position: Int, x: Int, y: Int): Boolean {
            return true
        }


        /**
         * Null leaves the whole list as the draggable range.
         */
        override fun onGetItemDraggableRange(holder: NoteViewHolder, position: Int): ItemDraggableRange? {
            return null
        }

        override fun onItemDragStarted(position: Int) {
        }

        override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
        }

        /**
         * Position counts the extra row, so the selection and new-note rows also have ids from
         * their noteId.
         */
        override fun getItemId(position: Int): Long {
            return selectedNotes.getEntry(position).noteId.toLong()
        }

        /**
         * Builds a row as a RelativeLayout with a checkbox on the left and a ListItemView filling
         * the rest; every row shares the same check, touch and tap handlers.
         */
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): NoteViewHolder {
            var noteItemView: ListItemView? = null
            var noteCheckBox: CheckBox? = null
            val layout = container.context.relativeLayout {
                backgroundDrawable = drawables.createListItemNormalBackground()
                noteCheckBox = checkBox {
                    // The fixed id 1 is what rightOf(1) below refers to, so the item view is laid
                    // out after the checkbox.
                    this.id = 1
                    buttonTintList = drawables.createColorStateList()
                    setOnClickListener(onCheckClick)
                }.lparams {
                    centerVertically()
                    alignParentLeft()
                }
                noteItemView = ankoView({ ListItemView(it) }, theme = 0) {
                }.lparams {
                    width = matchParent
                    height = matchParent
                    rightOf(1)
                    centerVertically()
                }
                isClickable = true
                setOnTouchListener(touchListener)
            }
            // 45dp is only the initial height; bind replaces it with the theme's row height.
            layout.layoutParams = ViewGroup.LayoutParams(matchParent, layout.dip(45))
            return NoteViewHolder(layout, noteItemView!!, noteCheckBox!!)
        }

        /**
         * The checkbox gets the note as its tag for onCheckClick, and is shown only while
         * selecting and never on the selection row.
         */
        override fun onBindViewHolder(listItemHolder: NoteViewHolder, index: Int) {
            val itemNote = selectedNotes.getEntry(index)
            // A task extra both strikes the title through and earns the done icon.
            val isDone = NoteItemUtils.containsType(itemNote.extras, ExtraItem.ExtraType.task)
            listItemHolder.getCheckBox().setTag(itemNote)
            val enabled = navigationHelper.selecting && itemNote != selection
            val checked = navigationHelper.selectedIds.contains(itemNote.noteId)
            listItemHolder.bind(
                    itemNote,
                    enabled,
                    checked,
                    isDone,
                    when {
                        itemNote == selection || itemNote == newNote -> IconDrawable(
                                context,
                                MaterialCommunityIcons.mdi_cursor_move
                        ).color(
                                appThemeService.theme.listItemTextColor
                        )
                        itemNote.deleteDate != null -> IconDrawable(
                                context,
                                MaterialIcons.md_delete
                        ).color(
                                appThemeService.theme.listItemTextColor
                        )
                        itemNote.isSecure -> IconDrawable(
                                context,
                                MaterialIcons.md_security
                        ).color(
                                appThemeService.theme.listItemTextColor
                        )
                        isDone -> IconDrawable(
                                context,
                                MaterialIcons.md_done
                        ).color(
                                appThemeService.theme.listItemTextColor
                        )
                        NoteItemUtils.containsType(itemNote.extras, ExtraItem.ExtraType.favorite) -> IconDrawable(
                                context,
                                MaterialIcons.md_star_border
                        ).color(
                                appThemeService.theme.listItemTextColor
                        )
                        else -> null
                    }
            )
        }


        /**
         * Counts whatever selectedNotes holds, including the extra row when one is set.
         */
        override fun getItemCount(): Int {
            return selectedNotes.size()
        }


        /**
         * Replaces all rows at once and redraws the whole list, with no per-item animation.
         */
        fun setNotes(notes: List<Note>) {
            selectedNotes.setItems(notes)
            notifyDataSetChanged()
        }


        /**
         * Keeps the row container, item view and checkbox, and rebuilds all appearance in bind so
         * recycled rows carry nothing over.
         */
        inner class NoteViewHolder(
                private val container: RelativeLayout,
                private val textView: ListItemView,
                private val checkBox: CheckBox
        ) : AbstractDraggableItemViewHolder(container) {

            fun getCheckBox(): CheckBox = checkBox

            fun bind(note: Note, enabled: Boolean, checked: Boolean, strikeThrough: Boolean, iconDrawable: IconDrawable?) {
                // The container tag is what touchListener and onTap read to know which note was
                // touched.
                container.setTag(note)
                textView.setIcon(iconDrawable)
                textView.setTitle(note.title)
                textView.setMode(
                        when {
                            searchModeOn -> ListItemView.ListItemMode.SEARCH
                            appThemeService.theme.isShowDetailsInList
                                    && note != selection -> ListItemView.ListItemMode.DETAILED
                            else -> ListItemView.ListItemMode.SIMPLE
                        }
                )
                if (textView.getMode() == ListItemView.ListItemMode.SEARCH) {
                    textView.setSearchSnippet(
                            if (note.searchSnippet.isNullOrBlank()) note.textShort else note.searchSnippet
                    )
                    textView.setBreadCrumbs(note.breadCrumbs)
                }
                if (textView.getMode() == ListItemView.ListItemMode.DETAILED) {
                    textView.setText(note.textShort)
                }
                textView.setStrikeThroughTitle(strikeThrough)
                textView.setTextColor(appThemeService.theme.listItemTextColor)
                textView.setTextSecondaryColor(
                        appThemeService.adjustAlpha(appThemeService.theme.listItemTextColor, -80)
                )
                textView.setSideText(
                        if (note.childrenCount > 0) note.childrenCount.toString() else ""
                )
                textView.invalidate()
                checkBox.setVisibility(
                        if (enabled) View.VISIBLE else View.GONE
                )
                checkBox.setChecked(checked)


                // check if user is dragging the note
                val dragState = dragStateFlags
                // Only the row being dragged has both flags set; it gets the active colour with
                // lowered alpha and loses its checkbox, while the active note gets the full
                // colour.
                val drawable = if ((dragState and DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0
                        && (dragState and DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0
                ) {
                    checkBox.setVisibility(View.GONE)
                    ColorDrawable(appThemeService.adjustAlpha(appThemeService.theme.listActiveItemBgColor, -80))
                } else if (note.noteId == navigationHelper.activeNote.noteId) {
                    ColorDrawable(appThemeService.theme.listActiveItemBgColor)
                } else {
                    drawables.createListItemNormalBackground()
                }

                container.backgroundDrawable = drawable
                container.setLayoutParams(
                        container.getLayoutParams().apply {
                            // Search rows are 1.5 times taller to fit the snippet and breadcrumbs;
                            // for example, a theme height of 40 gives 60dp.
                            this.height = if (searchModeOn) {
                                dip(appThemeService.theme.listItemHeight * 1.5f)
                            }
                            else dip(appThemeService.theme.listItemHeight)
                        }
                )
            }
        }
    }


    /**
     * Also resolved lazily, so declaring it after the code that uses it is fine.
     */
    internal val repo: NotesDataStore by ActivityBindings.client.lazy.instance()

    public inner class NoteActionSelector {

        inner class ActionListBuilder {
            /**
             * Builds the dialog for the selected notes: a title, then one tappable line per
             * action, each tagged with its ActionType. Move and Copy come first when
             * includeMoveCopy is true, followed by Share, Delete and Cancel.
             */
            fun show(dialogs: Dialogs, includeMoveCopy: Boolean, noteCount: Int) {
                dialogs.activity.alert {
                    customView {
                        verticalLayout {
                            horizontalPadding = dip(10)
                            bottomPadding = 0
                            horizontalPadding = dip(20)
                            topPadding = 0
                            textView {
                                text = dialogs.title_selected_notes
                                textSize = 20f
                                topPadding = dip(10)
                            }
                            val actions = arrayListOf<Dialogs.NoteSelectionActionItem>()

                            if (includeMoveCopy) {
                                actions.add(Dialogs.NoteSelectionActionItem(Dialogs.ActionType.MOVE,
                                        "${dialogs.move_msg} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)} ${dialogs.msg_here}",
                                        MaterialCommunityIcons.mdi_content_duplicate))
                                actions.add(Dialogs.NoteSelectionActionItem(Dialogs.ActionType.COPY,
                                        "${dialogs.copy_msg} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)} ${dialogs.msg_here}",
                                        MaterialCommunityIcons.mdi_content_copy))
                            }
                            actions.add(Dialogs.NoteSelectionActionItem(Dialogs.ActionType.SHARE,
                                    "${dialogs.resources.getString(R.string.share_msg)} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)}",
                                    MaterialIcons.md_share))
                            actions.add(Dialogs.NoteSelectionActionItem(Dialogs.ActionType.DELETE,
                                    "${dialogs.resources.getString(R.string.delete_msg)} ${dialogs.resources.getQuantityString(R.plurals.notes_count_text, noteCount, noteCount)}",
                                    MaterialIcons.md_delete))
                            actions.add(Dialogs.NoteSelectionActionItem(Dialogs.ActionType.CANCEL,
                                    dialogs.resources.getString(R.string.cancel_select_msg),
                                    MaterialIcons.md_clear))
                            // The dialog closes first, then the action runs, chosen by the tag
                            // each line got in the loop below.
                            val onActionClick: (View) -> Unit = {
                                dismiss()
                                when (it.tag as Dialogs.ActionType) {
                                    Dialogs.ActionType.COPY -> {
                                        // The target is the item at the extra row's offset, where
                                        // the user dragged the selection row; it may be null, so
                                        // only a present target's name is passed.
                                        val target = noteAdapter.selectedNotes.getItemRaw(noteAdapter.selectedNotes.offset)
                                        // Here endSelection() and showContent() are handed to
                                        // saveHierarchy inside a Runnable rather than called
                                        // directly. MOVE, by contrast, calls them right after
                                        // updateItems().
                                        noteImporter.saveHierarchy(repo.findMissingIds(
                                                parentNote.noteId, navigationHelper.selectedIds.toList()),
                                                parentNote.name, target?.name, Runnable {
                                            navigationHelper.endSelection()
                                            navigationHelper.showContent()
                                        }
                                        )
                                    }
                                    // endSelection() runs only from the Callback given to exportNotes.
                                    Dialogs.ActionType.SHARE -> noteExporter.exportNotes(
                                            navigationHelper.selectedIds.toList(), this@NoteListView.context as Activity, Callback<Int> { navigationHelper.endSelection() })
                                    Dialogs.ActionType.MOVE -> {
                                        val target = noteAdapter.selectedNotes.getItemRaw(noteAdapter.selectedNotes.offset)
                                        // updateItems receives the live set of ids, not a copy,
                                        // and endSelection runs right after.
                                        actionHelper.updateItems(navigationHelper.selectedIds, parentNote.name, 0, target?.name)
                                        navigationHelper.endSelection()
                                        navigationHelper.showContent()
                                    }
                                    Dialogs.ActionType.DELETE -> {
                                        // Notes are removed only on yes. Both buttons end with
                                        // endSelection(), so the selection state is handled either
                                        // way.
                                        dialogs.activity.alert(R.string.confirm_note_delete_message, R.string.msg_confirm) {
                                            yesButton {
                                                actionHelper.removeItems(navigationHelper.selectedIds)
                                                navigationHelper.endSelection()
                                            }
                                            noButton {
                                                navigationHelper.endSelection()
                                            }
                                        }.show()
                                    }
                                    // Cancel only ends the selection; no note is changed.
                                    Dialogs.ActionType.CANCEL -> navigationHelper.endSelection()
                                    else -> {}
                                }
                            }
                            for (item in actions) {
                                textView {
                                    // The tag carries the action type that onActionClick reads
                                    // back.
                                    tag = item.type
                                    text = item.title
                                    textSize = 16f
                                    horizontalPadding = dip(10)
                                    backgroundDrawable = dialogs.drawables.createListItemNormalBackground()

                                    // tint the icon with the theme's text colour
                                    setCompoundDrawables(IconDrawable(
                                            context, item.icon
                                    )
                                            .color(dialogs.appThemeService.let { themeService ->
                                                val value = TypedValue()
                                                // The icon colour is the textColor attribute
                                                // resolved from the theme service's context, so it
                                                // follows the app theme.
                                                themeService.getContext().theme.resolveAttribute(android.R.attr.textColor, value, true)
                                                value.data
                                            })
                                            .actionBarSize(), null, null, null)
                                    compoundDrawablePadding = dip(5)
                                    setOnClickListener(onActionClick)
                                }.lparams(width = matchParent, height = wrapContent) { bottomMargin = dip(10) }
                            }
                        }
                    }
                }.show()
            }
        }
    }
}
