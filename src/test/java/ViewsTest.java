/*
 * Each test starts the program through Harness, does its interface work on the event thread
 * through Harness.onEdt, and then checks the panels and the dive profile that the work changed.
 * The app field is shared: every test assigns it, and close disposes it afterwards. Harness.answer
 * handles ConfirmDialog steps by pressing the dialog's OK button. Harness.type and Harness.choose
 * drive sliders and choices, and the checks that follow rely on the view having updated.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The Info grid, Gases, Slate and Blender views. */
public class ViewsTest {
    Decochek app;

    /**
     * Runs after every test, so each test's window is disposed whether the test passes or fails.
     */
    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void infoGridShowsEveryPointWithWarningColoursAndScrolls() throws Exception {
        app = Harness.start();
        // Thirty add commands give the grid enough rows to be taller than its viewport.
        for (int i = 0; i < 30; i++) {
            Harness.command(app, "add");
        }
        Harness.onEdt(() -> app.showView(app.tabBar.gridButton));
        // The grid holds one row for each profile segment.
        assertEquals(app.profile.segments.size(), app.gridPanel.rows.size());
        // Row index 2 is the bottom point. Its column 6 holds the depth, which must read 40.0m on
        // a red background.
        StyledRow bottom = (StyledRow) app.gridPanel.rows.elementAt(2);
        assertEquals("40.0m", bottom.getStrings()[6]);
        assertEquals(Color.red, bottom.getBackgrounds()[6]);
        // The table's height only changes after a repaint lays it out again, so this polls every
        // 50 ms, giving up after 100 tries (about 5 seconds).
        for (int i = 0; i < 100 && app.gridPanel.table.getHeight() <= app.gridPanel.getViewportSize().height; i++) {
            Thread.sleep(50);
        }
        // A table taller than the viewport means the grid can scroll.
        assertTrue(app.gridPanel.table.getHeight() > app.gridPanel.getViewportSize().height);
    }

    @Test
    public void gasesAreAddedRemovedAndKeptInTheCatalogue() throws Exception {
        app = Harness.start();
        GasPanel gases = app.gasesPanel;
        Harness.onEdt(() -> {
            app.showView(app.tabBar.gasButton);
            // List.select raises no item event, so the handler is called by hand on the next line.
            gases.availableList.select(Arrays.asList(gases.availableList.getItems()).indexOf("EAN 50"));
            gases.onAvailableSelected();
            Harness.press(gases, gases.addButton);
        });
        // Only the first 13 characters, "EAN 50 [deco]", are compared, so any text that follows in
        // the entry is ignored.
        assertEquals("EAN 50 [deco]", gases.usedList.getItem(1).substring(0, 13));
        // the header offers the added gas at once
        assertEquals("EAN 50", app.headerPanel.gasChoice.getItem(1));
        // The role and cylinder choices must change the gas at index 1 of the profile, the one
        // just added.
        Harness.choose(gases.roleChoice, "travel");
        Harness.choose(gases.cylinderChoice, "7");
        GasMix added = (GasMix) app.profile.gases.elementAt(1);
        assertEquals("travel", added.role);
        assertEquals(7.0, added.cylinderSize, 0.0);
        // With the added gas still selected, the same button takes it out again, leaving one gas
        // in the profile and in the header.
        Harness.onEdt(() -> Harness.press(gases, gases.addButton));
        assertEquals(1, app.profile.gases.size());
        assertEquals(1, app.headerPanel.gasChoice.getItemCount());

        // Typing an oxygen share that matches no selected gas turns the button into New, and
        // pressing it adds EAN 33 to the catalogue.
        Harness.type(gases.oxygenSlider, "33");
        assertEquals("New", gases.addButton.getLabel());
        Harness.onEdt(() -> Harness.press(gases, gases.addButton));
        assertTrue(Arrays.asList(gases.availableList.getItems()).contains("EAN 33"));
        // Delete asks for confirmation, and pressing OK in the dialog must take EAN 33 out of the
        // catalogue.
        Harness.answer(ConfirmDialog.class, () -> Harness.press(gases, gases.deleteButton),
                d -> Harness.press(d, d.okButton));
        assertFalse(Arrays.asList(gases.availableList.getItems()).contains("EAN 33"));
    }

    @Test
    public void presetLoadRecalculatesTheDive() throws Exception {
        app = Harness.start();
        GasPanel gases = app.gasesPanel;
        Harness.onEdt(() -> {
            // Loading the 80m preset must set TMX 15/45 as the header gas, and the bottom point
            // must get a ppO2 of 0.75.
            gases.presetChoice.select("80m");
            Harness.press(gases, gases.loadButton);
        });
        DiveSegment bottom = Harness.point(app, 2);
        assertEquals("TMX 15/45", app.headerPanel.gasChoice.getSelectedItem());
        assertEquals(0.75, bottom.ppO2, 1e-9);
    }

