/*
 * A modal licence dialog that opens itself from its constructor and blocks there until the user
 * answers. "I Agree" closes it and lets the caller go on. "I Don't Agree" ends the whole program.
 * "Help" asks the owner to show its help and leaves the dialog open. The text is read-only, and
 * keyboard focus goes to the agree button each time the window is activated.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class LicenseDialog extends Dialog implements ActionListener {

  protected Button agreeButton;
  protected Button disagreeButton;
  protected Button helpButton;
  protected TextArea textArea;
  /**
   * Provides the version shown in the title and the help action.
   */
  Decochek owner;

   String licenseText =
	
"Before proceeding please consider the following:\n" +
"\n" +
"The Decochek Optimiser program was designed to generate decompression " +
"schedules for divers experienced in mix gas diving. If you do not fully " +
"understand and solely accept the risks involved with decompression diving " +
"you should not use the program to generate dive plans other than just for " +
"academic interest.\n" +
"\n" +
"Decompression diving is not an exact science, and can be a dangerous and " +
"unpredictable pastime with many known and other, unknown variables. The " +
"adding of Nitrox, Heliox and Trimix breathing mixtures into the " +
"decompression equation together with the use of Rebreather apparatus will " +
"add a further level of complexity and therefore increase any potential for " +
"injury. \n" +
"\n" +
"The program attempts to offer a decompression plan that even used as " +
"created may end with the user suffering decompression sickness again for " +
"reasons both known and unknown, therefore the risk in using the software " +
"must be born solely by the user. \n" +
"\n" +
"By proceeding beyond this point you state that you understand the " +
"implications associated with decompression diving and that you also agree " +
"that you will read and understand the associated program Help file and all " +
"instructions for use before relying on any generated decompression " +
"profiles as part of an actual dive. \n" +
"\n" +
"The software is still in its evaluation phase and any profiles generated " +
"must be compared against other tables or software. Decompression Illness is " +
"statistically inevitable; if users wish to avoid DCI completely they should " +
"not attempt to go underwater.\n" +
"\n" +
"You will not hold the authors or designers of this software liable for any " +
"accidents or injuries caused to you or any other party by its use.  \n" +
"\n" +
"" +
"To proceed at your own risk press the \u2018I Agree\u2019 button below. \n" +
"\n" ;
	
  public LicenseDialog (Decochek owner) {
    // The true flag makes the dialog modal, so show() at the end of the constructor does not
    // return until the dialog is hidden.
    super(owner, "DecoChek License Agreement", true);
	this.owner = owner;

	setLayout(new BorderLayout());

	Panel topPanel = new Panel();

	topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
	Label titleLabel = new Label("Decochek Dive Planner / Analyser " + owner.version);
	titleLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
	topPanel.add(titleLabel);

    // Fifteen rows by fifty columns set the text area's preferred size, which pack uses to size
    // the dialog; only a vertical scrollbar is offered.
    textArea = new TextArea (licenseText, 15, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
    textArea.setEditable(false);
	textArea.setBackground(Color.white);

	agreeButton = new Button ("I Agree");
	agreeButton.addActionListener(this);
	disagreeButton = new Button ("I Don't Agree");
	disagreeButton.addActionListener(this);
	helpButton = new Button ("Help");
	helpButton.addActionListener(this);

	Panel p = new Panel ();
    p.setLayout(new FlowLayout (FlowLayout.CENTER, 10, 10));
    p.add(agreeButton);
    p.add(disagreeButton);
    p.add(helpButton);

	add("North", topPanel);
	add("Center", textArea);
    add("South", p);

    // pack must run before centering, because getWidth and getHeight are only meaningful once the
    // dialog has been laid out.
    pack();
	setLocation(MessageDialog.centerOnScreen(getWidth(), getHeight()));

	// Requesting focus on each activation puts the keyboard on "I Agree" whenever the dialog comes
	// to the front.
	addWindowListener(new WindowAdapter() {
		public final void windowActivated(WindowEvent e) {
			agreeButton.requestFocus();
		} 
	});

	// Because the dialog is modal, showing it here means the new LicenseDialog(...) call in the
	// owner blocks until a button closes the dialog or exits the program.
	show();
  }

  public final void actionPerformed (ActionEvent e) {
	  Object source;
	  if ((source = e.getSource()) == agreeButton) {
		  // Hiding ends the modal wait in the constructor; dispose then frees the window's native
		  // resources.
		  hide();
		  dispose();
	  } else if (source == disagreeButton) {
		  // Declining ends the whole JVM, not just this dialog.
		  System.exit(0);
	  } else if (source == helpButton) {
		  // The dialog stays open, so the user must still agree or decline afterwards.
		  owner.showHelp();
	  }
  }

  public final Insets getInsets () {
	return new Insets(10, 10, 10, 10);
  }

}
