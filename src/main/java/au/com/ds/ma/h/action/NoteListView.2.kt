package au.com.ds.ma.h.action

import android.content.Context
import android.content.res.Resources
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
import au.com.ds.app.Drawables
import au.com.ds.app.R
import au.com.ds.app.appKodein
import au.com.ds.ma.cloud.AndroidActionHelper
import au.com.ds.ma.events.ActiveNoteEditEvent
import au.com.ds.ma.events.AppThemeUpdated
import au.com.ds.ma.events.EditAction
import au.com.ds.ma.event.EventBus
import au.com.ds.ma.event.ExecutorService
import au.com.ds.ma.events.NoteListKind
import au.com.ds.ma.events.SyncCompletedEvent
import au.com.ds.ma.event.SyncStartedEvent
import au.com.ds.ma.events.UpdateKind
import au.com.ds.ma.events.UpdateSet
import au.com.ds.ma.sqlite.RepositoryService
import au.com.ds.ma.theme.AppThemeService
import au.com.ds.ma.dialog.Dialogs
import au.com.ds.ma.h.view.ListItemView
import au.com.ds.ma.navigation.MainViewMode
import au.com.ds.ma.utils.NavigationHelper
import au.com.ds.ma.navigation.NewNoteMode
import au.com.ds.ma.navigation.NoteExporter
import au.com.ds.ma.utils.NoteImporter
import au.com.ds.oakleaf.repo.NoteEntity
import au.com.ds.oakleaf.repo.NoteExtra
import au.com.ds.oakleaf.model.NoteItemUtils
import au.com.ds.oakleaf.repo.NoteSort
import au.com.ds.oakleaf.util.InsertableList
import com.github.salomonbrys.kodein.instance
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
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
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.checkBox
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.info
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.resources
import org.jetbrains.anko.rightOf

class NoteListView : RecyclerView, AnkoLogger {

    private var dragDropManager: RecyclerViewDragDropManager? = null
    var position: Int = 0
    var swipeRefresh: SwipeRefreshLayout? = null
    private var lastTouchTime: Long = 0
    private var searchModeOn: Boolean = false
    private var dividerDecoration: RecyclerView.ItemDecoration? = null

    private var noteAdapter: NoteAdapter = NoteAdapter()

    private val navigationHelper: NavigationHelper by appKodein().let { kodein -> lazy { kodein.instance<NavigationHelper>() } }
    private val executorService: ExecutorService by appKodein().let { kodein -> lazy { kodein.instance<ExecutorService>() } }
    private val actionHelper: AndroidActionHelper by appKodein().let { kodein -> lazy { kodein.instance<AndroidActionHelper>() } }
    private val repo: RepositoryService by appKodein().let { kodein -> lazy { kodein.instance<RepositoryService>() } }
    private val noteImporter: NoteImporter by appKodein().let { kodein -> lazy { kodein.instance<NoteImporter>() } }
    private val noteExporter: NoteExporter by appKodein().let { kodein -> lazy { kodein.instance<NoteExporter>() } }
    private val bus: EventBus by appKodein().let { kodein -> lazy { kodein.instance<EventBus>() } }
    private val home: NoteEntity by appKodein().let { kodein -> lazy { kodein.instance<NoteEntity>("home") } }
    private val bin: NoteEntity by appKodein().let { kodein -> lazy { kodein.instance<NoteEntity>("bin") } }
    private val selection: NoteEntity by appKodein().let { kodein -> lazy { kodein.instance<NoteEntity>("selection") } }
    private val newNote: NoteEntity by appKodein().let { kodein -> lazy { kodein.instance<NoteEntity>("new") } }
    private val res: Resources by appKodein().let { kodein -> lazy { kodein.instance<Resources>() } }
    private val dialogs: Dialogs by appKodein().let { kodein -> lazy { kodein.instance<Dialogs>() } }
    private val appThemeService: AppThemeService by appKodein().let { kodein -> lazy { kodein.instance<AppThemeService>() } }

    var parentNote: NoteEntity = home
    private var notes: List<NoteEntity> = listOf()
    private var dragEnabled: Boolean = true

