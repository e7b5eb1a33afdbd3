/*
 * Shows the figures for the selected dive segment in one strip of fields, and lets the user change
 * that segment's gas and its fixed setpoint. refresh reads the selected segment and the profile,
 * then fills every label and colours the warning fields. The two choice listeners write into the
 * selected segment and, for the setpoint, into each later segment. After that they call
 * recalculateAll, repaint the graph and call refresh again. reloadGases rebuilds the gas list from
 * the profile's gases and then calls refresh.
 */
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

final class DiveInfoPanel extends Panel {

    Decochek app;

	Choice setpointChoice = new Choice();
	Choice gasChoice = new Choice();
	Label ppo2Label = new Label("  ");
	Label endLabel = new Label("  ");
	Label ceilingLabel = new Label("  ");
	Label timeLabel = new Label("  ");
	Label depthLabel = new Label("  ");
	Label atmLabel = new Label("  ");
	Label otuLabel = new Label("   ");
	Label cnsLabel = new Label("   ");
	Label icdLabel = new Label("   ");
	Label dcsLabel = new Label("   ");
	Label ttsLabel = new Label("   ");

	Color background = new Color(150,220,150);

	DiveInfoPanel(Decochek dc) {
		app = dc;
		setFont(new Font("SansSerif", Font.BOLD, 12));

		setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
		setBackground(background);
		gasChoice.addItem("Air");
		gasChoice.addItemListener(new ItemListener() {
				public final void itemStateChanged(ItemEvent ev) {
					selectGas((String)ev.getItem());
				}
			});

		setpointChoice.addItem("Off");
        // Items run from 14/20.0 = 0.7 up to 39/20.0 = 1.95, in steps of 0.05, after the "Off"
        // item.
        for (int i = 14; i < 40; i++) {
			setpointChoice.addItem(""+i/20.0);
		}
		setpointChoice.addItemListener(new ItemListener() {
				public final void itemStateChanged(ItemEvent ev) {
					selectSetpoint((String)ev.getItem());
				}
			});

		add(new LabelledField("HH:MM",timeLabel));
		add(new LabelledField("Depth", depthLabel));
		add(new LabelledField("Gas", gasChoice));
		add(new LabelledField("CCR", setpointChoice));

		add(new LabelledField("PPO2",ppo2Label));
		add(new LabelledField("END",endLabel));
		add(new LabelledField("Ceil",ceilingLabel));

		add(new LabelledField("Atm",atmLabel));
		add(new LabelledField("OTU",otuLabel));
		add(new LabelledField("CNS",cnsLabel));
		add(new LabelledField("ICD",icdLabel));
		add(new LabelledField("DCS",dcsLabel));
		add(new LabelledField("TTS",ttsLabel));
	}

