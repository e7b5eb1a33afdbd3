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

/**
 * Chart of the dive profile: x is elapsed time and y is depth, both offset by a 20-pixel margin,
 * with depth growing downward from the top margin.
 */
final class SegmentChartPanel extends Panel implements MouseListener, MouseMotionListener {

    Decochek app;

    Image buffer;
    Dimension bufferSize;
    Graphics bufferGraphics;
    Graphics2D graphics2D;

    BasicStroke thickStroke = new BasicStroke(2.0f);
    BasicStroke thinStroke = new BasicStroke(1.0f);

    double xScale;
    double yScale;

    final Color greenColor = new Color(0, 200, 0);
    final Color brightGreenColor = new Color(0, 240, 0);
    final Color redColor = Color.red;
    final Color yellowColor = Color.yellow;
    final Color blueColor = Color.blue;
    final Color whiteColor = Color.white;
    final Color pinkColor = Color.pink;
    boolean dragging;

    Font smallFont = new Font("SansSerif", Font.PLAIN, 9);
    Font font = new Font("SansSerif", Font.PLAIN, 10);

    boolean saturationsOpen = false;
    boolean keyOpen = false;

    boolean dragStarted = false;
    Tooltip tooltip;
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
        Graphics graphics = g;
        Dimension dimension = getSize();
        OptionsPanel options = app.prefsPanel;
        // The off-screen buffer is rebuilt only when the panel size changes; the old graphics
        // context is disposed before it is replaced.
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
        int i = dimension.width - 20;
        int j = dimension.height - 20;
        bufferGraphics.setColor(Color.black);
        bufferGraphics.drawLine(20, 20, 20, j);
        bufferGraphics.drawLine(20, j, i, j);
        double d1;
        // The time axis spans 110% of the dive, but at least 60 minutes, so a short or empty
        // profile still gets a usable scale.
        if ((d1 = app.profile.totalTime() * 1.1) < 60D) {
            d1 = 60D;
        }
        // The minimum depth span depends on units: 160 in feet, 50 in metres.
        double minRange = app.profile.imperial ? 160D : 50D;
        double d2;
        if ((d2 = app.profile.maxDepth() * 1.1) < minRange) {
            d2 = minRange;
        }
        // Scales are units per pixel, so drawing divides by them and mouse handling multiplies by
        // them.
        xScale = d1 / (double)i;
        yScale = d2 / (double)j;
        // Tick spacing is a fifth of the range rounded down to a multiple of ten. For a 60-minute
        // axis, 60/5 = 12 gives ticks every 10 minutes.
        double d3 = (int)(d1 / 5D);
        double d4 = (int)(d2 / 5D);
        // If the range is under 50, the step rounds to 0 and these tick loops never advance.
        int k = (int)d3 - (int)d3 % 10;
        int l = (int)d4 - (int)d4 % 10;
        int i1 = 0;
        do {
            if (i1 >= d1) {
                break;
            }
            int k1 = (int)((double)i1 / xScale) + 20;
            bufferGraphics.setColor(Color.black);
            bufferGraphics.drawLine(k1, j + 5, k1, j);
            bufferGraphics.drawString((new StringBuffer()).append("").append(i1).toString(), k1 + 2, j + 10);
            if (options.viewGrid.getState()) {
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.drawLine(k1, j, k1, 20);
            }
            i1 += k;
        } while (true);
        for (int j1 = 0; (double)j1 < d2; j1 += l) {
            int l1 = (int)((double)j1 / yScale) + 20;
            bufferGraphics.setColor(Color.black);
            bufferGraphics.drawLine(12, l1, 20, l1);
            bufferGraphics.drawString((new StringBuffer()).append("").append(j1).toString(), 6, l1 + 10);
            if (options.viewGrid.getState()) {
                bufferGraphics.setColor(Color.lightGray);
                bufferGraphics.drawLine(20, l1, i, l1);
            }
        }

