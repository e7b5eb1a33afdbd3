/*
 * A modal dialog that shows a single centred message with an OK button, which hides and disposes
 * it. The constructor builds, sizes and centres the dialog but does not show it, so the caller
 * must call show. The static centerOnScreen helper is also used by the other dialogs to position
 * themselves.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MessageDialog extends Dialog implements ActionListener {
	
	protected Button okButton;
	protected Label messageLabel;
	
        /**
         * Only builds the dialog; since it is modal, the caller's show() blocks until OK is
         * pressed.
         */
        public MessageDialog (Frame frame, String title, String message) {
                super(frame, title, true);

                setLayout(new BorderLayout (15, 15));
				messageLabel = new Label (message, Label.CENTER);
				add("Center", messageLabel);
                okButton = new Button ("OK");
                okButton.addActionListener(this);
                Panel p = new Panel ();
                p.setLayout(new FlowLayout (FlowLayout.CENTER, 15, 15));
                p.add(okButton);
				add("South", p);

				pack();
				// pack has already set the size, so centring uses the real width and height.
				setLocation(centerOnScreen(getWidth(), getHeight()));
				
        }

        public final void actionPerformed (ActionEvent e) {
                Object source;
                if ((source = e.getSource()) == okButton) {
                        hide();
                        dispose();
                }
        }
		
		/* center the window w/h */
		public final static Point centerOnScreen (int w, int h) {
			Point p = new Point();
			Toolkit tk = Toolkit.getDefaultToolkit();
			Dimension screenSize = tk.getScreenSize();
			// For a 1024x768 screen and a 200x100 window this gives (412, 334); a window larger
			// than the screen gets negative coordinates.
			p.setLocation((screenSize.width - w)/2, (screenSize.height-h)/2);
			return p;
		}
		
		public final Insets getInsets () {
			// Adds a 30-pixel top margin and 20 pixels at the sides around the message and button.
			return new Insets(30, 20, 10, 20);
		}
		
}
