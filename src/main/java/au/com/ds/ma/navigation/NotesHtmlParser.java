package au.com.ds.ma.navigation;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.LineProcessor;

import net.minidev.json.parser.JSONParser;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A parser for HTML files that carry notes in an embedded comment.
 *
 */
public class NotesHtmlParser
{
	private static final Logger log = LoggerFactory.getLogger(NotesHtmlParser.class);
	/**
	 * Collects the text between the first Memability-notes: marker and the next -->, across lines
	 * if needed, then parses it.
	 */
	private static class NotesCommentReader implements LineProcessor<Object>
	{
		private int startIndex = -1;
		private int endIndex = -1;
		private StringBuilder buffer = new StringBuilder();

		@Override
		public Object getResult()
		{
			return parseBuffer();
		}

		/**
		 * Returns false once both the marker and the end are found, and true before that.
		 */
		@Override
		public boolean processLine(String line)
		{
			// Until the comment start is found
			if (startIndex == -1)
			{
				// Find it
				startIndex =  line.indexOf("Memability-notes:");

				// If there is a start index
				if (startIndex > -1)
				{
					// Look for the end immediately
					endIndex = line.indexOf("-->", startIndex);

					// If we have it
					if (endIndex > -1)
					{
						// Takes the whole comment
						buffer.append(line.substring(startIndex + "Memability-notes:".length(), endIndex));
					}
					else
					{
						// Takes the rest of the line, e.g. the "{" of a multi-line block
						buffer.append(line.substring(startIndex + "Memability-notes:".length()));
					}
				}
			}
			else
			{
				// Still no end index
				if (endIndex == -1)
				{
					// Keep waiting for it
					endIndex = line.indexOf("-->");

					// If missing, take all of it
					if (endIndex == -1)
					{
						// Lines are joined with \n. On a later line the end is searched from the
						// start of the line.
						buffer.append("\n").append(line);
					}
					else
					{
						// Take part of it
						buffer.append("\n").append(line.substring(0, endIndex));
					}
				}
			}

			// Once both ends are found, stop processing
			return (startIndex <= -1 || endIndex <= -1);
		}

		public List<Map<String, Object>> parseBuffer()
		{
			// There may be none, one or many
			Object parsed = null;
			JSONParser jsonParser = new JSONParser(JSONParser.MODE_PERMISSIVE);

			try
			{
				parsed = jsonParser.parse(buffer.toString());
			}
			catch (Exception ex)
			{
				log.info("Error", ex);
			}

			// One
			if (parsed instanceof Map)
			{
				// A single object becomes a one-element list and a list is returned unchecked. A
				// parse failure or any other result gives null.
				return Arrays.asList((Map<String, Object>)parsed);
			}
			else if (parsed instanceof List)
			{
				return (List<Map<String, Object>>)parsed;
			}
			else
			{
				// Nothing
				return null;
			}
		}
	}

	public boolean containsNotes(String notesInfo)
	{
		// Only the first 1000 characters are searched, so a marker further in goes undetected
		// here.
		return (notesInfo.length() < 1000 ? notesInfo : notesInfo.substring(0, 1000)).contains("Memability-notes:");
	}

	public List<Map<String, Object>> parseNotes(String notesInfo)
	{
		try
		{
			// Any exception gives null.
			return (List<Map<String, Object>>) CharStreams.readLines(new InputStreamReader(new ByteArrayInputStream(notesInfo.getBytes()), Charsets.UTF_8), new NotesCommentReader());
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
