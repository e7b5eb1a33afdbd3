import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Undo and Redo of edits. */
public class UndoRedoTest {
    Decochek app;

    @Before
    public void start() throws Exception {
        app = Harness.start();
    }

    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void undoAndRedoRestoreTheEdit() throws Exception {
        Harness.key(app, KeyEvent.VK_RIGHT);
        assertEquals(21.0, app.selectedPoint.time, 0.0);
        Harness.command(app, "undo");
        assertEquals(20.0, Harness.point(app, 2).time, 0.0);
        Harness.command(app, "redo");
        assertEquals(21.0, Harness.point(app, 2).time, 0.0);
        // the selection is the redone dive's point, so editing it goes on working
        assertSame(Harness.point(app, 2), app.selectedPoint);
        Harness.key(app, KeyEvent.VK_RIGHT);
        assertEquals(22.0, Harness.point(app, 2).time, 0.0);
    }

    @Test
    public void undoAfterAddRemovesTheAddedPoint() throws Exception {
        Harness.key(app, KeyEvent.VK_RIGHT);
        Harness.command(app, "add");
        Harness.command(app, "undo");
        assertEquals(3, app.profile.segments.size());
        assertEquals(21.0, Harness.point(app, 2).time, 0.0);
    }

    @Test
    public void undoOfASetpointBringsBackTheMix() throws Exception {
        Harness.key(app, KeyEvent.VK_HOME);
        Harness.key(app, KeyEvent.VK_PAGE_UP);
        Harness.key(app, KeyEvent.VK_DOWN);
        Harness.choose(app.headerPanel.setpointChoice, "1.0");
        Harness.command(app, "undo");
        DiveSegment point = Harness.point(app, 1);
        assertEquals(21, point.gas.oxygen);
        assertEquals(DivePlan.pascalToAtm(point.pressure) * 0.21, point.ppO2, 1e-9);
    }
}
