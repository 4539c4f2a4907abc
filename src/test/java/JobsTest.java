/*
 * Runs each feature through template as MicroEmulator starts it, pressing keys and painting frames
 * the way a player's phone would. After a test reaches the game canvas it usually calls hold, so
 * frames are painted only by frames() and counts of fuel, velocity and timers come out exact. Key
 * -5 is fire, -1 and -2 are up and down on menus, and -6 and -7 are the soft keys. In flight -1
 * thrusts up, and -3 and -4 push left and right. The expected numbers come from the game's rules
 * and level layouts as observed through the canvas fields and Heidi's private fields.
 */
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * One test a job, each run through template as MicroEmulator starts it.
 */
public class JobsTest extends HeidiTestCase {

    @Test
    public void startShowsTheMainMenuAndFramesAdvance() throws Exception {
        assertEquals("menu", menu.currentScreen);
        // No hold here, so only the MusicThread repaint loop advances the frames, at about 18 a
        // second, giving several paints in 300 ms.
        int frames = menu.frameCounter;
        Thread.sleep(300);
        assertTrue(menu.frameCounter > frames);
        // Pauses and resumes the midlet as the phone would, then checks that painting carries on.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        frames = menu.frameCounter;
        Thread.sleep(300);
        assertTrue(menu.frameCounter > frames);
    }

    @Test
    public void newGameShowsTheStoryThenTheBriefingThenThePan() throws Exception {
        // With the selection at 0, fire on the main menu is New Game.
        menu.keyPressed(-5);
        awaitCurrent(game);
        hold();
        int scroll = game.introScroll;
        frames(5);
        assertEquals(1, game.screenState);
        // The intro text scrolls one pixel a frame: five frames lower introScroll by 5.
        assertEquals(scroll - 5, game.introScroll);
        // Fire moves on from the story (state 1) to the briefing (state 3) at level 1, and a
        // second fire starts play (state 0).
        key(-5);
        assertEquals(3, game.screenState);
        assertEquals(1, game.level);
        key(-5);
        assertEquals(0, game.screenState);
        frames(10);
        assertEquals(1, game.scrollPhase);
        assertEquals(80, game.scrollY);
        // After ten frames the pan is at phase 1, scrollY 80; fire skips it and the view snaps to
        // 0, 0.
        key(-5);
        assertEquals(0, game.scrollPhase);
        assertEquals(0, game.scrollY);
    }

    @Test
    public void thrustBurnsFuelGravityPullsAndWallsAndCeilingBounce() throws Exception {
        play(1);
        key(-1);
        frames(10);
        assertTrue(heidi("heidiY") < 208);
        // Upward thrust burns one unit a frame: ten frames take fuel from 400 to 390.
        assertEquals(390, game.fuel);
        game.keyReleased(-1);
        int velocity = heidi("heidiVelocityY");
        frames(6);
        // With no thrust, six frames add 2 to the downward velocity and burn no fuel.
        assertEquals(velocity + 2, heidi("heidiVelocityY"));
        assertEquals(390, game.fuel);
        key(-4);
        frames(3);
        game.keyReleased(-4);
        assertEquals(3, heidi("heidiVelocityX"));
        key(-3);
        frames(2);
        game.keyReleased(-3);
        assertEquals(1, heidi("heidiVelocityX"));
        // Three frames of right thrust give velocity 3, and two of left bring it to 1; those five
        // frames burn five units, 390 to 385.
        assertEquals(385, game.fuel);
        setHeidi(340, 100, 4, 0);
        frames(1);
        // Moving right at 4 near x 340 hits the side wall: velocity turns to -5 and health drops
        // by 10.
        assertEquals(-5, heidi("heidiVelocityX"));
        assertEquals(90, game.health);
        setHeidi(100, -270, 0, -5);
        frames(1);
        // At the ceiling, upward speed -5 turns to 5 and health drops by another 10.
        assertEquals(5, heidi("heidiVelocityY"));
        assertEquals(80, game.health);
    }

