/*
 * Applies logged note actions to a NoteRepository and reverses them. storeItem takes the action's
 * date from the leading hex digits of its action id, then updates an existing note field by field,
 * creates a note or a SYSTEM record, or empties the bin. For each field it changes, it copies the
 * old value into the action, so applyItem can later restore those values and reset the action to
 * created. Every write to the store goes through store.withEditor, and the finally block saves the
 * note and records the action together once anything counts as changed. storeItems applies a list
 * in order.
 */
package au.com.ds.oakleaf.model;

import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import au.com.ds.oakleaf.model.impl.NoteEntityImpl;
import au.com.ds.oakleaf.util.Callback;

import java.util.Date;
import java.util.List;

public class ActionApplier implements ActionHandler {

    private NoteRepository store;

    public ActionApplier(NoteRepository store) {
        this.store = store;
    }

    /**
     * Apply an action to the note store, returning true if it changed anything.
     * A remote action is dropped from the log instead of being saved as applied.
     */
    @Override
    public boolean storeItem(final ActionItem item, final boolean remote) {
        // tmpNote is the note the finally block saves, if any; it stays null for an unknown
        // target, for the bin and for a SYSTEM record.
        Note tmpNote = null;
        // Any value above zero makes the finally block record the action, even on an early return,
        // but the method returns true only when it reaches its end with changes above zero.
        int changes = 0;
        // Set for a SYSTEM record so that the finally block records the action without saving a
        // note.
        boolean systemOperation = false;

        try {
            // The first 10 hex digits of the action id are ms since the generator's 2010 base;
            // this date becomes the delete date on a move to the bin, the update date, and the
            // dates given to a new note.
            Date itemDate = ActionIdGenerator.parseDate(item.getActionId());

            if (item.getType() == ActionItem.ActionType.update) {
                Integer targetId = store.findIdByName(item.getItemId());
                // An update for an unknown name still has its action recorded by finally, yet the
                // method returns false.
                if (targetId == null) {
                    // nothing to update, but the action is still recorded
                    changes = 1;
                    return false;
                }

                tmpNote = store.getNote(targetId);

                // system notes are saved unchanged
                if (tmpNote == null || tmpNote.isSystem()) {
                    // With changes at 1, finally saves the note as it is and records the action,
                    // while the method still returns false.
                    changes = 1;
                    return false;
                }

                // this is existing item, so update it
                Optional<String> parentId = item.getParentId();
                // Each field below follows one rule: a null Optional leaves the field alone, an
                // absent one clears or resets it, and a present one gives the new value.
                if (parentId != null) {
                    Integer newParent = null;
                    if (parentId.isPresent()) {
                        newParent = store.findIdByName(parentId.get());
                    }
                    // An unknown parent name, or id 0, falls back to -1, the parent this code uses
                    // when none is known.
                    if (newParent == null || newParent == 0) {
                        newParent = -1;
                    }
                    // Integer compared with int unboxes, so this compares values, not identity.
                    if (newParent != tmpNote.getParentId()) {
                        // A move with no previous id is given "TOP", so the action always carries
                        // a previous id for the new parent.
                        if (item.getPreviousId() == null) {
                            item.setPreviousId("TOP");
                        }
                        // -4 is the bin
                        if (newParent == -4) {
                            tmpNote.setDeleteDate(itemDate);
                        } else if (tmpNote.getDeleteDate() != null && (store.getNote(newParent) == null || store.getNote(newParent).getDeleteDate() == null)) {
                            tmpNote.setDeleteDate(null);
                        }

                        // The old parent's name is stored before the move so applyItem can move
                        // the note back; "ROOT" stands for a parent with no note.
                        Note oldParent = store.getNote(tmpNote.getParentId());
                        item.setOldParentId(oldParent != null ? oldParent.getName() : "ROOT");

                        tmpNote.setParentId(newParent);
                        changes++;
                    }
                }

                Optional<String> previousId = item.getPreviousId();
                if (previousId != null) {
                    // position holds the id of the preceding note, 0 for the top, so the previous
                    // name is turned into an id; an unknown name puts the note at the top.
                    Integer newIndex = null;
                    if (previousId.isPresent()) {
                        newIndex = store.findIdByName(previousId.get());
                    }
                    if (newIndex == null) {
                        newIndex = 0;
                    }
                    if (newIndex != tmpNote.getPosition()) {
                        if (tmpNote.getPosition() == 0) {
                            // position 0 is the top of the list
                            item.setOldPreviousId("TOP");
                        } else {
                            // The old previous note is found by using the current position as a
                            // note id; null is stored if that note no longer exists.
                            Note oldPrevious = store.getNote(tmpNote.getPosition());
                            item.setOldPreviousId(oldPrevious != null ? oldPrevious.getName() : null);
                        }

                        tmpNote.setPosition(newIndex);
                        changes++;
                    }
                }

                Optional<String> title = item.getTitle();
                if (title != null) {
                    // Null and empty titles count as equal, so "" to null is no change; the raw
                    // old title is kept for undo.
                    String oldTitle = Strings.isNullOrEmpty(tmpNote.getTitle()) ? null : tmpNote.getTitle();
                    String newTitle = Strings.isNullOrEmpty(title.orNull()) ? null : title.get();

                    if (Objects.equal(oldTitle, newTitle) == false) {
                        item.setOldTitle(tmpNote.getTitle());
                        tmpNote.setTitle(newTitle);
                        changes++;
                    }
                }

                Optional<String> text = item.getText();
                if (text != null) {
                    // Same rule as the title: null and empty full text are treated as equal.
                    String oldText = Strings.isNullOrEmpty(tmpNote.getTextFull()) ? null : tmpNote.getTextFull();
                    String newText = Strings.isNullOrEmpty(text.orNull()) ? null : text.get();

                    if (Objects.equal(oldText, newText) == false) {
                        item.setOldText(tmpNote.getTextFull());
                        tmpNote.setTextFull(newText);
                        changes++;
                    }
                }

                Optional<Boolean> secure = item.getSecure();
                if (secure != null) {
                    boolean oldSecure = tmpNote.isSecure();
                    // An absent secure flag means false.
                    boolean newSecure = secure.isPresent() ? secure.get() : false;

                    if (oldSecure != newSecure) {
                        item.setOldSecure(oldSecure);
                        tmpNote.setSecure(newSecure);
                        changes++;
                    }
                }

                Optional<List<ExtraItem>> extras = item.getExtras();
                if (extras != null) {
                    List<ExtraItem> oldExtras = tmpNote.getExtras();
                    List<ExtraItem> newExtras = extras.orNull();

                    // Lists are compared element by element with List.equals; a null list and an
                    // empty list differ, so that switch counts as a change.
                    if (Objects.equal(oldExtras, newExtras) == false) {
                        item.setOldExtras(oldExtras);
                        tmpNote.setExtras(newExtras);
                        changes++;
                    }
                }

                // Source and update date change only when some field did, so an update that
                // changes nothing leaves the note as is and records nothing.
                if (changes > 0) {
                    tmpNote.setSource(item.getSource());
                    tmpNote.setUpdateDate(itemDate);
                }
            } else if (item.getType() == ActionItem.ActionType.create) {

                // A create under SYSTEM, in any case, writes a key/value record with the title as
                // key and the text (or "") as value; an empty title leaves changes at 0, so
                // nothing is recorded and false is returned.
                if (item.getParentId() != null && "SYSTEM".compareToIgnoreCase(item.getParentId().or("")) == 0) {
                    if (item.getTitle() != null && Strings.isNullOrEmpty(item.getTitle().orNull()) == false) {

                        store.withEditor(new Callback<NoteWriter>() {
                            @Override
                            public void call(NoteWriter noteWriter) {
                                noteWriter.setRecord(item.getTitle().get(), item.getText().or(""));
                            }
                        });
                        changes = 1;
                    }
                    systemOperation = true;
                } else {

                    // Skip items that we already have
                    Integer targetId = store.findIdByName(item.getItemId());
                    // An existing name skips the create without recording the action; id 0 counts
                    // as not found.
                    if (targetId != null && targetId != 0) {
                        return false;
                    }

                    boolean isSecure = false;
                    if (item.getSecure() != null && item.getSecure().isPresent()) {
                        isSecure = item.getSecure().get();
                    }

                    // attach if parent exists
                    Integer parentId = null;
                    if (item.getParentId() != null && item.getParentId().isPresent()) {
                        parentId = store.findIdByName(item.getParentId().get());
                    }
                    // Same parent fallback as the update branch: unknown or 0 becomes -1.
                    if (parentId == null || parentId == 0) {
                        parentId = -1;
                    }

                    // set position if previous note exists, it can be zero for top
                    Integer previousId = null;
                    if (item.getPreviousId() != null && item.getPreviousId().isPresent()) {
                        previousId = store.findIdByName(item.getPreviousId().get());
                    }
                    if (previousId == null) {
                        previousId = 0;
                    }

                    // from here on the action counts as applied, even if building the note fails
                    changes = 1;

                    // applyItem stores the id when it undoes a create, so creating the note again
                    // reuses that id.
                    Integer oldId = (item.getOldNoteId() == null) ? null : item.getOldNoteId().orNull();
                    tmpNote = new NoteEntityImpl(oldId, item.getItemId(), parentId.intValue(), previousId.intValue(), item.getSource(),
                            (item.getTitle() == null) ? null : item.getTitle().orNull(), null, itemDate, itemDate, null, isSecure);
                    tmpNote.setTextFull(item.getText() != null ? item.getText().orNull() : null);

                    Optional<List<ExtraItem>> extras = item.getExtras();
                    // A null Optional leaves the extras as the constructor set them.
                    if (extras != null) {
                        tmpNote.setExtras(extras.orNull());
                    }
                }
            } else if (item.getType() == ActionItem.ActionType.emptyBin) {

                store.withEditor(new Callback<NoteWriter>() {
                    @Override
                    public void call(final NoteWriter writer) {

                        // Every id passed back is deleted, its parent's count left alone. The bin's
                        // children count is then reset, all within one editor call.
                        store.queryChildIds(-4, true, new Callback<Integer>() {
                            @Override
                            public void call(Integer id) {
                                writer.deleteNote(id, false);
                            }
                        });

                        Note bin = store.getNote(-4);
                        bin.setChildrenCount(0);
                        writer.saveNote(bin);

                        // A remote action only drops the action id. Otherwise the item is marked
                        // applied and stored.
                        if (remote) {
                            writer.deleteAction(item.getActionId());
                        } else {
                            item.setStatus(ActionItem.ActionStatus.applied);
                            writer.saveAction(item);
                        }
                    }
                });

                // This makes the method return true; finally then records the action once more,
                // with no note to save since tmpNote is null.
                changes = 1;
            }

        } finally {

            // Runs on normal completion, an early return or an exception; if changes was already
            // set, the action is recorded before the exception propagates.
            if (changes > 0) {
                final Note toSave = tmpNote;
                final boolean systemFinal = systemOperation;
                store.withEditor(new Callback<NoteWriter>() {
                    @Override
                    public void call(final NoteWriter writer) {
                        // A SYSTEM record was already written, so no note is saved for it.
                        if (toSave != null && systemFinal == false) {
                            writer.saveNote(toSave);
                        }

                        // Remote actions are removed from the log; local ones are saved with
                        // status applied.
                        if (remote) {
                            writer.deleteAction(item.getActionId());
                        } else {
                            item.setStatus(ActionItem.ActionStatus.applied);
                            writer.saveAction(item);
                        }
                    }
                });
            }
        }

        return changes > 0;
    }

