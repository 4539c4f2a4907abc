import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Name entry for a total that beats one of the five best scores.
 */
public final class ScoreScreen extends TextBox implements CommandListener {
    template midlet;

    ScoreScreen(template midlet) {
        super("Your name", "", 10, TextField.ANY);
        this.midlet = midlet;
        addCommand(new Command("OK", Command.OK, 1));
        setCommandListener(this);
    }

    // OK, the only command: the name and total take their place, lower ones move down and the last drops off
    public final void commandAction(Command command, Displayable displayable) {
        int score = midlet.heidiGameCanvas.totalScore;
        String name = getString();
        for (int i = 0; i < 5; i++) {
            if (score > HighScores.bestScores[i]) {
                int lowerScore = HighScores.bestScores[i];
                String lowerName = HighScores.bestNames[i];
                HighScores.bestScores[i] = score;
                HighScores.bestNames[i] = name;
                score = lowerScore;
                name = lowerName;
            }
        }
        HighScores.saveScores(HighScores.bestNames, HighScores.bestScores);
        midlet.gameCanvas.showScreen("highscores");
        midlet.display.setCurrent(midlet.gameCanvas);
    }
}