    @Test
    public void landingAtRestOnTheTableDeliversAndScoresTheLevel() throws Exception {
        play(1);
        // This spot is just above level 1's table. Resting there counts a delivery, and 30 frames
        // later the level ends at the briefing with a score card pending.
        land(284, -223);
        assertEquals(1, game.table1Delivered);
        frames(30);
        assertEquals(3, game.screenState);
        assertEquals(1, game.scoreCardPending);
        assertEquals(2, game.level);
        // Worked example with integer division: fuel 400, health 100 and 50 time units give 100 +
        // 100 + 100 - 50 = 250.
        assertEquals(game.fuel / 4 + game.health + 100 - game.timeElapsed, game.totalScore);
        key(-5);
        assertEquals(0, game.scoreCardPending);
        // The first fire dismisses the card and the second starts level 2; one frame lays it out
        // with its table at x 52.
        key(-5);
        frames(1);
        assertEquals(52, game.tableX);
        // Rereading the store shows that level 2 was saved as reached.
        HighScores.init();
        assertEquals(2, HighScores.maxLevelReached);
    }

    @Test
    public void twoTablesNeedBothDeliveriesAndPretzelsBothServings() throws Exception {
        play(4);
        land(306, -39);
        // On level 4 the first of two deliveries starts the hurry timer; the level ends only after
        // the second.
        assertTrue(game.hurryTimer > 0);
        land(98, -210);
        frames(30);
        assertEquals(5, game.level);
        key(-5);
        game.level = 8;
        key(-5);
        frames(1);
        // On level 8 both tables are served, Heidi touches the pretzel on the ground at x 88, and
        // the tables are served again. Collecting the pretzel zeroes tableTimer.
        land(31, -185);
        land(82, -43);
        setHeidi(88, 208, 0, 0);
        frames(1);
        assertEquals(1, game.pretzelCollected);
        assertEquals(0, game.tableTimer);
        land(31, -185);
        land(82, -43);
        frames(30);
        assertEquals(9, game.level);
        assertEquals(1, game.scoreCardPending);
    }

    @Test
    public void crashesCostLivesAndTheLastEndsTheGame() throws Exception {
        play(1);
        game.fuel = 1;
        // Thrust with fuel 1 empties the tank, which crashes and costs a life: three down to two.
        key(-1);
        frames(2);
        assertEquals(2, game.lives);
        assertEquals(1, game.crashed);
        key(-5);
        assertEquals(0, game.crashed);
        // Fire clears the crash and refills the fuel to 400.
        assertEquals(400, game.fuel);
        game.lives = 1;
        game.health = 4;
        setHeidi(340, 100, 4, 0);
        // On the last life, the wall hit's cost of 10 takes health 4 below zero: game over type 2,
        // and fire then shows the card and goes to the briefing state.
        frames(1);
        assertEquals(2, game.gameOverType);
        assertEquals(1, game.scoreCardPending);
        key(-5);
        assertEquals(0, game.scoreCardPending);
        assertEquals(3, game.screenState);
    }

    @Test
    public void finishingLevelTenShowsTheWinEnding() throws Exception {
        play(10);
        land(20, -4);
        land(21, -193);
        setHeidi(88, 208, 0, 0);
        frames(1);
        land(20, -4);
        land(21, -193);
        frames(30);
        // On level 10, delivering both tables twice with the pretzel between ends the game as type
        // 1 and leaves the level at 10.
        assertEquals(1, game.gameOverType);
        assertEquals(10, game.level);
        key(-5);
        assertEquals(0, game.scoreCardPending);
        assertEquals(3, game.screenState);
    }

    @Test
    public void aBeatenScoreAsksForTheNameOtherwiseAnotherGameIsOffered() throws Exception {
        // Stores known scores so that the outcome of each loss is fixed: a low total only offers
        // another game, and fire then restarts at the story.
        HighScores.saveScores(new String[] {"A", "B", "C", "D", "E"}, new int[] {500, 400, 300, 200, 100});
        play(1);
        loseGame();
        awaitCurrent(menu);
        assertEquals("wannacompete", menu.currentScreen);
        menu.keyPressed(-5);
        awaitCurrent(game);
        hold();
        assertEquals(1, game.screenState);
        key(-5);
        key(-5);
        frames(1);
        // 350 beats 300 at index 2, so the name entry opens. After OK, 300 and 200 shift down to
        // places 3 and 4 and 100 drops off.
        game.totalScore = 350;
        loseGame();
        awaitCurrent(midlet.scoreScreen);
        midlet.scoreScreen.setString("Ann");
        // Called directly with a new OK command; ScoreScreen acts the same whatever command
        // arrives.
        midlet.scoreScreen.commandAction(new Command("OK", Command.OK, 1), midlet.scoreScreen);
        awaitCurrent(menu);
        assertEquals("highscores", menu.currentScreen);
        HighScores.init();
        assertEquals("Ann", HighScores.bestNames[2]);
        assertEquals(350, HighScores.bestScores[2]);
        assertEquals(300, HighScores.bestScores[3]);
        assertEquals(200, HighScores.bestScores[4]);
    }

