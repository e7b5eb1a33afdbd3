/*
 * Modal yes/no dialog that shows a centred message above OK and Cancel buttons. Because it is
 * modal, show() blocks the caller until either button hides and disposes it, after which the
 * caller reads confirmed.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmDialog extends Dialog implements ActionListener {
	protected Button okButton;
	protected Button cancelButton;
	protected Label messageLabel;
	/**
	 * Stays false unless OK was pressed, so closing with Cancel leaves it false.
	 */
	boolean confirmed = false;

	public ConfirmDialog(Frame parent, String title, String message) {
		super(parent, title, true);
		this.setLayout(new BorderLayout(15, 15));
		messageLabel = new Label(message, Label.CENTER);
		add("Center", messageLabel);
		okButton = new Button("OK");
		okButton.addActionListener(this);
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);
		Panel buttons = new Panel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
		buttons.add(okButton);
		buttons.add(cancelButton);
		add("South", buttons);
		pack();
		setLocation(MessageDialog.centerOnScreen(getWidth(), getHeight()));
	}

	public final void actionPerformed(ActionEvent event) {
		Object source;
		source = event.getSource();
		if (source == okButton) {
			confirmed = true;
		}
		hide();
		dispose();
	}

	/**
	 * Fixed margins around the content: 30 at the top, 20 at each side and 10 at the bottom.
	 */
	public final Insets getInsets() {
		return new Insets(30, 20, 10, 20);
	}
}
