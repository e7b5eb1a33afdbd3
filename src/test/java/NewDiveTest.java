import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The New Dive dialog. */
public class NewDiveTest {
    Decochek app;

    @Before
    public void start() throws Exception {
        app = Harness.start(Harness.freshDir("bailout : 1"));
    }

    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void buildsTheDiveFromTheDialog() throws Exception {
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), dialog -> {
            dialog.maxDepth.setValue(30);
            dialog.bottomTime.setValue(25);
            dialog.gasChoice.select("EAN 32");
            dialog.roleChoice.select("bottom");
            Harness.press(dialog, dialog.addButton);
            dialog.gasChoice.select("EAN 50");
            Harness.press(dialog, dialog.addButton);
            dialog.gasList.select(2);
            Harness.press(dialog, dialog.deleteButton);
            Harness.press(dialog, dialog.okButton);
        });
        assertEquals(2, app.profile.gases.size());
        DiveSegment bottom = app.selectedPoint;
        assertEquals(25.0, bottom.time, 0.0);
        assertEquals(30, bottom.stopDepth);
        assertEquals("EAN 32", bottom.gas.name);
        assertEquals("New Dive", app.fileName);
    }

    @Test
    public void closedCircuitThenAnOpenCircuitRepeatDive() throws Exception {
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), dialog -> {
            dialog.circuitChoice.select("Closed Circuit");
            Harness.press(dialog, dialog.okButton);
        });
        assertTrue(app.selectedPoint.fixedSetpoint);
        assertEquals(1.3, app.selectedPoint.setpoint, 0.0);
        Harness.command(app, "doasc");
        assertEquals(1, app.bailoutProfiles.size());
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), dialog -> {
            dialog.repeatCheckbox.setState(true);
            Harness.press(dialog, dialog.okButton);
        });
        for (int i = app.profile.segments.size() - 3; i < app.profile.segments.size(); i++) {
            assertFalse(Harness.point(app, i).fixedSetpoint);
        }
        // the last dive's bailout profile is not this one's
        assertTrue(app.bailoutProfiles.isEmpty());
    }

    @Test
    public void aRepeatDiveWaitsForTheLastToEnd() throws Exception {
        CompletableFuture<MessageDialog> message = Harness.answerLater(MessageDialog.class,
                dialog -> Harness.press(dialog, dialog.okButton));
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), dialog -> {
            dialog.repeatCheckbox.setState(true);
            Harness.press(dialog, dialog.okButton);
        });
        assertEquals("Previous dive must be complete", message.get(20, TimeUnit.SECONDS).messageLabel.getText());
        assertEquals(3, app.profile.segments.size());
    }

    @Test
    public void chooseSuggestsTheBottomMix() throws Exception {
        NewDiveDialog chosen = Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), dialog -> {
            dialog.maxDepth.setValue(60);
            dialog.endDepth.setValue(30);
            Harness.press(dialog, dialog.chooseButton);
            Harness.press(dialog, dialog.cancelButton);
        });
        assertEquals("TMX 22/33", chosen.gasChoice.getSelectedItem());
        assertEquals("bottom", chosen.roleChoice.getSelectedItem());
    }
}
