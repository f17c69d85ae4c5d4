/*
 * Pins the layout of generated ids: 24 characters built from time, skew, scope and generator id.
 * Worked example: time 0x10 past the base gives 0000000010, skew 3 gives 03, NOTES gives 01 while
 * ACTIONS gives 00, and generator 0x1234 gives 00001234. The tail from index 22 matches for both
 * ids made under one stamp. parseDate returns the stamped time.
 */
package au.com.ds.oakleaf.model;

import static au.com.ds.oakleaf.model.ActionIdGenerator.IdScope.ACTIONS;
import static au.com.ds.oakleaf.model.ActionIdGenerator.IdScope.NOTES;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class ActionIdGeneratorTest {

    @Test
    public void idsCarryTimeSkewScopeAndSequenceAndGiveTheirDateBack() {
        long time = 1262264400000L + 0x10;
        ActionIdGenerator ids = new ActionIdGenerator(0x1234).setTime(time);
        String note = ids.formatId(NOTES, 3);
        // formatKey writes skew 00 here, as the prefix check shows.
        String action = ids.formatKey(ACTIONS);

        assertEquals(24, note.length());
        assertTrue(note, note.startsWith("0000000010" + "03" + "01" + "00001234"));
        assertTrue(action, action.startsWith("0000000010" + "00" + "00" + "00001234"));
        assertEquals(note.substring(22), action.substring(22));
        assertEquals(new Date(time), ActionIdGenerator.parseDate(note));
        assertEquals(new Date(time), ActionIdGenerator.parseDate(action));
    }

    @Test
    public void moreThan256IdsUnderOneStampStayUniqueAndInOrder() {
        ActionIdGenerator ids = new ActionIdGenerator(1).setTime(1262264400000L + 0x10);
        // The empty string sorts before any id, so the first comparison always passes.
        String previous = "";
        // 300 skews exceed two hex digits, yet each id must still sort strictly after the previous
        // one.
        for (int skew = 0; skew < 300; skew++) {
            String id = ids.formatId(ACTIONS, skew);
            assertTrue(id, id.compareTo(previous) > 0);
            previous = id;
        }
    }
}
