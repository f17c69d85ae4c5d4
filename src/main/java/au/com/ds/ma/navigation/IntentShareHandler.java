/*
 * Turns an incoming Android share or view intent into saved notes by running a state machine built
 * once in the constructor. handleIntent starts each run with a fresh ShareState, which carries the
 * intent, the callback, the extracted text and the counters between listeners. Each onEnter
 * listener does one step and then fires an event that picks the next state: get a content Uri or
 * text, read the content, and then either parse an embedded notes hierarchy or save one plain note
 * with a title. saveHierarchy reuses the same parsing and insert path to copy existing notes: it
 * renders them with NoteExporter in import form and inserts the parsed result under a given
 * parent.
 */
package au.com.ds.ma.navigation;

import static au.com.ds.statemachine.StateMachineBuilder.from;
import static au.com.ds.statemachine.StateMachineBuilder.on;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.ma.sync.SyncManager;
import au.com.ds.oakleaf.model.ActionItem;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.statemachine.Event;
import au.com.ds.statemachine.State;
import au.com.ds.statemachine.StateContext;
import au.com.ds.statemachine.StateMachine;
import au.com.ds.b.listeners.ItemListener;
import au.com.ds.b.listeners.StateListener;

import com.github.salomonbrys.kodein.TKodein;
import com.google.common.base.Charsets;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;
import com.google.common.io.CharStreams;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Provides state machine for intent handling and sharing.
 */
public class IntentShareHandler {

    /**
     * States of the share flow. FAILED, SAVING_NOTE and HIERARCHY_PROCESSED are the ones reached
     * through finish, and the finish listener treats only FAILED differently from the other two.
     */
    public enum IntentState implements State {
        START,
        FAILED,
        GETTING_CONTENT_FROM_INTENT_DATA,
        GETTING_CONTENT_FROM_EXTRA_STREAM,
        GETTING_CONTENT_FROM_EXTRA_TEXT,
        READING_CONTENT,
        DETECTING_JSON_BLOCK,
        READING_TITLE,
        EXTRACTING_TITLE,
        SAVING_NOTE,
        PROCESSING_HIERARCHY,
        HIERARCHY_PROCESSED,
    }

    /**
     * Receives the outcome when the machine finishes. onDone is called for a failed share.
     * Otherwise onProgress gets the number of notes saved and the id of the first saved note, or
     * -1 if none was saved.
     */
    public interface ShareCallback {
        void onDone();

        void onProgress(int count, long savedNoteId);
    }

    /**
     * Per-run data handed to every listener; as the StateContext, its trigger also fires the next
     * event. saveHierarchy builds one with a null intent and callback, and only the parsing and
     * insert methods touch it on that path.
     */
    private class ShareState extends StateContext {
        public ShareState(Intent intent, ShareCallback callback) {
            this.intent = intent;
            this.callback = callback;
        }

        Intent intent;
        Uri contentUri;
        String text;
        ShareCallback callback;
        String subject;
        /**
         * Counts inserted notes. A hierarchy import adds one per note, nested ones included; a
         * plain share sets it to 1.
         */
        int savedCount = 0;
        /**
         * Database id of the first note saved in this run. -1 means none yet, which
         * createNoteFromMap relies on so that it records only the first.
         */
        long savedNoteId = -1;

        /**
         * Value handed to insertNote with each insert; createItem cycles it through 0 to 254.
         */
        int idCounter = 0;
    }


    public enum IntentEvent implements Event {
        viewIntent,
        sendIntent,
        unsupportedIntent,
        ok,
        done,
        error,
        jsonBlockFound,
        jsonBlockNotFound
    }

    private Activity activity;
    private NotesDataStore noteRepository;
    private NoteExporter noteExporter;
    /**
     * Performs every note insert, through insertNote in createItem.
     */
    private SyncManager noteCreator;
    /**
     * Built once per handler, so its listeners use this handler's activity, parser and stores.
     */
    private StateMachine<ShareState> sharedStateMachine;

    /**
     * Detects and parses notes blocks in shared text. DETECTING_JSON_BLOCK, PROCESSING_HIERARCHY
     * and addNotes all use it.
     */
    private NotesHtmlParser notesParser = new NotesHtmlParser();

    public IntentShareHandler(TKodein injector)
    {
        noteRepository = injector.instance(NotesDataStore.class);
        activity = injector.instance(Activity.class);
        noteExporter = injector.instance(NoteExporter.class);
        noteCreator = injector.instance(SyncManager.class);

        initStateMachine();
    }

