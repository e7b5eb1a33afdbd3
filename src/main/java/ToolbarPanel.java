/*
 * Top toolbar with six ImageButtons in a left-aligned flow layout. Each button passes its click to
 * owner.showView, with the button as the event source. paint draws the background image stretched
 * to 32 pixels high, then the child buttons, then the title twice at the same spot. The first pass
 * uses a vertically flipped font in the shadow color, and the second uses the normal font, which
 * puts a mirror image under the baseline. A bottom border line and a 100x32 logo at the right edge
 * finish it. Images come from class resources and are waited for before use.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.net.URL;

final class ToolbarPanel extends Panel
{
  ImageButton graphButton;
  ImageButton gridButton;
  ImageButton gasButton;
  ImageButton prefButton;
  ImageButton slateButton;
  ImageButton blendButton;
  
  String title = "Graph";
  
  Image logoImage;
  Image backgroundImage;
  Font  titleFont;
  Color titleColor;
  Color titleShadowColor;

  AffineTransform flipTransform;  
  Font flippedFont;  
  Decochek owner;
  
  ToolbarPanel(Decochek owner){
    logoImage = loadImage("logos.gif");
    backgroundImage = loadImage("tbg.gif");
    titleFont = new Font("Serif", Font.PLAIN, 22);
    titleColor = new Color(100,145,215);
    titleShadowColor = new Color(158,226,252);
    flipTransform = new AffineTransform();

    this.owner = owner;
    setLayout(new FlowLayout(FlowLayout.LEFT, 3, 2));

    ActionListener buttonListener = new ActionListener()
    {
      public final void actionPerformed(ActionEvent event) { onAction(event); }
    };

    graphButton = addButton("vgraph.gif", "vgraph",buttonListener);
    gridButton = addButton("vgrid.gif", "vgrid",buttonListener);
    gasButton = addButton("vgas.gif", "vgas",buttonListener);
    slateButton =  addButton("vslate.gif", "vslate",buttonListener);
    blendButton = addButton("vblend.gif", "vblend",buttonListener);
    prefButton =  addButton("vpref.gif", "vpref",buttonListener);
    
    doLayout();
    
    // Scaling y by -1 flips the glyphs about the baseline, so the shadow title hangs below y=20
    // instead of sitting on top of the normal one.
    flipTransform.scale(1.0,-1.0);
    flippedFont = new Font("Serif", Font.PLAIN, 22).deriveFont(flipTransform);
  }

  public final void onAction(ActionEvent event)
  {
    owner.showView(event.getSource());
  }
  
  private ImageButton addButton(String imageFileName, String action, 
                                ActionListener listener)
  { 
    Image image = loadImage(imageFileName);
    ImageButton result = new ImageButton(image, action);
    result.addActionListener(listener);
    add(result);
    return result;
  }
  
  /**
   * Skips the default clear-then-paint, so a repaint draws straight over the old image. The
   * background image covers the top 32 pixels.
   */
  public final void update(Graphics graphics)
  {
    paint(graphics);
  }

  public final void paint(Graphics graphics)
  {
    Dimension size = getSize();
    graphics.drawImage(backgroundImage, 0,0, size.width, 32, null);
    super.paint(graphics);
    
    graphics.setColor(titleShadowColor);
    graphics.setFont(flippedFont);
    // Same position as the normal title below. The flipped font turns this pass into a reflection
    // under the baseline.
    graphics.drawString(title, 300, 20);

    graphics.setColor(titleColor);
    graphics.setFont(titleFont);
    graphics.drawString(title, 300, 20);
    
    graphics.setColor(Color.black);
    graphics.drawLine(0, size.height - 1, size.width - 1, size.height - 1); 
    
    graphics.drawImage(logoImage, size.width - 100, 0, 100, 32, null);
  }

  private Image loadImage(String fileName)
  {
    // The resource name is resolved against this class's package on the classpath.
    URL imageURL = getClass().getResource(fileName);

    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Image image = null;
  
    {
      try
      { 
        MediaTracker tracker = new MediaTracker(this);
        image = toolkit.getImage(imageURL);
        tracker.addImage(image, 0);

        // Blocks until the image is loaded, so paint never draws it half-loaded. Any exception is
        // printed and the image is returned as it stands.
        tracker.waitForAll();
      }
      catch (Exception e) { e.printStackTrace(); }
    } 
    return image;
  }
  
  public final void setTitle(final String text)
  { 
    // repaint is needed because title is read only in paint.
    title = text; 
    repaint();
  }  
}
