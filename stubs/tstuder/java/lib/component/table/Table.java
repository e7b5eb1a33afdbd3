/*
 * Stand-in for the outside table component this program was built against (no registry serves it),
 * written from its callers only: a header of column titles over a data area that draws every
 * TableRow of the rows vector, read when it paints. The table asks for the size of all its rows, so
 * a ScrollPane around it scrolls.
 */
package tstuder.java.lib.component.table;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.util.Vector;

public class Table extends Panel {
    private static final int PAD = 8;
    private final Vector columns;
    private final Vector rows;
    private final Canvas header = new Part(true);
    private final Canvas dataArea = new Part(false);
    private int laidOutRows = -1;

    public Table(Vector columns, Vector rows) {
        this.columns = columns;
        this.rows = rows;
        setLayout(new BorderLayout());
        setFont(new Font("SansSerif", Font.PLAIN, 12));
        header.setBackground(Color.lightGray);
        add(header, BorderLayout.NORTH);
        add(dataArea, BorderLayout.CENTER);
    }

    public Component getDataArea() {
        return dataArea;
    }

    public void removeAllRows() {
        rows.removeAllElements();
        dataArea.repaint();
    }

    /** Each column is as wide as its widest text, title included. */
    private int[] columnWidths(FontMetrics fm) {
        int[] widths = new int[columns.size()];
        for (int c = 0; c < widths.length; c++) {
            widths[c] = fm.stringWidth(((ColumnDefinition) columns.elementAt(c)).getTitle()) + PAD;
        }
        for (int r = 0; r < rows.size(); r++) {
            String[] cells = ((TableRow) rows.elementAt(r)).getStrings();
            for (int c = 0; c < widths.length && c < cells.length; c++) {
                widths[c] = Math.max(widths[c], fm.stringWidth(cells[c]) + PAD);
            }
        }
        return widths;
    }

    private final class Part extends Canvas {
        private final boolean isHeader;

        Part(boolean isHeader) {
            this.isHeader = isHeader;
        }

        public Dimension getPreferredSize() {
            FontMetrics fm = getFontMetrics(Table.this.getFont());
            int width = 0;
            int[] widths = columnWidths(fm);
            for (int c = 0; c < widths.length; c++) {
                width += widths[c];
            }
            return new Dimension(width, fm.getHeight() * (isHeader ? 1 : rows.size()));
        }

        public void paint(Graphics g) {
            if (!isHeader && laidOutRows != rows.size()) {
                // Rows were added or removed since the last layout: grow or shrink to them.
                laidOutRows = rows.size();
                Table.this.invalidate();
                Container parent = Table.this.getParent();
                (parent != null ? parent : Table.this).validate();
            }
            FontMetrics fm = g.getFontMetrics();
            int[] widths = columnWidths(fm);
            int height = fm.getHeight();
            int count = isHeader ? 1 : rows.size();
            for (int r = 0; r < count; r++) {
                TableRow row = isHeader ? null : (TableRow) rows.elementAt(r);
                String[] cells = row == null ? null : row.getStrings();
                Color[] backgrounds = row == null ? null : row.getBackgrounds();
                Color[] foregrounds = row == null ? null : row.getForegrounds();
                int x = 0;
                int y = r * height;
                for (int c = 0; c < widths.length; c++) {
                    if (backgrounds != null && c < backgrounds.length && backgrounds[c] != null) {
                        g.setColor(backgrounds[c]);
                        g.fillRect(x, y, widths[c], height);
                    }
                    Color fg = foregrounds != null && c < foregrounds.length ? foregrounds[c] : null;
                    g.setColor(fg != null ? fg : getForeground());
                    String text = isHeader ? ((ColumnDefinition) columns.elementAt(c)).getTitle()
                            : c < cells.length ? cells[c] : "";
                    g.drawString(text, x + PAD / 2, y + fm.getAscent());
                    g.setColor(Color.gray);
                    g.drawRect(x, y, widths[c] - 1, height - 1);
                    x += widths[c];
                }
            }
        }
    }
}
