import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;

/**
 * Panel containing a description String (e.g. title) displayed in a
 * specified font, above a Component.
 */
final class LabelledField extends Panel {
    Font labelFont;

    LabelledField(String titleString, Component componentToAdd) {
        labelFont = new Font("SansSerif", Font.BOLD, 10);
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Add title
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1;
        c.weighty = 0.1;
        Label label = new Label(titleString);
        label.setFont(labelFont);
        add(label, c);

        // Add the component below the title
        c.weighty = 1;
        add(componentToAdd, c);
    }
}
