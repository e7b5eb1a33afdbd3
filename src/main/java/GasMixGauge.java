/*
 * Lets the user pick a three-gas mix in percent, plus a pressure and optionally a volume, either
 * with the sliders on the left or by dragging needles on a painted dial. Both paths write the same
 * outer fields: the sliders go through onSliderChange, and the dial goes through Dial's mouse
 * handlers. refresh copies the fields back into the sliders and the read-only nitrogen field.
 * Nitrogen is recomputed as 100 minus oxygen and helium whenever either changes, and the gas that
 * overflows is cut back so nitrogen never goes below zero. Dial.paint sets the centre and radii
 * that the mouse handlers hit-test against, so dragging relies on an earlier paint.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

//
// Gas mix chooser. Contains composition sliders, a dial with needles for
// the mix, pressure and volume, and volume/pressure sliders. Notifies
// listeners when a value is changed.
//

final class GasMixGauge extends Panel {

   /**
    * nitrogenPercent is never set by the user; it is recomputed as 100 - (oxygenPercent +
    * heliumPercent).
    */
   int oxygenPercent = 21;
   int nitrogenPercent = 79;
   int heliumPercent = 0;

   /**
    * Both are held in dial scale units rather than in slider units. The pressure slider shows 3.5
    * times pressureBar, and the volume slider shows volumeLitres divided by 2.5, so the starting
    * 80 and 50 appear as 280 and 20.
    */
   double volumeLitres = 50;
   double pressureBar = 80;

   /**
    * Which needle the pointer holds: 0 for none, 1 oxygen, 2 helium, 3 pressure, 4 volume. While
    * it is above zero, onSliderChange ignores slider events.
    */
   int dragTarget = 0;

   /**
    * Set by Dial.paint from the canvas size and read by the mouse handlers for hit-testing; they
    * stay zero until the first paint.
    */
   int centerX = 0;
   int centerY = 0;
   double pressureRadius = 0;
   double volumeRadius = 0;

   protected Vector listeners = new Vector();

   /**
    * dragging becomes true on the first drag movement and makes paint draw the held value beside
    * its needle. hasVolume decides whether the volume slider, volume arc, its ticks, labels and
    * needle are shown.
    */
   boolean dragging = false;
   boolean hasVolume = true;

   Dial dial = new Dial();

   ScrollableValueField oxygenSlider = new ScrollableValueField(
      "O2%", 30, 1, 1, 100, ""
   );
   ScrollableValueField heliumSlider = new ScrollableValueField(
      "HE%", 30, 1, 0, 100, ""
   );
   ScrollableValueField volumeSlider = new ScrollableValueField(
      "", 5, 1, 1, 40, "L"
   );
   ScrollableValueField pressureSlider = new ScrollableValueField(
      "", 5, 1, 1, 350, "bar"
   );

   TextField mixField = new TextField(3);

   /**
    * Shared by every slider; onSliderChange tells them apart by comparing the event source.
    */
   ValueListener sliderListener = new ValueListener() {
      public final void onValueChanged(ValueEvent event) {
         GasMixGauge.this.onSliderChange(event);
      }
   };

   /**
    * While this is false, onSliderChange returns at once, so widget changes made during
    * construction are not handled as user input.
    */
   boolean updating = true;

   Color backgroundColor = new Color(255, 255, 240);

   GasMixGauge() {
      this(true);
   }

   /**
    * With volumeControl false the volume slider is never added and the dial leaves out its volume
    * scale, though volumeLitres keeps its value.
    */
   GasMixGauge(boolean volumeControl) {
      hasVolume = volumeControl;
      // With no layout manager, every child is placed with setBounds, so the fixed pixel positions
      // below make up the whole panel.
      setLayout(null);
      add(dial);
      dial.setBounds(80, 0, 210, 210);
      add(oxygenSlider);
      oxygenSlider.setBounds(0, 0, 80, 20);
      oxygenSlider.addListener(sliderListener);
      add(heliumSlider);
      heliumSlider.setBounds(0, 30, 80, 20);
      heliumSlider.addListener(sliderListener);
      Label label = new Label("N2%");
      add(label);
      label.setBounds(0, 60, 30, 20);
      add(mixField);
      mixField.setBounds(30, 60, 35, 20);
      mixField.setEditable(false);
      if (volumeControl) {
         label = new Label("Volume");
         add(label);
         label.setBounds(0, 120, 60, 20);
         add(volumeSlider);
         volumeSlider.setBounds(0, 140, 80, 20);
         volumeSlider.addListener(sliderListener);
      }
      label = new Label("Pressure");
      add(label);
      label.setBounds(0, 170, 60, 20);
      add(pressureSlider);
      pressureSlider.setBounds(0, 190, 80, 20);
      pressureSlider.addListener(sliderListener);
      // refresh runs with the guard off, so any change events raised by its setValue calls are
      // dropped instead of recomputing the mix.
      updating = false;
      refresh();
      updating = true;
   }

   /**
    * Converts the fields into slider units, so pressureBar 80 becomes 3.5 * 80 = 280 and
    * volumeLitres 50 becomes 50 / 2.5 = 20. It is also called on every dial drag step to keep the
    * sliders in line with the needles.
    */
   public final void refresh() {
      oxygenSlider.setValue(oxygenPercent);
      heliumSlider.setValue(heliumPercent);
      mixField.setText(""+nitrogenPercent);
      pressureSlider.setValue(3.5*pressureBar);
      if (hasVolume) {
         volumeSlider.setValue(volumeLitres/2.5);
      }
   }

   /**
    * Writes a slider's new value into the fields after a range check, then repaints the dial and
    * tells listeners. A value outside its range is dropped, but the repaint and notification still
    * happen.
    */
   public final void onSliderChange(ValueEvent e) {
      if (!updating) { return; }
      // During a dial drag, refresh is setting the sliders, so their events must not write back
      // into the fields.
      if (dragTarget > 0) { return; }
      int newHe = (int)heliumSlider.getValue();
      int newO = (int)oxygenSlider.getValue();
      if (e.getSource() == oxygenSlider) {
         if (newO > 0 && newO <= 100) {
            oxygenPercent = newO;
            // If oxygen plus helium exceed 100, helium gives way. With helium 30 and oxygen moved
            // to 80, nitrogen is -10, so helium becomes 20, nitrogen 0, and the helium slider is
            // reset to match.
            nitrogenPercent = 100 - (oxygenPercent + heliumPercent);
            if (nitrogenPercent < 0) {
               heliumPercent = heliumPercent + nitrogenPercent;
               nitrogenPercent = 0;
            }
            if (newHe != heliumPercent) {
               heliumSlider.setValue(heliumPercent);
            }
            mixField.setText(""+nitrogenPercent);
         }
      } else if (e.getSource() == heliumSlider) {
         // Capping helium at 99 means oxygen left after a cut is at least 1. With oxygen 21 and
         // helium moved to 90, nitrogen is -11, so oxygen drops to 10.
         if (newHe >= 0 && newHe <= 99) {
            heliumPercent = newHe;
            nitrogenPercent = 100 - (oxygenPercent + heliumPercent);
            if (nitrogenPercent < 0) {
               oxygenPercent = oxygenPercent + nitrogenPercent;
               nitrogenPercent = 0;
            }
            if (newO != oxygenPercent) {
               oxygenSlider.setValue(oxygenPercent);
            }
            mixField.setText(""+nitrogenPercent);
         }
      } else if (e.getSource() == volumeSlider) {
         int newVolume = (int)volumeSlider.getValue();
         if (newVolume > 0 && newVolume <= 40) {
            // Each slider step is 2.5 dial units, so slider 20 gives volumeLitres 50.
            volumeLitres = 2.5*newVolume;
         }
      } else {
         if (e.getSource() == pressureSlider) {
            int newPressure = (int)pressureSlider.getValue();
            if (newPressure >= 0 && newPressure <= 350) {
               // Slider 280 gives pressureBar 280 / 3.5 = 80.
               pressureBar = newPressure/3.5;
            }
         }
      }
      dial.repaint();
      notifyListeners(new GasEvent(this));
   }

   public final void addListener(RefreshListener listener) {
      listeners.addElement(listener);
   }

   /**
    * Walks a copy of the list, so listeners added during a callback do not join this round. The
    * event argument is not passed on, because onRefresh takes no arguments.
    */
   public final void notifyListeners(GasEvent event) {
      int i;
      Vector currentListeners = (Vector)listeners.clone();
      for (i = 0; i < currentListeners.size(); i++) {
         RefreshListener listener =
            (RefreshListener)currentListeners.elementAt(i);
         listener.onRefresh();
      }
   }

   /**
    * Both scales share one centre: the outer ring holds oxygen on top and pressure below, and the
    * inner ring holds helium on top and volume below.
    */
   final class Dial extends Canvas implements MouseListener,
                                              MouseMotionListener {
      /**
       * Off-screen image that the whole dial is drawn into before being copied to the screen.
       */
      Image buffer;
      Dimension bufferSize;
      Graphics bufferGraphics;

      Font smallFont = new Font("SansSerif", Font.PLAIN, 9);
      Font boldFont = new Font("SansSerif", Font.BOLD, 13);

      Dial() {
         addMouseListener(this);
         addMouseMotionListener(this);
      }

      /**
       * Angles passed to cos and sin are in degrees on a screen where y grows downward, so 220
       * points up-left, 320 up-right, 140 down-left and 40 down-right. Each scale spans 100
       * degrees, one degree per unit from 0 to 100.
       */
      public final void paint(Graphics g) {
         int i;
         Dimension dim = getSize();

         centerX = dim.width/2;
         centerY = dim.height/2;

         // The radii follow the height only, so a 210 pixel high canvas gives about 92 for the
         // outer ring and 73 for the inner one.
         pressureRadius = dim.height*0.44;
         volumeRadius = dim.height*0.35;

         // double buffering:
         if (buffer == null ||
             dim.width != bufferSize.width ||
             dim.height != bufferSize.height) {
            // The buffer is rebuilt only when the canvas size changes, and the old Graphics is
            // disposed before a new one is taken.
            buffer = createImage(dim.width, dim.height);
            bufferSize = dim;
            if (bufferGraphics != null) {
               bufferGraphics.dispose();
            }
            bufferGraphics = buffer.getGraphics();
         }

         bufferGraphics.setColor(backgroundColor);
         bufferGraphics.fillRect(0, 0, dim.width, dim.height);

         bufferGraphics.setFont(smallFont);
         int pRadius = (int)pressureRadius;
         int vRadius = (int)volumeRadius;
         // drawArc measures angles counter-clockwise from three o'clock, so 40 to 140 is the upper
         // arc and 220 to 320 the lower one. These match the needle angles used with cos and sin
         // below.
         bufferGraphics.setColor(Color.black);
         // Oxygen percentage arc:
         bufferGraphics.drawArc(centerX-pRadius, centerY-pRadius,
            2*pRadius, 2*pRadius,
            40, 100
         );
         // Helium percentage arc:
         bufferGraphics.drawArc(centerX-vRadius, centerY-vRadius,
            2*vRadius, 2*vRadius,
            40, 100
         );
         // Bar pressure arc:
         bufferGraphics.drawArc(centerX-pRadius, centerY-pRadius,
            2*pRadius, 2*pRadius,
            220, 100
         );
         if (hasVolume) {
            // Litre volume arc:
            bufferGraphics.drawArc(centerX-vRadius, centerY-vRadius,
               2*vRadius, 2*vRadius,
               220, 100
            );
         }
         // Eleven ticks are drawn, one every 10 units. text_angle runs from 320 down to 220 on the
         // upper scales, so i = 0 is 100 percent. text_circle_angle runs from 140 down to 40 on
         // the lower scales, so i = 0 is the zero end. Multiplying by 6.28318 turns a fraction of
         // a turn into radians.
         for (i = 0; i < 11; i++) {
            double text_circle_angle = (140-10*i)/360.;
            double text_angle = (320-10*i)/360.;
            double text_circle_radians = 6.28318*text_circle_angle;
            double text_radians = 6.28318*text_angle;
            double text_circle_cos = Math.cos(text_circle_radians);
            double text_circle_sin = Math.sin(text_circle_radians);
            double text_cos = Math.cos(text_radians);
            double text_sin = Math.sin(text_radians);
            // Each tick is a 5 pixel stroke pointing outward from its circle.
            bufferGraphics.drawLine(
               centerX + (int)(pressureRadius*text_circle_cos),
               centerY + (int)(pressureRadius*text_circle_sin),
               centerX + (int)((pressureRadius+5)*text_circle_cos),
               centerY + (int)((pressureRadius+5)*text_circle_sin)
            );
            if (hasVolume) {
               bufferGraphics.drawLine(
                  centerX + (int)(volumeRadius*text_circle_cos),
                  centerY + (int)(volumeRadius*text_circle_sin),
                  centerX + (int)((volumeRadius+5)*text_circle_cos),
                  centerY + (int)((volumeRadius+5)*text_circle_sin)
               );
            }
            bufferGraphics.drawLine(
               centerX + (int)(pressureRadius*text_cos),
               centerY + (int)(pressureRadius*text_sin),
               centerX + (int)((pressureRadius+5)*text_cos),
               centerY + (int)((pressureRadius+5)*text_sin)
            );
            bufferGraphics.drawLine(
               centerX + (int)(volumeRadius*text_cos),
               centerY + (int)(volumeRadius*text_sin),
               centerX + (int)((volumeRadius+5)*text_cos),
               centerY + (int)((volumeRadius+5)*text_sin)
            );
            // Only the two ends of each scale get labels, and the 10 pixel offsets nudge the text
            // away from the tick.
            if (i == 0) {
               bufferGraphics.drawString(
                  "0 bar",
                  centerX + (int)((pressureRadius+5)*text_circle_cos)-10,
                  centerY + (int)((pressureRadius+5)*text_circle_sin)+10
               );
               if (hasVolume) {
                  bufferGraphics.drawString(
                     "0 L",
                     centerX + (int)((volumeRadius+5)*text_circle_cos)-10,
                     centerY + (int)((volumeRadius+5)*text_circle_sin)+10
                  );
               }
               bufferGraphics.drawString(
                  "100%",
                  centerX + (int)((pressureRadius+5)*text_cos),
                  centerY + (int)((pressureRadius+5)*text_sin)
               );
               bufferGraphics.drawString(
                  "100%",
                  centerX + (int)((volumeRadius+5)*text_cos),
                  centerY + (int)((volumeRadius+5)*text_sin)
               );
            } else if (i == 10) {
               bufferGraphics.drawString(
                  "350 bar",
                  centerX + (int)((pressureRadius+5)*text_circle_cos),
                  centerY + (int)((pressureRadius+5)*text_circle_sin)+10
               );
               if (hasVolume) {
                  bufferGraphics.drawString(
                     "20 L",
                     centerX + (int)((volumeRadius+5)*text_circle_cos),
                     centerY + (int)((volumeRadius+5)*text_circle_sin)+10
                  );
               }
               bufferGraphics.drawString(
                  "0%",
                  centerX + (int)((pressureRadius+5)*text_cos)-10,
                  centerY + (int)((pressureRadius+5)*text_sin)
               );
               bufferGraphics.drawString(
                  "0%",
                  centerX + (int)((volumeRadius+5)*text_cos)-10,
                  centerY + (int)((volumeRadius+5)*text_sin)
               );
            }
         }
         // Oxygen and helium add their percentage to 220, while pressure is subtracted from 140,
         // so pressureBar 80 points at 60 degrees.
         bufferGraphics.setColor(Color.blue);
         drawNeedle(
            bufferGraphics,
            centerX, centerY, 220+oxygenPercent, pRadius
         );
         bufferGraphics.setColor(Color.red);
         drawNeedle(
            bufferGraphics,
            centerX, centerY, 220+heliumPercent, vRadius
         );
         bufferGraphics.setColor(Color.magenta);
         drawNeedle(
            bufferGraphics,
            centerX, centerY, 140-(int)pressureBar, pRadius
         );
         // With volumeLitres 50 the angle is 140 - (int)(2.5 * 20.5) = 140 - 51 = 89.
         if (hasVolume) {
            bufferGraphics.setColor(Color.green);
            drawNeedle(
               bufferGraphics,
               centerX, centerY,
               140-(int)(2.5*(volumeLitres/2.5+.5)), vRadius
            );
         }
         // While a needle is held, its value is written just past the needle tip. Pressure and
         // volume are shown in slider units, so pressureBar 80 shows 280.
         if (dragging) {
            double angle = 0;
            double radius = 0;
            double value = 0;
            if (dragTarget == 1) {
               angle = 220+oxygenPercent;
               radius = pRadius;
               value = oxygenPercent;
            } else if (dragTarget == 2) {
               angle = 220+heliumPercent;
               radius = vRadius+5;
               value = heliumPercent;
            } else if (dragTarget == 3) {
               angle = 140-pressureBar;
               radius = pRadius+10;
               value = (int)(pressureBar*3.5);
            } else if (dragTarget == 4) {
               angle = 140-2.5*((int)(volumeLitres/2.5+.5));
               radius = vRadius+10;
               value = (int)(volumeLitres/2.5+.5);
            }
            double radians = 6.28318*(angle/360.);
            bufferGraphics.setColor(Color.black);
            bufferGraphics.setFont(boldFont);
            bufferGraphics.drawString(
               ""+(int)value,
               (int)(centerX + Math.cos(radians)*radius),
               (int)(centerY + Math.sin(radians)*radius)
            );
         }
         // Copied in a single call, so the screen never shows a half-drawn dial.
         g.drawImage(buffer, 0, 0, null);
      }

      /**
       * Fills a slim kite with four points: the centre, a point at 80 percent of the radius 0.05
       * radians to each side of the angle, and the tip at full radius between them. The angle is
       * in degrees with y pointing down, as in paint.
       */
      private static void drawNeedle(
         Graphics g, int fromX, int fromY, int angle, int radius
      ) {
         // Draw a needle line from point (fromX, fromY), with the given
         // radius, at the given angle:
         int backRadius = (int)(radius*0.8);
         double d = 6.28318*(angle/360.);
         int[] xPoints = new int[4];
         int[] yPoints = new int[4];
         xPoints[0] = fromX;
         yPoints[0] = fromY;
         xPoints[1] = (int)(fromX + Math.cos(d-0.05)*backRadius);
         yPoints[1] = (int)(fromY + Math.sin(d-0.05)*backRadius);
         xPoints[2] = (int)(fromX + Math.cos(d)*radius);
         yPoints[2] = (int)(fromY + Math.sin(d)*radius);
         xPoints[3] = (int)(fromX + Math.cos(d+0.05)*backRadius);
         yPoints[3] = (int)(fromY + Math.sin(d+0.05)*backRadius);
         g.fillPolygon(xPoints, yPoints, 4);
      }

      public final void mouseClicked(MouseEvent e) {
      }

      /**
       * Chooses the needle to drag from where the press lands. The pointer direction becomes a
       * scale value, workAngle: above the centre it is 50 minus the atan angle, below it 50 plus.
       * Straight up or down reads 50, and moving right heads towards 100 on both the upper and
       * lower scales.
       */
      public final void mousePressed(MouseEvent e) {
         int x = e.getX();
         int y = e.getY();
         int dx = x-centerX;
         int dy = y-centerY;
         double radius = Math.sqrt(dx*dx + dy*dy);
         // atan of dx/dy in degrees, between -90 and 90. A point 40 px right of and 40 px above
         // the centre gives atan(-1) = -45, so workAngle is 50 + 45 = 95.
         double angle = 360.0*(Math.atan((double)dx/dy)/6.28318);
         double workAngle;
         // Map the pointer direction onto the dial scale
         if (dy < 0) {
            workAngle = 50-angle;
         } else {
            workAngle = 50+angle;
         }
         // A press must fall within the outer radius plus 5 pixels and within 3 units of a
         // needle's value. Outer needles are tested first, so where an outer and an inner needle
         // both qualify, the outer one wins.
         if (radius < pressureRadius+5) {
            if (dy < 0 && workAngle >= oxygenPercent-3 &&
                workAngle <= oxygenPercent+3) {
               dragTarget = 1;
            } else if (dy > 0 && workAngle >= pressureBar-3 &&
                       workAngle <= pressureBar+3) {
               dragTarget = 3;
            }
         }
         // Inner needles are tried only if no outer one was taken and the press lies within the
         // inner radius plus 5. volumeLitres is compared directly with workAngle, since both use
         // dial scale units.
         if (dragTarget == 0 && radius < volumeRadius+5) {
            if (dy < 0 && workAngle >= heliumPercent-3 &&
                workAngle <= heliumPercent+3) {
               dragTarget = 2;
            } else if (dy > 0 && workAngle >= volumeLitres-3 &&
                       workAngle <= volumeLitres+3) {
               dragTarget = 4;
            }
         }
         e.consume();
      }

      /**
       * Clears the target and the value label, then notifies listeners once with the final values.
       * A release with no needle held does nothing.
       */
      public final void mouseReleased(MouseEvent e) {
         if (dragTarget > 0) {
            dragTarget = 0;
            dragging = false;
            notifyListeners(new GasEvent(this));
            repaint();
         }
         e.consume();
      }

      public final void mouseEntered(MouseEvent e) {
      }

      public final void mouseExited(MouseEvent e) {
      }

      public final void mouseMoved(MouseEvent e) {
      }

      /**
       * Uses the same workAngle mapping as mousePressed. Readings between -2 and 102 are clamped
       * to 0 to 100, and any reading further out leaves the held value unchanged.
       */
      public final void mouseDragged(MouseEvent e) {
         if (dragTarget <= 0) {
            e.consume();
            return;
         }
         dragging = true;
         int x = e.getX();
         int y = e.getY();
         int dx = x-centerX;
         int dy = y-centerY;
         double angle = 360.0*(Math.atan((double)dx/dy)/6.28318);
         double workAngle;
         // Map the pointer direction onto the dial scale
         if (dy < 0) {
            workAngle = 50-angle;
         } else {
            workAngle = 50+angle;
         }
         if (workAngle > -2 && workAngle < 102) {
            if (workAngle < 0) {
               workAngle = 0;
            }
            if (workAngle > 100) {
               workAngle = 100;
            }
            if (dragTarget == 1) {
               // Adding 0.5 before the int cast rounds to the nearest percent, for example 37.6
               // gives 38. Oxygen keeps the slider's minimum of 1.
               oxygenPercent = (int)(workAngle+0.5);
               if (oxygenPercent < 1) {
                  oxygenPercent = 1;
               }
               nitrogenPercent = 100 - (oxygenPercent + heliumPercent);
               if (nitrogenPercent < 0) {
                  heliumPercent = heliumPercent + nitrogenPercent;
                  nitrogenPercent = 0;
               }
            } else if (dragTarget == 2) {
               // Unlike the helium slider, an overflowing helium drag cuts helium itself rather
               // than oxygen. With oxygen 21 and helium dragged to 90, nitrogen is -11, so helium
               // settles at 79.
               heliumPercent = (int)(workAngle+0.5);
               nitrogenPercent = 100 - (oxygenPercent + heliumPercent);
               if (nitrogenPercent < 0) {
                  heliumPercent = heliumPercent + nitrogenPercent;
                  nitrogenPercent = 0;
               }
            } else if (dragTarget == 3) {
               // Pressure and volume keep the unrounded angle, and volume has a floor of 5.
               pressureBar = workAngle;
            } else if (dragTarget == 4) {
               volumeLitres = workAngle;
               if (volumeLitres < 5) {
                  volumeLitres = 5;
               }
            }
            // refresh copies the new values into the sliders, and onSliderChange ignores their
            // events because dragTarget is set. Listeners are told only on release.
            repaint();
            refresh();
         }
         e.consume();
      }

      /**
       * Calls paint directly, skipping the Canvas default of clearing the area first; the buffer
       * already covers the whole canvas, and clearing would flicker.
       */
      public final void update(Graphics g) {
         paint(g);
      }
   }
}