    private val eventListener = object {
        fun onEventMainThread(event: AppThemeUpdated) {
            refreshDivider()
        }

        fun onEventMainThread(event: UpdateSet) {
            // Bounds check first, because parentNotes[position] is read below.
            if (position >= navigationHelper.parentNotes.size) return
            // For the active list, a parent change only redraws rows, for example to update the
            // active highlight, without reloading.
            if (navigationHelper.activePosition == position && (event.updates.contains(UpdateKind.ACTIVE_PARENT)
                            || event.updates.contains(UpdateKind.ACTIVE_PARENT_CHANGED))) {
                noteAdapter.notifyDataSetChanged()
                info("Updating light (${position}) !")
            }
            // Also reloads when this list's parent no longer matches the navigation state for its
            // position.
            if (event.updates.contains(UpdateKind.CONTENT)
                    || event.updates.contains(UpdateKind.NOTE_SELECTION)
                    || event.updates.contains(UpdateKind.ACTIVE_PARENT_INIT)
                    || navigationHelper.parentNotes[position].id != parentNote.id
                    || (event.updates.contains(UpdateKind.ACTIVE_NOTE)
                    && navigationHelper.activePosition == position)) {
                // From the note list, the next list reloads at once. The active list waits 400 ms,
                // then either redraws or shows the active note's children and reloads after
                // another 400 ms, about 800 ms in all. Other sources reload immediately.
                if (event.source == NoteListKind.NOTE_LIST) {

                    if (position == navigationHelper.activePosition + 1) {
                        loadNotes()
                    }

                    executorService.postDelayed(Runnable {
                        if (position == navigationHelper.activePosition) {
                            if (navigationHelper.activeNote.childCount == 0) {
                                noteAdapter.notifyDataSetChanged()
                                info("Updating light (${position}) !")
                            } else {
                                navigationHelper.showActiveChildren()
                                executorService.postDelayed(Runnable {
                                    loadNotes()
                                }, 400L)
                            }
                        }
                    }, 400L)
                }
                else {
                    loadNotes()
                }
            }
        }

        fun onEventMainThread(event: ActiveNoteEditEvent) {
            // Starting a new note puts its placeholder at the top before reloading.
            if (event.type == EditAction.START && navigationHelper.newNoteMode == NewNoteMode.NEW) {
                noteAdapter.selectedNotes.setInsertPosition(0)
                navigationHelper.placeInsertedNote(notes, 0)
            }
            loadNotes()
        }

        fun onEventMainThread(event: SyncStartedEvent) {
            // Skips when already refreshing, so repeated start events don't stack timeouts.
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
            if (swipeRefresh?.isRefreshing == true) {
                swipeRefresh!!.setRefreshing(false)
            }
        }

    }

    /**
     * A null context throws here.
     */
    constructor(context: Context?) : super(context!!) {
        setUpRecyclerView()
    }

    private fun setUpRecyclerView(): AnkoContext<NoteListView> {
        val ui = AnkoContext.createDelegate(this)

        // release() is the only place that unregisters this listener.
        bus.register(eventListener)

        // drag & drop manager
        val manager = RecyclerViewDragDropManager()
        manager.setDraggingItemShadowDrawable(ui.resources.getDrawable(R.drawable.material_shadow_z3, ui.ctx.theme) as NinePatchDrawable)
        manager.a(true)
        manager.b(false)
        manager.setOnItemDragEventListener(object : RecyclerViewDragDropManager.OnItemDragEventListener {
            // no pull-to-refresh while a note is dragged
            override fun onItemDragStarted(position: Int) {
                swipeRefresh?.isEnabled = false
            }

            override fun onItemDragPositionChanged(fromPosition: Int, toPosition: Int) {
            }

            override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
                swipeRefresh?.isEnabled = true
            }
        })
        dragDropManager = manager

        // The RecyclerView holds the wrapped adapter. noteAdapter is the inner one that notifies
        // its own changes.
        adapter = dragDropManager?.createWrappedAdapter(noteAdapter)
        noteListCounter.incrementAndGet()
        itemAnimator = RefactoredDefaultItemAnimator()
        dragDropManager?.attachRecyclerView(ui.owner)

        layoutManager = LinearLayoutManager(ui.ctx)

