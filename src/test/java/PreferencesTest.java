import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/** Preferences are saved to decochek.ini and read back at the next start. */
public class PreferencesTest {
    Decochek app;

    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void changesSurviveARestart() throws Exception {
        File dir = Harness.freshDir();
        app = Harness.start(dir);
        OptionsPanel prefs = app.prefsPanel;
        Harness.choose(prefs.units, "Imperial");
        Harness.choose(prefs.gasUnits, "Bar");
        Harness.choose(prefs.currency, "US");
        Harness.choose(prefs.lastStop, "20");
        Harness.tick(prefs.calculateRanges, true);
        Harness.type(prefs.maxPpo2, "1.55");
        Harness.type(prefs.o2Cost, "2.5");
        Harness.scroll(prefs.conservatism, 5);
        app.dispose();

        app = Harness.start(dir);
        OptionsPanel read = app.prefsPanel;
        assertTrue(app.profile.imperial);
        assertEquals("Bar", read.gasUnits.getSelectedItem());
        assertEquals("US", read.currency.getSelectedItem());
        assertEquals("c", read.o2Cost.unitLabel.getText());
        assertEquals("20", read.lastStop.getSelectedItem());
        assertTrue(read.calculateRanges.getState());
        assertEquals(1.55, read.maxPpo2.getValue(), 1e-9);
        assertEquals(2.5, read.o2Cost.getValue(), 1e-9);
        assertEquals(5, read.conservatism.getValue());
        // the profile is worked out with the conservatism read back
        assertEquals(7.5, app.profile.gasFactor, 1e-9);
    }

    @Test
    public void typedValuesAreRoundedAndReachTheEndsOfTheirRange() throws Exception {
        app = Harness.start();
        OptionsPanel prefs = app.prefsPanel;
        Harness.type(prefs.maxEnd, "30");
        assertEquals(30, prefs.maxEnd.getValue(), 1e-9);
        Harness.choose(prefs.units, "Imperial");
        Harness.type(prefs.avgGasUse, "1.4");
        assertEquals(1.4, prefs.avgGasUse.getValue(), 1e-9);
        Harness.choose(prefs.units, "Metric");
        assertEquals(40, prefs.avgGasUse.getValue(), 1e-9);
    }

    @Test
    public void eachScrollIsHeardOnce() throws Exception {
        app = Harness.start();
        ScrollableValueField field = app.prefsPanel.maxEnd;
        int[] heard = new int[1];
        Harness.onEdt(() -> app.showView(app.tabBar.prefButton));
        field.addListener(e -> heard[0]++);
        for (int i = 0; i < 2; i++) {
            Harness.scroll(field.scrollbar, field.scrollbar.getValue() + 1);
            // the text event each scroll causes is handled before the next
            Thread.sleep(300);
            Harness.onEdt(() -> {});
        }
        assertEquals(38, field.getValue(), 1e-9);
        assertEquals(2, heard[0]);
    }
}
