import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;

/**
 * A window that can be used to display a progress bar - for example
 * when doing a lengthy calculation.
 */
final class ProgressWindow extends Window {
    Label progressLabel;
    int progress = 0, total = 100;
    String title = "";

    /**
     * ProgressWindow class constructor.
     *
     * @param parentFrame The parent frame that will own the created window.
     * @param titleString Title to be displayed in dialog box.
     * @param maxProgress Maximum value corresponding to progress - e.g. maximum
     * value of loop control variable.
     */
    public ProgressWindow(final Frame parentFrame, final String titleString,
            final int maxProgress) {
        super(parentFrame);
        total = maxProgress;
        title = titleString;
        progressLabel =
                new Label(title + " : " + "0%  ", Label.CENTER);
        add(progressLabel, BorderLayout.CENTER);
        setBackground(Color.ORANGE);
        setSize(250, 30);
        // The size must be set before the window is centred, because the centring uses its width
        // and height.
        setLocation(MessageDialog.centerOnScreen(
                getWidth(), getHeight()));
    }

    /**
     * Sets the progress to be displayed via this progress window.
     *
     * @param newProgress The new progress value.
     */
    public final void setProgress(final int newProgress) {
        progress = newProgress;
        // The percentage is truncated, not rounded. A total of 0 gives a division by zero, which
        // shows as NaN or Infinity converted to an int.
        progressLabel.setText(title + " : " +
                (int)((progress / (double)total) * 100.0) + "%");
    }
}
