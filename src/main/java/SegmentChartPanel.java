/*
 * Draws the dive plan as a depth-over-time chart in an AWT panel and lets the user select and drag
 * its points. paint renders into an off-screen image with 20-pixel margins, turning each segment's
 * time and depth into pixel positions that it stores on the segment itself. mouseMoved hit-tests
 * those stored positions to find the hovered point, mousePressed selects it or toggles the two
 * corner boxes, and mouseDragged converts pixels back to depth and time through the scales from
 * the last paint. A timer blinks points that carry warnings by toggling their colour on the event
 * thread, and it also refreshes the hover tooltip.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

final class SegmentChartPanel extends Panel implements MouseListener, MouseMotionListener {

    Decochek app;

    /**
     * Off-screen image that paint recreates whenever the panel size changes. graphics2D is the
     * same Graphics object cast so that stroke widths can be set.
     */
    Image buffer;
    Dimension bufferSize;
    Graphics bufferGraphics;
    Graphics2D graphics2D;

    BasicStroke thickStroke = new BasicStroke(2.0f);
    BasicStroke thinStroke = new BasicStroke(1.0f);

    /**
     * Data units per pixel, set in each paint and reused by the drag handlers to turn pixels back
     * into depth and time.
     */
    double xScale;
    double yScale;

    final Color greenColor = new Color(0, 200, 0);
    final Color brightGreenColor = new Color(0, 240, 0);
    final Color redColor = Color.red;
    final Color yellowColor = Color.yellow;
    final Color blueColor = Color.blue;
    final Color whiteColor = Color.white;
    final Color pinkColor = Color.pink;
    /**
     * True from a press on a draggable point until release. dragStarted records that the undo
     * state was already saved for this drag.
     */
    boolean dragging;

    Font smallFont = new Font("SansSerif", Font.PLAIN, 9);
    Font font = new Font("SansSerif", Font.PLAIN, 10);

    /**
     * Open state of the two top-left boxes; while one is open, paint does not draw the other,
     * since they would overlap.
     */
    boolean saturationsOpen = false;
    boolean keyOpen = false;

    boolean dragStarted = false;
    Tooltip tooltip;
    /**
     * Closest point within the hover radius, set by mouseMoved. mousePressed selects it and each
     * timer tick shows its tooltip.
     */
    DiveSegment hovered;

    Timer timer;

    /**
     * The blink timer runs from construction and fires on its own thread every 750 ms; each tick
     * runs updateColors on the event thread, where the segments are edited and painted.
     */
    SegmentChartPanel(Decochek app) {
        this.app = app;
        setLayout(null);
        addMouseListener(this);
        setFont(font);
        timer = new Timer();
        // Periodically toggles the warning colours so flagged points blink
        timer.schedule(new TimerTask() {

            public final void run() {
                EventQueue.invokeLater(new Runnable() {
                    public final void run() {
                        updateColors();
                    }
                });
            }
        },
        0L, 750L);
        tooltip = new Tooltip("", this);
        addMouseMotionListener(this);
    }

    public final void paint(Graphics g) {
        Dimension dimension = getSize();
        OptionsPanel options = app.prefsPanel;
        // bufferSize is null until the first paint, and the buffer == null test short-circuits
        // before bufferSize is read.
        if (buffer == null || dimension.width != bufferSize.width || dimension.height != bufferSize.height) {
            buffer = createImage(dimension.width, dimension.height);
            bufferSize = dimension;
            if (bufferGraphics != null) {
                bufferGraphics.dispose();
            }
            bufferGraphics = buffer.getGraphics();
            graphics2D = (Graphics2D)bufferGraphics;
        }
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(new Color(220, 240, 255));
        bufferGraphics.fillRect(0, 0, dimension.width, dimension.height);
        int right = dimension.width - 20;
        int bottom = dimension.height - 20;
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawLine(20, 20, 20, bottom);
        bufferGraphics.drawLine(20, bottom, right, bottom);
        // Adds 10% headroom past the last point, with at least 60 minutes of time and 50 m or 160
        // ft of depth.
        double timeRange = app.profile.totalTime() * 1.1;
        if (timeRange < 60D) {
            timeRange = 60D;
        }
        double minRange = app.profile.imperial ? 160D : 50D;
        double depthRange = app.profile.maxDepth() * 1.1;
        if (depthRange < minRange) {
            depthRange = minRange;
        }
        // A value v maps to the pixel v / scale + 20. For example, with right = 600 and timeRange
        // = 66, xScale is 0.11, so 33 minutes lands at x = 320.
        xScale = timeRange / right;
        yScale = depthRange / bottom;
        int timeFifth = (int)(timeRange / 5D);
        int depthFifth = (int)(depthRange / 5D);
        // Each tick step is a fifth of the range rounded down to a multiple of 10. For example, 66
        // gives 13, which rounds to 10. The minimum ranges keep every step at 10 or more, so both
        // tick loops always advance.
        int timeStep = timeFifth - timeFifth % 10;
        int depthStep = depthFifth - depthFifth % 10;
        for (int time = 0; time < timeRange; time += timeStep) {
            int x = (int)(time / xScale) + 20;
            bufferGraphics.setColor(Color.black);
            bufferGraphics.drawLine(x, bottom + 5, x, bottom);
            bufferGraphics.drawString("" + time, x + 2, bottom + 10);
            if (options.viewGrid.getState()) {
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.drawLine(x, bottom, x, 20);
            }
        }
        for (int depth = 0; depth < depthRange; depth += depthStep) {
            int y = (int)(depth / yScale) + 20;
            bufferGraphics.setColor(Color.black);
            bufferGraphics.drawLine(12, y, 20, y);
            bufferGraphics.drawString("" + depth, 6, y + 10);
            if (options.viewGrid.getState()) {
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.drawLine(20, y, right, y);
            }
        }

        Vector segments = app.profile.segments;
        // Stores pixel positions on each segment so that the later drawing passes and mouseMoved
        // can use them without recomputing.
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            segment.screenX = (int)(segment.time / xScale) + 20;
            segment.screenY = (int)(segment.stopDepth / yScale) + 20;
            // Ceiling and equivalent depth are pressures, so they are turned into depth before
            // scaling.
            segment.ceilingY = (int)(app.profile.pressureToDepth(segment.ceiling) / yScale) + 20;
            segment.endY = (int)(app.profile.pressureToDepth(segment.equivalentDepth)
                    / yScale) + 20;
            segment.previousEndY = (int)(app.profile.pressureToDepth(segment.previousEquivDepth)
                    / yScale) + 20;
        }

        if (options.viewCeiling.getState()) {
            bufferGraphics.setColor(Color.red);
            // These loops start at 1 because each line joins a point to its previous point.
            for (int i = 1; i < segments.size(); i++) {
                DiveSegment segment = (DiveSegment)segments.elementAt(i);
                bufferGraphics.drawLine(
                    segment.previous.screenX, segment.previous.ceilingY,
                    segment.screenX, segment.ceilingY);
            }
        }
        bufferGraphics.setColor(Color.black);
        graphics2D.setStroke(thickStroke);
        for (int i = 1; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            graphics2D.drawLine(
                segment.previous.screenX, segment.previous.screenY, segment.screenX,
                segment.screenY);
        }

        graphics2D.setStroke(thinStroke);
        if (options.viewEnd.getState()) {
            bufferGraphics.setColor(Color.blue);
            for (int i = 1; i < segments.size(); i++) {
                DiveSegment segment = (DiveSegment)segments.elementAt(i);
                // Fixed-setpoint segments get one straight line. Other segments get a line to this
                // point's previousEquivDepth level and then a vertical step to its own endY.
                if (segment.fixedSetpoint) {
                    bufferGraphics.drawLine(
                        segment.previous.screenX, segment.previous.endY, segment.screenX,
                        segment.endY);
                } else {
                    bufferGraphics.drawLine(
                        segment.previous.screenX, segment.previous.endY, segment.screenX,
                        segment.previousEndY);
                    bufferGraphics.drawLine(
                        segment.screenX, segment.previousEndY, segment.screenX,
                        segment.endY);
                }
            }

        }
        bufferGraphics.setFont(smallFont);
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            bufferGraphics.setColor(segment.selected ? brightGreenColor : greenColor);
            // A blink colour set by updateColors overrides the normal green; the selected point draws
            // larger and brighter.
            if (segment.color != null) {
                bufferGraphics.setColor(segment.color);
            }
            // Markers are 6 pixels square, or 10 pixels when selected.
            int half = segment.selected ? 5 : 3;
            bufferGraphics.fillRect(segment.screenX - half, segment.screenY - half, half * 2, half * 2);
            bufferGraphics.setColor(Color.black);
            bufferGraphics.drawRect(segment.screenX - half, segment.screenY - half, half * 2, half * 2);
            // A cylinder label appears on the first point and wherever the gas or setpoint
            // changes. A fixed-setpoint segment shows "CCR" and its setpoint in place of a gas
            // name.
            if ((i == 0 || segment.gasChanged || segment.setpointChanged)
                    && options.viewGas.getState()) {
                bufferGraphics.fillRoundRect(segment.screenX + 4 + 2, segment.screenY + 2, 6, 16, 4, 4);
                bufferGraphics.drawLine(
                    segment.screenX + 4 + 4, segment.screenY + 2, segment.screenX + 4 + 4,
                    segment.screenY);
                bufferGraphics.drawLine(
                    segment.screenX + 4 + 2, segment.screenY, segment.screenX + 4 + 6,
                    segment.screenY);
                if (segment.fixedSetpoint) {
                    bufferGraphics.drawString("CCR", segment.screenX + 4 + 4 + 5, segment.screenY + 4 + 4);
                    bufferGraphics.drawString("" + segment.setpoint,
                        segment.screenX + 4 + 4 + 5, segment.screenY + 4 + 4 + 4 + 4);
                } else {
                    bufferGraphics.drawString(segment.gas.name, segment.screenX + 4 + 4 + 5,
                        segment.screenY + 4 + 4);
                }
            }
        }

        if (!keyOpen) {
            drawSaturations(bufferGraphics);
        }
        if (!saturationsOpen) {
            drawKey(bufferGraphics);
        }
        // Copies the finished frame to the screen in one step.
        g.drawImage(buffer, 0, 0, null);
    }

    public final void mouseClicked(MouseEvent e) {}

    public final void mousePressed(MouseEvent e) {
        tooltip.hide();
        int x = e.getX();
        int y = e.getY();
        // The popup check comes first. Then clicks in an open box close it, then the closed box
        // icons open them, and only after that can a click select a point.
        if (e.isPopupTrigger()) {
            app.popupMenu.show(this, x, y);
        } else
        if (x >= 3 && x <= 53 && y >= 3 && y <= 53 && saturationsOpen) {
            saturationsOpen = false;
        } else
        if (x >= 3 && x <= 83 && y >= 3 && y <= 83 && keyOpen) {
            keyOpen = false;
        } else
        if (x >= 3 && x <= 15 && y >= 3 && y <= 15 && !saturationsOpen) {
            saturationsOpen = true;
        } else
        if (x >= 20 && x <= 32 && y >= 3 && y <= 15 && !keyOpen) {
            keyOpen = true;
        } else
        if (hovered != null) {
            app.selectPoint(hovered);
            if (hovered.time > 0.0D) {
                dragging = true;
            }
        }
        e.consume();
        repaint();
    }

    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            app.popupMenu.show(this, e.getX(), e.getY());
            e.consume();
            return;
        }
        if (dragging) {
            dragging = false;
            dragStarted = false;
        }
        repaint();
        e.consume();
    }

    public final void mouseEntered(MouseEvent e) {}

    public final void mouseExited(MouseEvent e) {}

    public final void mouseMoved(MouseEvent e) {
        tooltip.hide();
        // Compares squared pixel distances, so a point must be under 8 pixels away to count. The
        // closest such point wins.
        double nearest = 64D;
        int x = e.getX();
        int y = e.getY();
        Vector segments = app.profile.segments;
        hovered = null;
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            double distance = (segment.screenX - x) *
                (segment.screenX - x) + (segment.screenY - y) * (segment.screenY - y);
            if (distance < nearest) {
                tooltip.setPosition(x, y);
                hovered = segment;
                nearest = distance;
            }
        }
    }

    public final void mouseDragged(MouseEvent e) {
        if (dragging) {
            // Saves undo state once per drag, before the first change; mouseReleased clears
            // dragStarted so the next drag saves again.
            if (!dragStarted) {
                app.saveUndoState();
                dragStarted = true;
            }
            int y = e.getY();
            if (app.prefsPanel.dragBottom.getState()) {
                DiveSegment point = app.selectedPoint;
                // Neighbours at the same depth move with the selected point, which keeps a flat
                // bottom flat. The comparison uses the selected point's depth from before setPoint
                // moves it.
                if (point.stopDepth == point.previous.stopDepth) {
                    point.previous.setDepthIndex((int)((y - 20) * yScale));
                }
                if (point.next != null && point.stopDepth == point.next.stopDepth) {
                    point.next.setDepthIndex((int)((y - 20) * yScale));
                }
            }
            setPoint(e.getX(), e.getY());
            repaint();
        }
        e.consume();
    }

    private void setPoint(int x, int y) {
        // Converts pixels back with truncation; for example, with yScale 0.1, y = 320 gives depth
        // index 30.
        app.selectedPoint.setDepthIndexAt((int)((y - 20) * yScale), (int)((x - 20) * xScale));
        app.headerPanel.refresh();
        tooltip.setPosition(x, y);
    }

    private void drawSaturations(Graphics g) {
        int size = saturationsOpen ? 100 : 12;
        g.setColor(Color.white);
        g.fillRect(3, 3, size, size);
        g.setColor(Color.black);
        g.draw3DRect(3, 3, size, size, true);
        if (saturationsOpen) {
            g.setFont(smallFont);
            g.drawString("Saturations", 18, 13);
            DiveSegment point = app.selectedPoint;
            if (point == null) {
                return;
            }
            for (int i = 0; i < point
                .heliumTensions.length; i++) {
                g.setColor(Color.red);
                // Each bar is tension / 25000 pixels tall and is clamped so its top stays at y 5
                // or below. For example, a tension of 1000000 gives 40 pixels. Helium bars are red
                // on even columns and nitrogen bars are blue on odd columns.
                int heliumTop = 3 + size - 2 - (int)(
                        point.heliumTensions[i] / 25000.0);
                if (heliumTop < 5) {
                    heliumTop = 5;
                }

                g.drawLine(4 + i * 2, 3 + size - 1, 4 + i * 2, heliumTop);
                g.setColor(Color.blue);
                int nitrogenTop = 3 + size - 2 - (int)(
                        point.nitrogenTensions[i] / 25000.0);
                if (nitrogenTop < 5) {
                    nitrogenTop = 5;
                }

                g.drawLine(5 + i * 2, 3 + size - 1, 5 + i * 2, nitrogenTop);
            }

        } else {
            // The closed icon draws fixed bars and does not depend on the selected point.
            g.setColor(Color.blue);
            g.drawLine(5, 3 + size - 1, 5, 3 + size - 2);
            g.drawLine(7, 3 + size - 1, 7, 3 + size - 4);
            g.drawLine(9, 3 + size - 1, 9, 3 + size - 6);
            g.drawLine(11, 3 + size - 1, 11, 3 + size - 4);
            g.drawLine(13, 3 + size - 1, 13, 3 + size - 2);
            g.setColor(Color.red);
            g.drawLine(6, 3 + size - 1, 6, 3 + size - 3);
            g.drawLine(8, 3 + size - 1, 8, 3 + size - 5);
            g.drawLine(10, 3 + size - 1, 10, 3 + size - 5);
            g.drawLine(12, 3 + size - 1, 12, 3 + size - 3);
        }
    }

    private void drawKey(Graphics g) {
        int size = keyOpen ? 80 : 12;
        int left = keyOpen ? 3 : 20;
        g.setColor(Color.white);
        g.fillRect(left, 3, size, size);
        g.setColor(Color.black);
        g.draw3DRect(left, 3, size, size, true);
        if (keyOpen) {
            g.setFont(smallFont);
            g.drawString("KEY", left + 20, 13);
            g.drawString("DCS", left + 30, 30);
            g.drawString("PO2", left + 30, 45);
            g.drawString("ICD", left + 30, 60);
            g.drawString("CCR", left + 30, 75);
            // These colours match the ones updateColors uses for each kind of warning.
            g.setColor(Color.red);
            g.fillRect(left + 15, 23, 10, 10);
            g.setColor(Color.blue);
            g.fillRect(left + 15, 38, 10, 10);
            g.setColor(Color.yellow);
            g.fillRect(left + 15, 53, 10, 10);
            g.setColor(Color.pink);
            g.fillRect(left + 15, 68, 10, 10);

        } else {
            g.setColor(Color.red);
            g.fillRect(left + 3, 5, 2, 2);
            g.setColor(Color.blue);
            g.fillRect(left + 3, 8, 2, 2);
            g.setColor(Color.pink);
            g.fillRect(left + 3, 11, 2, 2);
        }
    }

    public final void updateColors() {
        // The timer starts in the constructor, so a tick can arrive before the plan or its
        // segments exist.
        if (app.profile == null) {
            return;
        }

        boolean flagged = false;
        Vector segments = app.profile.segments;
        if (segments == null) {
            return;
        }

        // Allows 0.05 over the preferred maximum before flagging high oxygen.
        double ppo2Limit = app.prefsPanel.maxPpo2.getValue() + 0.05D;
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            // Only one colour applies per point, in priority order. A point shallower than its
            // ceiling, meaning lower pressure, or one with a warning is red; then ICD warnings are
            // yellow, high ppO2 is blue and an unachievable setpoint is pink.
            if (segment.pressure < segment.ceiling || !segment.warning.equals("")) {
                // Alternates between the warning colour and white on each 750 ms tick, so a
                // flagged point blinks with a 1.5 s period.
                segment
                    .color = segment.color != redColor ? redColor : whiteColor;
                flagged = true;
                continue;
            }
            if (!segment.icdWarning.equals("")) {
                segment.color = segment.color != yellowColor ? yellowColor : whiteColor;
                flagged = true;
                continue;
            }
            if (segment.ppO2 > ppo2Limit) {
                segment.color = segment.color != blueColor ? blueColor : whiteColor;
                flagged = true;
            } else
            if (segment.overPressure) {
                segment.color = segment.color !=
                    pinkColor ? pinkColor : whiteColor;
                flagged = true;
            } else {
                segment.color = null;
            }
        }

        // Repaints only while at least one point is flagged.
        if (flagged) {
            repaint();
        }
        if (hovered != null) {
            tooltip.showText(describe(hovered));
        }
    }

    public final void update(Graphics g) {
        // Calls paint directly, skipping AWT's default background clear, because paint covers the
        // whole panel from the buffer.
        paint(g);
    }

    private String describe(DiveSegment segment) {
        String warnings = "";
        // The ICD text is assigned and later warnings are appended to it, so the ICD text always
        // comes first.
        if (segment.icdCount > 0) {
            warnings = "** ICD Risk : Suggest " + segment.icdCount +
                "% more He **";
        }
        if (!segment.warning.equals("")) {
            warnings = warnings + "** DCS Risk **";
        }
        if (segment.overPressure) {
            warnings = warnings + "** Unachievable CCR Setpoint **";
        }
        String unit = app.profile.depthUnit;
        String usage = "";
        // Gas usage is shown only for points after time 0, and it names the previous segment's
        // gas. A fixed setpoint replaces the usage with the setpoint.
        if (segment.time > 0.0D) {
            usage = "Used " + (int)segment.totalCost +
                app.profile.volumeUnit + " " +
                    segment.previousGas.name;
        }
        if (segment.fixedSetpoint) {
            usage = "CCR " + segment.setpoint;
        }
        // Shows time as whole minutes, then depth, ceiling rate per minute, usage and warnings.
        return "" + (int)segment.time + "min " +
            segment.stopDepth + unit + " " + DiveInfoPanel.truncate(segment.ceilingRate, 10) +
            unit +
            "/min " + usage + " " + warnings;
    }
}
