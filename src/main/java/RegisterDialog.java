/*
 * A modal dialog that shows a registration code in a read-only field and collects a registration
 * key and a registered name. Its children are placed at fixed positions, and the buttons sit in a
 * centred row below them. Either button closes the dialog, but only OK sets accepted. Because the
 * dialog is modal, a caller that shows it can read accepted, keyField and nameField once it
 * closes.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog for entering a registration key and registered name.
 */
final class RegisterDialog extends Dialog
          implements ActionListener
{
    protected Button okButton;
    protected Button cancelButton;
    
    TextField keyField = new TextField();
    TextField nameField = new TextField();
    /**
     * Stays false for Cancel and for any close that does not come from OK.
     */
    boolean accepted = false;
    
    public RegisterDialog(Frame f, String regCode) {
    	super(f, "Register", true);
    	setLayout(new BorderLayout(15,15));
    	
    	Panel p = new Panel();
    	// There is no layout manager, so each child gets explicit bounds: labels at x 10 and
    	// fields at x 140, with rows 30 pixels apart.
    	p.setLayout(null);
    	
    	Label l = new Label("Registration Code");
    	p.add(l);
    	l.setBounds(10,10,120,30);
    	TextField f1 = new TextField();
    	f1.setEditable(false);
    	f1.setText(regCode);
    	p.add(f1);
    	f1.setBounds(140,10,190,25);
    	
    	l = new Label("Registration Key");
    	p.add(l);
    	l.setBounds(10,40,120,30);
    	p.add(keyField);
    	keyField.setBounds(140,40,190,25);
    	
    	l = new Label("Registered Name");
    	p.add(l);
    	l.setBounds(10,70,120,30);
    	p.add(nameField);
    	nameField.setBounds(140,70,190,25);
    	
    	l = new Label("Email registration code to register@vendor.example");
    	p.add(l);
    	l.setBounds(10,100,300,30);
    	
    	// The null layout cannot work out a size from its children, so the panel is given one for
    	// pack to use.
    	p.setSize(350, 140);
    	
    	add("Center", p);
    	
    	okButton = new Button("OK");
    	okButton.addActionListener(this);
    	cancelButton = new Button("Cancel");
    	cancelButton.addActionListener(this);
    	
    	p = new Panel();
    	p.setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
    	p.add(okButton);
    	p.add(cancelButton);
    	
    	add("South", p);
    	
    	pack();
        setLocation(MessageDialog.centerOnScreen(getWidth(), getHeight()));
    }

    public final void actionPerformed(ActionEvent e) {
    	Object source = e.getSource();
    	if (source == okButton) {
    		accepted = true;
    	}
    	// Runs for both buttons, so the text fields keep whatever was typed when Cancel is
    	// pressed.
    	hide();
    	dispose();
    }
}
