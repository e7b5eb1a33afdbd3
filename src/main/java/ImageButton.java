/*
 * A clickable image component with a 3-pixel frame on each side. A press followed by a release
 * inside it fires an ActionEvent to the registered listeners, then makes it the selected button.
 * The selection is one static field shared by every ImageButton, so selecting one clears the
 * highlight on the one before. Hover and selection only change what paint draws.
 */
import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

public final class ImageButton extends Component  {
	private Image image;
	public boolean pressed = false;
	public boolean hovered = false;

	ActionListener actionListener;
	private Dimension size;
	private static ImageButton selected = null;
	
	public ImageButton(Image image, String label) {

		this.image = image;
		if (this.image == null) {
			size = new Dimension(0, 0);
		} else {
			// Six extra pixels give a 3-pixel margin on every side, matching the image drawn at
			// (3,3) in paint.
			size = new Dimension (this.image.getWidth(this)+6, this.image.getHeight(this)+6);
		}
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}

	public final void addActionListener(ActionListener l) {
		// The multicaster chains listeners, so every listener added receives each action.
		actionListener = AWTEventMulticaster.add(actionListener, l);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	}


	public final void processMouseEvent(MouseEvent e) {
		switch (e.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				pressed = true;
				break;

			case MouseEvent.MOUSE_RELEASED:
				// An action fires only when a press started inside the button and the pointer
				// never left it, since MOUSE_EXITED clears pressed.
				if (pressed) {
					pressed = false;
					
					if (actionListener != null) {
						actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
					}
					// Selection happens after the listeners run.
					select();
				}
				break; 

			case MouseEvent.MOUSE_ENTERED:
				hovered = true;
				repaint();
				break;

			case MouseEvent.MOUSE_EXITED:
				hovered = false;
				repaint();
				if (pressed) pressed = false; 
				break;

		}
		super.processMouseEvent(e);
	}

	public final void select() {
		ImageButton previous = selected;
		// The previous button is repainted too, so it loses its selected frame.
		selected = this;
		repaint();
		if (previous != null) {
			previous.repaint();
		}
	}
	
	public final Dimension getMinimumSize() {
		return size;
	}

	public final Dimension getPreferredSize() {
		return getMinimumSize();
	}

	public final void paint(Graphics g) {
		/* draw border */
		g.setColor(Color.black);
		g.draw3DRect(1, 1, size.width-2, size.height-2, true);
		g.drawImage(image, 3, 3, this);

		/* draw highlight around selected button */
		if (selected != null && selected == this) {
			g.draw3DRect(0, 0, size.width, size.height, true);
		} else {
			g.setColor(Color.white);
			// A non-selected button paints its outer ring white, which covers any frame left over
			// from an earlier selection.
			g.drawRect(0, 0, size.width, size.height);
		}

		/* draw hover highlight */
		if (hovered) {
			g.draw3DRect(0, 0, size.width, size.height, false);
		}

		super.paint(g);
	}

	public final void update(Graphics g) {
		// update forwards straight to paint.
		paint(g);
	}

}
