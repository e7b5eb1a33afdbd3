/*
 * Gas-selection tab with three parts: the left list shows known gas mixes not yet on the dive, the
 * right list shows the dive's gases with the volume or pressure each uses, and the centre sliders
 * edit an O2/He mix. The add button's label doubles as its mode (Add, Remove or New). The
 * selection handlers and adjustMix set that label, and actionPerformed reads it to decide what to
 * do. Each change to the dive's gases is followed by refresh, which rebuilds both lists from
 * owner.prefsPanel.gasMixes and owner.profile.gases, and most changes also call
 * owner.headerPanel.reloadGases.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;

final class GasPanel extends Panel implements ActionListener {
	/**
	 * Shared application object; this panel reads and changes its profile, prefsPanel, headerPanel
	 * and blenderPanel.
	 */
	Decochek owner;

	List availableList = new List(12);
	List usedList = new List(12);
	Button addButton = new Button("Add");
	Button deleteButton = new Button("Delete");
	Button blendButton = new Button("Blend");
	ScrollableValueField heliumSlider = new ScrollableValueField("He", 30, 1.0, 0, 100, "");
	ScrollableValueField oxygenSlider = new ScrollableValueField("O2", 30, 1.0, 0, 100, "");
	TextField nitrogenField = new TextField(2);
	Choice roleChoice = new Choice();
	Choice cylinderChoice = new Choice();
	Choice presetChoice = new Choice();

	Button saveButton = new Button("Save");
	Button loadButton = new Button("Load");

	GasPanel(Decochek Owner) {
		this.owner = Owner;

		setLayout(new FlowLayout(FlowLayout.CENTER, 15, 15));
		setFont(new Font("SansSerif", Font.PLAIN, 12));
		setBackground(new Color(255, 255, 240));

		Panel body = new Panel(new BorderLayout(15, 15));

		// Available gases
		TitledGroupPanel availableGroup = new TitledGroupPanel("Available Gases", false);
		availableGroup.addComponent(availableList);
		availableGroup.addComponent(deleteButton);
		deleteButton.addActionListener(this);
		availableList.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				onAvailableSelected();
			}
		});

		// Used gases
		TitledGroupPanel usedGroup = new TitledGroupPanel("Used Gases", false);
		usedGroup.addComponent(usedList);
		usedGroup.addComponent(blendButton);
		Panel presets = new Panel();
		presets.add(presetChoice);
		presetChoice.add("Air Only");
		presetChoice.add("80m");
		presetChoice.add("100m");
		presetChoice.add("200m");
		presetChoice.add("User 1");
		presetChoice.add("User 2");
		presetChoice.add("User 3");
		presetChoice.add("User 4");
		presetChoice.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				updateSaveEnabled();
			}
		});
		presets.add(loadButton);
		presets.add(saveButton);
		// Save starts disabled because the first preset is a fixed one; updateSaveEnabled enables
		// it only for the User entries.
		saveButton.setEnabled(false);
		loadButton.addActionListener(this);
		saveButton.addActionListener(this);
		usedGroup.addComponent(presets);
		blendButton.addActionListener(this);
		usedList.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				onUsedSelected();
			}
		});

		Panel setter = new Panel();
		// Null layout, so each setter control is placed by the setBounds calls that follow.
		setter.setLayout(null);
		setter.add(addButton);
		addButton.setBounds(60, 10, 70, 20);

		setter.add(oxygenSlider);
		oxygenSlider.setBounds(30, 40, 125, 20);

		setter.add(heliumSlider);
		heliumSlider.setBounds(30, 70, 125, 20);

		Label n2 = new Label("N2");
		setter.add(n2);
		n2.setBounds(30, 100, 30, 20);
		setter.add(nitrogenField);
		// Nitrogen is never typed here; showGas writes it, and adjustMix passes it the remainder
		// of 100 after O2 and He.
		nitrogenField.setEditable(false);
		nitrogenField.setBounds(60, 100, 35, 20);

		roleChoice.addItem("any");
		roleChoice.addItem("travel");
		roleChoice.addItem("bottom");
		roleChoice.addItem("deco");
		Label roleLabel = new Label("Role");
		setter.add(roleLabel);
		roleLabel.setBounds(30, 130, 30, 20);
		setter.add(roleChoice);
		roleChoice.setBounds(60, 130, 60, 20);

		// Cylinder sizes from 2 to 40 litres, stored as text that setCylinderSize and the Add
		// action parse with Double.parseDouble.
		for (int i = 2; i < 41; i++) {
			cylinderChoice.addItem("" + i);
		}
		Label cylinderLabel = new Label("Cylinder");
		setter.add(cylinderLabel);
		cylinderLabel.setBounds(10, 160, 50, 20);

		setter.add(cylinderChoice);
		cylinderChoice.setBounds(60, 160, 60, 20);
		Label litresLabel = new Label("Litres");
		setter.add(litresLabel);
		litresLabel.setBounds(120, 160, 40, 20);
		addButton.addActionListener(this);
		oxygenSlider.addListener(new ValueListener() {
			public final void onValueChanged(ValueEvent event) {
				adjustMix("o2");
			}
		});
		heliumSlider.addListener(new ValueListener() {
			public final void onValueChanged(ValueEvent event) {
				adjustMix("he");
			}
		});
		roleChoice.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				setRole((String) event.getItem());
			}
		});
		cylinderChoice.addItemListener(new ItemListener() {
			public final void itemStateChanged(ItemEvent event) {
				setCylinderSize((String) event.getItem());
			}
		});
		setter.setSize(200, 190);

		body.add(availableGroup, BorderLayout.WEST);
		body.add(setter, BorderLayout.CENTER);
		body.add(usedGroup, BorderLayout.EAST);
		add(body);

		doLayout();
	}

	/**
	 * Rebuilds both lists from scratch, which also clears any selection, so callers that need one
	 * must select it again afterwards.
	 */
	public final void refresh() {
		availableList.removeAll();
		usedList.removeAll();

		for (int i = 0; i < owner.prefsPanel.gasMixes.size(); i++) {
			GasMix gas = (GasMix) owner.prefsPanel.gasMixes.elementAt(i);
			availableList.add(gas.name);
		}

		Vector gases = owner.profile.gases;
		Vector segments = owner.profile.segments;
		int bailouts = 0;
		int segmentCount = segments.size();
		// With exactly one bailout profile whose last element is the marker "CCR", costs come from
		// that profile instead, skipping the marker, and every cost is tagged [B].
		if (owner.bailoutProfiles.size() == 1) {
			Vector profile = (Vector) owner.bailoutProfiles.firstElement();
			String gasName = (String) profile.lastElement();
			if (gasName.equals("CCR")) {
				bailouts = 1;
				segments = profile;
				segmentCount = segments.size() - 1;
			}
		}

		for (int i = 0; i < gases.size(); i++) {
			GasMix gas = (GasMix) gases.elementAt(i);
			String name = gas.name;
			double totalCostValue = 0;

			// Costs are not summed: each matching segment overwrites the value, so the gas shows
			// the totalCost of the last segment that uses it.
			for (int j = 0; j < segmentCount; j++) {
				DiveSegment segment = (DiveSegment) segments.elementAt(j);
				if (segment.gas.name.equals(name)) {
					totalCostValue = segment.totalCost;
				}
			}

			String str = owner.prefsPanel.gasUnits.getSelectedItem();
			// cubic feet to litres
			if (owner.profile.imperial)
				totalCostValue *= 28.3168466;
			String cost;
			// Bar divides the litres by the cylinder size, so 2400 L in a 12 L cylinder shows 200
			// bar.
			if (str.equals("Litres"))
				cost = ((int) totalCostValue) + " L";
			else
				cost = ((int) (totalCostValue / gas.cylinderSize)) + " bar";

			if (bailouts != 0)
				cost = cost + " [B]";

			// Entries take the form "EAN 50 [deco] Cyl.12L  Used 200 bar". Other methods recover
			// the name as the text before " [" and the saved preset as the text up to "]", and
			// list positions match the indexes in profile.gases.
			usedList.add(name + " [" + gas.role + "] Cyl." + ((int) gas.cylinderSize) + "L  Used " + cost);
			// A used gas may since have been deleted from the known gases.
			if (Arrays.asList(availableList.getItems()).contains(name))
				availableList.remove(name);
		}
	}

	/**
	 * Shows a known gas in the setter with a role guessed from its oxygen: above 21% is deco, 15
	 * to 21% is travel, and 14% or less is bottom. So EAN 50 is deco, Air is travel and TMX 12/50
	 * is bottom. Clearing the used selection puts the button in Add mode.
	 */
	public final void onAvailableSelected() {
		String gasName = availableList.getSelectedItem();
		GasMix gas = new GasMix(gasName);
		gas.role = gas.oxygen > 21 ? "deco" : gas.oxygen > 14 ? "travel" : "bottom";
		showGas(gas);
		addButton.setLabel("Add");
		usedList.deselect(usedList.getSelectedIndex());
	}

	public final void onUsedSelected() {
		int index = usedList.getSelectedIndex();
		// Relies on refresh adding used entries in the same order as profile.gases.
		GasMix gas = (GasMix) owner.profile.gases.elementAt(index);
		showGas(gas);
		addButton.setLabel("Remove");
		// Selecting and then deselecting item 0 clears whatever was selected in the known list.
		availableList.select(0);
		availableList.deselect(0);
	}

	private void showGas(GasMix gas) {
		oxygenSlider.setValue(gas.oxygen);
		nitrogenField.setText(gas.nitrogen + "");
		heliumSlider.setValue(gas.helium);
		roleChoice.select(gas.role);
		String size = (gas.cylinderSize == 1.5) ? "1.5" : "" + (int) gas.cylinderSize;
		cylinderChoice.select(size);
	}

	/**
	 * Called by either slider. When O2 + He exceeds 100, the slider just moved is pulled back:
	 * with He at 60 and O2 moved to 50, O2 becomes 40 and N2 becomes 0. It then selects the
	 * matching gas in whichever list holds it and sets the button mode, or sets New for a mix not
	 * among the known gases.
	 */
	public final void adjustMix(String type) {
		int o2 = (int) oxygenSlider.getValue();
		int he = (int) heliumSlider.getValue();
		if (o2 + he > 100) {
			if (type.equals("o2")) {
				o2 = 100 - he;
			} else if (type.equals("he")) {
				he = 100 - o2;
			}
		}
		int n2 = 100 - (o2 + he);
		GasMix gas = new GasMix(o2, n2, he);

		int found = 0;
		for (int i = 0; i < owner.prefsPanel.gasMixes.size(); i++) {
			GasMix test = (GasMix) owner.prefsPanel.gasMixes.elementAt(i);
			if (((test.oxygen == o2) && (test.nitrogen == n2) && (test.helium == he))) {
				found = 1;
			}
		}
		availableList.deselect(availableList.getSelectedIndex());
		usedList.deselect(usedList.getSelectedIndex());

		if (found != 0) {
			String[] names = availableList.getItems();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(gas.name)) {
					availableList.select(i);
					addButton.setLabel("Add");
					break;
				}
			}
			usedList.deselect(usedList.getSelectedIndex());
			// Matched by prefix because used entries carry the role and cost after the name; a hit
			// here sets Remove.
			names = usedList.getItems();
			for (int i = 0; i < names.length; i++) {
				if (names[i].startsWith(gas.name)) {
					usedList.select(i);
					addButton.setLabel("Remove");
					break;
				}
			}
		} else {
			addButton.setLabel("New");
		}

		showGas(gas);
	}

	public final void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == addButton) {
			// The label set by the selection handlers and adjustMix decides which action this
			// button performs.
			String change = addButton.getLabel();
			String selected = null;
			String deselected = null;
			if (change.equals("Add")) {
				String name = availableList.getSelectedItem();
				// A refresh clears the selection; with no gas chosen there is nothing to add.
				if (name == null)
					return;
				String role = roleChoice.getSelectedItem();
				// Asks the profile for this gas with the chosen role, then gives it the cylinder
				// size shown in the chooser.
				GasMix gas = owner.profile.findGas(name, role);
				gas.cylinderSize = Double.parseDouble(cylinderChoice.getSelectedItem());
				selected = name;
				addButton.setLabel("Remove");
			} else if (change.equals("Remove")) {
				String entry = usedList.getSelectedItem();
				if (entry == null)
					return;
				// The name ends one character before the "[", which drops the separating space.
				int at = entry.indexOf("[") - 1;
				String name = entry.substring(0, at);
				owner.profile.removeGas(name);
				deselected = name;
				addButton.setLabel("Add");
			} else if (change.equals("New")) {
				int o2 = (int) oxygenSlider.getValue();
				int he = (int) heliumSlider.getValue();
				// Read from the read-only field, which adjustMix keeps at 100 - (O2 + He).
				int n2 = Integer.parseInt(nitrogenField.getText());
				GasMix gas = new GasMix(o2, n2, he);
				owner.prefsPanel.addGasMix(gas);
				deselected = gas.name;
				addButton.setLabel("Add");
			}
			// refresh clears both selections, so the gas just added, removed or created is looked
			// up by name and selected again below.
			refresh();
			owner.headerPanel.reloadGases();
			if (selected != null) {
				String[] names = usedList.getItems();
				for (int i = 0; i < names.length; i++) {
					if (names[i].startsWith(selected)) {
						usedList.select(i);
						break;
					}
				}
			}
			if (deselected != null) {
				String[] names = availableList.getItems();
				for (int i = 0; i < names.length; i++) {
					if (names[i].equals(deselected)) {
						availableList.select(i);
						break;
					}
				}
			}
		} else if (source == deleteButton) {
			ConfirmDialog dlg = new ConfirmDialog(owner, "Delete Gas",
					"Are you sure you want to delete this gas from Decochek?");
			// The dialog is modal, so show returns only after OK or Cancel, when confirmed can be
			// read.
			dlg.show();
			if (dlg.confirmed) {
				String name = availableList.getSelectedItem();
				// Only the first known gas with this name is removed, and the change is saved
				// before the lists are rebuilt.
				for (int i = 0; i < owner.prefsPanel.gasMixes.size(); i++) {
					GasMix gas = (GasMix) owner.prefsPanel.gasMixes.elementAt(i);
					if (gas.name.equals(name)) {
						owner.prefsPanel.gasMixes.removeElement(gas);
						break;
					}
				}
				owner.prefsPanel.saveSettings();
				refresh();
				owner.headerPanel.reloadGases();
			}
		} else if (source == blendButton) {
			String name = usedList.getSelectedItem();
			if (name != null) {
				int at = name.indexOf("[");
				name = name.substring(0, at - 1);
				GasMix mix = new GasMix(name);
				// Copies the mix into the blender's wanted side; the tab switch below happens even
				// when no used gas is selected.
				owner.blenderPanel.wantSide.oxygenPercent = mix.oxygen;
				owner.blenderPanel.wantSide.heliumPercent = mix.helium;
				owner.blenderPanel.wantSide.nitrogenPercent = mix.nitrogen;
				owner.blenderPanel.wantSide.refresh();
				// works out the fill for this mix, as a slider change does
				owner.blenderPanel.wantSide.notifyListeners(new GasEvent(owner.blenderPanel.wantSide));
			}
			owner.tabBar.setTitle("Blender");
			owner.cardLayout.show(owner.cards, "Blender");
		} else if (source == loadButton) {
			String preset = presetChoice.getSelectedItem();
			// A copy of the current gases, restored if the chosen preset adds none.
			Vector previous = (Vector) owner.profile.gases.clone();
			owner.profile.gases.removeAllElements();

			if (preset.equals("Air Only")) {
				owner.profile.findGas("Air", "any");
			} else if (preset.equals("80m")) {
				owner.profile.findGas("TMX 15/45", "bottom");
				owner.profile.findGas("TMX 20/30", "deco");
				owner.profile.findGas("EAN 50", "deco");
				owner.profile.findGas("100%", "deco");
			} else if (preset.equals("100m")) {
				owner.profile.findGas("TMX 12/50", "bottom");
				owner.profile.findGas("TMX 18/40", "deco");
				owner.profile.findGas("EAN 50", "deco");
				owner.profile.findGas("100%", "deco");
			} else if (preset.equals("200m")) {
				owner.profile.findGas("TMX 6/72", "bottom");
				owner.profile.findGas("TMX 10/60", "deco");
				owner.profile.findGas("TMX 18/45", "deco");
				owner.profile.findGas("TMX 27/30", "deco");
				owner.profile.findGas("TMX 35/20", "deco");
				owner.profile.findGas("TMX 50/10", "deco");
				owner.profile.findGas("EAN 80", "deco");
				owner.profile.findGas("100%", "deco");
			} else if (preset.equals("User 1")) {
				addGasesFrom(owner.prefsPanel.userMix1);
			} else if (preset.equals("User 2")) {
				addGasesFrom(owner.prefsPanel.userMix2);
			} else if (preset.equals("User 3")) {
				addGasesFrom(owner.prefsPanel.userMix3);
			} else if (preset.equals("User 4")) {
				addGasesFrom(owner.prefsPanel.userMix4);
			}

			// An empty user preset loads nothing, and the dive keeps the gases it had.
			if (owner.profile.gases.isEmpty()) {
				owner.profile.gases.addAll(previous);
				return;
			}
			GasMix g1 = (GasMix) owner.profile.gases.elementAt(0);
			// Each segment gets a fresh GasMix built from the first loaded gas's name, so it
			// carries the default role and 12 L cylinder rather than that gas's own.
			// refreshFrom(0) is then called.
			for (int i = 0; i < owner.profile.segments.size(); i++) {
				DiveSegment segment = (DiveSegment) owner.profile.segments.elementAt(i);
				segment.gas = new GasMix(g1.name);
			}
			owner.profile.refreshFrom(0);
			refresh();
			owner.headerPanel.reloadGases();
		} else if (source == saveButton) {
			int which = presetChoice.getSelectedIndex();
			// Indexes 4 to 7 are User 1 to User 4. Lower indexes would fall to userMix4, but
			// updateSaveEnabled keeps Save disabled for them.
			Vector save = which == 4 ? owner.prefsPanel.userMix1
					: which == 5 ? owner.prefsPanel.userMix2
							: which == 6 ? owner.prefsPanel.userMix3 : owner.prefsPanel.userMix4;
			save.removeAllElements();

			String[] gases = usedList.getItems();
			for (int i = 0; i < gases.length; i++) {
				String gas = gases[i];
				// Keeps only the "name [role]" prefix of each used entry, so "EAN 50 [deco]
				// Cyl.12L  Used 200 bar" is stored as "EAN 50 [deco]", the form addGasesFrom
				// parses.
				int at = gas.indexOf("]") + 1;
				gas = gas.substring(0, at);
				save.addElement(gas);
			}
			owner.prefsPanel.saveSettings();
		}

	}

	/**
	 * Applies a role change to the selected used gas only; with nothing selected in the used list,
	 * the choice just sets the role that Add will use.
	 */
	public final void setRole(String role) {
		int index = usedList.getSelectedIndex();
		if (index < 0)
			return;
		GasMix gas = (GasMix) owner.profile.gases.elementAt(index);
		gas.role = role;
		refresh();
		usedList.select(index);// refresh rebuilt the list
	}

	/**
	 * Works like setRole, but for the cylinder size, which is parsed from the chooser text.
	 */
	public final void setCylinderSize(String size) {
		int index = usedList.getSelectedIndex();
		if (index < 0)
			return;
		GasMix gas = (GasMix) owner.profile.gases.elementAt(index);
		gas.cylinderSize = Double.parseDouble(size);
		refresh();
		usedList.select(index);// refresh rebuilt the list
	}

	/**
	 * Parses saved "name [role]" entries and asks the profile for each one; "TMX 18/45 [deco]"
	 * gives the name "TMX 18/45" and the role "deco".
	 */
	private void addGasesFrom(Vector gases) {
		for (int i = 0; i < gases.size(); i++) {
			String entry = (String) gases.elementAt(i);
			int begin = entry.indexOf("[");
			int end = entry.indexOf("]");
			String name = entry.substring(0, begin - 1);
			String role = entry.substring(begin + 1, end);
			owner.profile.findGas(name, role);
		}
	}

	/**
	 * Enables Save only for the User presets, at indexes 4 and above.
	 */
	public final void updateSaveEnabled() {
		int which = presetChoice.getSelectedIndex();
		saveButton.setEnabled(which > 3);
	}
}