    // Loses the last life, then fires past the score card and the ending
    private void loseGame() {
        // Zero health on the last life ends the game on the next frame; the two fires pass the
        // score card and the ending.
        game.lives = 1;
        game.health = 0;
        frames(1);
        key(-5);
        key(-5);
    }

    @Test
    public void highScoresShowFromTheMainMenu() throws Exception {
        // Two downs from New Game reach High Scores at index 2.
        menu.keyPressed(-2);
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        assertEquals("highscores", menu.currentScreen);
        // Paints the high score screen once, so a failure to draw it fails the test.
        menu.paint(graphics);
        menu.keyPressed(-5);
        assertEquals("menu", menu.currentScreen);
    }

    @Test
    public void loadLevelWrapsWithinTheLevelsReachedWhichSurviveARestart() throws Exception {
        // With 3 levels reached, the level choice wraps over three entries: three downs from 0
        // come back to 0, and one up wraps to 2, which is level 3.
        HighScores.maxLevelReached = 3;
        HighScores.saveProgress();
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        awaitCurrent(game);
        hold();
        assertEquals(2, game.screenState);
        key(-2);
        key(-2);
        key(-2);
        assertEquals(0, game.menuSelection);
        key(-1);
        assertEquals(2, game.menuSelection);
        key(-5);
        key(-5);
        frames(1);
        assertEquals(3, game.level);
        assertEquals(98, game.tableX);
        // A phone starts the game again in a new VM, with the class's first values
        HighScores.maxLevelReached = 1;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // The new instance finds 3 again although the field was reset to 1, so the value came from
        // the record store.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(3, HighScores.maxLevelReached);
    }

    @Test
    public void theRightSoftKeyPausesAndResumes() throws Exception {
        play(1);
        // The right soft key pauses: Heidi stays at y 100 through ten frames, and after a second
        // press she falls.
        key(-7);
        setHeidi(100, 100, 0, 0);
        frames(10);
        assertEquals(100, heidi("heidiY"));
        key(-7);
        frames(3);
        assertTrue(heidi("heidiY") > 100);
    }

    @Test
    public void theSubmenuContinuesTheSameGameOrLeavesIt() throws Exception {
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        awaitCurrent(game);
        hold();
        key(-5);
        key(-5);
        frames(1);
        game.fuel = 123;
        // Through Load Level and level 1, fuel is set to 123, and the left soft key opens the
        // submenu. Continue keeps the fuel, and Main Menu (down, then fire) goes back.
        key(-6);
        awaitCurrent(menu);
        assertEquals("submenu", menu.currentScreen);
        menu.keyPressed(-5);
        awaitCurrent(game);
        assertEquals(123, game.fuel);
        key(-6);
        awaitCurrent(menu);
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        assertEquals("menu", menu.currentScreen);
    }

    @Test
    public void noSoundStartsWhileSoundIsOff() throws Exception {
        // One-element arrays let the lambda in counting change the counts.
        final int[] starts = {0};
        final int[] stops = {0};
        midlet.poopPlayer = counting(starts, "start");
        midlet.introPlayer = counting(stops, "stop");
        // Two ups from New Game wrap 0 to 4 to 3, Sound; fire turns it off and stops the intro
        // once. Two downs go back to New Game.
        menu.keyPressed(-1);
        menu.keyPressed(-1);
        menu.keyPressed(-5);
        assertFalse(game.soundEnabled);
        assertEquals(1, stops[0]);
        menu.keyPressed(-2);
        menu.keyPressed(-2);
        play(1);
        land(284, -223);
        // With sound off, the delivery starts nothing. Once sound is on, the level 2 delivery at x
        // 52 starts the player exactly once.
        assertEquals(0, starts[0]);
        game.soundEnabled = true;
        frames(30);
        key(-5);
        key(-5);
        frames(1);
        land(52, -108);
        assertEquals(1, starts[0]);
    }

    // A player that counts the calls of one of its methods
    private static Player counting(int[] calls, String name) {
        // Each call on the proxy returns null and adds 1 only when the method name matches.
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (proxy, method, args) -> {
            calls[0] += method.getName().equals(name) ? 1 : 0;
            return null;
        });
    }

    @Test
    public void exitEndsTheGame() throws Exception {
        // One up from New Game wraps to Exit, which ends the midlet, so MicroEmulator's current
        // midlet changes.
        menu.keyPressed(-1);
        menu.keyPressed(-5);
        Thread.sleep(300);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
