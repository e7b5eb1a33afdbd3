/*
 * Shows two gas gauges side by side, one for the mix you have and one for the mix you want, with a
 * text area below them for the blending plan. A change on either gauge triggers recalculate, which
 * passes both mixes and the tank size to a MixPlanner and shows its description in the text area.
 * The constructor must create the gauges before registering the shared listener, and it must
 * attach the listener before setting the starting pressures.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

/// Panel working out how to get from the gas you have to the gas you want
public final class ConversionPanel extends Panel {
    Decochek app;
    GasMixGauge haveSide, wantSide;
    MixPlanner calculator;
    TextArea resultArea;

    public ConversionPanel(Decochek decochekObj) {
        haveSide = new GasMixGauge(true);
        wantSide = new GasMixGauge(false);
        resultArea = new TextArea("", 100, 7, TextArea.SCROLLBARS_NONE);

        app = decochekObj;
        // The planner is given this panel when it is created.
        calculator = new MixPlanner(this);
        // With no layout manager, every child added below needs its own explicit setBounds, or it
        // will not be shown at a usable size.
        setLayout(null);

        // One listener is shared by both gauges, so a change on either side re-plans using the
        // current values from both.
        RefreshListener refreshListener = new RefreshListener() {
            public final void onRefresh() {
                recalculate();
            }
        };

        Font f = new Font("SansSerif", Font.BOLD, 14);
        Label haveLabel = new Label("You Have");
        add(haveLabel);
        haveLabel.setBounds(100, 0, 100, 30);
        haveLabel.setFont(f);
        haveSide.setBounds(10, 30, 290, 220);
        haveSide.addListener(refreshListener);
        add(haveSide);
        Label wantLabel = new Label("You Want");
        setBackground(new Color(255, 255, 240));
        wantLabel.setFont(f);
        wantLabel.setBounds(400, 0, 100, 30);
        add(wantLabel);
        wantSide.setBounds(310, 30, 290, 220);
        wantSide.addListener(refreshListener);
        add(wantSide);
        resultArea.setBounds(5, 250, 500, 115);
        add(resultArea);

        // These starting pressures are set after both gauges have their listener, so the refresh
        // calls that follow run with the listener already in place.
        haveSide.pressureBar = 0.3;
        wantSide.pressureBar = 66.3;
        haveSide.refresh();
        wantSide.refresh();
    }

    private void recalculate() {
        // Pressures in bar are multiplied by 3.5 and rounded before being passed to the planner;
        // for example, 66.3 bar becomes 232.
        calculator.setStartMix((int)Math.round(haveSide.pressureBar * 3.5),
                haveSide.oxygenPercent, haveSide.nitrogenPercent);
        calculator.setEndMix((int)Math.round(wantSide.pressureBar * 3.5),
                wantSide.oxygenPercent, wantSide.nitrogenPercent);
        // The tank volume is divided by 2.5 and then rounded half up by adding 0.5 and truncating.
        // For example, 12 L gives 4.8 + 0.5 = 5.3, which becomes 5.
        calculator.setTankSize((int)(((haveSide.volumeLitres / 2.5) + 0.5)));
        resultArea.setText(calculator.describe());
    }
}
