import java.awt.TextField;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public final class ValueTextField extends TextField
{
  private final ScrollableValueField owner;
  
  private ValueTextField(final ScrollableValueField owner, String text, int columns) 
  {
    super(text, columns);
    this.owner = owner;
    
    addKeyListener(new KeyAdapter()
    {
      public final void keyTyped(KeyEvent event)
      {
        // Any typed key clears the suppress flag, so the user's own edit is always handled.
        ScrollableValueField.setUpdating(owner, false);
        // accept only digits, the decimal point and editing keys
        char c = event.getKeyChar();
        // 8 and 127 are backspace and delete; everything else that is not a digit or '.' is
        // discarded before it reaches the text.
        if (c != 8 && c != 127 && c != '\n' && c != '\t' && 
            !Character.isDigit(c) && c != '.')
          event.consume();
      }
    });
  }

  public ValueTextField(ScrollableValueField owner, int columns)
  {
    this(owner,"",columns);
  }
}