        // refreshDivider calls adapter!!.notifyDataSetChanged, so it must run after the adapter is
        // set above.
        refreshDivider()
        return ui
    }

    fun refreshDivider() {
        // individual decorations
        backgroundDrawable = LayerDrawable(arrayOf<Drawable>(GradientDrawable().apply {
            this.setShape(GradientDrawable.RECTANGLE)
            this.setStroke(context.dip(0.75f), appThemeService.currentTheme.dividerColor)
        })).apply {
            // Pushing the top, right and bottom edges 2 dp outside the bounds hides those strokes,
            // so only the left 0.75 dp line shows.
            setLayerInset(0, 0, -context.dip(2), -context.dip(2), -context.dip(2))
        }

        // list divider
        dividerDecoration?.let {
            removeItemDecoration(it)
        }
        dividerDecoration = SimpleListDividerDecorator(
                ShapeDrawable(RectShape()).apply {
                    intrinsicHeight = context.dip(0.75f)
                    paint.color = appThemeService.currentTheme.dividerColor
                },
                true
        )
        addItemDecoration(dividerDecoration!!)
        adapter!!.notifyDataSetChanged()
    }

    fun loadNotes() {
        // failsafe
        if (position >= navigationHelper.parentNotes.size) {
            noteAdapter.setNotes(emptyList())
            return
        }

        // search mode only applies to the first list
        parentNote = navigationHelper.parentNotes[position]
        searchModeOn = navigationHelper.mode.listMode == MainViewMode.ListViewMode.SEARCH && position == 0
        // Dragging needs manual sort, a non-root parent unless in tree mode, a parent that isn't
        // deleted or the bin, and no search.
        navigationHelper.mode.let { mode ->
            dragEnabled = (mode.treeMode || !parentNote.isRoot) && parentNote.deletedDate == null && parentNote != bin && !searchModeOn && mode.sortMode == NoteSort.SortField.MANUAL
            dragDropManager?.a(dragEnabled)
            // There are three sources: children of the parent, up to 100 search hits, or every
            // note up to MAX_RESULT. Blank search text falls through to getAll.
            notes = if (!searchModeOn && (mode.treeMode || !parentNote.isRoot)) {
                repo.getForParent(parentNote.id, mode.typeFilter(parentNote), mode.stateFilter(parentNote), mode.sortMode, mode.reverseSort, 0)
            } else {
                if (searchModeOn && !mode.searchText.isNullOrBlank()) {
                    repo.search(mode.searchText, 8, mode.typeFilter(parentNote), mode.stateFilter(parentNote), mode.sortMode, mode.reverseSort, 100).apply {
                        // The search result ids are replaced, not merged.
                        val sel = navigationHelper.searchResultIds
                        sel.clear()
                        sel.addAll(map { it.id })
                    }
                } else {
                    repo.getAll(mode.typeFilter(parentNote), mode.stateFilter(parentNote), mode.sortMode, mode.reverseSort, MAX_RESULT)
                }
            }
        }
        // At most one inserted item: the selection placeholder, the new-note placeholder, or none.
        // The placeholder title is the quantity string for the selected count followed by " ...".
        if (navigationHelper.selectionMode) {
            noteAdapter.selectedNotes.setInsertedItem(selection)
            val size = navigationHelper.selectedIds.size
            selection.title = res.getQuantityString(R.plurals.notes_selected_count_text, size, size) + " ..."
        } else if (navigationHelper.newNoteMode == NewNoteMode.NEW) {
            noteAdapter.selectedNotes.setInsertedItem(newNote)
        } else {
            noteAdapter.selectedNotes.setInsertedItem(null)
        }
        noteAdapter.setNotes(notes)
        info("Updating (${position}) !")
    }

    fun selectPosition(position: Int) {
        this.position = position
        loadNotes()
    }

    /**
     * Unregister first so no event reloads a list being torn down.
     */
    fun release() {
        bus.unregister(eventListener)

        dragDropManager?.release()
        dragDropManager = null
        WrapperAdapterUtils.releaseAll(adapter)
        setItemAnimator(null)
        setAdapter(null)
    }

    inner class NoteAdapter : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>(), DraggableItemAdapter<NoteAdapter.NoteViewHolder> {

        /**
         * Adapter positions index this list, inserted item included.
         */
        val selectedNotes: InsertableList<NoteEntity> = InsertableList<NoteEntity>()

        private val drawables: Drawables by appKodein().let { kodein -> lazy { kodein.instance<Drawables>() } }

        // reports single taps only
        private val gestureDetector: GestureDetector = GestureDetector(this@NoteListView.getContext(),
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onSingleTapUp(e: MotionEvent?): Boolean = true
                })

        private val onCheckClick: (View) -> Unit
        private val touchListener: View.OnTouchListener
        private val onTap: (View) -> Unit

        init {
            onCheckClick = { checkBox: View ->
                val note = checkBox.tag
                if (checkBox is CheckBox && note is NoteEntity && note != selection) {
                    (checkBox).let { chk ->
                        if (chk.isChecked) {
                            navigationHelper.selectedIds.add(note.id)
                        }
                        else {
                            navigationHelper.selectedIds.remove(note.id)
                        }
                    }
                    navigationHelper.onSelectionChanged()
                }
            }
            // Returns false, so the view's own touch handling still runs after this listener.
            touchListener = View.OnTouchListener { view, event ->
                if (event?.action == MotionEvent.ACTION_DOWN) lastTouchTime = System.currentTimeMillis()

                // a press of 500 to 1000 ms starts the selection when dragging is off
                if (!dragEnabled && event?.action == MotionEvent.ACTION_UP) {
                    val long = System.currentTimeMillis() - lastTouchTime
                    // Only a press of 500 to 1000 ms adds the note. For example, 700 ms selects
                    // it, while 1000 ms or more does nothing.
                    if (long > 500 && long < 1000)
                    {
                        val pos = noteAdapter.selectedNotes.items.indexOf(view.tag)
                        noteAdapter.selectedNotes.setInsertPosition(0)
                        navigationHelper.selectedIds.add(noteAdapter.selectedNotes.get(pos).id)
                        navigationHelper.onSelectionChanged()
                    }
                }

                view.background.setHotspot(event.x, event.y)
                if (gestureDetector.onTouchEvent(event)) {
                    onTap(view)
                }
                false
            }
            onTap = { view: View ->
                val note = view.tag
                if (note is NoteEntity) {
                    navigationHelper.openNote(note, position)
                }
            }
            // Item ids come from note ids, so they must be unique within the list, placeholders
            // included.
            setHasStableIds(true)
        }


        /**
         * Moving the selection or new-note placeholder only repositions it. A real note is passed
         * to moveNote together with the entry at an adjusted index. Example: from 5 to 2 gives 1,
         * or 0 in selection mode. From 3 to 0 gives -1, so getOrNull passes null.
         */
        override fun onMoveItem(fromPosition: Int, toPosition: Int) {
            if (fromPosition == toPosition) return

            val note = selectedNotes.get(fromPosition)
            if (note == selection || note == newNote) {
                selectedNotes.setInsertPosition(toPosition)
                navigationHelper.placeInsertedNote(notes, toPosition)
            } else {
                val adjustedToPosition = (if (toPosition < fromPosition) toPosition - 1 else toPosition).let {
                    if (navigationHelper.selectionMode) it - 1 else it
                }
                actionHelper.moveNote(note, selectedNotes.getOrNull(adjustedToPosition))
            }
            navigationHelper.notifyOrderChanged()
        }


        override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
            return true
        }


        override fun onCheckCanStartDrag(holder: NoteViewHolder, position: Int, x: Int, y: Int): Boolean {
            return true
        }


        override fun onGetItemDraggableRange(holder: NoteViewHolder, position: Int): ItemDraggableRange? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return selectedNotes.get(position).id.toLong()
        }

        /**
         * The checkbox gets id 1 so the item view can be laid out rightOf(1). Both ids must match.
         */
        override fun onCreateViewHolder(container: ViewGroup, viewType: Int): NoteViewHolder {
            var noteItemView: ListItemView? = null
            var noteCheckBox: CheckBox? = null
            val layout = container.context.relativeLayout {
                backgroundDrawable = drawables.noteBackground
                noteCheckBox = checkBox {
                    this.id = 1
                    buttonTintList = drawables.checkBoxTint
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
            // 45 dp is the initial height. bind() replaces it with the theme height.
            layout.layoutParams = ViewGroup.LayoutParams(matchParent, layout.dip(45))
            return NoteViewHolder(layout, noteItemView!!, noteCheckBox!!)
        }

        /**
         * Icon priority: placeholder, deleted, protected, task, favorite. The first match wins.
         */
        override fun onBindViewHolder(listItemHolder: NoteViewHolder, index: Int) {
            val itemNote = selectedNotes.get(index)
            val isDone = NoteItemUtils.containsType(itemNote.extras, NoteExtra.ExtraType.task)
            listItemHolder.getCheckBox().setTag(itemNote)
            // The checkbox shows only in selection mode and never on the selection placeholder.
            val enabled = navigationHelper.selectionMode && itemNote != selection
            val checked = navigationHelper.selectedIds.contains(itemNote.id)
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
                                appThemeService.currentTheme.textColor
                        )
                        itemNote.deletedDate != null -> IconDrawable(
                                context,
                                MaterialIcons.md_delete
                        ).color(
                                appThemeService.currentTheme.textColor
                        )
                        itemNote.isProtected -> IconDrawable(
                                context,
                                MaterialIcons.md_security
                        ).color(
                                appThemeService.currentTheme.textColor
                        )
                        isDone -> IconDrawable(
                                context,
                                MaterialIcons.md_done
                        ).color(
                                appThemeService.currentTheme.textColor
                        )
                        NoteItemUtils.containsType(itemNote.extras, NoteExtra.ExtraType.favorite) -> IconDrawable(
                                context,
                                MaterialIcons.md_star_border
                        ).color(
                                appThemeService.currentTheme.textColor
                        )
                        else -> null
                    }
            )
        }


        override fun getItemCount(): Int {
            return selectedNotes.size()
        }


        fun setNotes(notes: List<NoteEntity>) {
            selectedNotes.setItems(notes)
            notifyDataSetChanged()
        }


        inner class NoteViewHolder(
                private val container: RelativeLayout,
                private val textView: ListItemView,
                private val checkBox: CheckBox
        ) : AbstractDraggableItemViewHolder(container) {

            fun getCheckBox(): CheckBox = checkBox

            fun bind(note: NoteEntity, enabled: Boolean, checked: Boolean, strikeThrough: Boolean, iconDrawable: IconDrawable?) {
                container.setTag(note)
                textView.setIcon(iconDrawable)
                textView.setTitle(note.title)
                textView.setMode(
                        when {
                            searchModeOn -> ListItemView.Mode.SEARCH
                            appThemeService.currentTheme.showDetails
                                    && note != selection -> ListItemView.Mode.DETAILED
                            else -> ListItemView.Mode.SIMPLE
                        }
                )
                if (textView.getMode() == ListItemView.Mode.SEARCH) {
                    // Falls back to the full text when the snippet is null or blank.
                    textView.setSearchSnippet(
                            if (note.searchSnippet.isNullOrBlank()) note.text else note.searchSnippet
                    )
                    textView.setBreadCrumbs(note.breadCrumbs)
                }
                if (textView.getMode() == ListItemView.Mode.DETAILED) {
                    textView.setText(note.text)
                }
                textView.setStrikeThroughTitle(strikeThrough)
                textView.setTextColor(appThemeService.currentTheme.textColor)
                textView.setTextSecondaryColor(
                        appThemeService.adjustColor(appThemeService.currentTheme.textColor, -80)
                )
                // The child count shows only when above zero.
                textView.setSideText(
                        if (note.childCount > 0) note.childCount.toString() else ""
                )
                textView.invalidate()
                checkBox.setVisibility(
                        if (enabled) View.VISIBLE else View.GONE
                )
                checkBox.setChecked(checked)


                // check if user is dragging the note
                val dragState = dragStateFlags
                // Both flag bits must be set to count as dragging. The checkbox is then hidden
                // even in selection mode, overriding the visibility set above.
                val drawable = if ((dragState and 0x80000000.toInt()) != 0
                        && (dragState and 2) != 0
                ) {
                    checkBox.setVisibility(View.GONE)
                    drawables.draggingBackground
                } else if (note.id == navigationHelper.activeNote.id) {
                    drawables.activeBackground
                } else {
                    drawables.noteBackground
                }

                container.backgroundDrawable = drawable
                container.setLayoutParams(
                        container.getLayoutParams().apply {
                            // Search rows are 1.5 times the theme height. For example, 40 gives 60
                            // dp.
                            this.height = if (searchModeOn) {
                                dip(appThemeService.currentTheme.itemHeight * 1.5f)
                            }
                            else dip(appThemeService.currentTheme.itemHeight)
                        }
                )
            }
        }
    }
}
