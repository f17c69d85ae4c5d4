/*
 * Sends notes out of the app through the Android share chooser. shareText shares a TextView's
 * selected text as HTML. exportNotes first makes sure storage write permission is granted, then
 * renders the selected notes and their sub-notes into an HTML template that embeds them as JSON,
 * writes that to a share file and attaches it to a send intent. renderHtml and noteToJson recurse
 * through the tree while appending a readable list to a shared StringBuilder and counting notes in
 * exportedCount, which each export resets. IntentShareHandler calls renderHtml in import form to
 * copy notes.
 */
package au.com.ds.ma.navigation;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import au.com.ds.app.LogFactory;
import au.com.ds.app.PermissionRequester;
import au.com.ds.app.R;
import au.com.ds.ma.events.TaskRunner;
import au.com.ds.ma.store.NotesDataStore;
import au.com.ds.oakleaf.model.ExtraItem;
import au.com.ds.oakleaf.model.Note;
import au.com.ds.oakleaf.model.NoteItemUtils;
import au.com.ds.oakleaf.model.NoteRepository;
import au.com.ds.oakleaf.util.Callback;

import com.github.salomonbrys.kodein.TKodein;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates Intents for notes to be shared and performs actual data sharing.
 */
public class NoteExporter {
    private static final org.slf4j.Logger logger = LogFactory.getLogger();
    /**
     * Set once the file Uri check has been turned off, or straight away below API 24, so a
     * successful reflection call is not repeated.
     */
    private boolean fileUriExposureDisabled = false;

    private ShareFiles shareFiles;
    private NotesDataStore noteRepository;
    private DisplayFormatter formatter;
    private TaskRunner taskRunner;
    private String shareTitle;
    private String shareSignature;
    private String hierarchyExtra;

    private String exportDoneFormat;

    /**
     * Notes counted by noteToJson during the current render. It is reset before each export and
     * read for the callback and for the done toast.
     */
    private int exportedCount;
    /**
     * These fields hold the arguments while a permission request is pending, so the grant callback
     * can restart the export with the same ones.
     */
    private List<Integer> selectedIds;
    private Activity activity;
    private Callback<Integer> completionCallback;
    private PermissionRequester permissionRequester;

    public NoteExporter(TKodein injector)
    {
        shareFiles = injector.instance(ShareFiles.class);
        noteRepository = injector.instance(NotesDataStore.class);
        formatter = injector.instance(DisplayFormatter.class);
        taskRunner = injector.instance(TaskRunner.class);
        permissionRequester = injector.instance(PermissionRequester.class);

        Resources res = injector.instance(Resources.class);
        shareTitle = res.getString(R.string.share_note_title);
        shareSignature = res.getString(R.string.share_signature);
        hierarchyExtra = res.getString(R.string.share_hierarchy_extra);
        exportDoneFormat = res.getString(R.string.export_notes_processed);
    }

