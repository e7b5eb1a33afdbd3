/*
 * Shows the dive profile's segments as a scrollable table. The constructor defines eleven columns
 * and gives the Table the same rows Vector that refreshRows later fills. refreshRows clears the
 * table, then builds one StyledRow per entry in owner.profile.segments, and colors the END, PPO2
 * and Risk cells against limits read from owner.prefsPanel. The number helpers cut digits off
 * rather than round.
 */
import java.awt.Color;
import java.awt.ScrollPane;
import java.util.Vector;

import tstuder.java.lib.component.table.ColumnDefinition;
import tstuder.java.lib.component.table.Table;

final class DiveTablePane extends ScrollPane
{
  Decochek owner;
  Table   table;
  Vector  rows = new Vector ();  
    
  DiveTablePane(Decochek owner)
  {
    this.owner = owner;
    
    Vector cols = new Vector();
    cols.addElement(new ColumnDefinition("Time"));
    cols.addElement(new ColumnDefinition("Stop"));
    cols.addElement(new ColumnDefinition("Depth"));
    cols.addElement(new ColumnDefinition("Ceiling"));
    cols.addElement(new ColumnDefinition("Mix (O2 HE N2)"));
    cols.addElement(new ColumnDefinition("PPO2"));
    cols.addElement(new ColumnDefinition("END"));
    cols.addElement(new ColumnDefinition("Risk"));
    cols.addElement(new ColumnDefinition("OTU"));
    cols.addElement(new ColumnDefinition("CNS"));
    cols.addElement(new ColumnDefinition("Pressure"));
    
    table = new Table(cols, rows);
    table.getDataArea().setBackground(new Color(255,255,240));
    add(table);
  }
  
  public final void refreshRows()  
  {
    table.removeAllRows();
    for(int i=0;i<owner.profile.segments.size();i++)
    {
      DiveSegment seg = (DiveSegment)owner.profile.segments.elementAt(i); 
      
      String warning = seg.warning;
      // The slash goes in only when both warnings are non-empty: "A" and "B" give "A/B", while ""
      // and "B" give "B".
      if (!seg.icdWarning.equals("") && !warning.equals("")) warning += "/";
      warning += seg.icdWarning;
      
      // equivalentDepth is a pressure turned into a depth here; this depth fills the END cell and
      // drives its coloring below.
      double depth = owner.profile.pressureToDepth(seg.equivalentDepth);
      // Rounds to the nearest minute (2.5 gives 3), and a zero result leaves the Stop cell blank.
      int stopTime = (int)(seg.segmentTime + 0.5);
      String[] row = { 
        formatTime((int)seg.time),  
        stopTime == 0 ? "" : formatTime(stopTime), 
        "" + seg.stopDepth + owner.profile.depthUnit, 
        formatOneDecimal(owner.profile.pressureToDepth(seg.ceiling))+
          owner.profile.depthUnit,  
        (seg.fixedSetpoint ? "CCR "+seg.setpoint : seg.gas.name)
          +" ("+seg.gas.oxygen+" "+seg.gas.helium+" "+seg.gas.nitrogen+")" ,
        formatTwoDecimals(seg.ppO2), 
        formatOneDecimal(depth)+owner.profile.depthUnit,
        warning,
        formatOneDecimal(seg.totalOxygenTime),
        formatOneDecimal(seg.totalCns),
        formatOneDecimal(DivePlan.pascalToAtm(seg.pressure)) };    
      
      StyledRow styledRow = new StyledRow(row);

      // highlight the END column when it is near or beyond the limit
      double endMargin = owner.prefsPanel.maxEnd.getValue() - depth;      
      // Cell indexes follow the column order (5 PPO2, 6 END, 7 Risk). A margin of 2 gives
      // Color(255,105,105) and 4.9 gives 250, so the cell grows redder as the depth nears the
      // limit.
      if (endMargin <= 0) styledRow.setBackground(6, Color.red);
      else if (endMargin < 5 && endMargin > 0) 
        styledRow.setBackground(6, 
          new Color(255,(int)(5+50*endMargin),(int)(5+50*endMargin))); 

      // highlight the PPO2 column when it is near or outside the allowed range
      double maxPpo2 = owner.prefsPanel.maxPpo2.getValue() + 0.05;
      double minPpo2 = owner.prefsPanel.minPpo2.getValue() - 0.05;
      
      // The limits are widened by 0.05 first. With a max of 1.6 the red bound is 1.65, and a ppO2
      // of 1.5 turns orange (diff1 0.15). Near the lower bound the orange band is only 0.02 wide.
      double diff1 = maxPpo2 - seg.ppO2;                
      double diff2 = minPpo2 - seg.ppO2;                
      if (diff1 <= 0 || diff2 > 0) styledRow.setBackground(5, Color.red); 
      else if (diff1 < 0.2 || diff2 > -0.02)
        styledRow.setBackground(5, Color.orange);
      
      if (!warning.equals(""))
        styledRow.setBackground(7, Color.red); 

      rows.addElement(styledRow);
    }
  }

  private static String formatOneDecimal(double value)
  {
    // Casting to int cuts toward zero, so 2.79 gives "2.7" and -0.15 gives "-0.1".
    return ""+(((int)(value*10))/10.0);
  }

  private static String formatTwoDecimals(double value)
  {
    return ""+(((int)(value*100))/100.0);
  }
  
  /**
   * Minutes to "hh:mm", e.g. 125 gives "02:05"; hours are not capped, so 6000 gives "100:00".
   */
  public static String formatTime(int value)
  {
    int hours = value/60;
    int minutes = value%60;
    String result = hours+":";
    if (hours < 10) result = "0"+result;
    result += minutes < 10 ? "0"+minutes : ""+minutes;
    return result;    
  }    
}