    @Test
    public void loadCopesWithADeletedGasALostSelectionAndAnEmptyPreset() throws Exception {
        app = Harness.start();
        GasPanel gases = app.gasesPanel;
        // EAN 50 is taken out of the catalogue first, so the preset then names a gas that is not
        // in the catalogue.
        Harness.onEdt(() -> gases.availableList.select(Arrays.asList(gases.availableList.getItems()).indexOf("EAN 50")));
        Harness.answer(ConfirmDialog.class, () -> Harness.press(gases, gases.deleteButton),
                d -> Harness.press(d, d.okButton));
        Harness.onEdt(() -> {
            // A used gas is selected before the load, so the later press shows whether the load
            // cleared that selection.
            gases.usedList.select(0);
            gases.onUsedSelected();
            gases.presetChoice.select("80m");
            Harness.press(gases, gases.loadButton);
        });
        // the preset's EAN 50 is used, though no longer a known gas
        assertEquals(4, gases.usedList.getItemCount());
        assertTrue(Arrays.stream(gases.usedList.getItems()).anyMatch(s -> s.startsWith("EAN 50 [deco]")));
        // the load cleared the selection, so Remove has nothing to take
        Harness.onEdt(() -> Harness.press(gases, gases.addButton));
        assertEquals(4, app.profile.gases.size());
        // a user preset with no gases, as saving an empty list leaves it, loads nothing
        Harness.onEdt(() -> {
            // Emptying User 1 gives a preset with no gases. Loading it must leave the four gases
            // and the bottom gas as they were.
            app.prefsPanel.userMix1.removeAllElements();
            gases.presetChoice.select("User 1");
            Harness.press(gases, gases.loadButton);
        });
        assertEquals(4, app.profile.gases.size());
        assertEquals("TMX 15/45", Harness.point(app, 2).gas.name);
    }

    @Test
    public void slateListsTheStopsWithBailoutColumns() throws Exception {
        // The program starts from a fresh directory whose settings contain "bailout : 1", which
        // puts bailout columns on the slate.
        app = Harness.start(Harness.freshDir("bailout : 1"));
        // findGas is called here for its effect on the profile, so that EAN 50 appears as an -EAN
        // 50 bailout column.
        Harness.onEdt(() -> app.profile.findGas("EAN 50", "deco"));
        Harness.command(app, "doasc");
        Harness.onEdt(() -> app.showView(app.tabBar.slateButton));
        String[] lines = app.slatePanel.planArea.getText().split("\n");
        assertTrue(lines[0].startsWith("Depth  Arrive Stop   Leave  Mix       -Air       -EAN 50"));
        assertEquals("40     00:04  00:16  00:20  Air", lines[3].trim());
    }

    @Test
    public void blendWorksOutTheFillForTheChosenMix() throws Exception {
        app = Harness.start();
        GasPanel gases = app.gasesPanel;
        Harness.onEdt(() -> {
            app.profile.findGas("TMX 18/45", "bottom");
            // refresh puts the new TMX 18/45 into usedList so that index 0 can be selected before
            // pressing Blend.
            gases.refresh();
            gases.usedList.select(0);
            Harness.press(gases, gases.blendButton);
        });
        String fill = app.blenderPanel.resultArea.getText();
        assertTrue(fill, fill.contains("End Mix TMX 18/45 @ 232.0 bar"));
        assertTrue(fill, fill.contains(" bar HE to "));
        assertTrue(fill, fill.contains("Total cost of mix : \u00A3"));
        // A target of 10% oxygen and no helium cannot be made, so the result must end with "Not
        // possible".
        Harness.type(app.blenderPanel.wantSide.oxygenSlider, "10");
        Harness.type(app.blenderPanel.wantSide.heliumSlider, "0");
        assertTrue(app.blenderPanel.resultArea.getText().endsWith("Not possible"));
    }

    @Test
    public void theOxygenNeedleStopsAtOnePercent() throws Exception {
        app = Harness.start();
        GasMixGauge want = app.blenderPanel.wantSide;
        BufferedImage image = new BufferedImage(210, 210, BufferedImage.TYPE_INT_RGB);
        Harness.onEdt(() -> {
            // The dial is painted once into an off-screen 210 by 210 image before the mouse events
            // are sent to it.
            want.dial.paint(image.getGraphics());
            // from the needle at 21% to the end stop of the upper scale
            want.dial.mousePressed(Harness.mouse(want.dial, MouseEvent.MOUSE_PRESSED, 72, 45));
            // The drag goes past the end of the scale, and the value must stop at 1% in the gauge,
            // in its slider and in the fill text.
            want.dial.mouseDragged(Harness.mouse(want.dial, MouseEvent.MOUSE_DRAGGED, 33, 45));
            want.dial.mouseReleased(Harness.mouse(want.dial, MouseEvent.MOUSE_RELEASED, 33, 45));
        });
        assertEquals(1, want.oxygenPercent);
        assertEquals(1, want.oxygenSlider.getValue(), 0.0);
        assertTrue(app.blenderPanel.resultArea.getText().contains("End Mix EAN 1 @ 232.0 bar"));
    }

    @Test
    public void blenderRoundsPressuresAndPrintsPenceInTwoDigits() throws Exception {
        app = Harness.start();
        ConversionPanel blender = app.blenderPanel;
        Harness.type(app.prefsPanel.o2Cost, "5.0");
        Harness.onEdt(() -> {
            blender.wantSide.oxygenPercent = 50;
            blender.wantSide.nitrogenPercent = 50;
            // This pressure is not a whole number, yet the fill text must show it rounded as 230.0
            // bar.
            blender.wantSide.pressureBar = 230 / 3.5;
            blender.wantSide.refresh();
            // Changing the fields does not notify anyone, so the event is sent by hand to make the
            // blender work out the fill again.
            blender.wantSide.notifyListeners(new GasEvent(blender.wantSide));
        });
        String fill = blender.resultArea.getText();
        assertTrue(fill, fill.contains("End Mix EAN 50 @ 230.0 bar"));
        // (?s) lets .* run across lines. The O2 cost must be pounds followed by exactly two digits
        // of pence, then " )".
        assertTrue(fill, fill.matches("(?s).*O2 .*= \u00A3\\d+\\.\\d\\d \\).*"));
    }
}
