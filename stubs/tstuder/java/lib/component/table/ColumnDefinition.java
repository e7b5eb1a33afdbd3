/*
 * Stand-in for the outside table component this program was built against (no registry serves it),
 * written from its callers only: a column of a Table, known by its title.
 */
package tstuder.java.lib.component.table;

public class ColumnDefinition {
    private final String title;

    public ColumnDefinition(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
