import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.TimerTask;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/** Help > About, Contents and Register. */
public class HelpMenuTest {
    Decochek app;

    @After
    public void close() {
        app.dispose();
    }

    @Test
    public void aboutAnimatesUntilOkClosesIt() throws Exception {
        app = Harness.start();
        boolean[] moved = new boolean[1];
        AboutDialog about = Harness.answer(AboutDialog.class, Harness.menu(app, "about"), dialog -> {
            int y = dialog.bubbleY[0];
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            moved[0] = dialog.bubbleY[0] != y;
            Harness.press(dialog, dialog.okButton);
        });
        assertTrue(moved[0]);
        assertFalse(about.isShowing());
        // OK stopped the animation timer
        assertThrows(IllegalStateException.class, () -> about.animationTimer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void contentsAsksHtmlviewForTheHelpPage() throws Exception {
        File dir = Harness.freshDir();
        app = Harness.start(dir);
        File log = new File(System.getenv().getOrDefault("TMPDIR", "/tmp"), "htmlview.log");
        String page = dir.getPath() + "/help/index.html";
        Harness.command(app, "showhelp");
        for (int i = 0; i < 100 && !(log.exists() && Files.readAllLines(log.toPath()).contains(page)); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readAllLines(log.toPath()).contains(page));
    }

    @Test
    public void registerRefusesAWrongKey() throws Exception {
        File dir = Harness.freshDir();
        app = Harness.start(dir);
        CompletableFuture<MessageDialog> message = Harness.answerLater(MessageDialog.class,
                dialog -> Harness.press(dialog, dialog.okButton));
        Harness.answer(RegisterDialog.class, Harness.menu(app, "register"), dialog -> {
            dialog.keyField.setText("wrong key");
            dialog.nameField.setText("Tester");
            Harness.press(dialog, dialog.okButton);
        });
        assertEquals("Unsucessful registration", message.get(20, TimeUnit.SECONDS).messageLabel.getText());
        assertFalse(app.prefsPanel.registered);
        assertEquals("Register", app.helpMenu.getItem(2).getLabel());
        assertFalse(Files.readString(new File(dir, "decochek.ini").toPath()).contains("Tester"));
    }
}
