import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertSame;

/**
 * Starts template headless in MicroEmulator, as a phone would, before each test.
 */
public abstract class HeidiTestCase {
    template midlet;
    GameCanvas menu;
    HeidiGameCanvas game;
    Graphics graphics;

    @Before
    public void startMidlet() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "176", "208", "template"});
        midlet = (template) MIDletBridge.getCurrentMIDlet();
        menu = midlet.gameCanvas;
        game = midlet.heidiGameCanvas;
        graphics = Image.createImage(176, 208).getGraphics();
        awaitCurrent(menu);
    }

    // Waits for the display to show the screen; the display changes screens on its own thread
    void awaitCurrent(Displayable screen) throws Exception {
        for (int i = 0; i < 100 && midlet.display.getCurrent() != screen; i++) {
            Thread.sleep(20);
        }
        assertSame(screen, midlet.display.getCurrent());
    }

    // Puts a form on the display, so that MusicThread paints no canvas and frames are the test's own
    void hold() throws Exception {
        Form form = new Form("test");
        midlet.display.setCurrent(form);
        awaitCurrent(form);
        Thread.sleep(100);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.paint(graphics);
        }
    }

    void key(int keyCode) {
        game.keyPressed(keyCode);
    }

    // From the main menu: New Game, then fire through the intro and the briefing, with level set on the way, and the pan skipped
    void play(int level) throws Exception {
        menu.keyPressed(-5);
        awaitCurrent(game);
        hold();
        key(-5);
        game.level = level;
        key(-5);
        frames(1);
        key(-5);
    }

    int heidi(String field) throws Exception {
        return heidiField(field).getInt(game.heidi);
    }

    // Also restarts Heidi's frame count, so that the next frame adds no gravity
    void setHeidi(int x, int y, int velocityX, int velocityY) throws Exception {
        heidiField("animFrame").setInt(game.heidi, 0);
        heidiField("heidiX").setInt(game.heidi, x);
        heidiField("heidiY").setInt(game.heidi, y);
        heidiField("heidiVelocityX").setInt(game.heidi, velocityX);
        heidiField("heidiVelocityY").setInt(game.heidi, velocityY);
    }

    // Puts Heidi, at rest, just above the table top at x, y, and lets her land on it
    void land(int x, int y) throws Exception {
        setHeidi(x, y - 1, 0, 0);
        frames(5);
    }

    private Field heidiField(String field) throws Exception {
        Field found = Class.forName("HeidiGameCanvas$Heidi").getDeclaredField(field);
        found.setAccessible(true);
        return found;
    }
}
