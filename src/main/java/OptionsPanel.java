/*
 * Builds the options form as a row of titled groups, then fills the controls from "key : value"
 * lines in decochek.ini under app.exeDir. Each checkbox, choice and value field has a listener
 * that calls saveSettings, which rewrites the whole file from the current control states and then
 * refreshes app.profile and the header panel. Switching units converts the average gas use and the
 * maximum END into the new units before saving. After loading, the constructor derives a code from
 * the machine id and compares it with the stored key code to set the registered flag. The stored
 * gas mixes are kept sorted with GasComparator.
 */
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Vector;

/**
 * Panel class containing user / data entered configuration options
 */
final class OptionsPanel extends Panel {
    // Choice boxes for units, gas units and currency
    Choice units, gasUnits, currency;

    // Checkboxes (on/off UI controls) for various features
    Checkbox viewGas, viewGrid, viewCeiling, viewEnd, heFirst;

    // Recently used dive files (paths) and stored gas mixes
    Vector recentFiles, gasMixes;
    // Entry placed first in each user mix list
    String defaultMix;
    // Vectors of strings listing user mixes
    Vector userMix1, userMix2, userMix3, userMix4;

    // Current options (e.g. entered by user via text fields)
    ScrollableValueField avgGasUse, minPpo2, maxPpo2, maxEnd, decoOffset;
    ScrollableValueField cnsOffset, o2Cost, heCost, airCost;

    // Other features
    Checkbox switchpointStops, calculateBailouts, calculateRanges;    
    Choice lastStop;

    Scrollbar conservatism;

    // Serial number
    String machineId, serialCode, keyCode;
    String regName;
    boolean registered;

    // Parent decochek object
    Decochek app;
    Label lastStopLabel;
    Checkbox dragBottom;

    boolean imperial;

