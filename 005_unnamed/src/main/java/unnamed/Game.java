package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game: the canvas that paints the current screen and a message over it, turns the keys into
 * KeyHandler's action codes, and keeps the progress and the sound setting in a record store.
 */
public class Game extends Canvas implements Runnable {
    public static Game instance;
    public static final String STORE = "progress";
    // The texts file "/msg" (chunks "/msg0", "/msg1", ...) holds the texts from id 500 on
    private static final String TEXTS = "/msg";
    private static final int TEXTS_CHUNK = 256;
    private static final int FIRST_TEXT = 500;

    public final MIDlet midlet;
    public final Display display;
    public final GameGraphics graphics = new GameGraphics();
    public final KeyHandler keys;
    public boolean sound = true;
    // The stage reached; the play that advances it is not in this part
    public int progress;
    public String messageTitle;
    public String messageText;
    private String code = "";
    private boolean running = true;

    public Game(MIDlet midlet) {
        instance = this;
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        setFullScreenMode(true);
        keys = new KeyHandler();
        load();
        StateManager.changeState(10);
        new Thread(this).start();
    }

    public void newGame() {
        resetProgress();
    }

    public void continueGame() {
        load();
    }

    public void confirm() {
        closeMessage();
    }

    // Closes the message, or else goes back to the state that pushState left
    public void cancel() {
        if (messageTitle != null) {
            closeMessage();
        } else {
            StateManager.popState();
        }
    }

    public void showMessage(int titleId, int textId) {
        messageTitle = text(titleId);
        messageText = text(textId);
    }

    private void closeMessage() {
        messageTitle = null;
        messageText = null;
        // A reset that set RecordStoreWriter.pendingDelete deletes the store once its message closes
        new RecordStoreWriter().deleteStore(STORE);
    }

    public void soundOn() {
        sound = true;
        save();
    }

    public void soundOff() {
        sound = false;
        save();
    }

    public void quit() {
        running = false;
        midlet.notifyDestroyed();
    }

    public void resetProgress() {
        progress = 0;
        save();
    }

    // One record: the sound setting (a byte) and the progress (a short)
    private void save() {
        RecordStoreWriter store = new RecordStoreWriter();
        store.openStore(STORE);
        int id = store.allocateRecordId();
        store.beginRecord();
        store.writeByte(sound ? 1 : 0);
        store.writeUnsignedShort(progress);
        store.saveRecord(id);
        store.close();
    }

    private void load() {
        RecordStoreWriter store = new RecordStoreWriter();
        store.openStore(STORE);
        // Record 1 is the one save's allocateRecordId hands out
        try {
            if (store.loadRecord(1)) {
                sound = store.readUnsignedByte() == 1;
                progress = store.readUnsignedShort();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        store.close();
    }

    private static String text(int id) {
        ChunkedResourceReader reader = new ChunkedResourceReader(TEXTS, TEXTS_CHUNK);
        String text = "";
        try {
            for (int i = FIRST_TEXT; i <= id; i++) {
                text = reader.readString();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            EventQueue.dispatch();
            repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        int line = graphics.getLineHeight(0);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.setFont(graphics.deviceFont);
        graphics.g = g;
        Screen screen = StateManager.current;
        if (screen instanceof CreditsScreen) {
            ((CreditsScreen) screen).renderCredits(graphics);
        }
        graphics.drawString("state " + StateManager.state + "  event " + screen.event, 2, h - 2 * line);
        graphics.drawString("sound " + (sound ? "on" : "off") + "  progress " + progress + "  > " + code, 2, h - line);
        if (messageTitle != null) {
            g.setColor(0x303080);
            g.fillRect(4, h / 2 - 2 * line, w - 8, 3 * line);
            g.setColor(0xFFFFFF);
            graphics.drawString(messageTitle, (w - graphics.stringWidth(messageTitle)) / 2, h / 2 - 2 * line + line / 2);
            graphics.drawString(messageText, (w - graphics.stringWidth(messageText)) / 2, h / 2 - line + line / 2);
        }
    }

    // Digits type an action code, # or fire sends it, * clears it; the soft keys confirm and cancel
    protected void keyPressed(int key) {
        if (key >= KEY_NUM0 && key <= KEY_NUM9) {
            if (code.length() < 4) {
                code += (char) key;
            }
        } else if (key == KEY_STAR) {
            code = "";
        } else if (key == KEY_POUND || getGameAction(key) == FIRE) {
            if (code.length() > 0) {
                int action = Integer.parseInt(code);
                code = "";
                keys.keyPressed(action);
            }
        } else if (key == -6) {
            keys.keyPressed(13);
        } else if (key == -7) {
            keys.keyPressed(14);
        }
        repaint();
    }
}
