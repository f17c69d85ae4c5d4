/*
 * Round-trips a share file. It fills the raw export template with a notes JSON block, writes it
 * with ShareFiles and reads it back byte for byte. It then parses the block with NotesHtmlParser
 * and deletes the file. A second test shows that text without the block yields false and a null
 * result.
 */
package au.com.ds.ma.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import au.com.ds.app.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareFilesTest {

    @Test
    public void filledTemplateIsWrittenReadBackAndCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String template = DisplayFormatter.readRawResource(context, R.raw.export_tpl);
        String json = "{\"title\": \"Shop\", \"note\": \"a > b\", \"completed\": \"true\","
                + " \"sub-notes\": [{\"title\": \"Milk\"}]}";
        // The template's format slots take the JSON block first and then four display strings, in
        // the order export_tpl declares them.
        String html = String.format(template, json, "today", "Shop", " ", "<li>Milk</li>");

        ShareFiles files = new ShareFiles(new DisplayFormatter(context));
        File file = files.writeShareFile("notes", html);
        assertEquals(html, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        NotesHtmlParser parser = new NotesHtmlParser();
        assertTrue(parser.containsNotes(html));
        List<Map<String, Object>> notes = parser.parseNotes(html);
        // The ">" in the note text comes back exactly as written after parsing.
        assertEquals("a > b", notes.get(0).get("note"));
        // Sub-notes parse to a list of maps, each keyed by the same field names as the JSON.
        assertEquals("Milk", ((Map<?, ?>) ((List<?>) notes.get(0).get("sub-notes")).get(0)).get("title"));

        files.deleteShareFiles();
        // deleteShareFiles removes the file written above.
        assertFalse(file.exists());
    }

    @Test
    public void textWithoutTheBlockIsNoNotes() {
        NotesHtmlParser parser = new NotesHtmlParser();
        assertFalse(parser.containsNotes("plain shared text"));
        // A missing block gives null rather than an empty list, so callers of parseNotes must
        // check for null.
        assertEquals(null, parser.parseNotes("<!-- no block -->"));
    }
}
