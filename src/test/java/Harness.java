import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Starts the program as its users do (licence dialog first) and drives it through its own handlers.
 */
final class Harness {

    /** A fresh exe.dir folder holding copies of the shipped decochek.ini and help page. */
    static File freshDir() throws Exception {
        File dir = Files.createTempDirectory("decochek").toFile();
        Files.copy(new File("decochek.ini").toPath(), new File(dir, "decochek.ini").toPath());
        new File(dir, "help").mkdir();
        Files.copy(new File("help/index.html").toPath(), new File(dir, "help/index.html").toPath());
        return dir;
    }

    static Decochek start() throws Exception {
        return start(freshDir());
    }

    static Decochek start(File exeDir) throws Exception {
        System.setProperty("exe.dir", exeDir.getPath());
        Thread main = new Thread(() -> Decochek.main(new String[0]));
        main.start();
        LicenseDialog licence = waitFor(LicenseDialog.class);
        onEdt(() -> press(licence, licence.agreeButton));
        main.join(20000);
        Frame[] frames = Frame.getFrames();
        for (int i = frames.length - 1; i >= 0; i--) {
            if (frames[i] instanceof Decochek && frames[i].isShowing()) {
                return (Decochek) frames[i];
            }
        }
        throw new AssertionError("the main window did not open");
    }

    static <T extends Window> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " was shown");
    }

    static void onEdt(Runnable action) throws Exception {
        EventQueue.invokeAndWait(action);
    }

    static void press(java.awt.event.ActionListener listener, Object source) {
        listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
    }

    /** A fresh exe.dir folder whose decochek.ini has the given "key : value" lines changed. */
    static File freshDir(String... lines) throws Exception {
        File dir = freshDir();
        File ini = new File(dir, "decochek.ini");
        String text = Files.readString(ini.toPath());
        for (String line : lines) {
            text = text.replaceAll("(?m)^" + line.substring(0, line.indexOf(" : ")) + " : .*$", line);
        }
        Files.writeString(ini.toPath(), text);
        return dir;
    }

    static void key(Decochek app, int code) throws Exception {
        onEdt(() -> app.keyPressed(new KeyEvent(app, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /** Picks a choice item as a user does, so its listeners hear of it. */
    static void choose(Choice choice, String item) throws Exception {
        onEdt(() -> {
            choice.select(item);
            for (ItemListener l : choice.getItemListeners()) {
                l.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
            }
        });
    }

    static void tick(Checkbox box, boolean on) throws Exception {
        onEdt(() -> {
            box.setState(on);
            for (ItemListener l : box.getItemListeners()) {
                l.itemStateChanged(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box.getLabel(),
                        on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
            }
        });
    }

    /** Types a value into a field, as its key listener lets through. */
    static void type(ScrollableValueField field, String text) throws Exception {
        onEdt(() -> {
            field.updating = false;
            field.valueField.setText(text);
            for (TextListener l : field.valueField.getTextListeners()) {
                l.textValueChanged(new TextEvent(field.valueField, TextEvent.TEXT_VALUE_CHANGED));
            }
        });
    }

    /** A button-one mouse event on a component, as a user's press, drag, release or move makes it. */
    static MouseEvent mouse(Component target, int id, int x, int y) {
        return new MouseEvent(target, id, 0, id == MouseEvent.MOUSE_MOVED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false,
                MouseEvent.BUTTON1);
    }

    /** Moves a scrollbar to a value, as a user's scroll does, so its listeners hear of it. */
    static void scroll(Scrollbar bar, int value) throws Exception {
        onEdt(() -> {
            bar.setValue(value);
            for (AdjustmentListener l : bar.getAdjustmentListeners()) {
                l.adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                        AdjustmentEvent.TRACK, value));
            }
        });
    }

    static DiveSegment point(Decochek app, int index) {
        return (DiveSegment) app.profile.segments.elementAt(index);
    }

    /** A menu item's action command, as the frame receives it. */
    static Runnable menu(Decochek app, String cmd) {
        return () -> app.actionPerformed(new ActionEvent(app, ActionEvent.ACTION_PERFORMED, cmd));
    }

    static void command(Decochek app, String cmd) throws Exception {
        onEdt(menu(app, cmd));
    }

    /** Answers the next window of the given type from another thread, once it is shown. */
    static <T extends Window> CompletableFuture<T> answerLater(Class<T> type, Consumer<T> reply) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                T window = waitFor(type);
                onEdt(() -> reply.accept(window));
                return window;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Runs an action that opens a modal window of the given type and answers it. */
    static <T extends Window> T answer(Class<T> type, Runnable opens, Consumer<T> reply) throws Exception {
        CompletableFuture<T> answered = answerLater(type, reply);
        onEdt(opens);
        return answered.get(20, TimeUnit.SECONDS);
    }
}
