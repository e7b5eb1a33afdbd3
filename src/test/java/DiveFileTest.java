import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.FileDialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Dive files, the Recent menu and the save prompt. */
public class DiveFileTest {
    Decochek app;
    File dir;

    @Before
    public void start() throws Exception {
        dir = Harness.freshDir();
        app = Harness.start(dir);
    }

    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void aSavedAscentReopensAsItWas() throws Exception {
        Harness.onEdt(() -> {
            app.headerPanel.selectSetpoint("1.3");
            app.headerPanel.selectSetpoint("Off");
        });
        Harness.command(app, "doasc");
        String before = times(app.profile.segments);
        String path = new File(dir, "dive.dck").getPath();
        Harness.onEdt(() -> app.saveDive(path));
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), d -> Harness.press(d, d.okButton));
        Harness.command(app, "recent1");
        assertEquals(before, times(app.profile.segments));
        assertEquals("DecoChek 2.04 - dive.dck", app.getTitle());
        for (int i = 0; i < app.profile.segments.size(); i++) {
            assertFalse(Harness.point(app, i).fixedSetpoint);
            assertEquals("", Harness.point(app, i).warning);
        }
    }

    @Test
    public void recentListGrowsToEightNewestFirst() throws Exception {
        for (int i = 1; i <= 9; i++) {
            String path = new File(dir, i + ".dck").getPath();
            Harness.onEdt(() -> app.saveDive(path));
        }
        assertEquals(8, app.prefsPanel.recentFiles.size());
        assertEquals(new File(dir, "9.dck").getPath(), app.prefsPanel.recentFiles.firstElement());
        assertEquals(new File(dir, "2.dck").getPath(), app.prefsPanel.recentFiles.lastElement());
        assertEquals(8, app.recentMenu.getItemCount());
    }

    @Test
    public void openingAMissingFileKeepsTheDive() throws Exception {
        Harness.onEdt(() -> app.openDive(new File(dir, "none.dck").getPath()));
        assertEquals(3, app.profile.segments.size());
        assertEquals(1, app.profile.gases.size());
    }

    @Test
    public void aNewDiveIsNotSavedOverTheLastFile() throws Exception {
        File file = new File(dir, "first.dck");
        Harness.onEdt(() -> app.saveDive(file.getPath()));
        byte[] saved = Files.readAllBytes(file.toPath());
        Harness.command(app, "add");
        // the prompt to save the edited dive is declined
        Harness.answerLater(ConfirmDialog.class, d -> Harness.press(d, d.cancelButton));
        Harness.answer(NewDiveDialog.class, Harness.menu(app, "newf"), d -> {
            d.maxDepth.setValue(20);
            Harness.press(d, d.okButton);
        });
        Harness.answer(FileDialog.class, Harness.menu(app, "save"), d -> {
            d.setFile(null);// cancelled
            d.dispose();
        });
        assertEquals(Arrays.toString(saved), Arrays.toString(Files.readAllBytes(file.toPath())));
    }

    @Test
    public void aDiveThatStartsBelowTheSurfaceOpens() throws Exception {
        File file = new File(dir, "deep.dck");
        Files.writeString(file.toPath(), "DecoChek Dive 2.0\nGasMix Air,any\n0.0,202650.0,Air,0.0\n10.0,202650.0,Air,0.0\n");
        Harness.onEdt(() -> app.openDive(file.getPath()));
        assertEquals(2, app.profile.segments.size());
        assertEquals(10, app.selectedPoint.stopDepth);
    }

    @Test
    public void aFailedSaveLeavesTheDiveModified() throws Exception {
        String path = new File(dir, "missing/dive.dck").getPath();
        Harness.command(app, "add");
        MessageDialog error = Harness.answer(MessageDialog.class, () -> app.saveDive(path),
                d -> Harness.press(d, d.okButton));
        assertEquals("Can't save file " + path, error.messageLabel.getText());
        assertTrue(app.modified);
        assertTrue(app.getTitle().endsWith("*"));
        assertFalse(app.prefsPanel.recentFiles.contains(path));
    }

    static String times(Vector segments) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < segments.size(); i++) {
            text.append(((DiveSegment) segments.elementAt(i)).time).append(' ');
        }
        return text.toString();
    }
}
