/*
 * Stand-in for the outside table component this program was built against (no registry serves it),
 * written from its callers only: one row of a Table, its cell texts and colours.
 */
package tstuder.java.lib.component.table;

import java.awt.Color;

public interface TableRow {
    String[] getStrings();

    Color[] getBackgrounds();

    /** Null, or a null entry, draws that cell in the data area's foreground colour. */
    Color[] getForegrounds();
}