	public final void refresh() {
		DiveSegment p = app.selectedPoint;
		// With no segment selected, every label keeps its last text and colour.
		if (p == null) return;

		DivePlan prof = app.profile;
		gasChoice.select(p.gas.name);
		// Choice.select matches by string, so the setpoint only shows as selected when its printed
		// form equals one of the items.
		if (p.fixedSetpoint)
			setpointChoice.select(""+p.setpoint);
		else
			setpointChoice.select("Off");

		ceilingLabel.setText(""+truncate(prof.pressureToDepth(p.ceiling),10)+prof.depthUnit);
		double equivalentDepth = prof.pressureToDepth(p.equivalentDepth);
		double actualLimit = app.prefsPanel.maxEnd.getValue();
		double endMargin = actualLimit - equivalentDepth;
		endLabel.setText(""+truncate(equivalentDepth,10)+prof.depthUnit);
		// If the margin is at or below zero the label is red. A margin between 0 and 5 fades from
		// red toward white: a margin of 2 gives 5+100=105, so the colour is (255,105,105).
		if (endMargin <= 0) {
			endLabel.setBackground(Color.red);
		} else if (endMargin < 5 && endMargin > 0) {
			endLabel.setBackground(new Color(255, (int)(5 + 50*endMargin),
                        (int)(5 + 50*endMargin)));
		} else {
			endLabel.setBackground(background);
		}

		ppo2Label.setText(""+truncate(p.ppO2,100));
		// Both limits are widened by 0.05. With a maximum of 1.6 the red limit is 1.65, so a ppO2
		// of 1.5 leaves a margin of 0.15, under 0.20, and turns orange.
		double maxPpo2 = app.prefsPanel.maxPpo2.getValue() + 0.05;
		double minPpo2 = app.prefsPanel.minPpo2.getValue() - 0.05;
		double maxMargin = maxPpo2 - p.ppO2;
		double minMargin = minPpo2 - p.ppO2;
		if (maxMargin <= 0 || minMargin > 0) {
			ppo2Label.setBackground(Color.red);
		} else if (maxMargin < 0.20 || minMargin > -0.02) {
			ppo2Label.setBackground(Color.orange);
		} else {
			ppo2Label.setBackground(background);
		}

		otuLabel.setText(""+truncate(p.totalOxygenTime,10));
		cnsLabel.setText(""+truncate(p.totalCns,10));
		timeLabel.setText(DiveTablePane.formatTime((int)p.time));
		depthLabel.setText(""+p.stopDepth+prof.depthUnit);
		atmLabel.setText(""+truncate(DivePlan.pascalToAtm(p.pressure),10));

		if (p.icdWarning.equals("High ICD"))
			icdLabel.setBackground(Color.red);
		else if (p.icdWarning.equals("Med ICD"))
			icdLabel.setBackground(Color.orange);
		else if (p.icdWarning.equals("Low ICD"))
			icdLabel.setBackground(Color.yellow);
		else
			icdLabel.setBackground(background);
		icdLabel.setText(p.icdWarning);
		if (p.warning.equals("DCS"))
			dcsLabel.setBackground(Color.red);
		else
			dcsLabel.setBackground(background);
		dcsLabel.setText(p.warning);
		ttsLabel.setText(p.label);

	    // Label texts change width, so the flow layout is checked again.
	    validate();
	}
	
	/**
	 * Drops the digits past 1/scale by casting to int, which rounds toward zero.
	 * truncate(12.37,10) gives 123/10 = 12.3, and truncate(-1.25,10) gives -12/10 = -1.2.
	 */
	public static double truncate(double d, int scale) {
		int i = (int)(d*scale);
		return ((double)i)/scale;	
	}

	public final void selectGas(String name) {
		// Needs a selected segment. The gas is rebuilt from the choice's name alone.
		DiveSegment p = app.selectedPoint;
		p.gas = new GasMix(name);
		p.gasName = name;
		p.recalculateAll();
		app.diveGraph.repaint();
		refresh();
		app.requestFocus();
	}
	
	public final void selectSetpoint(String setpoint) {
		DiveSegment p = app.selectedPoint;
		if (setpoint.equals("Off")) {
			p.fixedSetpoint = false;
			// Turning the setpoint off picks the gas the profile gives for this segment's
			// pressure.
			p.gas = app.profile.gasForDepth(p.pressure);
		} else {
			p.fixedSetpoint = true;
			p.setpoint = Double.parseDouble(setpoint);
		}
		
		// propagate the setpoint mode to all following segments
		DiveSegment current = app.selectedPoint.next;
		while (current != null) {
			current.fixedSetpoint = p.fixedSetpoint;
			if (!current.fixedSetpoint)
				current.gas = app.profile.gasForDepth(current.pressure);
			// The setpoint value is copied even when the mode is off.
			current.setpoint = p.setpoint;
			current = current.next;
		}
		
		p.recalculateAll();
		app.diveGraph.repaint();
        refresh();
		app.requestFocus();
	}
	
	/**
	 * Draws a one-pixel black border around the panel's edge.
	 */
	public final void paint(Graphics g) {
    	Dimension size = getSize();
    	g.setColor(Color.black);
    	g.drawLine(0, 0, 0, size.height - 1);
    	g.drawLine(0, 0, size.width - 1, 0);
    	g.drawLine(0, size.height - 1, size.width - 1, size.height - 1);
    	g.drawLine(size.width - 1, 0, size.width - 1, size.height - 1);
	}

    public final void reloadGases() {
        gasChoice.removeAll();
        Vector v = app.profile.gases;
        for (int i=0;i<v.size();i++) {
            GasMix mix = (GasMix)v.elementAt(i);
            gasChoice.addItem(mix.name);
        }

        gasChoice.doLayout();
        // refresh selects the current segment's gas again in the rebuilt list.
        refresh();
		doLayout();
        validate();
    }
}