        // Screen positions are cached on each segment here. The line drawing, hit testing and
        // dragging below all read these cached fields, so this step must run before them.
        Vector vector = app.profile.segments;
        for (int i2 = 0; i2 < vector.size(); i2++) {
            DiveSegment divesegment;
            (divesegment = (DiveSegment)vector.elementAt(i2)).fromIndex = (int)(divesegment.time / xScale) + 20;
            divesegment.toIndex = (int)(divesegment.stopDepth / yScale) + 20;
            // The ceiling and the two equivalent-depth values are pressures, so they are converted
            // to depth before scaling.
            divesegment.ascentIndex = (int)(app.profile.pressureToDepth(divesegment.ceiling) / yScale) + 20;
            divesegment.stepIndex = (int)(app.profile.pressureToDepth(divesegment.equivalentDepth)
                    / yScale) + 20;
            divesegment.cycle = (int)(app.profile.pressureToDepth(divesegment.previousEquivDepth)
                    / yScale) + 20;
        }

        if (options.viewCeiling.getState()) {
            bufferGraphics.setColor(Color.red);
            // Each connecting line runs from the previous segment, so drawing starts at index 1.
            for (int j2 = 1; j2 < vector.size(); j2++) {
                DiveSegment divesegment1 = (DiveSegment)vector.elementAt(j2);
                bufferGraphics.drawLine(
                    divesegment1.previous.fromIndex, divesegment1.previous.ascentIndex,
                    divesegment1.fromIndex, divesegment1.ascentIndex);
            }
        }
        bufferGraphics.setColor(Color.black);
        graphics2D.setStroke(thickStroke);
        for (int k2 = 1; k2 < vector.size(); k2++) {
            DiveSegment divesegment2 = (DiveSegment)vector.elementAt(k2);
            graphics2D.drawLine(
                divesegment2.previous.fromIndex, divesegment2.previous.toIndex, divesegment2.fromIndex,
                divesegment2.toIndex);
        }

        graphics2D.setStroke(thinStroke);
        if (options.viewEnd.getState()) {
            bufferGraphics.setColor(Color.blue);
            for (int l2 = 1; l2 < vector.size(); l2++) {
                DiveSegment divesegment3;
                // A fixed setpoint draws a straight line. Otherwise the line goes to the previous
                // equivalent depth, then a vertical step goes to the new one.
                if ((divesegment3 = (DiveSegment)vector.elementAt(l2)).fixedSetpoint) {
                    bufferGraphics.drawLine(
                        divesegment3.previous.fromIndex, divesegment3.previous.stepIndex, divesegment3.fromIndex,
                        divesegment3.stepIndex);
                } else {
                    bufferGraphics.drawLine(
                        divesegment3.previous.fromIndex, divesegment3.previous.stepIndex, divesegment3.fromIndex,
                        divesegment3.cycle);
                    bufferGraphics.drawLine(
                        divesegment3.fromIndex, divesegment3.cycle, divesegment3.fromIndex,
                        divesegment3.stepIndex);
                }
            }

        }
        bufferGraphics.setFont(smallFont);
        for (int i3 = 0; i3 < vector.size(); i3++) {
            DiveSegment divesegment4 = (DiveSegment)vector.elementAt(i3);
            bufferGraphics.setColor(divesegment4.lockFlag ? brightGreenColor : greenColor);
            // A blink colour set by updateColors overrides the normal green; a locked point draws
            // larger and brighter.
            if (divesegment4.color != null) {
                bufferGraphics.setColor(divesegment4.color);
            }
            int j3 = divesegment4.lockFlag ? 5 : 3;
            bufferGraphics.fillRect(divesegment4.fromIndex - j3, divesegment4.toIndex - j3, j3 * 2, j3 * 2);
            bufferGraphics.setColor(Color.black);
            bufferGraphics.drawRect(divesegment4.fromIndex - j3, divesegment4.toIndex - j3, j3 * 2, j3 * 2);
            // The gas label shows on the first point and wherever the gas or setpoint changes.
            if ((i3 == 0 || divesegment4.gasChanged || divesegment4.setpointChanged)
                    && options.viewGas.getState()) {
                bufferGraphics.fillRoundRect(divesegment4.fromIndex + 4 + 2, divesegment4.toIndex + 2, 6, 16, 4, 4);
                bufferGraphics.drawLine(
                    divesegment4.fromIndex + 4 + 4, divesegment4.toIndex + 2, divesegment4.fromIndex + 4 + 4,
                    divesegment4.toIndex);
                bufferGraphics.drawLine(
                    divesegment4.fromIndex + 4 + 2, divesegment4.toIndex, divesegment4.fromIndex + 4 + 6,
                    divesegment4.toIndex);
                if (divesegment4.fixedSetpoint) {
                    bufferGraphics.drawString("CCR", divesegment4.fromIndex + 4 + 4 + 5, divesegment4.toIndex + 4 + 4);
                    bufferGraphics.drawString((new StringBuffer()).append("").append(divesegment4.setpoint).toString(),
                        divesegment4.fromIndex + 4 + 4 + 5, divesegment4.toIndex + 4 + 4 + 4 + 4);
                } else {
                    bufferGraphics.drawString(divesegment4.gas.name, divesegment4.fromIndex + 4 + 4 + 5,
                        divesegment4.toIndex + 4 + 4);
                }
            }
        }

