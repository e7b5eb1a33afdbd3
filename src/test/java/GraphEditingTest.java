import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Editing the dive on the graph, and the header that shows the selected point. */
public class GraphEditingTest {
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
    public void keysMouseAndPopupEditTheDive() throws Exception {
        Harness.key(app, KeyEvent.VK_HOME);
        assertSame(Harness.point(app, 0), app.selectedPoint);
        Harness.key(app, KeyEvent.VK_PAGE_UP);
        Harness.key(app, KeyEvent.VK_PAGE_UP);
        DiveSegment bottom = Harness.point(app, 2);
        assertSame(bottom, app.selectedPoint);
        Harness.key(app, KeyEvent.VK_RIGHT);
        Harness.key(app, KeyEvent.VK_UP);
        assertEquals(21.0, bottom.time, 0.0);
        assertEquals(39, bottom.stopDepth);
        assertEquals("00:21", app.headerPanel.timeLabel.getText());

        // drag the point to 30 m
        SegmentChartPanel graph = app.diveGraph;
        Harness.onEdt(() -> {
            graph.paint(graph.getGraphics());
            int x = bottom.screenX;
            int y30 = (int) (30 / graph.yScale) + 21;
            graph.mouseMoved(Harness.mouse(graph, MouseEvent.MOUSE_MOVED, x, bottom.screenY));
            graph.mousePressed(Harness.mouse(graph, MouseEvent.MOUSE_PRESSED, x, bottom.screenY));
            graph.mouseDragged(Harness.mouse(graph, MouseEvent.MOUSE_DRAGGED, x, y30));
            graph.mouseReleased(Harness.mouse(graph, MouseEvent.MOUSE_RELEASED, x, y30));
        });
        assertEquals(30, bottom.stopDepth);
        assertEquals("30m", app.headerPanel.depthLabel.getText());

        Harness.command(app, "add");
        assertEquals(4, app.profile.segments.size());
        assertEquals(bottom.time + 1, app.selectedPoint.time, 0.0);
        Harness.command(app, "insert");
        assertEquals(5, app.profile.segments.size());
        Harness.command(app, "delete");
        assertEquals(4, app.profile.segments.size());
        Harness.key(app, KeyEvent.VK_END);
        Harness.command(app, "deleteon");
        assertEquals(3, app.profile.segments.size());
        assertSame(bottom, app.selectedPoint);
    }

    @Test
    public void headerSetsGasAndSetpoint() throws Exception {
        Harness.onEdt(() -> {
            app.profile.findGas("EAN 32", "bottom");
            app.headerPanel.reloadGases();
            app.headerPanel.selectGas("EAN 32");
        });
        DiveSegment bottom = Harness.point(app, 2);
        assertEquals("EAN 32", bottom.gas.name);
        assertEquals(1.6, bottom.ppO2, 0.001);
        Harness.onEdt(() -> app.headerPanel.selectSetpoint("1.3"));
        assertTrue(bottom.fixedSetpoint);
        assertEquals(1.3, bottom.ppO2, 0.001);
        assertEquals("1.3", app.headerPanel.setpointChoice.getSelectedItem());
    }

    @Test
    public void insertBetweenClosePointsMovesTheRestOneMinute() throws Exception {
        Harness.command(app, "add");
        Harness.command(app, "add");
        Harness.onEdt(() -> app.selectPoint(Harness.point(app, 3)));
        Harness.command(app, "insert");
        assertEquals(21.0, Harness.point(app, 3).time, 0.0);
        assertEquals(23.0, Harness.point(app, 5).time, 0.0);
    }

    @Test
    public void flatSegmentOtuFollowsThePowerLaw() {
        // 16 minutes at ppO2 1.05
        assertEquals(16 * Math.pow(0.55 / 0.5, 5.0 / 6.0), Harness.point(app, 2).oxygenTime, 0.001);
    }

    @Test
    public void oxygenTimeIsZeroOnceADescentStaysBelowHalfAnAtmosphere() throws Exception {
        DiveSegment descent = Harness.point(app, 1);
        assertTrue(descent.oxygenTime > 0);
        Harness.onEdt(() -> {
            app.selectPoint(descent);
            app.setDepth(10);// to 10 m, as the Up key does
        });
        assertEquals(0.0, descent.oxygenTime, 0.0);
    }

    @Test
    public void icdWarningColoursTheHeader() throws Exception {
        Harness.onEdt(() -> {
            app.profile.findGas("TMX 6/72", "bottom");
            app.headerPanel.reloadGases();
            app.selectPoint(Harness.point(app, 1));
            app.headerPanel.selectGas("TMX 6/72");
            app.selectPoint(Harness.point(app, 2));
            app.headerPanel.selectGas("TMX 6/72");
            app.addPoint();
            app.selectedPoint.setDepthIndex(39);
            app.headerPanel.selectGas("Air");
        });
        assertEquals("Med ICD", app.selectedPoint.icdWarning);
        assertEquals(Color.orange, app.headerPanel.icdLabel.getBackground());
    }

    @Test
    public void saturationBarsAreVertical() throws Exception {
        SegmentChartPanel graph = app.diveGraph;
        BufferedImage image = new BufferedImage(graph.getWidth(), graph.getHeight(), BufferedImage.TYPE_INT_RGB);
        Harness.onEdt(() -> {
            graph.saturationsOpen = true;
            graph.paint(image.getGraphics());
        });
        // the slowest compartment's nitrogen bar rises from the box floor at x = 5 + 2 * 47
        assertEquals(Color.blue.getRGB(), image.getRGB(99, 100));
    }
}
