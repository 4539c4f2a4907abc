/*
 * Checks the smaller rules the job tests depend on: rectangle overlap, the ground bounce, landing
 * from above versus bouncing off a side, the camera's limits, and the defaults when nothing is
 * stored. Each test sets positions and velocities directly through setHeidi and paints single
 * frames, so each expected value follows from one rule.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on, where a fault would go unseen by the job tests.
 */
public class RulesTest extends HeidiTestCase {

    @Test
    public void overlapsIsStrictAndTestsOnlyTheSecondRectanglesPoints() {
        // The arguments are the graphics, then two rectangles as x, y, width and height. Shared
        // edges do not overlap. A big second rectangle around a small first one gives false, since
        // only the second's points are tested, but swapping the two gives true.
        assertTrue(game.overlaps(graphics, 0, 0, 10, 10, 5, 5, 10, 10));
        assertFalse(game.overlaps(graphics, 0, 0, 10, 10, 10, 0, 10, 10));
        assertFalse(game.overlaps(graphics, 0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(game.overlaps(graphics, 0, 0, 10, 10, -5, -20, 20, 60));
        assertTrue(game.overlaps(graphics, -5, -20, 20, 60, 0, 0, 10, 10));
    }

    @Test
    public void theGroundBounceKeepsTwoThirdsAndCostsTwiceTheNewSpeed() throws Exception {
        play(1);
        setHeidi(100, 205, 0, 9);
        frames(1);
        // Landing at speed 9 keeps two thirds: 9 * 2 / 3 = 6 upward. y is set to the ground at
        // 208, and health drops twice 6, from 100 to 88.
        assertEquals(-6, heidi("heidiVelocityY"));
        assertEquals(208, heidi("heidiY"));
        assertEquals(88, game.health);
        setHeidi(100, 207, 0, 1);
        frames(1);
        // At speed 1, 1 * 2 / 3 is 0 in integer division, so Heidi stops and health stays at 88.
        assertEquals(0, heidi("heidiVelocityY"));
        assertEquals(88, game.health);
    }

    @Test
    public void fromAboveHeidiLandsFromTheSideSheIsPushedBack() throws Exception {
        play(1);
        // The table at 284, -223 leaves Heidi at y -222. Further landings are on a platform and,
        // from y -158, on a barrel, ending at y -155.
        land(284, -223);
        assertEquals(1, game.landedOnTable);
        assertEquals(-222, heidi("heidiY"));
        land(224, -210);
        assertEquals(1, game.landedOnPlatform);
        setHeidi(56, -158, 0, 0);
        frames(5);
        assertEquals(1, game.landedOnBarrel);
        assertEquals(-155, heidi("heidiY"));
        game.health = 100;
        setHeidi(270, -185, 3, 0);
        frames(1);
        // Side hits reverse the speed and add 1: 3 becomes -4 at a cost of 8, 2 becomes -3 at a
        // cost of 6, and 1 becomes -2 at a cost of 4. None of these count as a landing.
        assertEquals(-4, heidi("heidiVelocityX"));
        assertEquals(92, game.health);
        setHeidi(300, 10, 2, 0);
        frames(1);
        assertEquals(-3, heidi("heidiVelocityX"));
        assertEquals(86, game.health);
        setHeidi(40, -140, 1, 0);
        frames(1);
        assertEquals(-2, heidi("heidiVelocityX"));
        assertEquals(82, game.health);
        assertEquals(0, game.landedOnTable + game.landedOnPlatform + game.landedOnBarrel);
    }

    @Test
    public void theCameraStaysWithinTheLevel() throws Exception {
        play(1);
        game.scrollX = -174;
        game.scrollY = 322;
        setHeidi(300, -250, 5, -5);
        frames(1);
        // On level 1 the camera holds scrollX within -176 to 0 and scrollY within 0 to 324, even
        // when Heidi's motion would push it past those limits.
        assertEquals(-176, game.scrollX);
        assertEquals(324, game.scrollY);
        game.scrollX = -2;
        game.scrollY = 2;
        setHeidi(50, 150, -5, 5);
        frames(1);
        assertEquals(0, game.scrollX);
        assertEquals(0, game.scrollY);
    }

    @Test
    public void withNothingStoredHighScoresStartAtLevelOneAndEmptyPlaces() {
        // MicroEmulator's memory record store starts empty, so init leaves the defaults and
        // loadScores leaves the given arrays unchanged.
        assertEquals(1, HighScores.maxLevelReached);
        assertArrayEquals(new int[5], HighScores.bestScores);
        String[] names = {"A", "B", "C", "D", "E"};
        HighScores.loadScores(names, new int[5]);
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E"}, names);
    }
}
