/*
 * Shows a dive plan as fixed-width text in a read-only monospaced text area, and prints it.
 * buildDiveTable or buildTimeSummary fills planText from the application's profiles and puts it in
 * the area. The Print button sends whatever planText holds to printPlan, so one of the build
 * methods has to run first. Both builders pad every field with spaces and cut it with substring,
 * so the columns line up only in a monospaced font, which both the area and the printout use.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.PrintJob;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;
import java.util.Vector;

//
// @brief The DivePlanPanel class displays the dive plan as a text table, with a button to print it.
//
final class DivePlanPanel extends Panel implements ActionListener {
    
    protected Button printButton;
    protected TextArea planArea;
    Decochek app;
    /**
     * The properties are kept between calls and passed to every getPrintJob call.
     */
    private Properties printProperties = new Properties();
    String planText;
    
    
    public DivePlanPanel(Decochek app) {
	super();
	this.app = app;

	setLayout(new GridBagLayout());

	setBackground(new Color(0xfffff0));
	
	planArea = new TextArea();
	planArea.setEditable(false);
	planArea.setBackground(Color.white);

	printButton = new Button("Print");
	printButton.addActionListener(this);
	
	Panel buttonPanel = new Panel();
	buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
	buttonPanel.add(printButton);

	GridBagConstraints constraints = new GridBagConstraints();
	// REMAINDER puts each component on its own row. Weights of 1 give the text area all the spare
	// space, and weights of 0 keep the button row at its preferred height.
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.insets = new Insets(10, 10, 10, 10);
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weighty = 1;
	constraints.weightx = 1;
	add(planArea, constraints);
	constraints.weighty = 0;
	constraints.weightx = 0;
	add(buttonPanel, constraints);
	
	setLocation(MessageDialog.centerOnScreen(getWidth(), getHeight()));
	
	planArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
	printButton.requestFocus();
    }

    public final void actionPerformed(ActionEvent e) {
	Object source = e.getSource();
	if (source == printButton)
	    printPlan();
    }
    

    //
    // @brief Builds a text table of the main profile's stops, with one column per bailout profile.
    //
    public final void buildDiveTable() {
	// The main columns take 38 characters: depth 7, arrive 7, stop 7, leave 7 and mix 10. Each
	// bailout profile then adds "-" plus its label padded or cut to 10 characters, which makes 11
	// characters per column.
	planText = "Depth  Arrive Stop   Leave  Mix       ";

	// Segments of the main profile
	Vector mainProfile = app.profile.segments;
	
	Vector columns = new Vector();

	for (int i=0; i < app.bailoutProfiles.size(); i++) {
	    Vector v1 = (Vector) app.bailoutProfiles.elementAt(i);
	    // The copy lets the label and the segments consumed below be removed without changing
	    // app.bailoutProfiles. The last element is a String label and the rest are DiveSegments.
	    Vector v = (Vector) v1.clone();

	    String label = (String) v.lastElement();
	    v.removeElement(v.lastElement()); // remove profile label

	    String header = label + "          ";
	    planText += "-" + header.substring(0, 10);

	    columns.addElement(v);
	}

	String lineBreak = "";
	// The dash line is one character shorter than the header.
	for (int i = 0; i < planText.length() - 1; i++)
	    lineBreak += "-";

	planText += "\n" + lineBreak + "\n";

	for (int i = 0; i < mainProfile.size(); i++) {
	    
	    String line = "";
	    DiveSegment current = (DiveSegment) mainProfile.elementAt(i);
	    DiveSegment next = current.next;
	    
	    // The depth is padded to 7 characters, so 21 becomes "21     ".
	    String col = line + current.stopDepth + "             ";
	    line = col.substring(0, 7);
	    
	    if (current.time == 0)
		line += "              " + "00:00";
	    else {
		line += DiveTablePane.formatTime((int) current.time) + "        ";
		line = line.substring(0, 14);
		
		// A following segment at the same depth marks the departure. For example, times 30 and 33
		// give arrive 30, stop 3 and leave 33, and the i++ below folds both segments into one row.
		if (next != null && current.stopDepth == next.stopDepth) {
		    line += DiveTablePane.formatTime((int) next.time - (int) current.time) + "        ";
		    line = line.substring(0, 21);
		    line += DiveTablePane.formatTime((int) next.time) + "      ";
		    line = line.substring(0, 28);

		    // skip next one now
		    i++;
		}
	    }
	    
	    // Rows without a stop time are padded out to the mix column, which starts at character 28.
	    line += "                              ";
	    line = line.substring(0, 28);
	    
	    // CCR rows show the setpoint in the mix column in place of a gas name.
	    if (current.fixedSetpoint)
	        line += "CCR " + current.setpoint + "                   ";
	    else
		line += current.gas.name + "                   ";

	    line = line.substring(0, 38);

	    int columnStart = 38;

	    for (int q = 0; q < columns.size(); q++) {
		String start = "";

		Vector profile = (Vector) columns.elementAt(q);
		
		if (profile.size() > 0) {
		    DiveSegment col1 = (DiveSegment) profile.elementAt(0);

		    // Only for rows after app.selectedIndex, bailout segments deeper than the current row
		    // are dropped from the front of the copy. This keeps each bailout column in step with
		    // the main profile's ascent.
		    if (i > app.selectedIndex) {
			while (col1.stopDepth > current.stopDepth && profile.size() > 0) {
			    profile.removeElement(col1);
			    if (profile.size() > 0)
				col1 = (DiveSegment) profile.elementAt(0);
			}
		    }
		    
		    // A bailout time is shown only at a matching depth and only when it differs from the
		    // main profile's time. The profile may have run out by now; its column still keeps
		    // its width.
		    if (profile.size() > 0 && col1.stopDepth == current.stopDepth && col1.time != current.time) {
			start = " " + DiveTablePane.formatTime((int) col1.time);

			if (current.fixedSetpoint) {
                            start += " " + col1.gas.name;
                        }
		    }

		    line += start;
		}

		// Each bailout column is 11 characters wide, or 16 on CCR rows, where a gas name follows
		// the time. The 20 padding spaces make the line reach columnStart before it is cut.
		columnStart += 11;
                
		if (current.fixedSetpoint) {
                    columnStart += 5;
                }

		line += "                    ";
		line = line.substring(0, columnStart);
	    }

	    planText += line + "\n";
	}
	
	planArea.setText(planText);
    }



    //
    // @brief Builds a table of stop times, with one column per range profile.
    //
    public final void buildTimeSummary() {
	// One row is built per depth, taken from the last segment at that depth in the last range
	// profile. Each range profile adds a 7-character column with its leave time at that depth, or
	// blanks if it has no segment there. For example, depth 6 with unit "m" gives "  6 m    ".
	planText = "\n";

	Vector lastRange = (Vector) app.rangeProfiles.lastElement();
	
	for (int i = 0; i < lastRange.size(); i++) {
	    
	    DiveSegment seg = (DiveSegment) lastRange.elementAt(i);
	    
	    if (seg.next == null || seg.stopDepth != seg.next.stopDepth) {
		String depth = "  " + seg.stopDepth + " " + app.profile.depthUnit + "      ";
		String line = depth.substring(0, 9);
		
		for (int q = 0; q < app.rangeProfiles.size(); q++) {
		    String time = "       ";
		    
		    Vector rangeProfile = (Vector) app.rangeProfiles.elementAt(q);
		    
		    for (int j = 0; j < rangeProfile.size(); j++) {
			DiveSegment seg2 = (DiveSegment) rangeProfile.elementAt(j);
			
			// the last segment at the depth, which gives its leave time
			if (seg2.stopDepth == seg.stopDepth && (seg2.next == null || seg2.stopDepth != seg2.next.stopDepth)) {
			    time = DiveTablePane.formatTime((int) seg2.time) + "  ";
			    break;
			}
		    }
		    
		    line += time;
		}
		
		planText += line + "\n";
	    }
	}

	planArea.setText(planText);
    }

    
    //
    // @brief Prints the plan text through an AWT print job, one character per cell in a monospaced font.
    //
    private void printPlan() {
	Toolkit tk = app.toolkit;
	PrintJob job = tk.getPrintJob(app, "Print Slate", printProperties);
	
	// A null job means the print dialog returned no job, and nothing is printed.
	if (job == null) return;
	
	Dimension pageDim = job.getPageDimension();
	int res = job.getPageResolution();
	double margins = 0.5;
	
	if (app.isWindows)
	    res = tk.getScreenResolution();
	
	// The half-inch margins are computed in the chosen resolution. At 72 this gives left and top
	// of 36, a width of the page less 72 and a height of the page less 108.
	int left = (int) (margins * res);
	int top = (int) (margins * res);
	
	int printWidth = pageDim.width - (int) (1.0 * res);
	int printHeight = pageDim.height - (int) ((margins + 1.0) * res);
	
	Font font = new Font("Monospaced", Font.PLAIN, 10);
	FontMetrics fm = getFontMetrics(font);
	int textHeight = fm.getHeight();
	int textAscent = fm.getAscent();
	int charWidth = fm.charWidth('0');
	// windowWidth is the number of characters per line and windowHeight the number of lines per
	// page, both measured in the 10-point monospaced cell.
	int windowWidth = printWidth / charWidth;
	int windowHeight = printHeight / textHeight;
	
	Font titleFont = new Font("Monospaced", Font.PLAIN, 14);
	FontMetrics titleFm = getFontMetrics(titleFont);

	int titleY = top;
	// The body starts below the title by the title font's height plus its ascent.
	top += titleFm.getHeight() + titleFm.getAscent();

	Graphics printgr = job.getGraphics();
	int y = 0;
	int x = 0;
	
	printgr.setFont(titleFont);
	printgr.drawString("Decochek Dive Plan", left, titleY);
	printgr.setFont(font);

	for (int i = 0; i < planText.length(); i++) {
	    char c = planText.charAt(i);
	    
	    // Disposing the page's Graphics ends that page, and the next getGraphics begins a new one
	    // with the title redrawn. Because the check runs before each character, a new page is
	    // opened only when another character remains.
	    if (y > windowHeight) {
		printgr.dispose();
		printgr = null;
		y = 0;
		x = 0;
	    }

	    if (printgr == null) {
		printgr = job.getGraphics();
		printgr.setFont(titleFont);
		printgr.drawString("Decochek Dive Plan", left, titleY);
		printgr.setFont(font);
	    }
	
	    // Lines longer than the page width wrap. The character at the wrap point starts the next
	    // line.
	    if (c == '\n' || x >= windowWidth) {
		y++;
		x = 0;
	    }
	    if (c != '\n') {
		int ypos = top + y * textHeight + textAscent;
	    
		// Spaces move the cell position without drawing anything.
		if (Character.isSpaceChar(c))
		    x++;
		else {
		    printgr.drawString("" + c, left + x * charWidth, ypos);
		    x++;
		}
	    }
	}

	// The last page's Graphics is disposed before job.end finishes the job.
	if (printgr != null)
	    printgr.dispose();

	job.end();
    }
}
