import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Starts the intro music, then drives the game: every frame repaints the Canvas that the display
 * shows, about 18 times a second.
 */
public final class MusicThread extends Thread {
    template midlet;

    MusicThread(template midlet) {
        this.midlet = midlet;
    }

    public final void run() {
        try {
            if (midlet.heidiGameCanvas.soundEnabled) {
                midlet.introPlayer.start();
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("cant play ").append(ex).toString());
        }
        while (true) {
            Displayable current = midlet.display.getCurrent();
            if (current instanceof Canvas) {
                ((Canvas) current).repaint();
                ((Canvas) current).serviceRepaints();
            }
            try {
                Thread.sleep(1000 / 18);
            } catch (InterruptedException ex) {
                System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
            }
        }
    }
}
