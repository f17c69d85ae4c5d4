/*
 * Holds note navigation state (active note, active parent, ancestor hierarchy, view mode, edit and
 * selection flags) and announces changes on the event bus. Public mutators change a field and then
 * call updateState. It re-fetches the active note, replaces it if gone, rebuilds the hierarchy
 * through buildHierarchy when needed, persists the active note id through StateManager, commits an
 * open edit unless only content changed, and posts one UpdateSet naming every change.
 * Collaborators resolve lazily from Kodein, except the back-press dispatcher, which the
 * constructor resolves at once to register three back handlers. Editing runs from startEdit to
 * endEdit, with an unlock step first for secure notes.
 */
package au.com.ds.ma.navigation;

import au.com.ds.app.ActivityBindings;
import au.com.ds.app.StateManager;
import au.com.ds.ma.events.ActiveNoteEditEvent;
import au.com.ds.ma.events.AppEventBus;
import au.com.ds.ma.events.EditAction;
import au.com.ds.ma.events.NoteListKind;
import au.com.ds.ma.events.UpdateKind;
import au.com.ds.ma.events.UpdateSet;
import au.com.ds.ma.navigation.BackPressDispatcher.BackAction;
import au.com.ds.ma.navigation.MainViewMode.ListViewMode;
import au.com.ds.ma.secure.SecurityController;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.impl.NoteEntityImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.github.salomonbrys.kodein.Kodein;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