    public void shareText(TextView sharedText, Activity activity)
    {
        // Nothing is shared when the selection is null or only whitespace.
        String sharedHtml = DisplayFormatter.takeSelectedText(sharedText, false);

        if (sharedHtml == null || sharedHtml.trim().length() == 0)
            return;

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedHtml);
        activity.startActivity(Intent.createChooser(sendIntent, shareTitle));
    }

    public void exportNote(int selectedId, Activity activity, Callback<Integer> callback)
    {
        exportNotes(Arrays.asList(selectedId), activity, callback);
    }

    public void exportNotes(final List<Integer> selectedIds, final Activity activity, final Callback<Integer> callback)
    {
        // Without storage write permission, the arguments are stored in fields and a request is
        // made; the export then resumes from the grant callback.
        if(ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            this.selectedIds = selectedIds;

            this.activity = activity;
            this.completionCallback = callback;

            this.permissionRequester.requestStoragePermission(new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean granted)
                {
                    // Re-enters from the top once granted, so the permission is checked again
                    // before anything is exported. A refusal ends the export with nothing written.
                    if (Boolean.TRUE.equals(granted))
                        exportNotes(NoteExporter.this.selectedIds, NoteExporter.this.activity, completionCallback);
                    else if (completionCallback != null)
                        completionCallback.call(0);
                    return null;
                }
            });

            return;
        }

        // The export runs on the task runner, and the toasts are posted back through
        // runOnUiThread.
        taskRunner.execute(new Runnable() {
            @Override
            public void run() {
                boolean exportedOnce = false;
                try {

                    // The first id is taken as the root, both for the header and for a single-note
                    // render.
                    Note note = noteRepository.getNote(selectedIds.get(0));

                    StringBuilder subHTML = new StringBuilder();
                    // The header names the first note. For example, title "Trip" and text "Pack"
                    // give "* * *  Trip  * * *\nPack", followed by a dashed line and blank lines.
                    // The text is added only after a title, so a note without a title gets no
                    // header at all.
                    if (!Strings.isNullOrEmpty(note.getTitle()))
                        subHTML.append("* * *  ").append(note.getTitle()).append("  * * *");
                    if (!Strings.isNullOrEmpty(note.getTextFull()) && subHTML.length()>0)
                        subHTML.append("\n").append(note.getTextFull());
                    if (subHTML.length()>0)
                        subHTML.append("\n------------------------\n\n\n\n");

                    exportedCount = 0;
                    String hierarchyHtml = renderHtml(note, selectedIds, activity, false);

                    // The callback gets the count before the chooser opens, and exportedOnce keeps
                    // the finally block from calling it again.
                    if(callback != null)
                        callback.call(exportedCount);
                    exportedOnce = true;

                    sendShareIntent("Memability-notes", hierarchyHtml, subHTML.toString(), activity);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, String.format(exportDoneFormat, exportedCount), Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (final Exception ex) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Error exporting notes: "+ex, Toast.LENGTH_SHORT).show();
                        }
                    });
                    logger.error("Error during hierarchy export", ex);
                } finally {
                    // On failure the callback still runs once, with the number of notes counted
                    // before the error.
                    if(!exportedOnce && callback != null)
                        callback.call(exportedCount);
                }
            }
        });
    }

    public String getShareSignature()
    {
        return shareSignature;
    }

    /**
     * The readable header, the hierarchy note and the signature go in EXTRA_TEXT, while the full
     * HTML goes in a file attached as EXTRA_STREAM. A null file just leaves the attachment off.
     */
    private void sendShareIntent(String subject, String hierarchyHtml, String subHTML, Activity activity)
    {
        if (!fileUriExposureDisabled)
            if (Build.VERSION.SDK_INT >= 24) {
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                    fileUriExposureDisabled = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else {
                fileUriExposureDisabled = true;
            }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, subHTML + hierarchyExtra + getShareSignature());
        sendIntent.setType("text/html");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        File shareFile = shareFiles.writeShareFile(subject, hierarchyHtml);
        if (shareFile != null)
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));

        activity.startActivity(Intent.createChooser(sendIntent, shareTitle));
    }

    /**
     * Fills the export template with five values in order: the JSON, today's formatted date, the
     * title and text of a single shared note, and the HTML list. For one id the passed item is the
     * root and fills the title and text slots. For several ids each note is loaded into a JSON
     * array and those two slots stay empty.
     */
    protected String renderHtml(Note item, List<Integer> selectedIds, Activity activity, boolean forImport) throws JSONException
    {
        String template = DisplayFormatter.readRawResource(activity, R.raw.export_tpl);
        StringBuilder sb = new StringBuilder();

        String jsonText;
        String shareTitle = "";
        String shareText = "";

        if (selectedIds.size() == 1)
        {
            shareTitle = formatter.getTitleOrDefault(item);
            // An empty body becomes one space, so the template slot is never empty.
            shareText = Strings.isNullOrEmpty(item.getTextFull()) ? " " : item.getTextFull();


            JSONObject jsonObj = noteToJson(item, true, sb, forImport);
            // The JSON is indented by 3 spaces per level.
            jsonText = jsonObj.toString(3);
        }
        else
        {
            JSONArray sharedObj = new JSONArray();

            for (int id : selectedIds)
            {
                Note rootNote = noteRepository.getNote(id);
                JSONObject jsonObj = noteToJson(rootNote, false, sb, forImport);
                sharedObj.put(jsonObj);
            }

            jsonText = sharedObj.toString(3);
        }

        // org.json writes '/' as '\/', and this turns it back into '/' in the embedded JSON.
        String jsStr = jsonText.replaceAll("\\\\/", "/");
        // A copy keeps its text as stored: ">" is written as a JSON escape, so no "-->" in a note
        // can end the comment that import reads, and the parser gives ">" back.
        if (forImport)
            jsStr = jsStr.replace(">", "\\u003e");

        return String.format(template, jsStr, formatter.formatDate(new Date()), shareTitle, shareText, sb.toString());
    }

    /**
     * Builds the JSON for one note and, recursively, for its sub-notes; the keys and "true"
     * strings match what createNoteFromMap reads back. When emptyTitle is false it also appends an
     * li element for the note to sb, with the children in a nested ul. Every call adds one to
     * exportedCount, so a root with two children and one grandchild counts 4.
     */
    private JSONObject noteToJson(Note rootNote, boolean emptyTitle, StringBuilder sb, boolean forImport) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("id", rootNote.getName());
        // Times are milliseconds since the epoch, taken from Date.getTime.
        item.put("created", rootNote.getCreateDate().getTime());
        item.put("updated", rootNote.getUpdateDate().getTime());

        String title = rootNote.getTitle();
        if (!Strings.isNullOrEmpty(title))
            item.put("title", forImport ? title : title.replaceAll(">", "&gt;"));

        // Entities are decoded in this order, then ">" is escaped again. Example: "a&amp;b<br/>c"
        // becomes "a&b\nc" inside ``` fences. The semicolons are optional, and "&.{1}dash" matches
        // any one letter before "dash". A copy for import keeps the text as stored. The key is the
        // one import reads.
        String description = rootNote.getTextFull();
        if (!Strings.isNullOrEmpty(description) && forImport)
            item.put("note", description);
        else if (!Strings.isNullOrEmpty(description))
            item.put("note", "```\n" + description
                    .replaceAll("&amp;?", "&")
                    .replaceAll("&nbsp;?", " ")
                    .replaceAll("&.{1}dash;?", "-")
                    .replaceAll("<br\\s*/?>", "\n")
                    .replaceAll("&lt;?", "<")
                    .replaceAll(">", "&gt;")
                + "\n```");

        if (rootNote.isSecure())
            item.put("secure", "true");

        // Each extra is written as its type name and its first time value.
        List<ExtraItem> extras = rootNote.getExtras();
        if (extras != null && extras.size() > 0) {
            JSONArray list = new JSONArray();
            item.put("extras", list);
            for (ExtraItem extra : extras) {
                JSONObject bit = new JSONObject();
                bit.put("type", extra.getType().name());
                bit.put("created", extra.getTime1());
                list.put(bit);
            }
        }

        // A task extra marks the note as completed, both in the JSON and as the completed class in
        // the list.
        boolean isCompleted = NoteItemUtils.containsType(rootNote.getExtras(), ExtraItem.ExtraType.task);
        if (isCompleted)
            item.put("completed", "true");

        // The single root note is rendered separately, so only nested notes go into the HTML list
        if (!emptyTitle) {
            sb.append("\n\t<li><span").append(isCompleted ? " class=\"completed\"" : "").append(">");

            // The list text is HTML-encoded; getTitleOrDefault supplies the title, and null
            // becomes empty.
            sb.append(TextUtils.htmlEncode(Strings.nullToEmpty(formatter.getTitleOrDefault(rootNote))));
            sb.append("</span>");

            if (!Strings.isNullOrEmpty(rootNote.getTextFull()))
                sb.append("\n\t<pre").append(isCompleted ? " class=\"completed\"" : "").append(">").append(TextUtils.htmlEncode(rootNote.getTextFull())).append("</pre>");
        }

        // Sub-notes of this note, fetched by its id in manual sort order.
        List<Note> subItems = noteRepository.queryNotesByType(rootNote.getNoteId(), null, false, NoteRepository.SortField.MANUAL, false, 0);

        if (!subItems.isEmpty()) {
            JSONArray subList = new JSONArray();
            item.put("sub-notes", subList);

            if (!emptyTitle) {
                sb.append("\n\t<ul>");
            }
            for (Note subItem : subItems) {

                // Children are always rendered with emptyTitle false, so the single root's
                // children still appear in the list. The ul is left out for the root, so they sit
                // at the top level of the list.
                JSONObject sub = noteToJson(subItem, false, sb, forImport);
                subList.put(sub);
            }
            if (!emptyTitle) {
                sb.append("\n\t</ul>");
            }
        }
        if (!emptyTitle)
            sb.append("</li>");

        this.exportedCount++;

        return item;
    }

}