    @Override
    public int storeItems(List<ActionItem> items, boolean remote) {
        int count = 0;
        for (ActionItem i : items) {
            // Items are applied one by one; the count covers only those returning true, so
            // recorded updates of unknown or system notes are left out, and an exception stops the
            // loop.
            if (storeItem(i, remote)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void applyItem(final ActionItem item) {

        // Undoes an action in one editor call, using the old values storeItem copied into it, then
        // resets its status so it can be applied again.
        store.withEditor(new Callback<NoteWriter>() {
            @Override
            public void call(NoteWriter noteWriter) {
                Integer newId = store.findIdByName(item.getItemId());
                // A name with no note (null or 0) skips the undo but still resets and saves the
                // action.
                if (newId != null && newId != 0) {
                    if (item.getType() == ActionItem.ActionType.create) {
                        // A created note is deleted, its parent's children count lowered, and its
                        // id is kept so a later create can reuse it.
                        noteWriter.deleteNote(newId, true);
                        item.setOldNoteId(newId);
                    } else if (item.getType() == ActionItem.ActionType.update) {
                        Note existing = store.getNote(newId);

                        Optional<String> value = item.getOldParentId();
                        if (value != null) {
                            Integer newParent = null;
                            if (value.isPresent()) {
                                newParent = store.findIdByName(value.get());
                            }
                            // An unknown old parent name, or id 0, restores the parent as -1.
                            if (newParent == null || newParent == 0) {
                                newParent = -1;
                            }
                            existing.setParentId(newParent);
                        }

                        value = item.getOldPreviousId();
                        if (value != null) {
                            Integer newIndex = null;
                            if (value.isPresent()) {
                                newIndex = store.findIdByName(value.get());
                            }
                            // Null and 0 both restore position 0, the top.
                            if (newIndex == null || newIndex == 0) {
                                newIndex = 0;
                            }
                            existing.setPosition(newIndex);
                        }

                        Optional<Boolean> oldSecure = item.getOldSecure();
                        if (oldSecure != null) {
                            // An absent old secure flag restores false.
                            existing.setSecure(oldSecure.or(false));
                        }

                        value = item.getOldTitle();
                        if (value != null) {
                            existing.setTitle(value.orNull());
                        }

                        value = item.getOldText();
                        if (value != null) {
                            existing.setTextFull(value.orNull());
                        }

                        Optional<List<ExtraItem>> extras = item.getOldExtras();
                        if (extras != null) {
                            existing.setExtras(extras.orNull());
                        }

                        // Only fields with a stored old value are restored; the rest keep their
                        // current values.
                        noteWriter.saveNote(existing);
                    }
                }

                // ActionReader also builds actions with this status, so after an undo the action
                // looks like one not yet applied.
                item.setStatus(ActionItem.ActionStatus.created);
                noteWriter.saveAction(item);
            }
        });
    }
}
