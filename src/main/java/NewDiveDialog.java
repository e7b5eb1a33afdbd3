/*
 * A modal dialog that collects the settings for a new dive: descent rate, maximum depth, bottom
 * time, circuit type, and an optional surface time for a repeat dive. It also edits the profile's
 * gas list. The caller shows it and, once show returns, reads confirmed and the public fields. Gas
 * edits work directly on owner.profile.gases through findGas and removeGas, and the visible list
 * is rebuilt from that vector after each change. As a result, Cancel only leaves confirmed false
 * and keeps any gas edits already made. Presets can load a fixed gas set, or save the current list
 * into one of four user vectors held by prefsPanel, which are written out with saveSettings.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

final class NewDiveDialog extends Dialog implements ActionListener {

	protected Button okButton;
	protected Button cancelButton;
	/**
	 * Set only by OK; the caller checks it after the modal show() returns to tell OK from Cancel.
	 */
	boolean confirmed = false;

	// dive
	public ScrollableValueField descentRate;
	public ScrollableValueField maxDepth;
	public ScrollableValueField bottomTime;
	public ScrollableValueField surfaceTime;
	public ScrollableValueField endDepth;
  public ScrollableValueField po2;
	public Choice circuitChoice = new Choice();

	// gases
	public List gasList = new List(6);
	public Choice gasChoice = new Choice();
	public Choice roleChoice = new Choice();
	public Button addButton = new Button("Add");
	public Button deleteButton = new Button("Del");
	public Button chooseButton = new Button("Choose");
	
	Decochek owner;
	public Checkbox repeatCheckbox = new Checkbox();
	Choice presetChoice = new Choice();
	Button saveButton = new Button("Save");
	Button loadButton = new Button("Load");

	public NewDiveDialog (Decochek owner) {
		super(owner, "New Dive", true);

		this.owner = owner;

		setLayout(new BorderLayout(10,10));

	// Picks the unit-dependent numbers for the fields below; for example, the default maximum
	// depth is 130 in imperial units and 40 otherwise.
	boolean imperial = owner.profile.imperial;
	
	// Panel Stuff for "New Dive" Frame


		// general data for the new dive

		TitledGroupPanel dive = new TitledGroupPanel("Dive", false);
    descentRate = new ScrollableValueField("Descent Rate", 80, 1, imperial ? 30 : 10, imperial ? 90 : 30, owner.profile.depthUnit +"/min");
    descentRate.setValue(imperial ? 60 : 20);
    dive.addComponent(descentRate);

    maxDepth = new ScrollableValueField("Max Depth", 80, 1, imperial ? 30 : 10, imperial ? 1200 : 400, owner.profile.depthUnit);
    maxDepth.setValue(imperial ? 130 : 40);
    dive.addComponent(maxDepth);

    bottomTime = new ScrollableValueField("Bottom Time", 80, 1, 1, 120, "min");
    bottomTime.setValue(20);
    dive.addComponent(bottomTime);

	circuitChoice.addItem("Open Circuit");
	circuitChoice.addItem("Closed Circuit");
	dive.addComponent(circuitChoice);

	TitledGroupPanel repeatDive = new TitledGroupPanel("Repeat", false);
	repeatDive.addLabeledField("Repeat Dive", repeatCheckbox, "");
	// Checking "Repeat Dive" enables the surface-time field and unchecking disables it.
	repeatCheckbox.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent e) {
				setSurfaceTimeEnabled(e.getStateChange() == ItemEvent.SELECTED);
			}
    });
	surfaceTime = new ScrollableValueField("Surface Time", 80, 1, 30, 360, "min");
    surfaceTime.setValue(60);
    repeatDive.addComponent(surfaceTime);
    // Starts disabled to match the unchecked checkbox.
    setSurfaceTimeEnabled(false);
	dive.addComponent(repeatDive);
	add(dive, "West");

		// configuration of bottom and deco gases

	Panel gases = new Panel();
	TitledGroupPanel gasGroup = new TitledGroupPanel("Gases", false);
	// gasChoice is filled in the same order as prefsPanel.gasMixes, so choice index i is mix i;
	// suggestMix relies on this when it calls select(i).
	for (int i = 0; i < owner.prefsPanel.gasMixes.size(); i++) {
			GasMix mix = (GasMix) owner.prefsPanel.gasMixes.elementAt(i);
		gasChoice.add(mix.name);
	} 
	 gasChoice.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent e) {
				updateRoleFromGas();
			}
	});
	refreshGasList();

	// Role indices are 0 any, 1 travel, 2 bottom and 3 deco; updateRoleFromGas and suggestMix
	// select roles by these numbers, so the order must not change.
	roleChoice.addItem("any");
	roleChoice.addItem("travel");
	roleChoice.addItem("bottom");
	roleChoice.addItem("deco");
	gases.add(gasList);
	gases.add(deleteButton);
	gasGroup.addComponent(gases);


	Panel mixPanel = new Panel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	mixPanel.add(new Label("Gas"));
	mixPanel.add(gasChoice);
	mixPanel.add(new Label("Role"));
	mixPanel.add(roleChoice);
	mixPanel.add(addButton);
	addButton.addActionListener(this);
	deleteButton.addActionListener(this);
	gasGroup.addComponent(mixPanel);

	Panel presetPanel = new Panel();
	presetPanel.add(presetChoice);
	// Indices 0 to 3 are built-in presets and 4 to 7 are user presets; updateSaveEnabled and the
	// save branch depend on this order.
	presetChoice.add("Air Only");
	presetChoice.add("80m");
	presetChoice.add("100m");
	presetChoice.add("200m");
	presetChoice.add("User 1");
	presetChoice.add("User 2");
	presetChoice.add("User 3");
	presetChoice.add("User 4");
	presetChoice.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent e) {
			updateSaveEnabled();
	    }
	});
	presetPanel.add(loadButton);
	presetPanel.add(saveButton);
	// Starts disabled because the first entry, "Air Only", is selected and is built in.
	saveButton.setEnabled(false);
	loadButton.addActionListener(this);
	saveButton.addActionListener(this);
	gasGroup.addComponent(presetPanel);

	TitledGroupPanel mixerGroup = new TitledGroupPanel("Bottom Mix", false); 

	Panel mixerPanel = new Panel();


  po2 = new ScrollableValueField("PO2", 30, .1, 12, 17, "");
  po2.setValue(1.6);
	mixerPanel.add(po2);

  endDepth = new ScrollableValueField("END", 30, 1.0, imperial ? 30 : 10, imperial ? 330 : 100, owner.profile.depthUnit);
  endDepth.setValue(imperial ? 120 : 40);
  mixerPanel.add(endDepth);

	mixerPanel.add(chooseButton);
	mixerGroup.addComponent(mixerPanel);
	chooseButton.addActionListener(this);
	gasGroup.addComponent(mixerGroup);
	add("East", gasGroup);

		// control buttons
		okButton = new Button ("OK");
		okButton.addActionListener(this);
		cancelButton = new Button ("Cancel");
		cancelButton.addActionListener(this);
		Panel p = new Panel ();
		p.setLayout(new FlowLayout (FlowLayout.CENTER, 15, 15));
		p.add(okButton);
		p.add(cancelButton);

		add("South", p);

		pack();
		setResizable(false);
		setLocation(MessageDialog.centerOnScreen(getWidth(), getHeight()));

	}

	public final void actionPerformed (ActionEvent e) {
		Object source;

		if ((source = e.getSource()) == okButton) {
			confirmed = true;
			hide();
			dispose();
		} else if (source == cancelButton) {
			hide();
			dispose();
		} else if (source == chooseButton) {
			suggestMix();
		} else if (source == addButton) {
			// The list is rebuilt from profile.gases afterwards, so it shows whatever findGas left
			// in the profile.
			owner.profile.findGas(gasChoice.getSelectedItem(), roleChoice.getSelectedItem());
			refreshGasList();
		} else if (source == deleteButton) {
			/* nothing selected */
			int currentIndex;
			if ((currentIndex = gasList.getSelectedIndex()) < 0) return;

			/* keep at least one mix in the list */
			if (owner.profile.gases.size() == 1) return;

			// List row i is profile gas i, because refreshGasList builds the rows in vector order;
			// the gas is then removed by name.
			GasMix mix = (GasMix) owner.profile.gases.elementAt(currentIndex);
			String gasName = mix.name;
			owner.profile.removeGas(gasName);

			refreshGasList();
	} else if (source == loadButton) {
			/* clear current gasMix */
			String newMix = presetChoice.getSelectedItem();
			// Loading replaces the whole gas list; an empty user preset loads nothing, and the
			// gases stay as they were.
			Vector previous = (Vector) owner.profile.gases.clone();
			// Emptied first, so each preset below builds the list from nothing instead of adding
			// to the current gases.
			owner.profile.gases.removeAllElements();

			if (newMix.equals("Air Only")) {
			owner.profile.findGas("Air", "any");
	    } else if (newMix.equals("80m")) {
			owner.profile.findGas("TMX 15/45", "bottom");
			owner.profile.findGas("TMX 20/30", "deco");
			owner.profile.findGas("EAN 50", "deco");
			owner.profile.findGas("100%", "deco");
		} else if (newMix.equals("100m")) {
			owner.profile.findGas("TMX 12/50", "bottom");
			owner.profile.findGas("TMX 18/40", "deco");
			owner.profile.findGas("EAN 50", "deco");
			owner.profile.findGas("100%", "deco");
		} else if (newMix.equals("200m")) {
			owner.profile.findGas("TMX 6/72", "bottom");
			owner.profile.findGas("TMX 10/60", "deco");
			owner.profile.findGas("TMX 18/45", "deco");
			owner.profile.findGas("TMX 27/30", "deco");
			owner.profile.findGas("TMX 35/20", "deco");
			owner.profile.findGas("TMX 50/10", "deco");
			owner.profile.findGas("EAN 80", "deco");
			owner.profile.findGas("100%", "deco");
		} else if (newMix.equals("User 1")) {
			loadPresetGases(owner.prefsPanel.userMix1);
		} else if (newMix.equals("User 2")) {
			loadPresetGases(owner.prefsPanel.userMix2);
		} else if (newMix.equals("User 3")) {
			loadPresetGases(owner.prefsPanel.userMix3);
		} else if (newMix.equals("User 4")) {
			loadPresetGases(owner.prefsPanel.userMix4);
		}
		
		// When nothing was loaded, the saved copy is restored and the segments and list are left
		// as they were.
		if (owner.profile.gases.isEmpty()) {
			owner.profile.gases.addAll(previous);
			return;
		}

		/* reset the gas of all segments to the first mix in the list */
		GasMix mix = (GasMix) owner.profile.gases.elementAt(0);
		// Each segment gets its own new GasMix built from the first gas's name, so segments do not
		// share the profile's gas object.
		for (int i = 0; i < owner.profile.segments.size(); i++) {
			DiveSegment segment = (DiveSegment) owner.profile.segments.elementAt(i);
			segment.gas = new GasMix(mix.name);
		}

		refreshGasList();
   } else if (source == saveButton) {
			/* entries 0 to 3 are builtins and cannot be overwritten */ 
			int currentIndex = presetChoice.getSelectedIndex();
			// Any index other than 4, 5 or 6 falls through to userMix4; this is reachable only for
			// index 7, since Save is enabled only above index 3.
			Vector presets = 
			currentIndex == 4 ? owner.prefsPanel.userMix1 :
				currentIndex == 5 ? owner.prefsPanel.userMix2 :
				currentIndex == 6 ? owner.prefsPanel.userMix3 : owner.prefsPanel.userMix4; 

				presets.removeAllElements();
			String[] items = gasList.getItems();
			for (int i = 0; i < items.length; i++) {
				String item = items[i];
				// Keeps each row up to and including ']', so "EAN 50 [deco] " is stored as "EAN 50
				// [deco]", the form loadPresetGases parses.
				int index = item.indexOf("]")+1;
				presets.addElement(item.substring(0, index));
			}
	  
			// Writes the changed user preset out through the preferences panel.
			owner.prefsPanel.saveSettings();
		}
	}

	private void suggestMix() {
		int depth = (int) maxDepth.getValue();
		double end = endDepth.getValue();
		double po2 = this.po2.getValue();
		/* absolute pressure at MOD */
		double pMOD = owner.profile.absolutePressure(depth);
		/* pressure for the chosen PO2 */
		double pPPO2 = DivePlan.barToPascal(po2);
		/* absolute pressure at END */
		double pEND = owner.profile.absolutePressure(end);
		// The oxygen percentage is the chosen PO2 pressure over the pressure at maximum depth,
		// truncated and capped at 100; for example, if pMOD is five times pPPO2, this gives 20.
		int fo2 = (int) (100 * (pPPO2 / pMOD));
		if (fo2 > 100) fo2 = 100;
		// 79 is the percentage of narcotic nitrogen in air; this nitrogen share is capped so the two
		// fractions never exceed 100%, and GasMix(o2, n2) makes helium the remainder.
		int fn2 = (int) ((79 * pEND) / pMOD);
		// For example, with fo2 40 and a computed fn2 of 70, the total is 110, so fn2 becomes 60
		// and the mix holds no helium.
		if (fo2 + fn2 > 100) fn2 = 100 - fo2;
		GasMix mix = new GasMix (fo2, fn2);
		boolean foundGas = false;
		for (int i = 0; i < owner.prefsPanel.gasMixes.size(); i++) {
			GasMix gas = (GasMix) owner.prefsPanel.gasMixes.elementAt(i);
			// A known name is only selected; an unknown mix is added to the preferences first and
			// the choice is rebuilt, so indices still match gasMixes.
			if (gas.name.equals(mix.name)) {
				gasChoice.select(i);
				foundGas = true;
				break;
			}
	    }
		if (! foundGas) {
			owner.prefsPanel.addGasMix(mix);
			gasChoice.removeAll();
			for (int i = 0; i < owner.prefsPanel.gasMixes.size(); i++) {
				GasMix addmix = (GasMix) owner.prefsPanel.gasMixes.elementAt(i);
				gasChoice.add(addmix.name);
				if (addmix.name.equals(mix.name)) {
					gasChoice.select(i);
				}
			}
		} 
	roleChoice.select(2); // bottom gas
	}

	private void refreshGasList() {
		gasList.removeAll();
		for (int i = 0; i < owner.profile.gases.size(); i++) {
			GasMix gas = (GasMix) owner.profile.gases.elementAt(i);
			// Rows read "name [role] "; the save and load branches parse this exact format.
			gasList.add(gas.name + " [" + gas.role + "] ");
		}
	}
	
	public final void setSurfaceTimeEnabled(boolean enabled) {
		if (enabled) {
			surfaceTime.enable();
		} else {
			surfaceTime.disable();
		}
	}

	/* set fitting role for chosen gas */
	public final void updateRoleFromGas() {
		String gasChoiceString = this.gasChoice.getSelectedItem();
		// The chosen name is parsed into a GasMix only to read its oxygen percentage.
		GasMix mix = new GasMix (gasChoiceString);
		// Oxygen above 21 picks deco (3), 15 to 21 picks travel (1), and 14 or less picks bottom
		// (2); for example, 18 gives travel and 10 gives bottom.
		int role = 
		mix.oxygen > 21 ? 3 :
			mix.oxygen > 14 ? 1 : 2;

		roleChoice.select(role);
	}


	/* load gas specs from given preset list */
	private void loadPresetGases (Vector presets) {
		for (int i = 0; i < presets.size(); i++) {
			String mix = (String)presets.elementAt(i);
			// Each entry must hold a '[' after at least one character and a later ']'; "EAN 50
			// [deco]" gives gas "EAN 50", the text before the space ahead of '[', and role "deco".
			int index = mix.indexOf("[");
			int index2 = mix.indexOf("]");
			String gas = mix.substring(0, index-1);
			String role = mix.substring(index+1, index2);
			owner.profile.findGas(gas, role);
	    }
	}

	public final void updateSaveEnabled() {
		int index = presetChoice.getSelectedIndex();
		// Only the user presets, indices 4 to 7, can be saved over.
		saveButton.setEnabled(index > 3);
	}
}
