/*
 * A modal About box that shows eight rising bubbles over the tab bar's background and logo, a
 * credit line and, when registered, the registrant's name. A java.util.Timer calls animate every
 * 100 ms on its own thread. animate moves each bubble up one pixel and queues a repaint. paint
 * then draws the whole frame into an offscreen image and copies it to the screen with one
 * drawImage. The OK button cancels the timer before the dialog is hidden and disposed, so animate
 * stops calling repaint on a disposed window.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

final class AboutDialog extends Dialog implements ActionListener {
    
    Decochek app;
    protected Button okButton;
    Font smallFont, largeFont;
    /**
     * The three arrays are parallel, and each index is one bubble. They all start at zero, so the
     * first animate call respawns every bubble because y 0 is below 20.
     */
    public int []bubbleX = new int[8];
    public int []bubbleY = new int[8];
    public int []bubbleSize = new int[8];
    Timer animationTimer;
    Random random;
    
    Image offscreenImage;
    Graphics offscreenGraphics;
    Dimension offscreenSize;
    
    public AboutDialog(Decochek app) {
	super(app, "About", true);
	this.app = app;
	setLayout(null);
	
	okButton = new Button("OK");
	okButton.addActionListener(this);
	add(okButton);
	okButton.setBounds(75, 110, 40, 20);
	
	random = new Random();
	
	animationTimer = new Timer();
	// Runs on a Timer thread every 100 ms, until OK closes the dialog and cancels it.
	animationTimer.schedule(new TimerTask() {
	    public final void run() { animate(); }
	}, 0, 100);
	
	setSize(200, 150);
	
	setLocation(MessageDialog.centerOnScreen(getWidth(), getHeight()));
	setResizable(false);
	
	smallFont = new Font("SansSerif", Font.PLAIN, 13);
	largeFont = new Font("SansSerif", Font.PLAIN, 15);
    }


    public final void actionPerformed(ActionEvent e) {
	Object source = e.getSource();

	if (source == okButton) {
	    animationTimer.cancel();
	    hide();
	    dispose();
	}
    }

    
    public final void paint(Graphics gr) {
	Dimension d = getSize();
	// The buffer is rebuilt on the first paint or after a size change, and the old Graphics is
	// disposed to release it.
	if (offscreenImage == null || d.width != offscreenSize.width || d.height != offscreenSize.height) {
	    offscreenImage = createImage(d.width, d.height);
	    offscreenSize = d;
	    
	    if (offscreenGraphics != null)
		offscreenGraphics.dispose();
	    
	    offscreenGraphics = offscreenImage.getGraphics();
	}
	
	offscreenGraphics.setColor(new Color(0xb6f3fb));
	offscreenGraphics.fillRect(0, 0, d.width, d.height);
	
	offscreenGraphics.drawImage(app.tabBar.backgroundImage, 0, 22, d.width, 32, null);
	offscreenGraphics.drawImage(app.tabBar.logoImage, 50, 22, 100, 32, null);
	
	offscreenGraphics.setColor(Color.black);
	
	for (int i = 0; i < bubbleX.length; i++)
	    offscreenGraphics.drawOval(bubbleX[i], bubbleY[i], bubbleSize[i], bubbleSize[i]);
	
	offscreenGraphics.setFont(largeFont);
	offscreenGraphics.setFont(smallFont);
	offscreenGraphics.drawString("by Alex Porter & Sam Reed", 10, 70);
	
	if (app.prefsPanel.registered)	
	    offscreenGraphics.drawString("Registered to " + app.prefsPanel.regName, 10, 90);
	
	gr.drawImage(offscreenImage, 0, 0, null);
    }
    
    
    /**
     * Overriding update to call paint directly skips AWT's default background clear, which with
     * the offscreen buffer keeps the animation from flickering.
     */
    public final void update(Graphics gr) { paint(gr); }
    
    public final void animate() {
	for (int i = 0; i < bubbleX.length; i++) {
	    // A bubble that has risen above y 20 respawns below the 150-pixel dialog at y 150–199, x
	    // 10–179 and size 3–12. For example, nextDouble returning 0.5 each time gives y 175, x 95
	    // and size 8.
	    if (bubbleY[i] < 20) {
		bubbleY[i] = 150 + (int)(random.nextDouble() * 50);
		bubbleX[i] = 10 + (int)(random.nextDouble() * 170);
		bubbleSize[i] = 3 + (int)(random.nextDouble() * 10);
	    }
	    
	    --bubbleY[i];
	}
	
	// repaint only queues a paint on the AWT event thread, so the drawing happens there and not on
	// the timer thread.
	repaint();
    }

    public final Insets getInsets() {
	return new Insets(20, 20, 20, 20);
    }
}
