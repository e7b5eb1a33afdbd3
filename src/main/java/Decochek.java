/*
 * Runs a dive-planning window in which menus, the graph popup and number keys all feed one frame:
 * actionPerformed and keyPressed dispatch to small editing methods, which push an undo copy with
 * saveUndoState, change the plan around the selected DiveSegment and repaint through refreshViews.
 * The shared state is the DivePlan profile, the selectedPoint inside its segment vector, and undo
 * and redo stacks of whole segment copies. calculateAscent may first fill rangeProfiles and
 * bailoutProfiles from trial runs. buildProfile then replaces everything after the selected point
 * with a stepped ascent to the surface. openDive and saveDive move gases and segments through
 * comma-separated text lines and keep the recent-files list behind the Recent menu.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Stack;
import java.util.Vector;

public class Decochek extends Frame implements ActionListener, KeyListener
{

    SegmentChartPanel diveGraph;
    DiveTablePane gridPanel;
    OptionsPanel prefsPanel;
    DiveInfoPanel headerPanel;
    GasPanel gasesPanel;
    ConversionPanel blenderPanel;
    DivePlanPanel slatePanel;
    DivePlanPanel rangePanel;
    Panel cards;
    DivePlan profile;
    /**
     * The segment that editing keys, popup items and ascent commands act on; change it through
     * setSelectedPoint so its selected flag stays in step, since undo and redo find the selection
     * by that flag.
     */
    DiveSegment selectedPoint;
    /**
     * Name of the gas getDecoStop last matched; buildProfile seeds it with the present gas and
     * treats an unchanged name as no switch being due.
     */
    String currentGas;
    Toolkit toolkit=Toolkit.getDefaultToolkit();
    PopupMenu popupMenu;
    String filePath;
    /**
     * Each entry is a whole copy of profile.segments; saveUndoState caps the stack at 50 entries
     * by dropping the oldest.
     */
    Stack undoStack=new Stack();
    Stack redoStack=new Stack();
    /**
     * Each element is a Vector of segment copies holding only the ascent after the selected point,
     * with the bailout name ("CCR" or a gas name) appended as its last element.
     */
    Vector bailoutProfiles=new Vector();
    /**
     * Each element is a copied segment vector trimmed to start at one trial bottom time; the Range
     * view refuses to open while this is empty.
     */
    Vector rangeProfiles=new Vector();
    /**
     * The card names added in the constructor must match the currentView strings set by showView,
     * since cardLayout.show looks cards up by those names.
     */
    final CardLayout cardLayout=new CardLayout(1, 1);//hgap, vgap
    Menu recentMenu;
    Menu helpMenu;

    String version="2.04";
    /**
     * Set by runFileDialog from the chosen folder with any trailing separator removed, so paths
     * are rebuilt as directory + fileSeparator + name.
     */
    String directory="";//save dialog & open dialog
    /**
     * The value "New Dive" marks a plan that has no file yet; the save paths test for it to decide
     * whether to ask for a path first.
     */
    String fileName="New Dive";
    String appTitle="DecoChek " + version;
    ToolbarPanel tabBar;
    String osName=System.getProperty("os.name").toLowerCase();
    boolean isWindows=osName.indexOf("windows") > -1;
    /**
     * Index of the segment the last calculateAscent started from, recorded after any track-back
     * points were added.
     */
    int selectedIndex=0;
    String fileSeparator=System.getProperty("file.separator");
    /**
     * Set by saveUndoState on each edit and cleared by a successful open, a successful save or a
     * fresh new dive; promptSaveIfModified reads it.
     */
    boolean modified=false;
    /**
     * Holds a card name; keyPressed only applies its editing keys while it is "Graph".
     */
    String currentView="Graph";
    /**
     * Base folder for the help pages, read from the exe.dir system property.
     */
    String exeDir=System.getProperty("exe.dir");
	
	//----------------------------------------------------------------
	// Constructor
	//----------------------------------------------------------------

	private Decochek()
	{
		super("DecoChek");
		// Without the property the help pages are looked up under the working directory; the
		// trailing slash lets showHelp append "help/index.html" directly.
		if(exeDir == null)
			exeDir=".";

		exeDir=exeDir + "/";
		setIconImage(loadImage("icon.gif"));

		// A LicenseDialog is created with this frame as owner before any of the window's content
		// is built.
		new LicenseDialog(this);

		setLayout(new BorderLayout());
		setTitle(appTitle + " - " + fileName);

		// The options panel comes first because the starting depth below reads its imperial flag,
		// and the Recent and Register menu items read its recent list and registration state.
		prefsPanel=new OptionsPanel(this);
		profile=new DivePlan(this);
		// The starting plan is three air segments: the surface at 0 minutes, then 120 ft or 40 m
		// reached at 4 minutes and held until 20 minutes; 101325.0 is surface pressure in pascals,
		// the value the rest of the file compares against.
		int len=prefsPanel.imperial ? 120 : 40;//ft : meters
		// The air mix is put first in the gas list, the entry the new-dive and CCR bailout code
		// read with firstElement.
		GasMix mix1=new GasMix("Air");//first instance of air
		profile.gases.addElement(mix1);
		profile.addSegment(0.0, 101325.0, mix1);
		profile.addSegment(4.0, profile.absolutePressure(len), mix1);
		profile.addSegment(20.0, profile.absolutePressure(len), mix1);

		gridPanel=new DiveTablePane(this);//details page
		gasesPanel=new GasPanel(this);
		slatePanel=new DivePlanPanel(this);
		rangePanel=new DivePlanPanel(this);
		setFocusable(true);//keyhandler
		diveGraph=new SegmentChartPanel(this);//is in a panel
		cards=new Panel();//toolbar card layout
		cards.setLayout(cardLayout);

		Panel graphPane=new Panel();
		graphPane.setLayout(new BorderLayout());
		headerPanel=new DiveInfoPanel(this);//of diveGraph, ie current dive information
		graphPane.add("North", headerPanel);
		graphPane.add("Center", diveGraph);//dive plan draw area
		blenderPanel=new ConversionPanel(this);

		cards.add("Graph", graphPane);
		cards.add("Grid", gridPanel);
		cards.add("Prefs", prefsPanel);
		cards.add("Gases", gasesPanel);//gases and add/del
		cards.add("Slate", slatePanel);//slate preview
		cards.add("Range", rangePanel);//range dialog
		cards.add("Blender", blenderPanel);//gas blending calculator

		tabBar=new ToolbarPanel(this);
		add("North", tabBar);
		add("Center", cards);

		// The popup belongs to the graph area; its commands act on the selected point through
		// actionPerformed.
		popupMenu=new PopupMenu();

		MenuItem insert=new MenuItem("Insert");
		insert.setActionCommand("insert");
		insert.addActionListener(this);
		popupMenu.add(insert);

		MenuItem add=new MenuItem("Add");
		add.setActionCommand("add");
		add.addActionListener(this);
		popupMenu.add(add);

		MenuItem delete=new MenuItem("Delete");
		delete.setActionCommand("delete");
		delete.addActionListener(this);
		popupMenu.add(delete);

		MenuItem deleteOn=new MenuItem("Delete On");
		deleteOn.setActionCommand("deleteon");
		deleteOn.addActionListener(this);
		popupMenu.add(deleteOn);
		diveGraph.add(popupMenu);

		// Every menu item sends a string action command to this frame, and actionPerformed matches
		// those exact strings.
		MenuBar menuBar=new MenuBar();
		setMenuBar(menuBar);
		Menu fileMenu=new Menu("File");
		menuBar.add(fileMenu);

		MenuItem newF=new MenuItem("New Dive", new MenuShortcut('N'));
		newF.setActionCommand("newf");
		newF.addActionListener(this);
		fileMenu.add(newF);

		MenuItem open=new MenuItem("Open Dive", new MenuShortcut('O'));
		open.setActionCommand("open");
		open.addActionListener(this);
		fileMenu.add(open);

		MenuItem save=new MenuItem("Save Dive", new MenuShortcut('S'));
		save.setActionCommand("save");
		save.addActionListener(this);
		fileMenu.add(save);

		MenuItem saveas=new MenuItem("Save As");
		saveas.setActionCommand("saveas");
		saveas.addActionListener(this);
		fileMenu.add(saveas);
		fileMenu.add("-");

		// The Recent submenu is filled from prefsPanel.recentFiles, so it has to be built after
		// prefsPanel exists.
		recentMenu=new Menu("Recent");
		updateRecentMenu();
		fileMenu.add(recentMenu);

		MenuItem exit=new MenuItem("Exit", new MenuShortcut('X'));
		exit.setActionCommand("exit");
		exit.addActionListener(this);
		fileMenu.add(exit);

		Menu editMenu=new Menu("Edit");
		menuBar.add(editMenu);

		MenuItem undo=new MenuItem("Undo", new MenuShortcut('Z'));
		undo.setActionCommand("undo");
		undo.addActionListener(this);
		editMenu.add(undo);

		MenuItem redo=new MenuItem("Redo", new MenuShortcut('Y'));
		redo.setActionCommand("redo");
		redo.addActionListener(this);
		editMenu.add(redo);

		Menu ascentMenu=new Menu("Ascent");
		menuBar.add(ascentMenu);

		MenuItem create=new MenuItem("Create", new MenuShortcut('A'));
		create.setActionCommand("doasc");
		create.addActionListener(this);
		ascentMenu.add(create);

		MenuItem trackBack=new MenuItem("TrackBack", new MenuShortcut('T'));
		trackBack.setActionCommand("tback");
		trackBack.addActionListener(this);
		ascentMenu.add(trackBack);

		MenuItem showRange=new MenuItem("Show Range", new MenuShortcut('R'));
		showRange.setActionCommand("range");
		showRange.addActionListener(this);
		ascentMenu.add(showRange);

		helpMenu=new Menu("Help");
		menuBar.add(helpMenu);
		menuBar.setHelpMenu(helpMenu);

		MenuItem about=new MenuItem("About");
		about.setActionCommand("about");
		about.addActionListener(this);
		helpMenu.add(about);

		MenuItem help=new MenuItem("Contents");
		help.setActionCommand("showhelp");
		help.addActionListener(this);
		helpMenu.add(help);

		// Register is appended third, after About and Contents, which is why a successful
		// registration removes help menu item 2.
		if(!prefsPanel.registered){
			MenuItem register=new MenuItem("Register");
			register.setActionCommand("register");
			register.addActionListener(this);
			helpMenu.add(register);
		}

		// Keys reach keyPressed through this listener on the frame, which was made focusable
		// earlier.
		addKeyListener(this);
		gasesPanel.refresh();
		// Selecting the last segment refreshes headerPanel, so it has to come after the panels
		// exist.
		selectPoint((DiveSegment)profile.segments.lastElement());
		Dimension dim=toolkit.getScreenSize();

		// The window is centred: on a 1920 by 1080 screen it is placed at (655, 315).
		setSize(610, 450);
		setLocation((dim.width-getWidth()) / 2, (dim.height-getHeight()) / 2);
	}

    /**
     * Dispatches every menu and popup command by its action-command string; commands that change
     * the plan end at refreshViews, while the range command and the early error returns skip it.
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd=e.getActionCommand();
        // Taken before dispatch, so the ascent commands can refuse to start from the first,
        // surface segment.
        int pIndex=profile.segments.indexOf(selectedPoint);

        if(cmd.equals("exit")){
            System.exit(0);
        }else if(cmd.equals("open")){
			// The prompt comes first because openDive replaces the whole plan; a cancelled open
			// dialog gives a null path, and openDive then leaves the plan as it was.
			promptSaveIfModified();//will replace dive
            String path=showOpenDialog(new Frame(), "Open File", directory, "*.dck");
            openDive(path);
		}else if(cmd.equals("save")){
            // An unsaved plan needs a path first; if that dialog is cancelled, filePath stays null
            // for a fresh dive and nothing is written.
            if(fileName.equals("New Dive")){
				String path=showSaveDialog(new Frame(), "Save File As", directory, "*.dck");
				if(path != null)
					filePath=path;//save dive will be called if not null
			}
            if(filePath != null)
				saveDive(filePath);
        }else if(cmd.equals("saveas")){
            String path=showSaveDialog(new Frame(), "Save File As", directory, "*.dck");
			if(path != null){
				filePath=path;
				saveDive(filePath);
			}
        }else if(cmd.equals("about")){
			AboutDialog ad=new AboutDialog(this);
			ad.show();
        }else if(cmd.equals("showhelp")){
			showHelp();
		}else if(cmd.equals("recent1")){
            openRecent(0);
        }else if(cmd.equals("recent2")){
            openRecent(1);
        }else if(cmd.equals("recent3")){
            openRecent(2);
        }else if(cmd.equals("recent4")){
            openRecent(3);
        }else if(cmd.equals("recent5")){
            openRecent(4);
        }else if(cmd.equals("recent6")){
            openRecent(5);
        }else if(cmd.equals("recent7")){
            openRecent(6);
        }else if(cmd.equals("recent8")){
            openRecent(7);
		}else if(cmd.equals("insert")){
			insertPoint();
        }else if(cmd.equals("add")){
            addPoint();
        }else if(cmd.equals("delete")){
            deletePoint();
        }else if(cmd.equals("deleteon")){
            deleteFollowing();
        }else if(cmd.equals("doasc")){
			if(pIndex == 0)
				return;
            calculateAscent(false);
        }else if(cmd.equals("tback")){
			if(pIndex == 0)
				return;
            calculateAscent(true);
		}else if(cmd.equals("undo")){
			undo();
        }else if(cmd.equals("redo")){
			redo();
        }else if(cmd.equals("newf")){
			promptSaveIfModified();//will clear dive
            NewDiveDialog newDive=new NewDiveDialog(this);//builds dialog
			newDive.show();

			// Only a confirmed dialog builds a plan; a cancelled one leaves the dive untouched.
			if(newDive.confirmed){
				//----- set basic vars
				int maxDepth=(int)newDive.maxDepth.getValue();
				double bottomTime=newDive.bottomTime.getValue();
				double descentRate=newDive.descentRate.getValue();
				// Descent time is whole minutes rounded up: 40 at a descent rate of 18 gives
				// ceil(2.22) = 3.
				double descentTime=Math.ceil(maxDepth / descentRate);
				boolean isCCR=newDive.circuitChoice.getSelectedItem().equals("Closed Circuit");
				double diveStart=0;

				//----- multilevel dive
				if(newDive.repeatCheckbox.getState()){
					// A repeat dive is appended after the previous one, which must end at the
					// surface; it starts after the surface interval, so a last point at 60 with 30
					// of surface time starts the new dive at 90.
					DiveSegment lastPoint=(DiveSegment)profile.segments.lastElement();

					if(lastPoint.stopDepth > 0){
						MessageDialog msgp=new MessageDialog(this, "Error", "Previous dive must be complete");
						msgp.show();
						return;
					}

					// The previous dive's final surface point is switched to air for the interval.
					lastPoint.gas=new GasMix("Air");
					diveStart=lastPoint.time + newDive.surfaceTime.getValue();
				}else{
					// Otherwise only the segments are cleared; the gas list is kept and reused
					// below, and the plan loses its file.
					profile.segments.clear();
					filePath=null;//a new dive has no file yet
					fileName="New Dive";
					setTitle(appTitle + " - " + fileName);
					modified=false;
				}

				bailoutProfiles.clear();//they belong to the last dive
				rangeProfiles.clear();

				//----- reload gases
				gasesPanel.refresh();
				headerPanel.reloadGases();

				//----- set gases vars
				Vector decoGases=new Vector(), bottomGases=new Vector();
				// bottomGases starts with the first listed gas, so it is never empty when the
				// bottom gas is taken below.
				bottomGases.addElement(profile.gases.firstElement());//any gas - add first air for bottom

				// Gases are walked from last to first, so the first entry in decoGases is the
				// last-listed travel or any gas; a gas with role any lands in decoGases because
				// the first test already matches it.
				for(int gi=profile.gases.size() - 1; gi >= 0; --gi){
					GasMix gas=(GasMix)profile.gases.elementAt(gi);

					if(gas.role.equals("travel") || gas.role.equals("any"))
						decoGases.addElement(gas);
					else if(gas.role.equals("bottom") || gas.role.equals("any"))
						bottomGases.addElement(gas);
				}

				GasMix descentGas;

				// The descent gas is breathed from the surface, so it is taken out of the deco
				// levels added on the way down.
				if(decoGases.size() > 0){//pick first (last air) deco gas for descent
					descentGas=(GasMix)decoGases.firstElement();
					decoGases.removeElement(descentGas);
				}else if(bottomGases.size() > 0){
					descentGas=(GasMix)bottomGases.firstElement();
				}else{//no bottom or deco gases - only travel/any (should never get here)
					descentGas=(GasMix)profile.gases.firstElement();
				}

				//----- starting point, ccr use 0.7 prudant sp
				DiveSegment startDive=profile.addSegment(diveStart, 101325.0, descentGas);

				// CCR plans start on a fixed setpoint of 0.7 at the surface, and each deeper level
				// and bottom point below uses 1.3.
				startDive.fixedSetpoint=isCCR;//not inherited from the last dive
				if(isCCR)
					startDive.setpoint=0.7;

				//----- deco levels for descent
				double dcm=descentRate;

				// dcm holds the deepest switch level added so far and starts one descent-rate step
				// down. Each gas's switch depth is 1400 / oxygen rounded down to a multiple of the
				// descent rate: oxygen 50 at rate 10 gives 28, then (int)2.8 = 2, so 20.
				for(int i=0; i < decoGases.size(); i++){
					GasMix gas=(GasMix)decoGases.elementAt(i);

					//------- switch depth of the gas, quantised to descent rate steps
					double depth=dcm * (int)(1400 / gas.oxygen / dcm);

					//------- add deco level
					if(depth > dcm){//if deco gas is deeper than the last level
						// Only levels deeper than the last one are added, in list order; the first
						// such gas whose depth is beyond maxDepth ends the loop, so later gases
						// get no level even if they are shallower.
						if(depth > maxDepth)//if there are no gases less than maxmimum
							break;

						dcm=depth;

						if(depth != 0){
							// Each level is placed at the time the descent rate reaches it: depth
							// 20 at rate 10 is 2 minutes after the dive start.
							DiveSegment level=profile.addSegment(diveStart + depth / descentRate, profile.absolutePressure(depth), gas);

							if(isCCR){
								level.fixedSetpoint=true;
								level.setpoint=1.3;
							}
						}
					}
				}

				//----- to depth = bottomtime - descent time
				GasMix bottomGas=(GasMix)bottomGases.lastElement();//set last one as bottom gas(not very smart)
				// The last gas in bottomGases becomes the bottom gas, reached at maxDepth after
				// descentTime.
				DiveSegment botDep=profile.addSegment(descentTime + diveStart, profile.absolutePressure(maxDepth), bottomGas);

				if(isCCR){
					botDep.fixedSetpoint=true;
					botDep.setpoint=1.3;
				}

				// Bottom time must end after arrival: a descent of 3 with a requested bottom time
				// of 2 is raised to 4.
				if(bottomTime <= descentTime)//ensure plan above minimum bottom time
					bottomTime=descentTime + 1;

				DiveSegment bottomPoint=profile.addSegment(diveStart + bottomTime, profile.absolutePressure(maxDepth), bottomGas);

				if(isCCR){
					bottomPoint.fixedSetpoint=true;
					bottomPoint.setpoint=1.3;
				}

				//----- select bottom point ->  refresh graph, gas & grid panels
				selectPoint(bottomPoint);

				// refreshFrom(0) recomputes the whole plan before the views, grid and slate are
				// redrawn from it.
				profile.refreshFrom(0);
				refreshViews();
				gridPanel.refreshRows();
				slatePanel.buildDiveTable();//build new table
			}
		}else if(cmd.equals("register")){
			// Registration succeeds only when the typed key equals prefsPanel.serialCode; settings
			// are then saved and the Register item is removed so it is not offered again.
			RegisterDialog rdg=new RegisterDialog(this, prefsPanel.machineId);//builds dialog
			rdg.show();

			if(rdg.accepted){
				if(prefsPanel.serialCode.equals(rdg.keyField.getText())){
					prefsPanel.registered=true;
					prefsPanel.keyCode=prefsPanel.serialCode;
					prefsPanel.regName=rdg.nameField.getText();
					prefsPanel.saveSettings();

					helpMenu.remove(2);//register item

					MessageDialog msgp=new MessageDialog(this, "Registration",
						"Sucessfully registered to " + prefsPanel.regName);
					msgp.show();
				}else{
					MessageDialog msgp=new MessageDialog(this, "Registration", "Unsucessful registration");
					msgp.show();
				}
			}
		}else if(cmd.equals("range")){
			// Range profiles exist only after calculateAscent ran with range calculation on; this
			// branch returns before refreshViews because only the Range card changes.
			if(rangeProfiles.size() == 0){// if no range table built
				MessageDialog msgp=new MessageDialog(this, "Error","No Ranges Calculated");
				msgp.show();
                return;
            }

			rangePanel.buildTimeSummary();// build range table
			tabBar.setTitle("Range");
			cardLayout.show(cards, "Range");// show range panel
            return;
        }

		refreshViews();
    }

	//----------------------------------------------------------------
	// keyboard input
	//----------------------------------------------------------------

    public void keyPressed(KeyEvent e)
	{
        // Number keys 1 to 6 switch cards in any view; the editing keys that follow apply only
        // while the Graph card is current, and each goes through the same edit methods as the
        // menus.
        int code=e.getKeyCode();

		//---- show cards
        if(code == KeyEvent.VK_1){//key '1'
            showView(tabBar.graphButton);
			tabBar.graphButton.select();
        }else if(code == KeyEvent.VK_2){
            showView(tabBar.gridButton);
			tabBar.gridButton.select();
        }else if(code == KeyEvent.VK_3){
            showView(tabBar.gasButton);
			tabBar.gasButton.select();
        }else if(code == KeyEvent.VK_4){
            showView(tabBar.prefButton);
			tabBar.prefButton.select();
        }else if(code == KeyEvent.VK_5){
            showView(tabBar.slateButton);
			tabBar.slateButton.select();
        }else if(code == KeyEvent.VK_6){
            showView(tabBar.blendButton);
			tabBar.blendButton.select();
        }

		//---- edit dive
		if(currentView.equals("Graph")){
        	// In this view the Left and Right keys change time and Up and Down change depth index.
        	if(code == KeyEvent.VK_PAGE_UP)
            	stepSelection(1);
        	else if(code == KeyEvent.VK_PAGE_DOWN)
				stepSelection(-1);
			else if(code == KeyEvent.VK_HOME)
				selectFirst();
			else if(code == KeyEvent.VK_END)
				selectLast();
			else if(code == KeyEvent.VK_LEFT)
				setTime(selectedPoint.time-1);
			else if(code == KeyEvent.VK_RIGHT)
				setTime(selectedPoint.time+1);
			else if(code == KeyEvent.VK_UP)
				setDepth(selectedPoint.stopDepth - 1);
			else if(code == KeyEvent.VK_DOWN)
				setDepth(selectedPoint.stopDepth + 1);
			else if(code == KeyEvent.VK_DELETE)
				deletePoint();
			else if(code == KeyEvent.VK_INSERT)
				insertPoint();
			else if(code == KeyEvent.VK_ADD)
				addPoint();
		}
    }

    public void keyTyped(KeyEvent e){}
    public void keyReleased(KeyEvent e){}

    /**
     * Offers a save only when the plan has edits; declining, or cancelling the path dialog for an
     * unsaved plan, lets the caller go on and discard them.
     */
    public final void promptSaveIfModified()
	{
        if(modified){
			ConfirmDialog cd=new ConfirmDialog(this, "Save Current File?", "Save Current File?");
			cd.show();

			if(cd.confirmed){
				if(fileName.equals("New Dive")){
					String path=showSaveDialog(new Frame(), "Save File As", directory, "*.dck");
					if(path != null)
						filePath=path;
				}
				if(filePath != null)
					saveDive(filePath);
			}
		}
	}

    /**
     * Builds the ascent from the selected point in three stages on one progress bar: range
     * profiles, then bailout profiles started at 33, then the real ascent started at 66.
     */
    public final void calculateAscent(boolean tback)
    {
		// Results from an earlier ascent are dropped, even if the new run leaves a list empty.
		bailoutProfiles.clear();
		rangeProfiles.clear();

        // Index and time are kept so the real selection can be restored after the range runs have
        // moved selectedPoint inside a copy.
        int offset=profile.segments.indexOf(selectedPoint);
        double presentTime=selectedPoint.time;
        ProgressWindow progress=new ProgressWindow(this, "Calculating Ascent", 100);
		progress.show();

		//----- range profiles
        if(prefsPanel.calculateRanges.getState()){//if range is on
            // buildProfile edits profile.segments, so the real list is parked and every range run
            // works on a copy swapped in.
            Vector segments=profile.segments;
            profile.segments=profile.copySegments();//copy work with the copy and toss out

            // Picks the end of the bottom phase: the first segment that is last or is followed by
            // a rise of more than one depth step.
            for(int i=0; i < profile.segments.size(); i++){//select the last segment before the ascent begins
                DiveSegment segment=(DiveSegment)profile.segments.elementAt(i);

                if(segment.next == null || segment.next.stopDepth < segment.stopDepth - 1){
                    setSelectedPoint(segment);
                    break;
                }
            }

            double endTime=selectedPoint.time;//end time
            // Trial times step by 2 when the bottom segment lasts 20 or less, otherwise by 1 +
            // length / 10: a 25-minute segment steps by 3.5.
            double incr=selectedPoint.time - selectedPoint.previous.time;//incrementation

            if(incr <= 20)
                incr=2;
            else
                incr=1 + (incr / 10);

            // Trials run from one step after the previous segment up to but not including the
            // bottom end: previous 0, end 30 and step 4 give trials at 4, 8 and on to 28, each
            // adding 33 * 4 / 26 to progress.
            double startTime=selectedPoint.previous.time + incr;
            double prog=1;
            double progInc=33.0 * incr / (endTime - startTime);//range profiles share the first third of progress

            while(startTime < endTime){
                prog+=progInc;
                selectedPoint.setTime(startTime);//change time at point
                // Each trial moves the bottom point's time and rebuilds everything after it in the
                // copy.
                buildProfile(progress, (int)prog, progInc);
                Vector states=profile.copySegments();//get profile
                DiveSegment segment=(DiveSegment)states.firstElement();

                // Segments before the trial time are dropped, so each stored range profile starts
                // at its own bottom time.
                while(segment.time < startTime){//remove part of dive prior to current time
                    states.remove(segment);
                    segment=(DiveSegment)states.firstElement();
                }

                rangeProfiles.addElement(states);//save a copy of profile for range to use
                startTime+=incr;//incrementation
            }

            // The real list returns, the saved index and time restore the selection, and the whole
            // plan is recomputed.
            profile.segments=segments;//switch back to saved segments
            setSelectedPoint((DiveSegment)profile.segments.elementAt(offset));
            selectedPoint.setTime(presentTime);
            profile.refreshFrom(0);
        }

        progress.setProgress(33);

        // Track-back mirrors the descent: the plan is cut at the selected point, then points at
        // each earlier pressure are added back in reverse with the same time gaps. With segments
        // at 0, 4, 10 and 20 and the last one selected, points go to 30 at the 10 point's pressure
        // and to 36 at the 4 point's; the surface point is not copied, since buildProfile adds the
        // rise.
        if(tback){//remove deco dive from current view and set back to level segment
            while(profile.segments.lastElement() != selectedPoint)//delete last item
                profile.segments.remove(profile.segments.lastElement());
            double time=selectedPoint.time;
            int sgmt=profile.segments.indexOf(selectedPoint);

            for(int i=sgmt - 1; i > 0; i--){//track back
                DiveSegment sgm=(DiveSegment)profile.segments.elementAt(i);//previous segment

                double tmdiff=sgm.next.time-sgm.time;//time between previous - next
                time=time + tmdiff;
                profile.addSegmentDefault(time, sgm.pressure);
            }

            setSelectedPoint((DiveSegment)profile.segments.lastElement());
        }

        selectedIndex=profile.segments.indexOf(selectedPoint);

        if(prefsPanel.calculateBailouts.getState()){

			//ccr
            if(selectedPoint.fixedSetpoint){
                // A CCR bailout is rebuilt as open circuit on a fresh mix named after the first
                // listed gas and labelled "CCR"; the gas and setpoint are put back afterwards.
                selectedPoint.fixedSetpoint=false;
                GasMix oldGas=selectedPoint.gas;//save current gas
                GasMix bottom=(GasMix)profile.gases.firstElement();//first gas
                selectedPoint.gas=new GasMix(bottom.name);//add new bottom/ow gas

                buildProfile(progress, 33, 33.0);//build profile
                Vector segments=profile.copySegments();
                segments.addElement("CCR");//add bailout name
                DiveSegment segment=(DiveSegment)segments.firstElement();//first point

                // Segments up to the selected time are dropped, so only the ascent is kept.
                while(segment.time <= selectedPoint.time){//add while time>start
                    segments.remove(segment);//remove segment
                    segment=(DiveSegment)segments.firstElement();//first point
                }

                bailoutProfiles.addElement(segments);

				//restore ccr with dives
                selectedPoint.gas=oldGas;
                selectedPoint.fixedSetpoint=true;

			//oc
            }else{
                // 33 / size is integer division: with four gases each run gets 8 and starts at 33,
                // 41, 49 and 57.
                double bailClc=33 / profile.gases.size();//bailout 1/3 total

				for(int i=0; i < profile.gases.size(); i++){//re-calc for all bail gases
                    int prog=33 + (int)(i * bailClc);
                    GasMix gas=(GasMix)profile.gases.elementAt(i);

                    // Each deco or any gas has its role set to nobail for one rebuild, giving one
                    // bailout profile per such gas; the role is restored afterwards.
                    if(gas.role.equals("deco") || gas.role.equals("any")){//if gas is a bail gas
                        String role=gas.role;
                        gas.role="nobail";//change role for calculation

                        buildProfile(progress, prog, bailClc);//re-calc profile
                        Vector segments=profile.copySegments();
						segments.addElement(gas.name);//add gas as profile name
                        DiveSegment segment=(DiveSegment)segments.firstElement();//get first point

                        while(segment.time <= selectedPoint.time ){//remove old segments
                            segments.remove(segment);  //remove 
                            segment=(DiveSegment)segments.firstElement();
                        }

                        bailoutProfiles.addElement(segments);//add profile
                        gas.role=role;
                    }
                }
            }
        }

        // The real ascent is built last, so the plan left on screen is the normal one, with every
        // gas and setpoint back in place.
        buildProfile(progress, 66, 33.0);//calc real profile
        progress.hide();
        progress.dispose();
    }

    public final void refreshViews()
	{
        diveGraph.repaint();
        headerPanel.refresh();
    }

    /**
     * Moves the selection one segment along the list and does nothing at either end; only 1 and -1
     * are range-checked.
     */
    public final void stepSelection(int mv)
    {
		int index=profile.segments.indexOf(selectedPoint);// move up/down the segment list

		if(mv==1 && index >= profile.segments.size() - 1)
			return;

		if(mv==-1 && index <= 0) 
			return;
    
		selectPoint((DiveSegment)profile.segments.elementAt(index + mv));
		refreshViews();//status bar and graph panel
    }

    public final void selectFirst()
    {   
		selectPoint((DiveSegment)profile.segments.firstElement());
        refreshViews();
    }

    public final void selectLast()
    {
		selectPoint((DiveSegment)profile.segments.lastElement());
        refreshViews();
    }

    public final void setTime(double time)
    {
		// The undo copy is pushed before the first-segment check, so pressing the key on the
		// surface point still adds an undo entry and marks the plan modified.
		saveUndoState();
		int index=profile.segments.indexOf(selectedPoint);

		if(index == 0) 
			return;

        // Times are kept whole: 12.7 is stored as 12.
        selectedPoint.setTime(Math.floor(time));
		refreshViews();
    }

    public final void setDepth(int depth)
    {
		saveUndoState();

		int index=profile.segments.indexOf(selectedPoint);
        if(index == 0)
			return;

		// setDepthIndex takes a stop index, not a pressure; the arrow keys pass the current
		// stopDepth minus or plus one.
		selectedPoint.setDepthIndex(depth);
		refreshViews();
    }

    /**
     * Removes the selected segment and joins its neighbours; the first segment is never removed.
     * The previous segment is recalculated when a later one follows it, and it becomes the
     * selection either way.
     */
    public final void deletePoint()
    {
		saveUndoState();
		int index=profile.segments.indexOf(selectedPoint);

		if(index > 0){
       	 	DiveSegment prevPoint=selectedPoint.previous;

			if(index + 1 < profile.segments.size()){
				DiveSegment nextPoint=(DiveSegment)profile.segments.elementAt(index + 1);
				nextPoint.previous=prevPoint;
				prevPoint.next=nextPoint;
				prevPoint.recalculateAll();
			}else{
				prevPoint.next=null;
			}

			selectPoint(prevPoint);
			profile.segments.removeElementAt(index);
			refreshViews();
		}
    }

    /**
     * Cuts the plan at the segment before the selection, which then ends the plan and is
     * recalculated and selected; the first segment can't be cut.
     */
    public final void deleteFollowing()
    {
		saveUndoState();
        int index=profile.segments.indexOf(selectedPoint);

        if(index > 0){
            DiveSegment prevPoint=selectedPoint.previous;
			while(profile.segments.lastElement() != selectedPoint)
				profile.segments.remove(profile.segments.lastElement());

			profile.segments.remove(profile.segments.lastElement());//delete point itself
            prevPoint.next=null;
            selectPoint(prevPoint);
            prevPoint.recalculateAll();
            refreshViews();
        }
    }

    /**
     * Adds a segment halfway in time and pressure between the selected one and the one before it.
     * A gap under 2 first moves the selected point and those after it 1 later: previous at 10 and
     * selected at 11 become 10 and 12, and the new point goes at 11.
     */
    public final void insertPoint()
    {
		saveUndoState();

		int index=profile.segments.indexOf(selectedPoint);
		if(index > 0){
			DiveSegment prevPoint=(DiveSegment)profile.segments.elementAt(index-1);//get 2 points
			DiveSegment nextPoint=(DiveSegment)profile.segments.elementAt(index);
			double time=nextPoint.time - prevPoint.time;//time between 2 points

			if(time < 2.0)//ensure room for a point in between; setTime slides the later points too
				nextPoint.setTime(nextPoint.time + 1);//insert 1 minute

			DiveSegment point=profile.insertSegment(index - 1, (prevPoint.time + nextPoint.time) / 2,
					(prevPoint.pressure + nextPoint.pressure) / 2);

			point.recalculateAll();
			selectPoint(point);
			refreshViews();
		}
    }

    public final void addPoint()
    {
		saveUndoState();
		int index=profile.segments.indexOf(selectedPoint);
		// The new segment goes 1 after the selected one at the same pressure, and insertSegment is
		// given the selected index.
		DiveSegment point=profile.insertSegment(index, selectedPoint.time + 1, selectedPoint.pressure);
		point.recalculateAll();
		selectPoint(point);
		refreshViews();
    }

    /**
     * Called before each edit: pushes a whole copy of the segments, clears redo because the new
     * edit starts a new branch, and puts an asterisk in the title.
     */
    public final void saveUndoState()
    {
        Vector copy=profile.copySegments();
        undoStack.push(copy);

		// Stack keeps its oldest entry at index 0, so firstElement is the one dropped.
		if(undoStack.size() > 50)
			undoStack.removeElement(undoStack.firstElement());

        redoStack.clear();
        modified=true;
        setTitle(appTitle + " - " + fileName + "*");
    }

    public final void undo()
    {
		if(undoStack.empty())
			return;

		// A copy is pushed, as saveUndoState does. The restored state's selection is found
		// through the selected flag saved with it.
		redoStack.push(profile.copySegments());
		profile.segments=(Vector)undoStack.pop();

		for(int i=0; i < profile.segments.size(); i++){
            DiveSegment point=(DiveSegment)profile.segments.elementAt(i);

            if(point.selected){
                selectPoint(point);
                break;
            }
        }

        // The restored copy replaces the list wholesale, so every segment is recomputed from the
        // start.
        profile.refreshFrom(0);
        refreshViews();
    }

    public final void redo()
    {
		if(redoStack.empty())
			return;

        // Mirrors undo; this push does not apply the 50-entry cap that saveUndoState applies.
        undoStack.push(profile.copySegments());
        profile.segments=(Vector)redoStack.pop();

        for(int i=0; i < profile.segments.size(); i++){
            DiveSegment point=(DiveSegment)profile.segments.elementAt(i);

            if(point.selected){
                selectPoint(point);
                break;
            }
        }

        profile.refreshFrom(0);
        refreshViews();
    }

    /**
     * Used when a file is opened, so undo can't bring back a plan from another file.
     */
    public final void clearHistory()
    {
		undoStack.clear();
        redoStack.clear();
    }

    /**
     * Left empty: the frame draws nothing itself, and its child panels paint their own areas.
     */
    public void paint(Graphics g)
    {
    }

    public final void openRecent(int index)
    {
        String path=(String)prefsPanel.recentFiles.elementAt(index);
        // The stored path is split at its last separator so fileName and directory match it before
        // opening: "/dives/deep.dck" gives directory "/dives" and name "deep.dck".
        int sepLoc=path.lastIndexOf(fileSeparator);
        fileName=path.substring(sepLoc + 1);
        directory=path.substring(0, sepLoc);
        openDive(path);
    }

    public final void updateRecentMenu()
    {
        // Rebuilt from scratch; item i carries command recent(i+1), which actionPerformed maps
        // back to index i.
        recentMenu.removeAll();// reset menu

        for(int i=0; i < prefsPanel.recentFiles.size(); i++){
            MenuItem item=new MenuItem((String)prefsPanel.recentFiles.elementAt(i));
            item.setActionCommand("recent" + (i + 1));
            item.addActionListener(this);
            recentMenu.add(item);
        }
    }

    /**
     * Grid, Gases and Slate rebuild their content before they are shown, and the title text
     * differs from the card name for Grid and Prefs. An unknown component leaves currentView
     * unchanged and shows that card again.
     */
    public final void showView(Object comp)
    {
		if(comp == tabBar.graphButton){
            currentView="Graph";
			tabBar.setTitle("Graph");
        }else if(comp == tabBar.gridButton){
            currentView="Grid";
            gridPanel.refreshRows();
			tabBar.setTitle("Info");
        }else if(comp == tabBar.gasButton){
            currentView="Gases";
			gasesPanel.refresh();
			tabBar.setTitle("Gases");
        }else if(comp == tabBar.prefButton){
            currentView="Prefs";
			tabBar.setTitle("Preferences");
        }else if(comp == tabBar.slateButton){
            currentView="Slate";
            slatePanel.buildDiveTable();
			tabBar.setTitle("Slate");
        }else if(comp == tabBar.blendButton){
            currentView="Blender";
			tabBar.setTitle("Blender");
        }

        doLayout();
        cardLayout.show(cards, currentView);
    }

    public final void selectPoint(DiveSegment point)
    {
        setSelectedPoint(point);
		headerPanel.refresh();
    }

	public final void setSelectedPoint(DiveSegment point)
	{
        // Only the selected point carries the selected flag, and undo and redo use it to restore the
        // selection.
        if(selectedPoint != null)
			selectedPoint.selected=false;

		selectedPoint=point;
        selectedPoint.selected=true;
        headerPanel.refresh();
    }

    public final double depthToPressure(double absolutePressure)
    {
		double depth=absolutePressure - 101325.0;
		// This rounds the gauge pressure down to a whole multiple of profile.minDepth. One
		// minDepth is then added unless the gauge pressure is already a whole multiple, so the
		// result is the next step at or below it. For example, with minDepth 30000 and a gauge
		// pressure of 95000, the floor is 90000 and the result is 120000 + 101325.
		double stepped=profile.minDepth * (int)(depth / profile.minDepth);

		// A gauge pressure already on a step, such as 90000 with minDepth 30000, comes back
		// unchanged plus 101325.
		if(depth - stepped != 0)
			stepped+=profile.minDepth;

		return stepped + 101325.0;
    }
	
	
    /**
     * Returns the switch pressure of the first deco or any gas in list order that is shallower
     * than presentPressure, and records its name in currentGas; 0.0 means none was found, with
     * currentGas left unchanged.
     */
    public final double getDecoStop(double presentPressure)
	{
		double ppo2=prefsPanel.maxPpo2.getValue();

        for(int i=0; i < profile.gases.size(); i++){
            GasMix gas=(GasMix)profile.gases.elementAt(i);

			if(gas.role.equals("deco") || gas.role.equals("any")){
				// The switch pressure is 100 * maxPpo2 / oxygen in bar: a limit of 1.6 with oxygen
				// 50 gives 3.2 bar, which DivePlan.barToPascal converts to pascals.
				double decoStop=100.0 * ppo2 / gas.oxygen;
				decoStop=DivePlan.barToPascal(decoStop);//pascal

				if(decoStop < presentPressure){
					currentGas=gas.name;
					return decoStop;
				}
			}
		}

		return 0.0;
	}

    /**
     * Replaces everything after the selected point with an ascent: fast steps while deep, a rise
     * to the first stop, gas-switch levels on the way, then one-step rises retried each minute
     * until the ceiling allows them, with progress moving from prog toward prog + delta.
     */
    public final void buildProfile(ProgressWindow progress, int prog, double delta)
    {
		//----- get at last stops
		double aLast=profile.absolutePressure(Double.parseDouble(prefsPanel.lastStop.getSelectedItem()));
        // aLast is the absolute pressure of the last stop chosen in preferences; the list is then
        // cut back so the selected point is its last segment.
        DiveSegment point=selectedPoint;
        while(profile.segments.lastElement() != selectedPoint)
            profile.segments.remove(profile.segments.lastElement());

		//----- speed up dive
		double table[][]=new double[][] {
			{3.1E6, 250000, 3.12E6},
			{2.6E6, 200000, 2.63E6},
			{2.1E6, 180000, 2.11E6},
			{1.6E6, 150000, 1.6E6}
		};

        // Rows are tried in order against the newest point: when its pressure is above column 0,
        // the excess divided by column 1 gives minutes, and more than one adds a point at
        // depthToPressure(column 2) on the same gas. A point at time 20 and 3.3E6 skips row 0,
        // since 0.2E6 / 250000 = 0.8; row 1 gives 3.5, so the new point sits at (int)23.5 = 23.
        for(int i=0; i < 4; i++){
			if(point.pressure > table[i][0]){
				double min=(point.pressure - table[i][0]) / table[i][1];

				if(min > 1){
					point=profile.addSegmentMix((int)(point.time + min), depthToPressure(table[i][2]), 
						point.gas.oxygen, point.gas.nitrogen);

					// A new point whose ceiling lies above it is removed, and the previous point
					// is kept.
					if(point.ceiling > point.pressure){
						profile.segments.remove(profile.segments.lastElement());//delete offending point
						point=(DiveSegment)profile.segments.lastElement();//get back last point
					}
				}
			}
		}

		//----- rise to to 1st stop 0:01
		progress.setProgress(prog);
        // The first rise goes one step up, one minute after the current point, rounded to a step
        // by depthToPressure.
        DiveSegment deco=profile.addSegmentDefault(point.time + 1, depthToPressure(point.pressure - profile.minDepth));//move up 1 min from selected point

		//----- test for zero time dive
		if(deco.pressure <= 101325.0){
            // A first rise that already reaches the surface is set to surface pressure and ends
            // the ascent.
            deco.setPressure(101325.0);
			return;
		}

        deco.recalculateAll();//calculate deco stops
        // currentGas is seeded with the present gas, so the names still match when getDecoStop
        // finds no other gas; with a fixed setpoint or no switch, level is the surface and
        // decoStop is 0, so the loop stops at the first stop it meets.
        currentGas=point.gas.name;
        double decoStop=getDecoStop(point.pressure);
        double level=0;

		if(point.fixedSetpoint || currentGas.equals(point.gas.name)){
            currentGas="";
            decoStop=0;
			level=101325.0;
		}else{
			// Otherwise level is one step shallower than the switch pressure, rounded to a step.
			level=depthToPressure(decoStop) - profile.minDepth;
		}

        // This is the time taken to climb one pressure step at the ascent rate.
        double minStep=profile.minDepth / profile.ascentRate;//time for one pressure step

		//----- rise to decompression level & add if necessary
		while(true){
			// While the ceiling is shallower than the point, each pass rises one step in minDepth
			// / ascentRate minutes (30000 / 100000 = 0.3, for example); otherwise the pass settles
			// a stop and decides whether a gas switch comes first.
			if(deco.ceiling < deco.pressure){
                deco.setPressureAt(deco.pressure - profile.minDepth, deco.time + minStep);//minimum rise 1 stop

				//reached the surface with no ceiling left
                if(deco.pressure <= 101325.0 && deco.pressure >= deco.ceiling){
					// A rise that reaches the surface with no ceiling left finishes the plan here.
					deco.setPressure(101325.0);
					return;
				}
			}else{
				// At or under the ceiling; if the last rise went past it, the point steps back
				// down one step and back minStep in time.
				double tmp=deco.pressure;
				double tmin=deco.time;

				if(deco.pressure < deco.ceiling){//step back below the ceiling
					tmp=deco.pressure + profile.minDepth;
					tmin=deco.time - minStep;
				}

				// Times within 0.000001 below a whole minute are rounded up, so 11.9999999 becomes
				// 12.
				if(Math.ceil(tmin) - tmin < 0.000001)//fix bad at .25 rates
					tmin=Math.ceil(tmin);
		
				deco.setState(tmp, tmin);

				if(!deco.fixedSetpoint)
					deco.gas=profile.gasForDepth(tmp);

				deco.recalculateAll();

				//----- break if at stop or at equilibrium
				if(deco.pressure > level || decoStop == 0)
					break;

				//----- this add point creates problem so replace it with a correct point
                profile.segments.remove(profile.segments.lastElement());//remove last added segment
                // A stop shallower than the switch level is discarded, and a point is placed at
                // the level itself, reached at the ascent rate from the last point: from 400000 at
                // time 30 to a level of 250000 at rate 100000 is time 31.5.
                double time=point.time + (point.pressure - level)/profile.ascentRate;
                point=profile.addSegmentDefault(time, level);//move up to level

				//----- switch to the deco gas at this level
				if(!deco.fixedSetpoint){
					// The switch level gets the gas getDecoStop named, unless a fixed setpoint is
					// on.
					point.gas=new GasMix(currentGas);
					point.recalculateAll();
				}

				// When enabled, one extra minute is held at the switch level before the next rise.
				if(prefsPanel.switchpointStops.getState())//user option for depth switch points
					point=profile.addSegmentDefault(point.time + 1, level);

				// The stop search restarts from the switch point, and the next switch is looked up
				// from its pressure.
				deco=profile.addSegmentDefault(point.time, depthToPressure(point.pressure));
				decoStop=getDecoStop(point.pressure);

				level=depthToPressure(decoStop) - profile.minDepth;
			}
		}

		//----- switch points
		if(deco.pressure == point.pressure){//is at same depth?
            // A stop that never left the last point's pressure is dropped, and that point becomes
            // the start of the final rise.
            profile.segments.remove(profile.segments.lastElement());//remove last added segment
            deco=point;//haven't moved
        }else if(!deco.fixedSetpoint){
			deco.gas=profile.gasForDepth(deco.pressure);
		}

		// The final rise starts a minute after the last stop and moves one pressure step at a
		// time.
		double presPressure, time, length=profile.minDepth;
		presPressure=deco.pressure;//deco - last segment
		time=deco.time + 1;

		//----- rise to surface
		double weightProg=presPressure - 101325.0;
		// Progress per pascal: with delta 33 and 300000 Pa left, halfway up, at 150000 Pa left, it
		// reads prog + 16.5.
		weightProg=delta / weightProg;//get weighted progress per pascal left to the surface

		// Each pass tries one step up, and a refused step holds the depth for another minute; the
		// loop also ends once time passes profile.maxTime.
		do{
			// Within 1 Pa of surface pressure counts as arrived.
			if(!(presPressure > 101325.0 + 1))//arrived at surface
				return;

			progress.setProgress((int)(prog + (delta - (weightProg * (presPressure - 101325.0)))));
			double step=presPressure - length;

			// A step that would pass the last stop while still underwater is clamped to it, and
			// length becomes the last stop's gauge pressure, so the next step lands exactly on
			// 101325.
			if(step < aLast && step > 101325.0 + 1){//limit to last stop break
				step=aLast;
				length=aLast - 101325.0;
			}

			//----- calculate depth changes
			DiveSegment pBefore=profile.addSegmentDefault(time, presPressure);
			DiveSegment pAfter=profile.addSegmentDefault(time + (length / profile.ascentRate), step);

			// The pair is kept only if the upper point is clear of its ceiling and has a different
			// stop index; otherwise both points are removed and the stop lasts one more minute.
			if(pAfter.ceiling < pAfter.pressure && pBefore.stopDepth != pAfter.stopDepth){
				presPressure=step;
				if(!pAfter.fixedSetpoint){//for all normal dive
					pAfter.gas=profile.gasForDepth(pAfter.pressure);
					pAfter.recalculateAll();
				}
			}else{//if ceiling > depth
				profile.segments.remove(profile.segments.lastElement());//remove before -> after round trip
				profile.segments.remove(profile.segments.lastElement());//remove the point from original
			}

			//----- limit dive length
		}while(!((time+=1) > profile.maxTime));
    }

	//----------------------------------------------------------------
	// dialogs
	//----------------------------------------------------------------

    public final String showOpenDialog(Frame parent, String title, String baseFolder, String mask)
    {
        return runFileDialog(parent, title, baseFolder, mask, FileDialog.LOAD);
    }

    public final String showSaveDialog(Frame parent, String title, String baseFolder, String mask)
	{   
		return runFileDialog(parent, title, baseFolder, mask, FileDialog.SAVE);
    }

    /**
     * Shows a modal AWT file dialog with the mask prefilled as the file name. A chosen file
     * updates fileName and directory at once, even before anything is saved, and the full path is
     * returned; a cancel returns null and changes nothing.
     */
    public final String runFileDialog(Frame parent, String title, String baseFolder, String mask, int direction)
    {
        FileDialog fDialog=new FileDialog(parent, title, direction);
        fDialog.setFile(mask);
        fDialog.setDirectory(baseFolder);
        fDialog.setLocation(50, 50);
        fDialog.show();

        if(fDialog.getFile() != null){
            fileName=fDialog.getFile();
            directory=fDialog.getDirectory();
            // A folder given as C:\dives\ becomes C:\dives, so the separator isn't doubled when
            // the path is rebuilt.
            if(directory.endsWith(fileSeparator)){//strip trailing separator
                directory=directory.substring(0, (directory.length()) - 1);
            }
            return directory + fileSeparator + fDialog.getFile();
        }   //path+file

        return null;
    }

	//----------------------------------------------------------------
	// move dive to and from file
	//----------------------------------------------------------------

    public final void openDive(String path)
    {
		// A cancelled dialog passes null here, and the plan stays as it was.
		if(path == null)
			return;

        Vector lines=readLines(path);

		// An unreadable or empty file also leaves the current plan in place, since nothing has
		// been cleared yet.
		if(lines == null || lines.size() == 0)
			return;

		// From here the plan, gas list, results and undo history are all replaced by the file
		// contents.
		profile.segments.clear();
		profile.gases.clear();
		bailoutProfiles.clear();
		rangeProfiles.clear();
		clearHistory();

        // Lines are read by shape: a "GasMix name,role" line adds a gas, a line of three or more
        // comma fields adds a segment, and anything else, such as the header, is skipped.
        for(int i=0; i < lines.size(); i++){//string vector, all objects are strings
            String line=(String)lines.elementAt(i);
            String tokens[]=line.split(",");

            if(line.substring(0, 6).equals("GasMix")){
                // The name follows the seven characters "GasMix "; gases not yet among the
                // preference mixes are added there too.
                GasMix gas=new GasMix(tokens[0].substring(7));
                gas.role=tokens[1];
                profile.gases.addElement(gas);
                boolean match=false;

                for(int m=0; m < prefsPanel.gasMixes.size(); m++){
                    GasMix mix=(GasMix)prefsPanel.gasMixes.elementAt(m);

					if(mix.name.equals(gas.name))
						match=true;
                }
            
				if(!match)
					prefsPanel.addGasMix(gas);

			}else if(tokens.length > 2){
                // A segment line is time, pressure, gas name and an optional setpoint:
                // "20.0,501325.0,Air,1.3" gives a fixed setpoint of 1.3, while a 0.0 or missing
                // fourth field means open circuit. The gas is rebuilt from its name and passed as
                // its oxygen and nitrogen.
                GasMix gas=new GasMix(tokens[2]);
				DiveSegment segment=profile.addSegmentMix(Double.parseDouble(tokens[0]),
					Double.parseDouble(tokens[1]), gas.oxygen, gas.nitrogen);

				segment.fixedSetpoint=tokens.length != 3 && Double.parseDouble(tokens[3]) != 0.0;
				if(segment.fixedSetpoint)
					segment.setpoint=Double.parseDouble(tokens[3]);
            }
        }

        gasesPanel.refresh();
        headerPanel.reloadGases();
        gridPanel.doLayout();
        gridPanel.refreshRows();
        slatePanel.buildDiveTable();

		// The recent list holds up to the eight paths the Recent menu handles. A path already present
		// moves to the front, and a new path on a full list drops the oldest entry to make room.
		int index=prefsPanel.recentFiles.indexOf(path);

        if(index >= 0)
            prefsPanel.recentFiles.removeElement(path);
        else if(prefsPanel.recentFiles.size() >= 8)
            prefsPanel.recentFiles.removeElement(prefsPanel.recentFiles.lastElement());

        prefsPanel.recentFiles.insertElementAt(path, 0);
        prefsPanel.saveSettings();
        updateRecentMenu();
        // fileName was already set by runFileDialog or openRecent, so the title shows the opened
        // file.
        filePath=path;
        setTitle(appTitle + " - " + fileName);
        modified=false;
        // The last segment is selected, as in the constructor.
        selectPoint((DiveSegment)profile.segments.lastElement());
    }

    /**
     * Writes the format openDive reads: the header line, one GasMix line per gas, then one line
     * per segment, with 0.0 standing for no fixed setpoint. The recent list and title are updated
     * only when the write succeeded.
     */
    public final void saveDive(String path)
    {
		if(path == null)
			return;

		Vector lines=new Vector();
		lines.addElement("DecoChek Dive 2.0");

        for(int i=0; i < profile.gases.size(); i++){
            GasMix gas=(GasMix)profile.gases.elementAt(i);
            lines.addElement("GasMix " + gas.name + "," + gas.role);
        }

        for(int i=0; i < profile.segments.size(); i++){
            DiveSegment segment=(DiveSegment)profile.segments.elementAt(i);
            // Numbers are written as Java's default double text, such as 20.0, which
            // Double.parseDouble reads back.
            lines.addElement(segment.time + "," + segment.pressure + "," + segment.gas.name + "," + (segment.fixedSetpoint ? segment.setpoint : 0.0));
        }

        if(!writeLines(path, lines)){//nothing was written: the dive stays modified
			MessageDialog msgp=new MessageDialog(this, "Error", "Can't save file " + path);
			msgp.show();
			return;
		}

        // The recent list is updated the same way openDive updates it.
        int index=prefsPanel.recentFiles.indexOf(path);

        if(index >= 0)
            prefsPanel.recentFiles.removeElement(path);
        else if(prefsPanel.recentFiles.size() >= 8)
            prefsPanel.recentFiles.removeElement(prefsPanel.recentFiles.lastElement());

        prefsPanel.recentFiles.insertElementAt(path, 0);
        prefsPanel.saveSettings();
        updateRecentMenu();
		filePath=path;
        setTitle(appTitle + " - " + fileName);
        modified=false;
    }

	//----------------------------------------------------------------
	// read from file into vector of text lines
	//----------------------------------------------------------------

    public static Vector readLines(String path)
    {
        // Collects each line in file order, without its line terminator.
        Vector lines=new Vector();
        try{
            BufferedReader reader=new BufferedReader(new FileReader(path));
            String line;
            while((line=reader.readLine()) != null){
                lines.addElement(line);
            }
            // An unreadable file yields an empty vector, never null.
            reader.close();
        }catch(IOException ex){
        }
        return lines;
    }

    /**
     * Writes every element followed by a newline character on any platform, replacing earlier file
     * content; false means an IOException stopped the write.
     */
    public static boolean writeLines(String path, Vector lines)
    {
        try{
            BufferedWriter writer=new BufferedWriter(new FileWriter(path));
            for(int i=0; i < lines.size(); i++){
                writer.write(lines.elementAt(i) + "\n");
            }
            writer.close();
        }catch(IOException ex){
            return false;
        }
        return true;
    }

    /**
     * Opens help/index.html under exeDir with rundll32 on Windows and with htmlview elsewhere; a
     * failed launch is ignored.
     */
    public final void showHelp()
    {
        try{
            if(isWindows){
                Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + exeDir + "help/index.html");
            }else{
                Runtime.getRuntime().exec(new String[] {"htmlview", exeDir + "help/index.html"});
            }
        }catch (Exception ex1) {
        }
	}
		
	/**
	 * Looks the image up among this class's resources and waits on a MediaTracker until it has
	 * loaded, so the frame icon is ready when set; errors are printed, and null can come back.
	 */
	public final Image loadImage(String name)
	{
        Image img=null;
        URL url=getClass().getResource(name);//image from resource

		Toolkit tk=Toolkit.getDefaultToolkit();

        try{
            MediaTracker tracker=new MediaTracker(this);
            img=tk.getImage(url);
            tracker.addImage(img, 0);
            tracker.waitForAll();//for media tracker to finish
        }catch(Exception e){
            e.printStackTrace();
        }

        return img;
    }

    /**
     * Builds and shows the frame, then makes closing the window exit the program; a failure while
     * building is printed to the console.
     */
    public static void main(String[] args)
	{
        try{
            Decochek frame=new Decochek();
            frame.show();

            frame.addWindowListener(new WindowAdapter(){
                public final void windowClosing(WindowEvent e)
				{
                    System.exit(0);
                }
            });
			
        }catch(Exception e){
            System.out.println("Runtime Error :" + e.getMessage());
            e.printStackTrace();
        }
	}

}
