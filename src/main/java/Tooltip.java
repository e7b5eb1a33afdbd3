/*
 * Shows a one-line text box inside a container, where it is added hidden at construction. showText
 * sizes the box from the text's width and font height, then places it 10 pixels right of and below
 * the stored position, moving it left or up when it would pass the container's right or bottom
 * edge.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public final class Tooltip extends Canvas {

	public Tooltip(String text, Container cont) {

		this.text = text;
		setVisible(false);

		container = cont;
		container.add(this);
		setBackground(new Color(255, 255, 220));
		setFont(new Font("SansSerif", Font.PLAIN, 11));

		containerSize = container.getSize();
		metrics = getFontMetrics(getFont());
	}

	public final void paint(Graphics g) {
		g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
		g.drawString(text, 3, getSize().height - 3);
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;

		// Uses the text size and the container size read by the last showText; before the first
		// showText both text sizes are zero.
		if (posX + textWidth > containerSize.width) {
			posX = posX - textWidth - 15;
			posY -= 10;
		}
		if (posY + textHeight > containerSize.height) {
			posY = posY - textHeight - 20;
		}

		setLocation(posX + 10, posY + 10);
	}

	public final void showText(String text) {
		this.text = text;
		containerSize = container.getSize();

		textWidth = metrics.stringWidth(this.text) + 10;
		textHeight = metrics.getHeight();

		setSize(textWidth, textHeight);
		setPosition(posX, posY);
		setVisible(true);

		repaint();
		shown = true;
	}

	public final void hideTip() {
		if (!shown) {
			return;
		}
		setVisible(false);
		shown = false;
	}
	String text;
	protected Container container;
	public boolean shown;
	public int posX;
	public int posY;
	int textWidth = 0;
	int textHeight = 0;
	Dimension containerSize;
	FontMetrics metrics;
	
}