    /**
     * Needs app.exeDir to point at a readable decochek.ini. If the file yields no lines, the
     * constructor shows a dialog and ends the process.
     */
    OptionsPanel(Decochek appObj) {
        // Initialise components and settings
        units = new Choice();
        gasUnits = new Choice();
        currency = new Choice();
        viewGas = new Checkbox();
        viewGrid = new Checkbox();
        viewCeiling = new Checkbox();
        viewEnd = new Checkbox();
        recentFiles = new Vector();
        gasMixes = new Vector();
        // Every user mix list starts with this entry. loadMixList clears the list first, so after
        // loading, the entry is present only if the saved line contains it.
        defaultMix = "Air [any]";
        userMix1 = new Vector();
        userMix2 = new Vector();
        userMix3 = new Vector();
        userMix4 = new Vector();
        // The scale (1.0) and range (10 to 40) given here match what applyUnits sets for metric
        // units. The field therefore starts out consistent with the metric default.
        avgGasUse = new ScrollableValueField("Avg Gas Use", 80, 1.0, 10, 40, "L/min");
        minPpo2 = new ScrollableValueField("Min PPO2", 80, 0.01, 10, 20, "bar");
        maxPpo2 = new ScrollableValueField("Max PPO2", 80, 0.01, 150, 170, "bar");
        maxEnd = new ScrollableValueField("Max END", 80, 1.0, 30, 50, "m");
        decoOffset = new ScrollableValueField("Deco Offset (-)",
                100, 0.05, 0, 10, "bar");
        cnsOffset = new ScrollableValueField("CNS Offset (+)",
                100, 0.05, 0, 10, "bar");
        o2Cost = new ScrollableValueField("O2 Cost", 60, 0.5, 0, 200, "p/L");
        heCost = new ScrollableValueField("He cost", 60, 0.5, 0, 200, "p/L");
        airCost = new ScrollableValueField("Air Cost", 60, 0.5, 0, 200, "p/L");
        heFirst = new Checkbox();
        switchpointStops = new Checkbox();
        lastStop = new Choice();
        calculateBailouts = new Checkbox();
        calculateRanges = new Checkbox();

        registered = false ;
        keyCode = "";
        machineId="";
        
        // The visible amount is 1 and the maximum is 15, so AWT lets the user reach values 0 to
        // 14.
        conservatism = new Scrollbar(Scrollbar.HORIZONTAL, 0, 1, 0 ,15);
        dragBottom = new Checkbox();
        imperial = false;

        // Store local reference to parent object
        app = appObj;

        // Initialise this panel
        setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
        setBackground(new Color(255, 255, 240));
        setFont(new Font("SansSerif", Font.PLAIN, 12));

        //
        // Define a couple of listeners to monitor for changes
        //

        // Save the ini file if any checkboxes are changed
        ItemListener itemListener = new ItemListener() {
            public final void itemStateChanged(ItemEvent evt) {
                saveSettings();
            }
        };

        // Save the ini file if any ValueFields are changed
        ValueListener valueListener = new ValueListener() {
            public final void onValueChanged(ValueEvent e) {
                saveSettings();
            }
        };

        //
        // Details below form the "General" part of the GUI
        // This includes the woolly bits like units/currency
        //
        userMix1.addElement(defaultMix);
        userMix2.addElement(defaultMix);
        userMix3.addElement(defaultMix);
        userMix4.addElement(defaultMix);

        // "General" panel, e.g. units and currency
        TitledGroupPanel general = new TitledGroupPanel("General", false);

        general.addField("Units", units);
        units.addItem("Metric");
        units.addItem("Imperial");

        general.addField("Gas Units", gasUnits);
        gasUnits.addItem("Litres");
        gasUnits.addItem("Bar");
        gasUnits.addItemListener(itemListener);

        // Currency
        general.addField("Currency", currency);
        currency.addItem("UK");
        currency.addItem("US");
        currency.addItem("Euro");

        // Adjust units as appropriate based on selected item in list
        units.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent evt) {
                switchUnits((String)evt.getItem()) ;
            }
        });

        // Update currency labels when selection changes
        currency.addItemListener(new ItemListener() {
            public final void itemStateChanged(ItemEvent evt) {
               onCurrencyChanged((String)evt.getItem()) ;
            }
        });

        // Average gas use
        general.addComponent(avgGasUse) ;
        avgGasUse.addListener(valueListener);

        // "Warnings" panel
        TitledGroupPanel warnings = new TitledGroupPanel("Warnings", false);

        // Minimum PPO2
        warnings.addComponent(minPpo2);
        minPpo2.addListener(valueListener);
        
        // Maximum PPO2
        warnings.addComponent(maxPpo2);
        maxPpo2.addListener(valueListener);

        // Maximum END
        warnings.addComponent(maxEnd) ;
        maxEnd.addListener(valueListener);

        // Add "General" and "Warnings" panels
        add(general);
        add(warnings);

        // "CCR definitions" panel
        TitledGroupPanel ccr = new TitledGroupPanel("CCR", false);

        // PPO2 offset for decompressions
        ccr.addComponent(decoOffset);
        decoOffset.addListener(valueListener);

        // PPO2 offset for CNS profile calculation
        ccr.addComponent(cnsOffset);
        cnsOffset.addListener(valueListener);

        // Add CCR panel to main form
        add(ccr);

        // "Graph definitions" panel
        TitledGroupPanel graph = new TitledGroupPanel("Graph", false);

        // Gas markings/changes
        graph.addField("View Gas Changes", viewGas);
        viewGas.addItemListener(itemListener);

        // Gridlines
        graph.addField("View Gridlines", viewGrid);
        viewGrid.addItemListener(itemListener);

        // Deco ceiling
        graph.addField("View Ceiling", viewCeiling);
        viewCeiling.addItemListener(itemListener);

        // Equivalent narcotic depth
        graph.addField("View END", viewEnd);
        viewEnd.addItemListener(itemListener);

        // Bottom dragging
        graph.addField("Drag Bottom", dragBottom);
        dragBottom.addItemListener(itemListener);

        // Add graph panel
        add(graph);

        // "Ascent definitions"
        TitledGroupPanel ascent = new TitledGroupPanel("Ascent", false);

        // Stops at switchpoints
        ascent.addField("Switchpoint Stops", switchpointStops);
        switchpointStops.addItemListener(itemListener);

        // Stop depth
        lastStopLabel = ascent.addLabeledField("Last Stop", lastStop, "m") ;
        lastStop.addItemListener(itemListener);

        // "Calculate Bailouts" check box
        ascent.addField("Calculate Bailouts", calculateBailouts);
        calculateBailouts.addItemListener(itemListener);

        // "Calculate Ranges" check box
        ascent.addField("Calculate Ranges", calculateRanges);
        calculateRanges.addItemListener(itemListener);

        // "Conservatism" scrollbar
        conservatism.setSize(200, 10) ;
        ascent.addField("Conservatism", conservatism);
        conservatism.addAdjustmentListener(new AdjustmentListener() {
            public final void adjustmentValueChanged(AdjustmentEvent evt) {
                setConservatism(evt.getValue());
            }
        });

        // Add ascent panel
        add(ascent);

        //
        // Gas blender panel
        //
        TitledGroupPanel blender = new TitledGroupPanel("Gas Blender", false);

        // Oxygen cost
        blender.addComponent(o2Cost);
        o2Cost.addListener(valueListener);

        // Helium cost
        blender.addComponent(heCost);
        heCost.addListener(valueListener);

        // Add air cost
        blender.addComponent(airCost);
        airCost.addListener(valueListener);

        // "Fill with he first" check box
        blender.addField("He First", heFirst);
        heFirst.addItemListener(itemListener);

        // Add blender panel
        add(blender);

        // Read stored settings; the "laststop" line selects among these stops
        populateLastStops() ;

        // An empty result is treated the same as a missing file, so an existing but empty ini file
        // also ends the program.
        Vector results =
                Decochek.readLines(app.exeDir + "decochek.ini");
        if (results.size() == 0) {
            MessageDialog m =
                    new MessageDialog(app, "Error", "Can't find ini file " +
                    app.exeDir + "decochek.ini");
            m.show();
            System.exit(1);
        }

        for (int pos = 0; pos < results.size(); pos++) {
            String str = (String)results.elementAt(pos);
            // Lines without the " : " separator give a single part and are skipped. For example,
            // "max_ppo2 : 1.6" splits into "max_ppo2" and "1.6".
            String []parts = str.split(" : ");
            if (parts.length >= 2) {
                if (parts[0].equals("Recent")) {
                    recentFiles.addElement(parts[1]);
                } else if (parts[0].equals("GasMix")) {
                    // Parse string containing "<o2>,<he>,<n2>"
                    String mix[] = parts[1].split(",");
                    // The file holds oxygen, helium, nitrogen in that order, but the arguments are
                    // passed as indices 0, 2, 1. So "21,35,44" becomes new GasMix(21, 44, 35). If
                    // there are fewer than three fields or a field is not a number, the exception
                    // leaves the constructor.
                    GasMix mixObj =
                            new GasMix(Integer.parseInt(mix[0]),
                            Integer.parseInt(mix[2]),
                            Integer.parseInt(mix[1]));
                    gasMixes.addElement(mixObj);
                } else if (parts[0].equals("UserMix1")) {
                    loadMixList(userMix1, parts[1]);
                } else if (parts[0].equals("UserMix2")) {
                    loadMixList(userMix2, parts[1]);
                } else if (parts[0].equals("UserMix3")) {
                    loadMixList(userMix3, parts[1]);
                } else if (parts[0].equals("UserMix4")) {
                    loadMixList(userMix4, parts[1]);
                } else if (parts[0].equals("switchpointstops")) {
                    // Only the exact value "1" turns a flag on. Any other text, such as "true",
                    // leaves it off.
                    switchpointStops.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("bailout")) {
                    calculateBailouts.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("ranges")) {
                    calculateRanges.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("viewend")) {
                    viewEnd.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("viewceiling")) {
                    viewCeiling.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("viewgrid")) {
                    viewGrid.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("viewgas")) {
                    viewGas.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("dragbottom")) {
                    dragBottom.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("hefirst")) {
                    heFirst.setState((parts[1].equals("1") == true));
                } else if (parts[0].equals("min_ppo2")) {
                    minPpo2.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("max_ppo2")) {
                    maxPpo2.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("max_end")) {
                    maxEnd.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("avggasuse")) {
                    avgGasUse.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("ccr_po2_offset")) {
                    decoOffset.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("ccr_cns_offset")) {
                    cnsOffset.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("laststop")) {
                    // Choice.select(String) leaves the selection unchanged if the text is not one
                    // of the stops for the current units. This line must come after any "metric"
                    // line, because applyUnits repopulates the list and loses the selection.
                    // saveSettings writes the lines in that order.
                    lastStop.select(parts[1]);
                } else if (parts[0].equals("gasunits")) {
                    gasUnits.select(parts[1]);
                } else if (parts[0].equals("currency")) {
                    currency.select(parts[1]);
                    updateCostLabels();
                } else if (parts[0].equals("metric")) {
                    // Selecting an item from code does not fire an ItemEvent, so switchUnits does
                    // not run and no conversion happens. The stored values are already in the
                    // saved units, and applyUnits only updates labels, ranges and stops.
                    units.select(parts[1].equals("1") ? "Metric" : "Imperial");
                    imperial = parts[1].equals("1") == false;
                    applyUnits();
                } else if (parts[0].equals("keycode")) {
                    keyCode = parts[1];
                } else if (parts[0].equals("regname")) {
                    regName = parts[1];
                } else if (parts[0].equals("conservatism")) {
                    conservatism.setValue(Integer.parseInt(parts[1]));
                } else if (parts[0].equals("o2_cost")) {
                    o2Cost.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("he_cost")) {
                    heCost.setValue(Double.parseDouble(parts[1]));
                } else if (parts[0].equals("air_cost")) {
                    airCost.setValue(Double.parseDouble(parts[1]));
                }
            }
        }

        // Serial details
        machineId = NetworkInfo.getMachineId();
        serialCode = computeSerial();
        // keyCode starts as "" and is replaced only by a "keycode" line, so registered stays false
        // unless the stored code matches exactly.
        if (serialCode.equals(keyCode)) {
            registered = true;
        }

        // Sorting once after loading gives addGasMix a sorted list to keep sorted.
        Collections.sort(gasMixes, new GasComparator());
    }
    
    // 	Handle metric/imperial switch
    public final void switchUnits(String what) {
        // This returns early when the request matches the current units. For example, imperial
        // false with "Metric" gives false == false, so nothing is converted or saved.
        if(imperial == what.equals("Imperial")) {
            return;
        }
        // The END is captured as an absolute pressure before the units flip, then converted back
        // to a depth after profile.setUnits. This way the depth is expressed in the new units.
        double maxEndPressure = app.profile.absolutePressure(maxEnd.getValue()) ;
        double gasUse = avgGasUse.getValue() ;
        // Litres to cubic feet factor
        double ratio =  imperial ?
            1.0 / 0.0353146667214886 :
            0.0353146667214886 ;
        gasUse = gasUse * ratio ;
        imperial = what.equals("Imperial");

        // Set units within the profile data object. Repopulating
        // lastStop loses the selected item, so the selections are
        // saved and restored around it.
        app.profile.setUnits(imperial) ;

        // Both stop lists have five entries, so restoring by index maps a stop to its counterpart
        // in the other units. For example, index 0 maps 3 m to 10 ft.
        int lastStopIdx = lastStop.getSelectedIndex() ;
        int gasUnitsIdx = gasUnits.getSelectedIndex() ;
        // applyUnits runs before the converted values are set, so the new unit, scale and range
        // are already in place when setValue is called.
        applyUnits() ;
        avgGasUse.setValue(gasUse);
        maxEnd.setValue(app.profile.pressureToDepth(maxEndPressure)) ;

        // Restore the selected values
        lastStop.select(lastStopIdx) ;
        gasUnits.select(gasUnitsIdx) ;
        saveSettings() ;
    }

    // Updates unit labels, ranges and last stop choices for the selected units
    private void applyUnits()
    {
        // Only labels, scales, ranges and the stop list change here. Field values are not
        // converted, so callers that change units must convert them themselves.
        lastStopLabel.setText(imperial ? "ft" : "m") ;
        avgGasUse.setUnit(imperial ? "ft3/min" : "L/min") ;
        avgGasUse.setScale(imperial ? 0.1 : 1.0) ;
        avgGasUse.setRange(imperial ? 3 : 10, imperial ? 15 : 40) ;
        maxEnd.setUnit(imperial ? "ft": "m");
        maxEnd.setRange(imperial ? 100 : 30, imperial ? 160 : 50);
        currencySymbols();
        populateLastStops() ;
    }

    // Called when currency selection is changed. Updates labels for
    // the cost fields.
    public final void onCurrencyChanged(String what) {
        updateCostLabels() ;
        saveSettings() ;
    }

    /**
     * Each cost field shows the minor-unit symbol from currencySymbols, for example "c" for US or
     * Euro.
     */
    private void updateCostLabels()
    {
        String[] elt = currencySymbols() ;
        o2Cost.setUnit(elt[1]) ;
        heCost.setUnit(elt[1]) ;
        airCost.setUnit(elt[1]) ;
    }

    // Stores options file out to decochek.ini
    public final void saveSettings() {
        Vector lines = new Vector();
        int pos;
        GasMix mix;

        // Store all gas mixes
        for (pos = 0; pos < gasMixes.size(); pos++) {
            mix = (GasMix)gasMixes.elementAt(pos);
            // Fields are written as oxygen, helium, nitrogen, which is the order the constructor
            // parses.
            lines.addElement("GasMix : " + mix.oxygen + "," + mix.helium +
                    "," + mix.nitrogen);
        }

        // Store recent dive files
        for (pos = 0; pos < recentFiles.size(); pos++) {
            String recent = (String)recentFiles.elementAt(pos);
            lines.addElement("Recent : " + recent);
        }

        // Each list is written as one comma-joined line, and loadMixList splits it again on
        // reload.
        lines.addElement("UserMix1 : " + joinMix(userMix1));
        lines.addElement("UserMix2 : " + joinMix(userMix2));
        lines.addElement("UserMix3 : " + joinMix(userMix3));
        lines.addElement("UserMix4 : " + joinMix(userMix4));

        lines.addElement("metric : " + (imperial ? 0 : 1));
        lines.addElement("laststop : " + lastStop.getSelectedItem());

        lines.addElement("max_ppo2 : " + maxPpo2.getValue());
        lines.addElement("viewgrid : " + (viewGrid.getState() ? "1" : "0"));
        lines.addElement("min_ppo2 : " + minPpo2.getValue());
        lines.addElement("viewend : " + (viewEnd.getState() ? "1" : "0"));
        lines.addElement("dragbottom : " + (dragBottom.getState() ? "1" : "0"));
        lines.addElement("hefirst : " + (heFirst.getState() ? "1" : "0"));
        lines.addElement("avggasuse : " + avgGasUse.getValue());
        lines.addElement("bailout : " + (calculateBailouts.getState() ? "1" : "0"));
        lines.addElement("ranges : " + (calculateRanges.getState() ? "1" : "0"));
        lines.addElement("viewgas : " + (viewGas.getState() ? "1" : "0"));
        lines.addElement("switchpointstops : " + (switchpointStops.getState() ? "1" : "0"));
        lines.addElement("viewceiling : " + (viewCeiling.getState() ? "1" : "0"));
        lines.addElement("max_end : " + maxEnd.getValue());
        lines.addElement("ccr_po2_offset : " + decoOffset.getValue());
        lines.addElement("ccr_cns_offset : " + cnsOffset.getValue());
        lines.addElement("conservatism : " + conservatism.getValue());
        lines.addElement("gasunits : " + gasUnits.getSelectedItem());
        lines.addElement("currency : " + currency.getSelectedItem());
        lines.addElement("o2_cost : " + o2Cost.getValue());
        lines.addElement("he_cost : " + heCost.getValue());
        lines.addElement("air_cost : " + airCost.getValue());
        // regName stays null until the ini supplies a "regname" line, so a missing name is never
        // written as the text "null".
        if (keyCode != null) {
            lines.addElement("keycode : " + keyCode);
        }
        if (regName != null)
        {
            lines.addElement("regname : " + regName);
        }
        Decochek.writeLines(app.exeDir + "decochek.ini", lines);
        app.profile.refreshFrom(0);
        app.headerPanel.refresh();
    }

    /**
     * Builds five groups of five digits separated by '-'. Each digit is a character code mod 10.
     * The first four groups take every fourth character starting at offsets 0 to 3. The last group
     * takes positions 3, 6, 9, 12 and 15, doubled, mod 10. For example, 'A' (65) gives 5 in an
     * early group and 0 in the last one. If machineId is shorter than 20 characters, a
     * StringIndexOutOfBoundsException is thrown.
     */
    private String computeSerial()
    {
        int pos;
        String code = "";
        for (pos = 0; pos < 5; pos++) {
            char c = machineId.charAt(pos * 4);
            code += "" + (c % 10);
        }
        code += '-';
        for (pos = 0; pos < 5; pos++) {
            char c = machineId.charAt(pos * 4 + 1);
            code += "" + (c % 10);
        }
        code += '-';
        for (pos = 0; pos < 5; pos++) {
            char c = machineId.charAt(pos * 4 + 2);
            code += "" + (c % 10);
        }
        code += '-';
        for (pos = 0; pos < 5; pos++) {
            char c = machineId.charAt(pos * 4 + 3);
            code += "" + (c % 10);
        }
        code += '-';
        for (pos = 0; pos < 5; pos++) {
            char c = machineId.charAt(pos * 3 + 3);
            code += "" + (c * 2 % 10);
        }

        return code;
    }

    // Adds a gas mix to list of gas mixes
    public final void addGasMix(GasMix mix) {
        gasMixes.addElement(mix);
        Collections.sort(gasMixes, new GasComparator());
        saveSettings();
    }

    // Sets global conservatism
    public final void setConservatism(int cValue) {
        app.profile.setConservatism(cValue);
        saveSettings();
    }

    // Populates "last stop" combo box with appropriate values
    // depending on selected units
    private void populateLastStops()
    {
        // Removing all items clears the selection, so callers that need the previous stop must
        // restore it afterwards, as switchUnits does.
        lastStop.removeAll() ;
        if (imperial)
        {
            lastStop.addItem("10");
            lastStop.addItem("12");
            lastStop.addItem("15");
            lastStop.addItem("18");
            lastStop.addItem("20");
        }
        else
        {
            lastStop.addItem("3");
            lastStop.addItem("4");
            lastStop.addItem("4.5");
            lastStop.addItem("5");
            lastStop.addItem("6");
        }
    }

    // Returns array containing "symbol for money" and "symbol for cents" in respective elements
    public final String[] currencySymbols() {
        final String currStr = currency.getSelectedItem();
        final String strList[] = { "\u00A3", "p" }; // UK by default
        if (currStr.equals("US")) {
            strList[0] = "$";
            strList[1] = "c";
        } else if (currStr.equals("UK")) {
            strList[0] = "\u00A3";
            strList[1] = "p";
        } else if (currStr.equals("Euro")) {
            strList[0] = "\u20AC";
            strList[1] = "c";
        }
        return strList;
    }
    
    // Loads a named gas mix list from a string containing CSV list
    // of all mixes
    private static void loadMixList(final Vector mixList, final String srcStr) {
        mixList.removeAllElements();
        final String mixNames[] = srcStr.split(",");
        for (int pos = 0; pos < mixNames.length; pos++) {
            mixList.addElement(mixNames[pos]);
        }
    }

    // Joins the string elements of a vector into a CSV string.
    private static String joinMix(final Vector mixList) {
        String retStr = "";
        int pos;
        for (pos = 0; pos < mixList.size(); pos++) {
            retStr += (String)mixList.elementAt(pos);
            if (pos < mixList.size() - 1) {
                retStr += ",";
            }
        }
        return retStr;
    }
}
