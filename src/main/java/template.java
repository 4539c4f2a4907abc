/*
 * Runs the application's lifecycle: the first start loads two MIDI players from bundled resources,
 * initializes the high scores, starts the music thread and shows the game canvas, and destroy
 * closes whichever players exist.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class template extends MIDlet {

    Display display = Display.getDisplay(this);   
    GameCanvas gameCanvas = new GameCanvas(this);
    MusicThread musicThread = new MusicThread(this);
    HeidiGameCanvas heidiGameCanvas =  new HeidiGameCanvas(this);
    Controller controller;
    Settings settings;
    ScoreScreen scoreScreen;
    String caption;
    String subtitle;
    String hint;
    Player introPlayer;
    Player poopPlayer;

    public template(){

    }

    public final void startApp(){
    	// startApp runs again when the application resumes after a pause; the players, the scores
    	// and the running thread from the first start are kept, and the display shows what it showed.
    	if (musicThread.isAlive()) {
    		return;
    	}
    	try {
            // An exception on the first player skips creating the second, so either may stay null,
            // and startup still goes on to the scores and the thread.
            introPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/intros.mid"), "audio/midi");
			introPlayer.prefetch();
            // Prefetching already realizes a player, so this call returns at once.
            introPlayer.realize();
            poopPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/poop.mid"), "audio/midi");
			poopPlayer.prefetch();
            poopPlayer.realize();
    	} catch (IOException ex) {
            System.out.println ("not created" + ex);} catch (MediaException ex) {
                System.out.println ("not created" + ex);
    	}
          HighScores.init();
          musicThread.start();
          
          display.setCurrent(gameCanvas);

    }

    public final void pauseApp() {

    }
    public final void destroyApp(boolean unconditional) {
        // A player is null if its creation failed or if destroy comes before any start.
        if (introPlayer != null) {
            introPlayer.close();
        }
        if (poopPlayer != null) {
            poopPlayer.close();
        }
    }
}