        // Only one panel can be open at a time: the open one hides the other, and both show while
        // both are closed.
        if (!keyOpen) {
            drawSaturations(bufferGraphics);
        }
        if (!saturationsOpen) {
            drawKey(bufferGraphics);
        }
        graphics.drawImage(buffer, 0, 0, null);
    }

    public final void mouseClicked(MouseEvent mouseevent) {}

    public final void mousePressed(MouseEvent mouseevent) {
        tooltip.hide();
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        if (mouseevent.isPopupTrigger()) {
            app.popupMenu.show(this, i, j);
        } else
        if (i >= 3 && i <= 53 && j >= 3 && j <= 53 && saturationsOpen) {
            saturationsOpen = false;
        } else
        if (i >= 3 && i <= 83 && j >= 3 && j <= 83 && keyOpen) {
            keyOpen = false;
        } else
        if (i >= 3 && i <= 15 && j >= 3 && j <= 15 && !saturationsOpen) {
            saturationsOpen = true;
        } else
        if (i >= 20 && i <= 32 && j >= 3 && j <= 15 && !keyOpen) {
            keyOpen = true;
        } else
        if (hovered != null) {
            app.selectPoint(hovered);
            if (hovered.time > 0.0D) {
                dragging = true;
            }
        }
        mouseevent.consume();
        repaint();
    }

    public final void mouseReleased(MouseEvent mouseevent) {
        if (mouseevent.isPopupTrigger()) {
            app.popupMenu.show(this, mouseevent.getX(), mouseevent.getY());
            mouseevent.consume();
            return;
        }
        if (dragging) {
            dragging = false;
            dragStarted = false;
        }
        repaint();
        mouseevent.consume();
    }

    public final void mouseEntered(MouseEvent mouseevent) {}

    public final void mouseExited(MouseEvent mouseevent) {}

    public final void mouseMoved(MouseEvent mouseevent) {
        tooltip.hide();
        // The hit radius is 8 pixels, compared squared (64) to avoid a square root; the nearest
        // point within it wins.
        double d = 64D;
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        Vector vector = app.profile.segments;
        hovered = null;
        for (int k = 0; k < vector.size(); k++) {
            DiveSegment divesegment;
            double d1 = (
                (divesegment = (DiveSegment)vector.elementAt(k)).fromIndex - i) *
                (divesegment.fromIndex - i) + (divesegment.toIndex - j) * (divesegment.toIndex - j);
            if (d1 < d) {
                tooltip.setPosition(i, j);
                hovered = divesegment;
                d = d1;
            }
        }
    }

    public final void mouseDragged(MouseEvent mouseevent) {
        if (dragging) {
            // The undo state is saved once per drag, on the first motion, not on every event.
            if (!dragStarted) {
                app.saveUndoState();
                dragStarted = true;
            }
            int i = mouseevent.getY();
            // With dragBottom set, neighbours at the same depth as the selected point move with
            // it, so a flat bottom segment stays level.
            if (app.prefsPanel.dragBottom.getState()) {
                DiveSegment divesegment;
                if ((divesegment = app.selectedPoint).stopDepth == divesegment.previous.stopDepth) {
                    divesegment.previous.setDepthIndex((int)((i - 20) * yScale));
                }
                if (divesegment.next != null && divesegment.stopDepth == divesegment.next.stopDepth) {
                    divesegment.next.setDepthIndex((int)((i - 20) * yScale));
                }
            }
            setPoint(mouseevent.getX(), mouseevent.getY());
            repaint();
        }
        mouseevent.consume();
    }

    private void setPoint(int i, int j) {
        // Pixel positions are converted back to depth and time, with the 20-pixel margin removed
        // first.
        app.selectedPoint.setDepthIndexAt((int)((j - 20) * yScale), (int)((i - 20) * xScale));
        app.headerPanel.refresh();
        tooltip.setPosition(i, j);
    }

    private void drawSaturations(Graphics g) {
        int i = saturationsOpen ? 100 : 12;
        g.setColor(Color.white);
        g.fillRect(3, 3, i, i);
        g.setColor(Color.black);
        g.draw3DRect(3, 3, i, i, true);
        if (saturationsOpen) {
            g.setFont(smallFont);
            g.drawString("Saturations", 18, 13);
            DiveSegment divesegment;
            if ((divesegment = app.selectedPoint) == null) {
                return;
            }
            for (int j = 0; j < divesegment
                .heliumTensions.length; j++) {
                g.setColor(Color.red);
                double d;
                int k;
                if ((k = 3 + i - 2 - (int)(
                        (d = divesegment.heliumTensions[j]) / 25000.0)) < 5) {
                    k = 5;
                }

                g.drawLine(4 + j * 2, 3 + i - 1, 4 + j * 2, k);
                g.setColor(Color.blue);
                double d1;
                int l;
                if ((l = 3 + i - 2 - (int)(
                        (d1 = divesegment.nitrogenTensions[j]) / 25000.0)) < 5) {
                    l = 5;
                }

                g.drawLine(5 + j * 2, 3 + i - 1, 5 + j * 2, l);
            }

        } else {
            g.setColor(Color.blue);
            g.drawLine(5, 3 + i - 1, 5, 3 + i - 2);
            g.drawLine(7, 3 + i - 1, 7, 3 + i - 4);
            g.drawLine(9, 3 + i - 1, 9, 3 + i - 6);
            g.drawLine(11, 3 + i - 1, 11, 3 + i - 4);
            g.drawLine(13, 3 + i - 1, 13, 3 + i - 2);
            g.setColor(Color.red);
            g.drawLine(6, 3 + i - 1, 6, 3 + i - 3);
            g.drawLine(8, 3 + i - 1, 8, 3 + i - 5);
            g.drawLine(10, 3 + i - 1, 10, 3 + i - 5);
            g.drawLine(12, 3 + i - 1, 12, 3 + i - 3);
        }
    }

    private void drawKey(Graphics g) {
        int i = keyOpen ? 80 : 12;
        int j = keyOpen ? 3 : 20;
        g.setColor(Color.white);
        g.fillRect(j, 3, i, i);
        g.setColor(Color.black);
        g.draw3DRect(j, 3, i, i, true);
        if (keyOpen) {
            g.setFont(smallFont);
            g.drawString("KEY", j + 20, 13);
            g.drawString("DCS", j + 30, 30);
            g.drawString("PO2", j + 30, 45);
            g.drawString("ICD", j + 30, 60);
            g.drawString("CCR", j + 30, 75);
            g.setColor(Color.red);
            g.fillRect(j + 15, 23, 10, 10);
            g.setColor(Color.blue);
            g.fillRect(j + 15, 38, 10, 10);
            g.setColor(Color.yellow);
            g.fillRect(j + 15, 53, 10, 10);
            g.setColor(Color.pink);
            g.fillRect(j + 15, 68, 10, 10);

        } else {
            g.setColor(Color.red);
            g.fillRect(j + 3, 5, 2, 2);
            g.setColor(Color.blue);
            g.fillRect(j + 3, 8, 2, 2);
            g.setColor(Color.pink);
            g.fillRect(j + 3, 11, 2, 2);
        }
    }

    /**
     * Flagged segments alternate between their warning colour and white on each tick. Priority is
     * DCS or ceiling breach, then ICD, then ppO2, then setpoint overpressure. Unflagged segments
     * get a null colour, which restores the default green.
     */
    public final void updateColors() {
        if (app.profile == null) {
            return;
        }

        boolean flag = false;
        Vector vector;
        if ((vector = app.profile.segments) == null) {
            return;
        }

        // ppO2 gets 0.05 of slack above the preference before a point is flagged.
        double d = app.prefsPanel.maxPpo2.getValue() + 0.05D;
        for (int i = 0; i < vector.size(); i++) {
            DiveSegment divesegment;
            if ((divesegment = (DiveSegment)vector.elementAt(i)).pressure < divesegment.ceiling || !divesegment.warning.equals("")) {
                divesegment
                    .color = divesegment.color != redColor ? redColor : whiteColor;
                flag = true;
                continue;
            }
            if (!divesegment.icdWarning.equals("")) {
                divesegment.color = divesegment.color != yellowColor ? yellowColor : whiteColor;
                flag = true;
                continue;
            }
            if (divesegment.ppO2 > d) {
                divesegment.color = divesegment.color != blueColor ? blueColor : whiteColor;
                flag = true;
            } else
            if (divesegment.overPressure) {
                divesegment.color = divesegment.color !=
                    pinkColor ? pinkColor : whiteColor;
                flag = true;
            } else {
                divesegment.color = null;
            }
        }

        if (flag) {
            repaint();
        }
        if (hovered != null) {
            tooltip.showText(describe(hovered));
        }
    }

    /**
     * Skips the default background clear, since paint fills the whole buffer itself.
     */
    public final void update(Graphics g) {
        paint(g);
    }

    private String describe(DiveSegment divesegment) {
        String s = "";
        if (divesegment.icdCount > 0) {
            s = (new StringBuffer()).append("** ICD Risk : Suggest ").append(divesegment.icdCount).append(
                "% more He **").toString();
        }
        if (!divesegment.warning.equals("")) {
            s = (new StringBuffer()).append(s).append("** DCS Risk **").toString();
        }
        if (divesegment.overPressure) {
            s = (new StringBuffer()).append(s).append("** Unachievable CCR Setpoint **").toString();
        }
        String s1 = app.profile.depthUnit;
        String s2 = "";
        // Gas usage is shown only for points after the start; a fixed setpoint replaces it with
        // the setpoint text.
        if (divesegment.time > 0.0D) {
            s2 = (new StringBuffer()).append("Used ").append((int)divesegment.totalCost).append(
                app.profile.volumeUnit).append(" ").append(
                    divesegment.previousGas.name).toString();
        }
        if (divesegment.fixedSetpoint) {
            s2 = (new StringBuffer()).append("CCR ").append(divesegment.setpoint).toString();
        }
        return (new StringBuffer()).append("").append((int)divesegment.time).append("min ").append(
            divesegment.stopDepth).append(s1).append(" ").append(DiveInfoPanel.truncate(divesegment.ceilingRate, 10)).
            append(s1).
            append(
                "/min ").append(s2).append(" ").append(s).toString();
    }
}
