/*
 * A labeled number input made of a text field, a vertical scrollbar and an optional unit label,
 * placed by fixed bounds in one 20-pixel row. The scrollbar runs inverted, so value = (minimum +
 * maximum - position) * unit. Moving the scrollbar, or typing a valid value, updates the other
 * control and notifies the ValueListeners. setValue notifies no one. The updating flag swallows
 * the one text event that a programmatic setText causes.
 */
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Vector;

public final class ScrollableValueField extends Panel
{
  Scrollbar scrollbar;
  Label     titleLabel;
  Label     unitLabel;
  ValueTextField valueField = new ValueTextField(this, 5);
  
  double unit;
  private int minimum;
  private int maximum;

  protected Vector listeners = new Vector();
  /**
   * Set before showValue so onTextChanged drops the text event that follows. ValueTextField clears
   * it on each keystroke, so real typing is never dropped.
   */
  boolean updating = false;

  ScrollableValueField(String title, int titleWidth, double unit, int min, 
                       int max, String unitString)
  {
    this.unit = unit;
    this.maximum = max;
    this.minimum = min;
    
    setLayout(null);
    
    titleLabel = new Label(title);
    add(titleLabel);
    titleLabel.setBounds(0,0,titleWidth,20);
    
    add(valueField);
    valueField.setBounds(titleWidth,0,33,20);
    valueField.setBackground(Color.white);

    scrollbar = new Scrollbar(Scrollbar.VERTICAL,0,1,min,max+1);
    add (scrollbar);
    scrollbar.setBounds(titleWidth+33,0,15,20); 

    scrollbar.addAdjustmentListener(new AdjustmentListener() {
      public final void adjustmentValueChanged(AdjustmentEvent event) {
        onScrollChanged(event.getValue());}});
    
    valueField.addTextListener(new TextListener() {
      public final void textValueChanged(TextEvent event) {
        onTextChanged(); }});

    if (!unitString.equals(""))
    {
      unitLabel = new Label(unitString);
      add(unitLabel);
      unitLabel.setBounds(titleWidth + 50, 0, 40, 20 );
      setSize(titleWidth+90, 20);
    }
    else setSize(titleWidth+50, 20);
  }
  
  public final double getValue()
  {
    int val = scrollbar.getValue();
    // With range 10..60 and unit 1, position 50 gives 10 + (60 - 50) = 20. Position 10, the top,
    // gives the largest value, 60.
    return (minimum + (maximum-val)) * unit;
  }
  
  public final void setValue(double value)
  {
    updating = true;
    showValue(value);
    // This is the inverse of getValue, rounded to whole steps: with range 10..60 and unit 1, a
    // value of 20 gives 10 + (60 - 20) = 50.
    int val = minimum+(maximum-(int)Math.round(value/unit));
    scrollbar.setValue(val);
  }
  
  private void onScrollChanged(double scrollBarValue)
  {
    double value = (minimum + (maximum-scrollBarValue)) * unit;
    // The listeners hear of this change below, so the text event that showValue triggers is
    // ignored, as in setValue.
    updating = true;
    showValue(value);
    notifyListeners(new ValueEvent(this, value));
  }
  
  private void onTextChanged()
  {
    if (updating) { updating = false; return; }
    
    String text = valueField.getText();
    // The -1 sentinel means empty or unparsable text leaves the scrollbar and the listeners
    // untouched.
    double value = -1;
    try { value = Double.parseDouble(text); }
    catch (NumberFormatException e) { }
    
    if (value >= 0)
    {
      int val = minimum+(maximum-((int)Math.round(value/unit)));
      // Values that map outside the range are ignored. Listeners get the typed value, not the
      // rounded step.
      if (val >= minimum && val <= maximum)
      {
        scrollbar.setValue(val);
        notifyListeners(new ValueEvent(this, value));
      }
    }
  }
  
  private void showValue(double value)
  {
    // With unit 1 the value is shown as an int, cut toward zero.
    if (unit == 1.0)
      valueField.setText(""+((int)(value)));
    else valueField.setText(""+value);
  }
  
  public final void addListener (ValueListener listener)
  { listeners.addElement(listener); }
  
  private void notifyListeners(ValueEvent event)
  {
    // Iterates over a copy, so a listener added during notification does not change this loop.
    Vector listenerList = (Vector)listeners.clone();
    for(int i=0;i<listenerList.size();i++)
    {
      ValueListener listener = (ValueListener)listenerList.elementAt(i);
      listener.onValueChanged(event);
    }
  }
  
  public final void setUnit(String unitText)
  {
    // A field built with an empty unit string has no unit label.
    if (unitLabel != null)
      unitLabel.setText(unitText);
  }
  
  public final void setScale(double scale)
  {
    // Changes only the factor. The shown text and the scrollbar position stay as they are until
    // the next setValue or scroll.
    unit = scale;
  }  

  public final void setRange(int min, int max)
  {
    maximum = max;
    // Visible amount 1 with maximum max+1 lets the thumb reach max itself, as in the constructor.
    scrollbar.setMaximum(max+1);
    minimum = min;
    scrollbar.setMinimum(min);
  }
  
  public final void disable()
  {
    valueField.setBackground(Color.gray);
    titleLabel.setForeground(Color.gray);
    scrollbar.setEnabled(false);
  }

  public final void enable()
  {
    valueField.setBackground(Color.white);
    titleLabel.setForeground(Color.black);
    scrollbar.setEnabled(true);
  }
}
