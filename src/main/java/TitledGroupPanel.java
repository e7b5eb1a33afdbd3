/*
 * A panel that stacks its children in rows with a GridBagLayout and draws a double 3D border, with
 * an optional title drawn over the border's top edge. addComponent adds one full-width row.
 * addLabeledField adds a row of a right-aligned label, the component and a unit label. The first
 * row added gets a 20-pixel top inset to clear the title. One GridBagConstraints object is reused
 * for every add, and each add method sets the fields it depends on before use.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

final class TitledGroupPanel extends Panel {
	
	private String title = null;
	/**
	 * Taken from the parent's font on the first paint and kept from then on; it stays null when
	 * there is no title.
	 */
	private FontMetrics fontMetrics = null;
	private Rectangle titleBounds = null;
	boolean raised = false;
	private GridBagLayout layout = new GridBagLayout();
	private GridBagConstraints constraints = new GridBagConstraints();
	/**
	 * Counts rows added, so that only the first row gets the 20-pixel top inset.
	 */
	private int componentCount = 0;
	

	TitledGroupPanel() {
		this(null, false);
	}

	TitledGroupPanel(String title, boolean raised) {
		this.title = title;
		this.raised = raised;
		setLayout(layout);
	}


	public final void paint (Graphics g) {

	if (fontMetrics == null && title != null) {
			Container parent = getParent();
			// Needs a parent, which the panel has by the time it is painted; the metrics are read
			// only once.
			fontMetrics = parent.getFontMetrics(parent.getFont());
			// The title starts 20 pixels from the left and is as wide and tall as its text.
			titleBounds = new Rectangle(20, 0, fontMetrics.stringWidth(title), fontMetrics.getHeight());
		}

		Dimension size = getSize();
		// The border starts half a text line down so the title sits centred on its top edge. A
		// panel without a title has no metrics here, and its border starts at the top.
		int headerInc = fontMetrics != null ? fontMetrics.getHeight()/2 : 0;

		// draw3DRect shades its edges with lighter and darker tones of the current colour, so the
		// border follows the panel background.
		g.setColor (getBackground());

		/* group panel boundary */
		g.draw3DRect (0, headerInc, size.width-1, size.height-headerInc-1, raised);
		// A second rectangle one pixel inside, with the raised flag inverted, gives the border its
		// grooved look.
		g.draw3DRect (1, headerInc+1, size.width-3, size.height-headerInc-3, !raised);

		/* header text */
		if (title != null) {
			g.setColor(getBackground());
			// Paints background 5 pixels past each end of the title to blank the border line
			// behind the text.
			g.fillRect(titleBounds.x-5, titleBounds.y, titleBounds.width+10 , titleBounds.height);
			g.setColor(Color.black);
			// The text baseline is placed at ascent plus leading, so the text fits inside the
			// title bounds starting at y 0.
			g.drawString(title, titleBounds.x, fontMetrics.getAscent()+fontMetrics.getLeading());
		}
	}


	private Component addWithConstraints (Component component, GridBagConstraints constraints) {
		// GridBagLayout keeps its own copy of the constraints, so the shared object can be changed
		// freely after each add.
		layout.setConstraints(component, constraints);
		return super.add(component);
	}
	
	public final void addComponent(Component component) {
	   	constraints.gridwidth = GridBagConstraints.REMAINDER;
    	// For example, the first row gets insets (20,5,5,5) and every later row (0,5,5,5).
    	constraints.insets = new Insets((componentCount > 0) ? 0 : 20, 5, 5, 5);
    	componentCount++;
		constraints.anchor = GridBagConstraints.LINE_START;
    	constraints.weightx = 1;
    	addWithConstraints(component, constraints);
	}

	public final void addField(String description, Component component) {
		addLabeledField(description, component, "");
	}

	public final Label addLabeledField(String description, Component component, String rightLabel) {
    	constraints.gridwidth = 1;
    	constraints.weightx = 0.2;
    	constraints.anchor = GridBagConstraints.LINE_END;
    	// The row's label, component and unit label all share these insets and count as one row.
    	constraints.insets = new Insets((componentCount > 0) ? 0 : 20, 5, 5, 5);
    	componentCount++;
    	addWithConstraints(new Label(description), constraints);

    	constraints.anchor = GridBagConstraints.LINE_START;
    	constraints.weightx = 1;
    	addWithConstraints(component, constraints);
	
		/* right label may be empty */
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = 0;
		Label unit = new Label(rightLabel);
		addWithConstraints(unit, constraints);
		// Returned so callers can change the unit text later.
		return unit;
	}


}
