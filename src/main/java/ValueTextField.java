/*
 * Text field for ScrollableValueField that passes only digits, '.', backspace, delete, newline and
 * tab as typed keys, and drops the rest. Each keystroke clears the owner's updating flag, so the
 * text event that follows counts as user input.
 */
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
        owner.updating = false;
        // accept only digits, the decimal point and editing keys
        char c = event.getKeyChar();
        if (c != KeyEvent.VK_BACK_SPACE && c != KeyEvent.VK_DELETE && c != '\n' && c != '\t' && 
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
