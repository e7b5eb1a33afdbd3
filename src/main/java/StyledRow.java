/*
 * Holds the cell strings of one table row with a parallel array of background colours, one per
 * string, that starts pale yellow in every cell.
 */
import java.awt.Color;

import tstuder.java.lib.component.table.TableRow;

public final class StyledRow implements TableRow {
	
    private String[] strings;
	private Color[] backgrounds;

	public StyledRow(String[] strings) {
		this.strings = strings;
		Color[] bg = new Color[strings.length];
		for (int i=0; i<strings.length; i++) {
			bg[i] = new Color(255,255,240);
		}
		this.backgrounds = bg;
	}

	public final Color[] getBackgrounds() {
		return backgrounds;
	}

	public final Color[] getForegrounds() {
		return null;
	}

	public final String[] getStrings() {
		return strings;
	}

	/**
	 * Sets the background colour of one cell.
	 */
	public final void setBackground(int idx, Color c) {
	  // idx must be below the row's string count, since the colour array has exactly that length.
	  backgrounds[idx] = c;
	}

}