public final class NavigationController {
  /**
   * Property metadata for the five lazy delegates, in slots 0 to 4 ordered repo, bus,
   * securityController, backNavigationController, stateManager; each private getter reads its own
   * slot.
   */
  static final KProperty[] $$delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationController.class), "repo", "getRepo()Lau/com/ds/ma/store/NotesDataStore;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationController.class), "bus", "getBus()Lau/com/ds/ma/events/AppEventBus;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationController.class), "securityController", "getSecurityController()Lau/com/ds/ma/secure/SecurityController;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationController.class), "backNavigationController", "getBackNavigationController()Lau/com/ds/ma/navigation/BackPressDispatcher;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(NavigationController.class), "stateManager", "getStateManager()Lau/com/ds/app/StateManager;"))};
  private boolean editable;
  private boolean selecting;
  /**
   * Set together with childNotes only by setChildNotes and read back through getters; nothing here
   * checks that it is a valid index into childNotes.
   */
  private int childIndex;
  private List<? extends Note> childNotes;
  /**
   * The note in focus; updateState swaps it for a still-existing note when it has vanished and
   * persists its id through StateManager.
   */
  private Note activeNote;
  /**
   * Expected to be an element of hierarchy; when it isn't, getActiveParentIndex yields -1.
   */
  private Note activeParent;
  private Note editingNote;
  /**
   * Snapshots taken by startEdit, together with previousParent, so that endEdit(false) can restore
   * activeNote and activeParent.
   */
  private Note previousNote;
  /**
   * The active note at the moment the mode switched into SEARCH; initialize resumes from it when
   * the active note is -1003.
   */
  private Note searchOrigin;
  private Note previousParent;
  private NewNoteMode editMode;
  /**
   * Rebuilt by buildHierarchy; positions passed to activateNote, setActiveParentIndex and
   * moveToNextParent index into it, so an out-of-range position throws from List.get.
   */
  private List<? extends Note> hierarchy;
  /**
   * Insertion-ordered ids of selected notes; this class only clears it, in endSelection, and hands
   * out the live set through getSelectedIds.
   */
  private final LinkedHashSet<Integer> selectedIds;
  private MainViewMode mainViewMode;
  private final Lazy repo$delegate;
  private final Lazy bus$delegate;
  private final Lazy securityController$delegate;
  private final Lazy backNavigationController$delegate;
  private final Lazy stateManager$delegate;
  /**
   * Ids at which a SEARCH hierarchy stops; the live set is returned by getExcludedIds and only
   * read here.
   */
  private final Set<Integer> excludedIds;

  public final List<Note> getHierarchy() {
    return (List)this.hierarchy;
  }

  public final boolean getEditable() {
    return this.editable;
  }

  public final LinkedHashSet<Integer> getSelectedIds() {
    return this.selectedIds;
  }

  public final boolean getSelecting() {
    return this.selecting;
  }

  public final MainViewMode getMainViewMode() {
    return this.mainViewMode;
  }

  public final Note getActiveNote() {
    return this.activeNote;
  }

  public final Note getEditingNote() {
    return this.editingNote;
  }

  public final Note getPreviousParent() {
    return this.previousParent;
  }

  public final Note getActiveParent() {
    return this.activeParent;
  }

  /**
   * List.indexOf matches by equals, so the first equal entry wins, and the result is -1 when
   * activeParent is absent.
   */
  public final int getActiveParentIndex() {
    return this.hierarchy.indexOf(this.activeParent);
  }

  public final NewNoteMode getEditMode() {
    return this.editMode;
  }

  /**
   * True for NEW and EXISTING, false only for OFF.
   */
  public final boolean isEditing() {
    return Intrinsics.areEqual(this.editMode, NewNoteMode.OFF) ^ true;
  }

  public final int getChildIndex() {
    return this.childIndex;
  }

  public final List<Note> getChildNotes() {
    return (List)this.childNotes;
  }

  public final Set<Integer> getExcludedIds() {
    return this.excludedIds;
  }

  /**
   * Scans hierarchy for an entry with the same note id. The hierarchy is rebuilt and HIERARCHY
   * posted only when no such entry exists or its parent id differs from note's, so showing a note
   * already in place posts nothing.
   */
  public final void showNote(Note note) {
    Intrinsics.checkParameterIsNotNull(note, "note");
    Iterator iterator = this.hierarchy.iterator();

    Object element;
    do {
      if(!iterator.hasNext()) {
        element = null;
        break;
      }

      element = iterator.next();
    } while(!Intrinsics.areEqual(note.getNoteId(), ((Note)element).getNoteId()));

    Note inHierarchy = (Note)element;
    if(inHierarchy == null || inHierarchy.getParentId() != note.getParentId()) {
      this.hierarchy = this.buildHierarchy(note);
      updateState$default(this, UpdateKind.HIERARCHY, null, 2, null);
    }
  }

  /**
   * Posts ACTIVE_NOTE only when the note at position differs by equals from the current one;
   * selecting the same note again is silent.
   */
  public final void activateNote(int position) {
    Note newActiveNote = this.hierarchy.get(position);
    if(!Intrinsics.areEqual(newActiveNote, this.activeNote)) {
      this.activeNote = newActiveNote;
      updateState$default(this, UpdateKind.ACTIVE_NOTE, null, 2, null);
    }

  }

  /**
   * Unlike activateNote, this always runs updateState, even for the same note; groupOfNoteType may
   * be null and travels unchanged into the posted UpdateSet.
   */
  public final void setActiveNote(Note note, UpdateKind updateType, NoteListKind groupOfNoteType) {
    Intrinsics.checkParameterIsNotNull(note, "note");
    Intrinsics.checkParameterIsNotNull(updateType, "updateType");
    this.activeNote = note;
    this.updateState(updateType, groupOfNoteType);
  }

  /**
   * Commits any open edit before posting ACTIVE_PARENT_CHANGED; updateState may add HIERARCHY or
   * ACTIVE_NOTE to the same update.
   */
  public final void setActiveParentIndex(int index) {
    this.activeParent = this.hierarchy.get(index);
    this.endEdit(true);
    updateState$default(this, UpdateKind.ACTIVE_PARENT_CHANGED, null, 2, null);
  }

  public final void setChildNotes(List<? extends Note> children, int childIndex) {
    Intrinsics.checkParameterIsNotNull(children, "children");
    this.childNotes = children;
    this.childIndex = childIndex;
  }

  /**
   * Does nothing when activeParent is already the last entry. Example: size 3 at index 2 fails 2 <
   * 2. With a non-empty hierarchy and a missing parent, index -1 passes the test and entry 0
   * becomes the parent.
   */
  public final void moveToNextParent() {
    if(this.getActiveParentIndex() < this.hierarchy.size() - 1) {
      this.activeParent = this.hierarchy.get(this.getActiveParentIndex() + 1);
      updateState$default(this, UpdateKind.ACTIVE_PARENT, null, 2, null);
    }

  }

  /**
   * Resumes from searchOrigin when the active note is -1003, then takes the last element of that
   * note's repository chain as a parent used only to choose the mode. Parent id -3 loads the INBOX
   * mode, any other loads HOME. The mode is saved before setActiveNote, whose ACTIVE_PARENT_INIT
   * update reloads the view mode from StateManager and sets the activeParent field from the
   * rebuilt hierarchy.
   */
  public final void initialize() {
    Note currentNote = this.activeNote;
    Note resumeNote = Intrinsics.areEqual(currentNote.getNoteId(), Integer.valueOf(-1003))?this.searchOrigin:currentNote;
    NotesDataStore parentStore = this.getRepo();
    Integer noteId = resumeNote.getNoteId();
    Intrinsics.checkExpressionValueIsNotNull(noteId, "activeNote_.id");
    List<Note> chain = parentStore.getNoteChain(noteId.intValue(), 0, false);
    Note activeParent = null;
    // An empty chain falls back to note -1.
    if(chain.isEmpty()) {
      activeParent = this.getRepo().getNote(-1);
    } else {
      activeParent = CollectionsKt.last(chain);
    }

    MainViewMode loadMainViewMode = Intrinsics.areEqual(activeParent.getNoteId(), Integer.valueOf(-3))?this.getStateManager().loadViewMode(ListViewMode.INBOX):this.getStateManager().loadViewMode(ListViewMode.HOME);
    this.getStateManager().saveViewMode(loadMainViewMode);
    this.setActiveNote(resumeNote, UpdateKind.ACTIVE_PARENT_INIT, null);
  }

  /**
   * Loads the stored MainViewMode for listMode from StateManager and applies it through
   * setMainViewMode.
   */
  public final void setListMode(ListViewMode listMode) {
    Intrinsics.checkParameterIsNotNull(listMode, "listMode");
    MainViewMode newMode = this.getStateManager().loadViewMode(listMode);
    this.setMainViewMode(newMode);
  }

  /**
   * When mode_ differs by equals, one of three cases runs: entering or staying in SEARCH, changing
   * list mode, or a change within one list mode. Example: HOME to SEARCH stores activeNote in
   * searchOrigin, switches to note -1003 and posts ACTIVE_PARENT_INIT. HOME to FAVORITES makes
   * note -1002 the sole hierarchy entry and posts NAVIGATION_MODE.
   */
  public final void setMainViewMode(MainViewMode mode_) {
    Intrinsics.checkParameterIsNotNull(mode_, "mode_");
    if(!Intrinsics.areEqual(mode_, this.mainViewMode)) {
      boolean newModeIsSearch = Intrinsics.areEqual(mode_.getListViewMode(), ListViewMode.SEARCH);
      if(!Intrinsics.areEqual(this.mainViewMode.getListViewMode(), ListViewMode.SEARCH) && newModeIsSearch) {
        this.searchOrigin = this.activeNote;
        // copy$default with mask 7 (bits 1, 2 and 4) keeps the first three components and replaces
        // only the fourth with an empty string.
        mode_ = MainViewMode.copy$default(mode_, null, null, null, "", 7, null);
      }

      // Arriving here while already in SEARCH skips the copy above, so searchOrigin is kept and
      // mode_ is used as given.
      if(newModeIsSearch) {
        Note note = this.getRepo().getNote(-1003);
        Intrinsics.checkExpressionValueIsNotNull(note, "repo.getNote(NoteEntity.CLIENT_SEARCH)");
        this.activeNote = note;
        this.mainViewMode = mode_;
        this.getStateManager().saveViewMode(mode_);
        updateState$default(this, UpdateKind.ACTIVE_PARENT_INIT, null, 2, null);
      } else if(!Intrinsics.areEqual(mode_.getListViewMode(), this.mainViewMode.getListViewMode())) {
        this.mainViewMode = mode_;
        // A mode with a folder makes that folder the active note, the active parent and the only
        // hierarchy entry.
        if(this.mainViewMode.hasFolder()) {
          Note note = this.getRepo().getNote(this.mainViewMode.getFolderId());
          Intrinsics.checkExpressionValueIsNotNull(note, "repo.getNote(mainViewMode.hierarchyRootId)");
          this.activeNote = note;
          this.activeParent = this.activeNote;
          this.hierarchy = CollectionsKt.listOf(this.activeNote);
        } else if(Intrinsics.areEqual(this.mainViewMode.getListViewMode(), ListViewMode.FAVORITES)) {
          Note note = this.getRepo().getNote(-1002);
          Intrinsics.checkExpressionValueIsNotNull(note, "repo.getNote(NoteEntity.CLIENT_FAVORITES)");
          this.activeNote = note;
          this.activeParent = this.activeNote;
          this.hierarchy = CollectionsKt.listOf(this.activeNote);
        }

        updateState$default(this, UpdateKind.NAVIGATION_MODE, null, 2, null);
      } else {
        // Same list mode: only the mode object changes, announced as CONTENT.
        this.mainViewMode = mode_;
        updateState$default(this, UpdateKind.CONTENT, null, 2, null);
      }
    }

    // Runs even when mode_ equals the current mode.
    this.getStateManager().saveViewMode(mode_);
  }

  /**
   * Commits any edit already running and snapshots the note for cancel. It then posts START,
   * except for a secure note that needs unlocking, where START waits for a successful unlock. A
   * new note is a NoteEntityImpl(-1001) that inherits the parent's secure flag.
   */
  public final void startEdit(boolean isNewNote) {
    this.endEdit(true);
    this.previousNote = this.activeNote;
    if(isNewNote) {
      this.editMode = NewNoteMode.NEW;
      this.activeNote = new NoteEntityImpl(-1001);
      this.activeNote.setSecure(this.activeParent.isSecure());
    } else {
      this.editMode = NewNoteMode.EXISTING;
    }

    // editingNote and previousParent are set before any unlock, so the endEdit(false) after a
    // failed unlock restores the snapshot.
    this.editingNote = this.activeNote;
    this.previousParent = this.activeParent;
    if(this.activeNote.isSecure() && this.getSecurityController().needsUnlock()) {
      // Starts editing only once the protected note has been unlocked.
      final class UnlockedStartHandler extends Lambda implements Function1 {
        @Override
        public Object invoke(Object result) {
          invoke((SecurityController.UnlockResult)result);
          return Unit.INSTANCE;
        }

        public final void invoke(SecurityController.UnlockResult result) {
          Intrinsics.checkParameterIsNotNull(result, "result");
          if(Intrinsics.areEqual(result, SecurityController.UnlockResult.SUCCESS)) {
            NavigationController.busOf(NavigationController.this).post(new ActiveNoteEditEvent(EditAction.START));
          } else {
            // A failed or cancelled unlock ends the edit that never started.
            NavigationController.this.endEdit(false);
          }
        }

        UnlockedStartHandler() {
          super(1);
        }
      }
      this.getSecurityController().unlock(new UnlockedStartHandler());
    } else {
      this.getBus().post(new ActiveNoteEditEvent(EditAction.START));
    }

  }

  /**
   * Returns false and posts nothing when no edit is open. Otherwise the mode is set to OFF before
   * the event is posted, the snapshot is restored when save is false, and SAVE or CANCEL is
   * posted. The boolean is also the FINISH_EDIT_MODE back handler's result.
   */
  public final boolean endEdit(boolean save) {
    if(this.isEditing()) {
      this.editMode = NewNoteMode.OFF;
      if(!save) {
        this.activeParent = this.previousParent;
        this.activeNote = this.previousNote;
      }

      this.getBus().post(new ActiveNoteEditEvent(save?EditAction.SAVE:EditAction.CANCEL));
      return true;
    } else {
      return false;
    }
  }

  public final void setEditable(boolean editable) {
    this.editable = editable;
  }

  /**
   * Posts CONTENT alone, the one kind after which updateState leaves an open edit running, unless
   * the active note had to be replaced.
   */
  public final void showContent() {
    updateState$default(this, UpdateKind.CONTENT, null, 2, null);
  }

  public final void beginSelection() {
    this.selecting = true;
    updateState$default(this, UpdateKind.NOTE_SELECTION, null, 2, null);
  }

  /**
   * The ids are cleared before posting, so subscribers see an empty selection.
   */
  public final void endSelection() {
    this.selecting = false;
    this.selectedIds.clear();
    updateState$default(this, UpdateKind.NOTE_SELECTION, null, 2, null);
  }

  // Re-resolves the active note (falling back to the nearest still valid ancestor) and publishes the resulting updates.
  private final void updateState(UpdateKind updateType, NoteListKind groupOfNoteType) {
    // Every kind of change is gathered into this set so that a single UpdateSet is posted at the
    // end.
    HashSet updates = SetsKt.hashSetOf(new UpdateKind[]{updateType});
    Note note = this.getRepo().getNote(this.activeNote.getNoteId().intValue());
    // The note is re-fetched by id; it counts as gone when the repository lacks it or, outside BIN
    // mode, when it carries a delete date.
    if(note == null || !Intrinsics.areEqual(this.mainViewMode.getListViewMode(), ListViewMode.BIN) && note.getDeleteDate() != null) {
      // Walks hierarchy from its last entry back to its first, keeping entries the repository
      // still has undeleted.
      Iterable candidates = CollectionsKt.reversed(this.hierarchy);
      Collection existingParents = new ArrayList();
      Iterator iterator = candidates.iterator();

      while(iterator.hasNext()) {
        Object element = iterator.next();
        Note it = (Note)element;
        NotesDataStore store = this.getRepo();
        Integer itId = it.getNoteId();
        Intrinsics.checkExpressionValueIsNotNull(itId, "it.id");
        Note refreshed = store.getNote(itId.intValue());
        if(refreshed != null && refreshed.getDeleteDate() == null) {
          existingParents.add(element);
        }
      }

      // Example: hierarchy [A, B, C] with C deleted gives existingParents [B, A], so B, or a
      // sibling found under B, becomes the active note.
      Note parent = (Note)((List)existingParents).get(0);
      Note firstExistingParent = this.getRepo().getNote(parent.getNoteId().intValue());
      Intrinsics.checkExpressionValueIsNotNull(firstExistingParent, "repo.getNote(parent.id)");
      Note sibling = null;
      // Only when the survivor is the active note's own parent is a sibling tried as the
      // replacement; getNextSiblingId is consulted only for a position above 0.
      if(Intrinsics.areEqual(firstExistingParent.getNoteId(), Integer.valueOf(this.activeNote.getParentId()))) {
        if(this.activeNote.getPosition() > 0) {
          NotesDataStore siblingStore = this.getRepo();
          Integer parentId = firstExistingParent.getNoteId();
          Intrinsics.checkExpressionValueIsNotNull(parentId, "parent.id");
          Integer siblingId = siblingStore.getNextSiblingId(parentId.intValue(), this.activeNote.getPosition());
          if(siblingId != null) {
            sibling = this.getRepo().getNote(siblingId.intValue());
          } else {
            sibling = this.getRepo().getNote(this.activeNote.getPosition());
          }
        } else {
          sibling = this.getRepo().getNote(this.activeNote.getPosition());
        }
      }

      if(sibling != null) {
        firstExistingParent = sibling;
      }

      note = firstExistingParent;
      updates.add(UpdateKind.HIERARCHY);
    }

    // These kinds always force a rebuild, even when the active note is unchanged.
    if(Intrinsics.areEqual(updateType, UpdateKind.NAVIGATION_MODE) || Intrinsics.areEqual(updateType, UpdateKind.ACTIVE_PARENT) || Intrinsics.areEqual(updateType, UpdateKind.ACTIVE_PARENT_INIT)) {
      updates.add(UpdateKind.HIERARCHY);
    }

    if(!Intrinsics.areEqual(this.activeNote, note)) {
      updates.add(UpdateKind.ACTIVE_NOTE);
    }

    // Assigned even when equal, so the field holds the instance just fetched from the repository.
    this.activeNote = note;
    StateManager manager = this.getStateManager();
    // beginBulkEdit and commitBulkEdit must stay paired around the write.
    manager.beginBulkEdit();
    manager.setActiveNoteId(this.activeNote.getNoteId().intValue());
    manager.commitBulkEdit();
    // An active note absent from hierarchy forces a rebuild.
    if(!this.hierarchy.contains(this.activeNote)) {
      updates.add(UpdateKind.HIERARCHY);
    }

    // The mode must be reloaded before the rebuild because buildHierarchy branches on
    // mainViewMode.
    if(updates.contains(UpdateKind.ACTIVE_PARENT_INIT)) {
      this.mainViewMode = StateManager.loadViewMode$default(this.getStateManager(), null, 1, null);
    }

    if(updates.contains(UpdateKind.HIERARCHY)) {
      this.hierarchy = this.buildHierarchy(this.activeNote);
      // Modes other than folder, FAVORITES or SEARCH build an empty list; the active note alone
      // then forms the hierarchy, so it is never empty here.
      if(this.hierarchy.isEmpty()) {
        this.hierarchy = (List)CollectionsKt.plus((Collection)this.hierarchy, this.activeNote);
      }
    }

    if(updates.contains(UpdateKind.ACTIVE_PARENT_INIT)) {
      // Picks the second-to-last entry, or the only entry when there is one. Example: [R, P, N]
      // gives P.
      this.activeParent = this.hierarchy.size() > 1?this.hierarchy.get(this.hierarchy.size() - 2):this.hierarchy.get(0);
      updates.add(UpdateKind.ACTIVE_PARENT);
    }

    // Any update other than CONTENT alone commits an open edit.
    if(!updates.contains(UpdateKind.CONTENT) || updates.size() > 1) {
      this.endEdit(true);
    }

    // groupOfNoteType may be null here.
    this.getBus().post(new UpdateSet(updates, groupOfNoteType));
  }

  /**
   * The path depends on the view mode. Folder modes take the whole chain of endNote.
   * Favorites stop at, and include, the first note marked favorite, then append the favorites
   * note. Search stops at the first excluded id, then appends the search note.
   */
  private final List<Note> buildHierarchy(Note endNote) {
    List result;
    if(this.mainViewMode.hasFolder()) {
      result = CollectionsKt.reversed(this.getRepo().getNoteChain(endNote.getNoteId(), 0, true));
    } else if(Intrinsics.areEqual(this.mainViewMode.getListViewMode(), ListViewMode.FAVORITES)) {
      List path = new ArrayList();

      for(Note it : this.getRepo().getNoteChain(endNote.getNoteId(), 0, true)) {
        path.add(it);
        if(NoteItemUtils.containsType(it.getExtras(), ExtraItem.ExtraType.favorite)) {
          break;
        }
      }

      // Appended last, so after the reversal below the favorites note heads the list.
      path.add(this.getRepo().getNote(-1002));
      result = CollectionsKt.reversed(path);
    } else if(Intrinsics.areEqual(this.mainViewMode.getListViewMode(), ListViewMode.SEARCH)) {
      List path = new ArrayList();
      CharSequence query = this.mainViewMode.getSearchQuery();
      // A null or blank query skips the chain, leaving just endNote plus the search note.
      if(query == null || StringsKt.isBlank(query)) {
        path.add(endNote);
      } else {
        for(Note it : this.getRepo().getNoteChain(endNote.getNoteId(), 0, true)) {
          path.add(it);
          if(this.excludedIds.contains(it.getNoteId())) {
            break;
          }
        }
      }

      // Skipped when endNote is itself -1003, so that note is not listed twice.
      if(!Intrinsics.areEqual(endNote.getNoteId(), Integer.valueOf(-1003))) {
        path.add(this.getRepo().getNote(-1003));
      }

      result = CollectionsKt.reversed(path);
    } else {
      // This empty result is filled with the active note by updateState.
      result = CollectionsKt.emptyList();
    }

    return result;
  }

  /**
   * Each collaborator gets a Lazy whose initializer pairs a context supplier with a provider.
   * getClient is read here, at construction, but nothing is resolved until first use. Field
   * defaults follow. Registering the three back handlers then resolves the BackPressDispatcher
   * immediately.
   */
  public NavigationController() {
    Kodein client = ActivityBindings.getClient();
    Function0 context = new RepoContextSupplier(client);
    this.repo$delegate = LazyKt.lazy(new RepoProvider(context, null));
    client = ActivityBindings.getClient();
    context = new BusContextSupplier(client);
    this.bus$delegate = LazyKt.lazy(new BusProvider(context, null));
    client = ActivityBindings.getClient();
    context = new SecurityContextSupplier(client);
    this.securityController$delegate = LazyKt.lazy(new SecurityProvider(context, null));
    client = ActivityBindings.getClient();
    context = new BackNavigationContextSupplier(client);
    this.backNavigationController$delegate = LazyKt.lazy(new BackNavigationProvider(context, null));
    client = ActivityBindings.getClient();
    context = new StateManagerContextSupplier(client);
    this.stateManager$delegate = LazyKt.lazy(new StateManagerProvider(context, null));
    this.hierarchy = CollectionsKt.emptyList();
    this.selectedIds = new LinkedHashSet();
    // Mask 15 (bits 1, 2, 4 and 8) takes the default for all four components.
    this.mainViewMode = new MainViewMode(null, null, null, null, 15, null);
    this.activeNote = new NoteEntityImpl(-1001);
    this.activeParent = new NoteEntityImpl(-1001);
    this.editingNote = new NoteEntityImpl(-1001);
    this.previousNote = new NoteEntityImpl(-1);
    this.previousParent = new NoteEntityImpl(-1001);
    this.editMode = NewNoteMode.OFF;
    this.childNotes = CollectionsKt.emptyList();
    this.excludedIds = new LinkedHashSet();
    this.searchOrigin = new NoteEntityImpl(-1);
    // Its result is endEdit's: true only when an edit was open.
    final class FinishEditModeHandler extends Lambda<Boolean> implements Function1<BackAction, Boolean> {
      @Override
      public final Boolean invoke(BackAction it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return NavigationController.this.endEdit(true);
      }

      FinishEditModeHandler() {
        super(1);
      }
    }
    this.getBackNavigationController().getHandlers().put(BackAction.FINISH_EDIT_MODE, new FinishEditModeHandler());
    // Consumes the press only while selecting, ending the selection and clearing its ids.
    final class CancelSelectModeHandler extends Lambda<Boolean> implements Function1<BackAction, Boolean> {
      @Override
      public final Boolean invoke(BackAction it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        boolean handled;
        if(NavigationController.this.getSelecting()) {
          NavigationController.this.endSelection();
          handled = true;
        } else {
          handled = false;
        }
        return handled;
      }

      CancelSelectModeHandler() {
        super(1);
      }
    }
    this.getBackNavigationController().getHandlers().put(BackAction.CANCEL_SELECT_MODE, new CancelSelectModeHandler());
    // Moves the active parent one step toward index 0 and reports unhandled at index 0 or when the
    // parent is missing (-1). Two updates follow: ACTIVE_PARENT_CHANGED from setActiveParentIndex,
    // then ACTIVE_PARENT.
    final class GoUpHierarchyHandler extends Lambda<Boolean> implements Function1<BackAction, Boolean> {
      @Override
      public final Boolean invoke(BackAction it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        int parentIndex = NavigationController.this.getActiveParentIndex();
        boolean handled = true;
        if(parentIndex > 0) {
          NavigationController.this.setActiveParentIndex(NavigationController.this.getActiveParentIndex() - 1);
          NavigationController.updateState$default(NavigationController.this, UpdateKind.ACTIVE_PARENT, null, 2, null);
        } else {
          handled = false;
        }
        return handled;
      }

      GoUpHierarchyHandler() {
        super(1);
      }
    }
    this.getBackNavigationController().getHandlers().put(BackAction.GO_UP_HIERARCHY, new GoUpHierarchyHandler());
  }

  /**
   * Bit 2 of mask means groupOfNoteType was omitted, so it becomes null; marker is not read.
   */
  static void updateState$default(NavigationController controller, UpdateKind updateType, NoteListKind groupOfNoteType, int mask, Object marker) {
    if((mask & 2) != 0) {
      groupOfNoteType = null;
    }

    controller.updateState(updateType, groupOfNoteType);
  }

  /**
   * Bit 2 defaults updateType to ACTIVE_NOTE and bit 4 defaults groupOfNoteType to null. Example:
   * mask 6 supplies only note.
   */
  public static void setActiveNote$default(NavigationController controller, Note note, UpdateKind updateType, NoteListKind groupOfNoteType, int mask, Object marker) {
    if((mask & 2) != 0) {
      updateType = UpdateKind.ACTIVE_NOTE;
    }

    if((mask & 4) != 0) {
      groupOfNoteType = null;
    }

    controller.setActiveNote(note, updateType, groupOfNoteType);
  }

  /**
   * Resolves the repository from Kodein on the first call; the lazy delegate returns the cached
   * instance afterwards, as the four getters below do for theirs.
   */
  private final NotesDataStore getRepo() {
    KProperty property = $$delegatedProperties[0];
    return (NotesDataStore)this.repo$delegate.getValue();
  }

  private final AppEventBus getBus() {
    KProperty property = $$delegatedProperties[1];
    return (AppEventBus)this.bus$delegate.getValue();
  }

  private final SecurityController getSecurityController() {
    KProperty property = $$delegatedProperties[2];
    return (SecurityController)this.securityController$delegate.getValue();
  }

  private final BackPressDispatcher getBackNavigationController() {
    KProperty property = $$delegatedProperties[3];
    return (BackPressDispatcher)this.backNavigationController$delegate.getValue();
  }

  private final StateManager getStateManager() {
    KProperty property = $$delegatedProperties[4];
    return (StateManager)this.stateManager$delegate.getValue();
  }

  /**
   * Static accessor through which the unlock callback in startEdit posts START.
   */
  public static final AppEventBus busOf(NavigationController controller) {
    return controller.getBus();
  }
}
