import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Ascent > Create, TrackBack and Show Range. */
public class AscentTest {
    Decochek app;

    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void createsATrimixAscentWithBailoutsAndRanges() throws Exception {
        app = Harness.start(Harness.freshDir("bailout : 1", "ranges : 1"));
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), dialog -> {
            dialog.presetChoice.select("80m");
            Harness.press(dialog, dialog.loadButton);
            Harness.press(dialog, dialog.okButton);
        });
        Harness.command(app, "doasc");
        Vector segments = app.profile.segments;
        DiveSegment last = (DiveSegment) segments.lastElement();
        assertEquals(0, last.stopDepth);
        boolean switched = false;
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment point = (DiveSegment) segments.elementAt(i);
            assertEquals("", point.warning);
            switched |= point.gas.name.equals("EAN 50");
        }
        assertTrue(switched);
        // one bailout profile for each deco gas lost: TMX 20/30, EAN 50 and 100%
        assertEquals(3, app.bailoutProfiles.size());
        assertTrue(app.rangeProfiles.size() > 0);
    }

    @Test
    public void trackBackReturnsAlongTheWayInThenAscends() throws Exception {
        app = Harness.start();
        Harness.command(app, "tback");
        DiveSegment back = Harness.point(app, 3);
        assertEquals(36.0, back.time, 0.0);
        assertEquals(40, back.stopDepth);
        assertEquals(0, ((DiveSegment) app.profile.segments.lastElement()).stopDepth);
    }

    @Test
    public void showRangeTellsWhenThereAreNoneThenShowsTheTable() throws Exception {
        app = Harness.start(Harness.freshDir("ranges : 1"));
        MessageDialog none = Harness.answer(MessageDialog.class, Harness.menu(app, "range"),
                dialog -> Harness.press(dialog, dialog.okButton));
        assertEquals("No Ranges Calculated", none.messageLabel.getText());
        Harness.command(app, "doasc");
        Harness.command(app, "range");
        assertEquals("Range", app.tabBar.title);
        assertTrue(app.rangePanel.planArea.getText().contains("  40 m"));
        // each range column gives the time the stop is left
        DiveSegment leave = null;
        Vector last = (Vector) app.rangeProfiles.lastElement();
        for (int i = 0; i < last.size(); i++) {
            if (((DiveSegment) last.elementAt(i)).stopDepth == 3) {
                leave = (DiveSegment) last.elementAt(i);
            }
        }
        String row = app.rangePanel.planArea.getText().split("\n")[4];
        assertTrue(row, row.startsWith("  3 m") && row.trim().endsWith(DiveTablePane.formatTime((int) leave.time)));
    }
}