    /**
     * Each call gets its own ShareState, so runs never share text or counters, and the id counter
     * starts again at 0. The callback is reached through the finish listener.
     */
    public void handleIntent(Intent intent, ShareCallback callback)
    {
        ShareState shareState = new ShareState(intent, callback);
        sharedStateMachine.start(shareState);
    }

    /**
     * Copies the notes in ids by rendering them in import form and parsing that HTML back into new
     * notes under parentId, placed after prevId; the first id is the root passed to renderHtml.
     * Empty ids returns at once without running callback. A JSONException also skips callback, so
     * callback runs only after a completed render and insert.
     */
    public void saveHierarchy(List<Integer> ids, String parentId, String prevId, Runnable callback)
    {
        if (ids.isEmpty())
            return;

        Note rootNote = noteRepository.getNote(ids.get(0));
        try {
            String hierarchyHtml = noteExporter.renderHtml(rootNote, ids, activity, true);
            // A detached state supplies only the id counter and the saved counters; its null
            // intent and callback are never read on this path.
            ShareState ss = new ShareState(null, null);
            this.addNotes(hierarchyHtml, parentId, prevId, ss);
            callback.run();
        } catch (JSONException ex) {

        }

    }

    private void initStateMachine()
    {
        // Built only once per instance.
        if (sharedStateMachine != null)
            return;

        // View intents take their Uri from the intent data. Send intents try EXTRA_STREAM first
        // and fall back to EXTRA_TEXT on error. The title comes from EXTRA_SUBJECT, then from the
        // first line of the text, and the run fails only when both are empty.
        sharedStateMachine = from(IntentState.START).transit(
                on(IntentEvent.viewIntent).to(IntentState.GETTING_CONTENT_FROM_INTENT_DATA).transit(
                        on(IntentEvent.done).to(IntentState.READING_CONTENT).transit(
                                on(IntentEvent.done).to(IntentState.DETECTING_JSON_BLOCK).transit(
                                        on(IntentEvent.jsonBlockFound).to(IntentState.PROCESSING_HIERARCHY).transit(
                                                on(IntentEvent.done).finish(IntentState.HIERARCHY_PROCESSED)),
                                        on(IntentEvent.jsonBlockNotFound).to(IntentState.READING_TITLE).transit(
                                                on(IntentEvent.ok).finish(IntentState.SAVING_NOTE),
                                                on(IntentEvent.error).to(IntentState.EXTRACTING_TITLE).transit(
                                                        on(IntentEvent.ok).finish(IntentState.SAVING_NOTE),
                                                        on(IntentEvent.error).finish(IntentState.FAILED)))))),
                on(IntentEvent.sendIntent).to(IntentState.GETTING_CONTENT_FROM_EXTRA_STREAM).transit(
                        on(IntentEvent.error).to(IntentState.GETTING_CONTENT_FROM_EXTRA_TEXT).transit(
                                on(IntentEvent.done).to(IntentState.DETECTING_JSON_BLOCK)),
                        on(IntentEvent.ok).to(IntentState.READING_CONTENT)),
                on(IntentEvent.unsupportedIntent).finish(IntentState.FAILED)
        );

        sharedStateMachine.onFinish(
                new ItemListener<ShareState>() {
                    @Override
                    public void handle(State state, ShareState data) {
                        // FAILED calls onDone; SAVING_NOTE and HIERARCHY_PROCESSED call onProgress
                        // with the counters gathered in this run.
                        if (state == IntentState.FAILED)
                            data.callback.onDone();
                        else
                            data.callback.onProgress(data.savedCount, data.savedNoteId);
                    }
                }
        ).onEnter(IntentState.START, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                // ACTION_SEND and ACTION_VIEW choose the branch. Any other action, null included,
                // fails at once because the equals checks are made on the constants.
                String action = data.intent.getAction();
                if (Intent.ACTION_SEND.equals(action))
                    data.trigger(IntentEvent.sendIntent);
                else
                if (Intent.ACTION_VIEW.equals(action))
                    data.trigger(IntentEvent.viewIntent);
                else
                    data.trigger(IntentEvent.unsupportedIntent);
            }
        }).onEnter(IntentState.GETTING_CONTENT_FROM_INTENT_DATA, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                try {
                    // The Uri may be null. The flow still moves on, and readContent then leaves
                    // text unread.
                    data.contentUri = data.intent.getData();
                } catch (Exception ex)
                {

                }

                data.trigger(IntentEvent.done);
            }
        }).onEnter(IntentState.GETTING_CONTENT_FROM_EXTRA_STREAM, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                try {
                    // A missing extras bundle throws here and is routed to error, just as a null
                    // stream Uri is, so the text extra is tried next.
                    Bundle extra = data.intent.getExtras();

                    data.contentUri = (Uri) extra.getParcelable(Intent.EXTRA_STREAM);

                    if (data.contentUri != null)
                        data.trigger(IntentEvent.ok);
                    else
                        data.trigger(IntentEvent.error);
                } catch (Exception ex)
                {
                    data.trigger(IntentEvent.error);
                }
            }
        }).onEnter(IntentState.GETTING_CONTENT_FROM_EXTRA_TEXT, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                try {
                    Bundle extra = data.intent.getExtras();

                    // text stays null when there is no bundle or no EXTRA_TEXT;
                    // DETECTING_JSON_BLOCK then sends the run down the title path.
                    data.text = extra.getString(Intent.EXTRA_TEXT);
                } catch (Exception ex)
                {

                }

                data.trigger(IntentEvent.done);
            }
        }).onEnter(IntentState.READING_CONTENT, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                // Reads with the cap, so detection never loads more than 130000 bytes.
                // PROCESSING_HIERARCHY reads again without it.
                readContent(data, true);

                data.trigger(IntentEvent.done);
            }
        }).onEnter(IntentState.READING_TITLE, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                try {
                    Bundle extras = data.intent.getExtras();
                    data.subject = extras.getString(Intent.EXTRA_SUBJECT);

                } catch(Exception ex2) {

                }

                // A missing or empty subject sends the flow on to EXTRACTING_TITLE.
                if (Strings.isNullOrEmpty(data.subject))
                    data.trigger(IntentEvent.error);
                else
                    data.trigger(IntentEvent.ok);
            }
        }).onEnter(IntentState.EXTRACTING_TITLE, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                if(Strings.isNullOrEmpty(data.text))
                    data.trigger(IntentEvent.error);
                else {
                    // Only a prefix is split: text longer than 128 characters is cut to its first
                    // 127.
                    String firstLine = data.text.length() > 128 ? data.text.substring(0, 127) : data.text;
                    String srcTitle = null;
                    // Splits on runs of line breaks together with the blanks around them, drops
                    // empty pieces and trims the rest, so the first piece is the first non-blank
                    // line. For example, "\n  Shopping\r\nmilk" gives "Shopping".
                    Iterator<String> it = Splitter.onPattern("\\s*(\\r?\\n)+\\s*").omitEmptyStrings().trimResults().split(firstLine).iterator();
                    if (it.hasNext()) srcTitle = it.next();
                    if (Strings.isNullOrEmpty(srcTitle))
                        data.trigger(IntentEvent.error);
                    else
                    {
                        data.subject = srcTitle;
                        data.trigger(IntentEvent.ok);
                    }
                }
            }
        }).onEnter(IntentState.SAVING_NOTE, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                // The whole text becomes the note body. It is inserted under INBOX at TOP as a
                // plain note that is neither secure nor a task.
                Note note = createItem(data.subject, data.text, "INBOX", "TOP", data, false, false);

                data.savedNoteId = note.getNoteId();
                data.savedCount = 1;
            }
        }).onEnter(IntentState.DETECTING_JSON_BLOCK, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                // Empty text goes straight to the plain-note path without calling the parser.
                if (!Strings.isNullOrEmpty(data.text) && notesParser.containsNotes(data.text))
                    data.trigger(IntentEvent.jsonBlockFound);
                else
                    data.trigger(IntentEvent.jsonBlockNotFound);
            }
        }).onEnter(IntentState.PROCESSING_HIERARCHY, new StateListener<ShareState>() {
            @Override
            public void handle(ShareState data) {
                // Re-reads without the byte cap so large hierarchies are not cut short. For
                // text-only shares, contentUri is null and the text is kept.
                readContent(data, false);
                IntentShareHandler.this.addNotes(data.text, "INBOX", "TOP", data);
                data.trigger(IntentEvent.done);
            }
        });
    }

    private Note createItem(String title, String text, String parentId, String prevId, ShareState data, boolean secure, boolean hasTask)
    {
        // Builds the insert request keyed by ActionKey. The secure and extras keys are added only
        // when set, so a plain note carries just parent, previous, title and text.
        Map<ActionItem.ActionKey,Object> queryMap = new HashMap<>();
        queryMap.put(ActionItem.ActionKey.ITEM_PARENT_ID, parentId);
        queryMap.put(ActionItem.ActionKey.ITEM_PREVIOUS_ID, prevId);
        queryMap.put(ActionItem.ActionKey.ITEM_TITLE, title);
        queryMap.put(ActionItem.ActionKey.ITEM_TEXT, text);
        if (secure)
            queryMap.put(ActionItem.ActionKey.ITEM_SECURE, true);

        if (hasTask)
            queryMap.put(ActionItem.ActionKey.ITEM_EXTRAS, Arrays.asList(new ExtraItem[] {NoteItemUtils.createExtra(ExtraItem.ExtraType.task, 0, 0)} ));

        // The post-increment passes the current counter. For example, 254 is passed and the
        // counter becomes 255, which the check below resets to 0, so the values passed stay within
        // 0 to 254.
        Note note = noteCreator.insertNote(queryMap, data.idCounter++);

        if (data.idCounter == 255)
            data.idCounter = 0;

        return note;
    }

    /**
     * Inserts the parsed top-level notes as siblings, in order; each goes after the note inserted
     * before it, starting from prevId. Entries that yield no note are skipped and do not move the
     * chain, and a null parse inserts nothing.
     */
    private void addNotes(String text, String parentId, String prevId, ShareState data)
    {
        List<Map<String,Object>> notesList = notesParser.parseNotes(text);
        if (notesList == null)
            return;

        for (int i = 0; i < notesList.size(); i++)
        {
            Note newNote = createNoteFromMap(notesList.get(i), parentId, prevId, data);
            if (newNote != null)
                prevId = newNote.getName();
        }
    }

    /**
     * Replaces data.text with the content at contentUri. If both reads fail, the text is left as it
     * was.
     */
    private void readContent(ShareState data, boolean limitSize)
    {
        // Without a Uri, as for text-only sends, nothing is read and text is kept.
        if (data.contentUri != null)
            try {
                InputStream is = activity.getContentResolver().openInputStream(data.contentUri);
                // The stream is capped at 130000 bytes before it is decoded as UTF-8.
                if (limitSize)
                    is = ByteStreams.limit(is, 130000);

                data.text = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
                is.close();
            }
            catch (Exception ex2)
            {
                try {
                    // The retry is made only for file Uris. Uri.parse treats '#' as the start of a
                    // fragment, so encoding it as %23 keeps a file name that contains it as part
                    // of the path.
                    String uriScheme = data.contentUri.getScheme();
                    if ("file".equals(uriScheme))
                    {
                        Uri newUri = Uri.parse(data.contentUri.toString().replace("#", "%23"));

                        InputStream is = activity.getContentResolver().openInputStream(newUri);
                        if (limitSize)
                            is = ByteStreams.limit(is, 130000);

                        data.text = CharStreams.toString(new InputStreamReader(is, Charsets.UTF_8));
                        is.close();
                    }
                }
                catch (Exception ex)
                {

                }
            }
    }

    /**
     * Creates one note from a parsed map and then, depth first, its sub-notes. Each field is read
     * in its own try, so a missing key (map.get gives null and toString throws) just leaves the
     * default. secure and completed count only when their value prints as "true", the form that
     * noteToJson writes.
     */
    private Note createNoteFromMap(Map<String,Object> map, String parentId, String prevId, ShareState data)
    {
        String title = null;
        try { title = map.get("title").toString(); } catch (Exception ex) {}

        String text = null;
        try { text = map.get("note").toString(); } catch (Exception ex) {}

        boolean isSecure = false;
        try { isSecure = map.containsKey("secure") ? "true".equals(map.get("secure").toString()) : false; } catch (Exception ex) {}

        boolean isCompleted = false;
        try { isCompleted = map.containsKey("completed") ? "true".equals(map.get("completed").toString()) : false; } catch (Exception ex) {}

        List children = null;
        try {
            Object obj = map.get("sub-notes");
            if (obj != null && obj instanceof List)
                children = (List)obj;
        } catch (Exception ex) {}

        // A map with no title, no note and no sub-notes list yields no note, and nothing is
        // counted.
        if (title == null && text == null && children == null)
            return null;

        // completed is passed as hasTask, so it becomes a task extra on the new note.
        Note newNote = createItem(title, text, parentId, prevId, data, isSecure, isCompleted);

        if (data != null)
        {
            // Only the first note created in the run is recorded, so onProgress reports the first
            // top-level note.
            if (data.savedNoteId == -1)
                data.savedNoteId = newNote.getNoteId();

            data.savedCount++;
        }

        if (children != null)
        {
            // Children go under the new note, chained from TOP in list order. A child that throws
            // or yields no note leaves the chain where it was, and its siblings are still
            // inserted.
            String innerPrevId = "TOP";
            for (Map subMap : (List<Map>)children) {
                try {
                    Note subNote = createNoteFromMap(subMap, newNote.getName(), innerPrevId, data);
                    if (subNote != null)
                        innerPrevId = subNote.getName();
                } catch (Exception ex) {}
            }
        }

        return newNote;
    }

}
