/*
 * Runs a scrolling jetpack delivery game on a full-screen Nokia canvas, and paint does both the
 * frame update and the drawing. In play, each paint loads the current level's arrays when needed
 * and draws the scene. It then resolves Heidi's collisions with tables, platforms and barrels,
 * checks whether the level is done, scrolls the view and draws the HUD. The inner Heidi class
 * moves her by velocity and gravity, reading and writing the canvas's fuel, health and contact
 * flags. Key handlers set her thrust direction and move between screens. screenState tells paint
 * whether to draw play, the intro, level select or a text screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * World coordinates are level units larger than the screen, and every draw adds scrollX and
 * scrollY. paint clamps these to -176..0 and 0..324 each frame. screenState 0 is play, 1 the
 * scrolling intro, 2 level select and 3 the briefing, score card or end screen.
 */
public final class HeidiGameCanvas extends FullCanvas {
    /**
     * The owner object supplies the delivery sound player, the Display and shared images. Its
     * gameCanvas member is an object of another class, since this class has no currentScreen or
     * menuBackgroundImage fields.
     */
    template midlet;
    /**
     * Read once in the constructor. The HUD, menus, the pretzel pickup box and the floor line in
     * drawHeidi all depend on these sizes.
     */
    int screenWidth;
    int screenHeight;
    /**
     * While true, paint draws only the pause banner, and apart from frameCounter no game state
     * advances.
     */
    boolean paused = false;
    /**
     * Checked before each delivery or serving sound is started in paint.
     */
    boolean soundEnabled = true;
    /**
     * Sum of every completed level's levelScore. resetGame sets it to 0, and onGameOver compares
     * it with the five stored best scores.
     */
    int totalScore = 0;
    int unusedCounter = 0;
    int endFlag = 0;
    Image heidiIdleImage;
    Image heidiLeftImage;
    Image heidiRightImage;
    /**
     * The one player instance. Level setup, resetGame and resetPlayer all put it back at (88, 208)
     * with zero velocity.
     */
    Heidi heidi = new Heidi();
    Image tableImage;
    /**
     * tableX is the table's horizontal centre and tableY its top edge, matching the TOP|HCENTER
     * anchor (17) used to draw it. Collisions use a 28 by 27 box starting at tableX - 14. Level
     * setup overwrites these starting values.
     */
    int tableX = 264;
    int tableY = -126;
    /**
     * The second table is drawn and tested only when level > 3. Setup for levels 1 to 3 never
     * assigns it.
     */
    int table2X;
    int table2Y;
    /**
     * One flag covers every obstacle, so resting against the side of any table, platform or barrel
     * also stops gravity in settleOnGround until a frame passes without contact.
     */
    boolean inContact;
    /**
     * Set to 1 while Heidi rests on top of the first table, and cleared only once she no longer
     * overlaps it. drawHeidi lets thrust build speed whenever any of the landed flags is 1, even
     * if inContact is set.
     */
    int landedOnTable = 0;
    int landedOnTable2 = 0;
    int landedOnPlatform = 0;
    /**
     * Horizontal view offset added to every world x. More negative values show more of the level's
     * right side.
     */
    int scrollX;
    int scrollY;
    Image backgroundImage;
    /**
     * The background is drawn with anchor 36 (BOTTOM|LEFT), so backgroundY is its bottom edge when
     * the scroll is zero.
     */
    int backgroundX = 0;
    int backgroundY = 218;
    Image platformImage;
    /**
     * Level layouts. Platform X is the centre and Y the top of a 50 by 15 box, drawn 9 pixels
     * higher. Barrel, cow and sheep pairs are top-left corners. Each Xs array must match its Ys
     * array in length, because the loops index both using the Xs length. Negative Y places items
     * above the first screen, and scrollY up to 324 brings them into view.
     */
    int[] level1PlatformXs = {224, 274, 324, 25, 75, 327};
    int[] level1PlatformYs = {-210, -210, -210, -103, -103, -12};
    int[] level1CowXs = {306, 208};
    int[] level1CowYs = {-39, 167};
    int[] level1SheepXs = {132, 34};
    int[] level1SheepYs = {184, -126};
    int[] level1BarrelXs = {39, 51, 28};
    int[] level1BarrelYs = {-156, -134, -134};
    /**
     * Per-cow animation counters: 0 is idle and 1 to 15 play one cycle. Setup assigns these arrays
     * by reference, so counts left here, and sheep 0's position moved during play, are still there
     * when the level is entered again.
     */
    int[] level1CowStates = {0, 0};
    int[] level1SheepStates = {0, 0};
    int[] level2PlatformXs = {25, 75, 25, 75, 125, 277, 327};
    int[] level2PlatformYs = {-212, -212, -94, -94, -94, 4, 4};
    int[] level2CowXs = {134, 53};
    int[] level2CowYs = {167, -249};
    int[] level2SheepXs = {214, 308};
    int[] level2SheepYs = {184, -20};
    int[] level2BarrelXs = {15, 28, 4, 296, 308, 285, 177, 189, 165};
    int[] level2BarrelYs = {-269, -244, -244, -51, -27, -27, 151, 175, 175};
    int[] level2CowStates = {0, 0};
    int[] level2SheepStates = {0, 0};
    int[] level3PlatformXs = {25, 75, 25, 75, 125, 177, 227, 277, 327};
    int[] level3PlatformYs = {-16, -16, -195, -195, -195, -102, -102, -102, -102};
    int[] level3CowXs = {291, 17, 302};
    int[] level3CowYs = {167, -55, -142};
    int[] level3SheepXs = {120, 169};
    int[] level3SheepYs = {184, -127};
    int[] level3BarrelXs = {219, 231, 207, 244, 220, 196, 43, 55, 31};
    int[] level3BarrelYs = {-182, -158, -158, -134, -134, -134, -73, -49, -49};
    int[] level3CowStates = {0, 0, 0};
    int[] level3SheepStates = {0, 0};
    int[] level4PlatformXs = {25, 75, 125, 175, 177, 227, 277, 327};
    int[] level4PlatformYs = {-195, -195, -195, -195, -26, -26, -26, -26};
    int[] level4CowXs = {188};
    int[] level4CowYs = {167};
    int[] level4SheepXs = {120, 179, 163};
    int[] level4SheepYs = {184, -48, -217};
    int[] level4BarrelXs = {157, 168, 144};
    int[] level4BarrelYs = {-245, -222, -222};
    int[] level4CowStates = {0};
    int[] level4SheepStates = {0, 0, 0};
    int[] level5PlatformXs = {25, 75, 25, 75, 177, 227, 277, 327, 227, 277, 327, 227, 277, 327};
    int[] level5PlatformYs = {-200, -200, -23, -23, -138, -138, -138, -138, -248, -248, -248, -26, -26, -26};
    int[] level5CowXs = {153, 33};
    int[] level5CowYs = {-178, -238};
    int[] level5SheepXs = {150, 16, 231};
    int[] level5SheepYs = {184, -46, -273};
    int[] level5BarrelXs = {56, 67, 43, 54, 67, 43, 217, 192, 229, 205, 180};
    int[] level5BarrelYs = {-253, -230, -230, -77, -53, -53, 152, 152, 176, 176, 176};
    int[] level5CowStates = {0, 0};
    int[] level5SheepStates = {0, 0, 0};
    int[] level6PlatformXs = {77, 127, 177, 227, 277, 327, 25, 75, 125, 25, 75, 125, 175, 277, 327, 277, 327, 277, 327};
    int[] level6PlatformYs = {-272, -272, -272, -272, -272, -272, -178, -178, -178, -59, -59, -59, -59, -198, -198, -128, -128, 22, 22};
    int[] level6CowXs = {253, 300};
    int[] level6CowYs = {-165, -16};
    int[] level6SheepXs = {134, 152, 181, 283};
    int[] level6SheepYs = {184, -80, -294, -223};
    int[] level6BarrelXs = {217, 192, 229, 205, 180};
    int[] level6BarrelYs = {152, 152, 176, 176, 176};
    int[] level6CowStates = {0, 0};
    int[] level6SheepStates = {0, 0, 0, 0};
    int[] level7PlatformXs = {25, 75, 125, 175, 25, 75, 125, 25, 75, 327, 227, 277, 327};
    int[] level7PlatformYs = {-265, -265, -265, -265, -168, -168, -168, -59, -59, -167, -59, -59, -59};
    int[] level7CowXs = {119, 15, 295};
    int[] level7CowYs = {167, -94, -207};
    int[] level7SheepXs = {199, 151};
    int[] level7SheepYs = {184, -288};
    int[] level7BarrelXs = {114, 90, 213, 225, 201, 50, 62, 38};
    int[] level7BarrelYs = {-196, -196, -111, -86, -86, -114, -89, -89};
    int[] level7CowStates = {0, 0, 0};
    int[] level7SheepStates = {0, 0};
    int[] level8PlatformXs = {25, 75, 125, 25, 75, 125, 175, 225, 25, 75, 125, 327, 227, 277, 327};
    int[] level8PlatformYs = {-266, -266, -266, -173, -173, -173, -173, -173, -29, -29, -29, -238, -59, -59, -59};
    int[] level8CowXs = {222, 182, 76, 315};
    int[] level8CowYs = {167, -214, -305, -277};
    /**
     * Sheep positions for level 10, assigned by the level 10 setup branch despite sitting among
     * the level 8 fields.
     */
    int[] level10SheepXs = {204, 134, 25};
    int[] level10SheepYs = {184, -200, -288};
    int[] level8SheepXs = {101, 113, 206};
    int[] level8SheepYs = {184, -51, -80};
    int[] level8BarrelXs = {215, 218, 230, 206, 262, 274, 250, 179, 191, 167, 203, 179, 155};
    int[] level8BarrelYs = {-203, -111, -86, -86, -114, -89, -89, 128, 152, 152, 176, 176, 176};
    int[] level8CowStates = {0, 0, 0, 0};
    int[] level8SheepStates = {0, 0, 0};
    int[] level9PlatformXs = {25, 75, 125, 175, 225, 25, 75, 125, 175, 225, 177, 227, 277, 327};
    int[] level9PlatformYs = {-221, -221, -221, -221, -221, -29, -29, -29, -29, -29, -126, -126, -126, -126};
    int[] level9CowXs = {258, 209};
    int[] level9CowYs = {167, -258};
    int[] level9SheepXs = {199, 198, 176, 106};
    int[] level9SheepYs = {184, -52, -150, -245};
    int[] level9BarrelXs = {197, 233, 209, 184, 93, 104, 80, 292, 304, 280};
    int[] level9BarrelYs = {152, 176, 176, 176, -84, -59, -59, -182, -157, -157};
    int[] level9CowStates = {0, 0};
    int[] level9SheepStates = {0, 0, 0, 0};
    int[] level10PlatformXs = {25, 25, 75, 125, 175, 225, 25, 75, 125, 25, 75, 125, 175, 225, 277, 327};
    int[] level10PlatformYs = {-264, -178, -178, -178, -178, -178, -100, -100, -100, 10, 10, 10, 10, 10, -100, -100};
    int[] level10CowXs = {112, 209, 103};
    int[] level10CowYs = {167, -26, -137};
    int[] level10BarrelXs = {106, 120, 95, 288, 301, 277, 117, 93, 129, 105, 81};
    int[] level10BarrelYs = {-229, -204, -204, -154, -131, -131, -42, -42, -20, -20, -20};
    int[] level10CowStates = {0, 0, 0};
    int[] level10SheepStates = {0, 0, 0};
    /**
     * After setup these point at the current level's own arrays rather than copies. They are null
     * until setup first runs with screenState 0, and every draw loop in play reads them.
     */
    int[] platformXsActive;
    int[] platformYsActive;
    int[] cowYsActive;
    int[] cowXsActive;
    int[] sheepXsActive;
    int[] sheepYsActive;
    int[] barrelXsActive;
    int[] barrelYsActive;
    int[] cowStates;
    int[] sheepStates;
    /**
     * Index of the platform Heidi last landed on. The collision loop clears landedOnPlatform only
     * once she has left this platform.
     */
    int platformIndex = 0;
    int barrelIndex = 0;
    Image flameImage1;
    Image flameImage2;
    Image frontGlassImage;
    /**
     * Ranges from 100 down to 0. Each impact subtracts twice the speed involved and is clamped at
     * 0. The HUD bar is health / 2 pixels of a 50-pixel box, and the remaining health adds
     * directly to the level score.
     */
    int health = 100;
    /**
     * Starts at 400 and drops by one for each frame a direction key is held. The HUD bar is fuel /
     * 8 pixels of 50, and fuel / 4 (at most 100) goes into the level score. Reaching 0 costs a
     * life.
     */
    int fuel = 400;
    Image frameImage;
    Image windmillImage;
    Image fan1Image;
    Image fan2Image;
    Image fan3Image;
    Image fan4Image;
    Image cow1Image;
    Image cow2Image;
    Image cow3Image;
    int cowIndex;
    Image sheep1Image;
    Image sheep2Image;
    Image sheep3Image;
    /**
     * The sheep picked most recently. A new random start is allowed only while this sheep is idle,
     * so at most one start is pending at a time.
     */
    int sheepIndex;
    /**
     * Walking direction of sheep 0 only. 1 moves it right and draws it unflipped, 2 moves it left
     * and draws it mirrored. The direction flips at x 360 and x -40.
     */
    int facingDirection = 1;
    Image barrelImage;
    int landedOnBarrel = 0;
    Random random = new Random();
    /**
     * Incremented on every paint, even while paused. Modulo tests on it drive all sprite
     * animation, the blinking on text screens and the elapsed-time clock.
     */
    int frameCounter;
    int level = 1;
    /**
     * When 1, the next play frame loads the layout for level and resets per-level progress. A
     * crash restart does not set it, so deliveries made before the crash are kept.
     */
    int needsLevelSetup = 1;
    /**
     * The first table has had its beer delivered in the current level. Levels 8 and up also need
     * tableServed, which is set on a later landing after the pretzel pickup.
     */
    int table1Delivered = 0;
    int table2Delivered = 0;
    int lives = 3;
    Image lifeImage;
    /**
     * Values 1 to 4 are the four legs of the intro pan and 0 means play. While it is nonzero the
     * arrow keys don't steer, the time clock does not tick and the land-here markers are shown.
     */
    int scrollPhase = 1;
    Image german1Image;
    Image german2Image;
    int german1X;
    int german1Y;
    int german2X;
    int german2Y;
    /**
     * Set to 1 when Heidi rests on a table after the level's goal is met, then incremented each
     * frame. The level ends on the frame it passes 30, so completion follows about 30 frames after
     * the final landing.
     */
    int tableTimer = 0;
    Image houseImage;
    /**
     * Set to 1 by each delivery or serving. While it is between 1 and 10 the customers are drawn
     * with the second image, and after that it keeps counting while they return to the first.
     */
    int germanAnimTimer;
    Image pretzelImage;
    int pretzelCollected;
    int tableServed;
    int table2Served;
    String[] levelNames = {"Level 1", "Level 2", "Level 3", "Level 4", "Level 5", "Level 6", "Level 7", "Level 8", "Level 9",
            "Level 10"};
    int screenState = 1;
    /**
     * Vertical offset of the intro text, falling by one each intro frame. resetGame sets it to 0,
     * and when it reaches exactly -250 the intro gives way to screen 3.
     */
    int introScroll;
    /**
     * Zero-based row in the level list, so the chosen level is menuSelection + 1. The up and down
     * keys wrap it within 0 to maxLevelReached - 1.
     */
    int menuSelection = 0;
    Image landHereImage;
    Image arrowImage;
    Image pretzelHutImage;
    /**
     * Set to 1 when health or fuel runs out. It freezes play and shows the crash screen until fire
     * restarts Heidi with resetPlayer.
     */
    int crashed = 0;
    /**
     * Ticks once every 18 frames after the intro pan ends. The time bonus is 100 minus this value,
     * which goes negative once it passes 100.
     */
    int timeElapsed = 0;
    /**
     * When 1, screen 3 shows the score card. The first fire press clears it and the next leaves
     * screen 3.
     */
    int scoreCardPending = 0;
    int timeBonus;
    /**
     * 0 while the game goes on, 1 after level 10 is completed and 2 after the last life is lost.
     * Any nonzero value sends the next fire press from screen 3 to onGameOver.
     */
    int gameOverType = 0;
    Image gameOverImage;
    Image unitBgImage;
    Image unitHealthImage;
    Image unitFuelImage;
    Image unitTimeImage;
    Image[] digitImages;
    /**
     * Right edge, in pixels, of the next digit drawDigits will draw. It moves 9 pixels left after
     * each digit.
     */
    int digitX = 0;
    int levelScore = 0;
    /**
     * Set to 1 when one table of a two-table level is delivered before the other. The reminder
     * banner then shows each frame until the counter reaches 60.
     */
    int hurryTimer = 0;
    String[] tutorialLines = {"Serve beer to the", "table without bumping", "into the obstacles", "and preserving your",
            "jetpac fuel to ", "complete the level"};
    String[] tutorialLinesMulti = {"Serve beer to both the", "tables without bumping", "into the obstacles", "and preserving your",
            "jetpac fuel to ", "complete the level"};
    String[] storyLines = {"Serve beer to both", "the tables. Come", "back to the Pretzel", "House to collect ",
            "pretzels and return", "to deliver to the", "two tables. Avoid ", "bumping into the ",
            "obstacles and preserving", "your jetpac fuel ", "to complete the level."};
    String[] introLines = {"Heidi, our Bavarian ", "waitress is kept ", "extremely busy during ", "the Oktoberfest, ",
            "serving beer and ", "pretzels to revelers ", "in their lederhosen. ", "Luckily technology ",
            "has come to the rescue ", "and Heidi is now armed ", "with a Jet Pac that ", "allows her to zip ",
            "from table to table, ", "not an easy task to ", "do while holding onto ", "the steins of beer"};
    String[] winLines = {"Cheers all around!! ", "Heidi has ensured ", "that our steins are ", "full and our thirst ",
            "is quenched."};
    String[] loseLines = {"The strain on our ", "Bavarian beauty ", "has been too much ", "for her to handle. ",
            "Out of health and ", "energy she is forced ", "to recuperate in ", "the quiet fields and ",
            "meadows of the Rhine ", "valley."};

    /**
     * Loads every image from the root of the application's resources. The whole block shares one
     * catch, so one failed load prints a message and leaves that image and all later ones null.
     */
    HeidiGameCanvas(template midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            heidiIdleImage = Image.createImage("/heidi1.png");
            heidiLeftImage = Image.createImage("/heidi2.png");
            heidiRightImage = Image.createImage("/heidi3.png");
            backgroundImage = Image.createImage("/bg.png");
            tableImage = Image.createImage("/table.png");
            platformImage = Image.createImage("/platform.png");
            flameImage1 = Image.createImage("/flames1.png");
            flameImage2 = Image.createImage("/flames2.png");
            frontGlassImage = Image.createImage("/frontglass.png");
            windmillImage = Image.createImage("/windmill1.png");
            fan1Image = Image.createImage("/fan1.png");
            fan2Image = Image.createImage("/fan2.png");
            fan3Image = Image.createImage("/fan3.png");
            fan4Image = Image.createImage("/fan4.png");
            cow1Image = Image.createImage("/cow1.png");
            cow2Image = Image.createImage("/cow2.png");
            cow3Image = Image.createImage("/cow3.png");
            sheep1Image = Image.createImage("/sheep1.png");
            sheep2Image = Image.createImage("/sheep2.png");
            sheep3Image = Image.createImage("/sheep3.png");
            barrelImage = Image.createImage("/barrel.png");
            frameImage = Image.createImage("/bgframe.png");
            lifeImage = Image.createImage("/life.png");
            german1Image = Image.createImage("/german1.png");
            german2Image = Image.createImage("/german2.png");
            houseImage = Image.createImage("/house.png");
            pretzelImage = Image.createImage("/pretzel.png");
            landHereImage = Image.createImage("/landhere.png");
            arrowImage = Image.createImage("/arro.png");
            pretzelHutImage = Image.createImage("/pretzelhut.png");
            gameOverImage = Image.createImage("/gameover.png");
            unitBgImage = Image.createImage("/unit_bg.png");
            unitHealthImage = Image.createImage("/unit_health.png");
            unitFuelImage = Image.createImage("/unit_fuel.png");
            unitTimeImage = Image.createImage("/unit_time.png");
            digitImages = new Image[10];
            // Files /0.png to /9.png are loaded in order, so digitImages[d] draws digit d.
            for (int i = 0; i < digitImages.length; i++) {
                digitImages[i] = Image.createImage(new StringBuffer().append("/").append(i).append(".png").toString());
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
        }
    }

    /**
     * Each call is one game tick that both advances state and draws. In play it sets up the level,
     * draws the scenery and animals, and moves and draws Heidi. It then checks the tables,
     * platforms and barrels, scrolls and draws the HUD. Because Heidi moves before the collision
     * tests, those tests correct a position she has already moved into this frame. Outside play it
     * hands off to drawMenu or draws the crash screen.
     */
    public final void paint(Graphics graphics) {
        frameCounter++;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (!paused) {
            // A crash makes this test fail until fire clears crashed, so the world freezes and the
            // else branch shows the crash text instead.
            if (screenState == 0 && crashed == 0) {
                // Runs once per level entry: on the first play frame, after a level is completed
                // and after resetGame. All ten branches assign the same set of active arrays, and
                // levels above 3 also place the second table and customer.
                if (needsLevelSetup == 1) {
                    if (level == 1) {
                        platformXsActive = level1PlatformXs;
                        platformYsActive = level1PlatformYs;
                        barrelXsActive = level1BarrelXs;
                        barrelYsActive = level1BarrelYs;
                        sheepXsActive = level1SheepXs;
                        sheepYsActive = level1SheepYs;
                        sheepStates = level1SheepStates;
                        cowXsActive = level1CowXs;
                        cowYsActive = level1CowYs;
                        cowStates = level1CowStates;
                        // Levels 1 to 3 set only the first table and customer. table2 and german2
                        // keep their old values, and the drawing and collision code ignores them
                        // at these levels.
                        tableX = 284;
                        tableY = -223;
                        german1X = 204;
                        german1Y = -247;
                    } else if (level == 2) {
                        platformXsActive = level2PlatformXs;
                        platformYsActive = level2PlatformYs;
                        barrelXsActive = level2BarrelXs;
                        barrelYsActive = level2BarrelYs;
                        sheepXsActive = level2SheepXs;
                        sheepYsActive = level2SheepYs;
                        sheepStates = level2SheepStates;
                        cowXsActive = level2CowXs;
                        cowYsActive = level2CowYs;
                        cowStates = level2CowStates;
                        tableX = 52;
                        tableY = -108;
                        german1X = 86;
                        german1Y = -134;
                    } else if (level == 3) {
                        platformXsActive = level3PlatformXs;
                        platformYsActive = level3PlatformYs;
                        barrelXsActive = level3BarrelXs;
                        barrelYsActive = level3BarrelYs;
                        sheepXsActive = level3SheepXs;
                        sheepYsActive = level3SheepYs;
                        sheepStates = level3SheepStates;
                        cowXsActive = level3CowXs;
                        cowYsActive = level3CowYs;
                        cowStates = level3CowStates;
                        tableX = 98;
                        tableY = -209;
                        german1X = 15;
                        german1Y = -234;
                    } else if (level == 4) {
                        platformXsActive = level4PlatformXs;
                        platformYsActive = level4PlatformYs;
                        barrelXsActive = level4BarrelXs;
                        barrelYsActive = level4BarrelYs;
                        sheepXsActive = level4SheepXs;
                        sheepYsActive = level4SheepYs;
                        sheepStates = level4SheepStates;
                        cowXsActive = level4CowXs;
                        cowYsActive = level4CowYs;
                        cowStates = level4CowStates;
                        tableX = 306;
                        tableY = -39;
                        table2X = 98;
                        table2Y = -210;
                        german1X = 227;
                        german1Y = -64;
                        german2X = 16;
                        german2Y = -233;
                    } else if (level == 5) {
                        platformXsActive = level5PlatformXs;
                        platformYsActive = level5PlatformYs;
                        barrelXsActive = level5BarrelXs;
                        barrelYsActive = level5BarrelYs;
                        sheepXsActive = level5SheepXs;
                        sheepYsActive = level5SheepYs;
                        sheepStates = level5SheepStates;
                        cowXsActive = level5CowXs;
                        cowYsActive = level5CowYs;
                        cowStates = level5CowStates;
                        tableX = 299;
                        tableY = -153;
                        table2X = 306;
                        table2Y = -39;
                        german1X = 216;
                        german1Y = -176;
                        german2X = 222;
                        german2Y = -63;
                    } else if (level == 6) {
                        platformXsActive = level6PlatformXs;
                        platformYsActive = level6PlatformYs;
                        barrelXsActive = level6BarrelXs;
                        barrelYsActive = level6BarrelYs;
                        sheepXsActive = level6SheepXs;
                        sheepYsActive = level6SheepYs;
                        sheepStates = level6SheepStates;
                        cowXsActive = level6CowXs;
                        cowYsActive = level6CowYs;
                        cowStates = level6CowStates;
                        tableX = 125;
                        tableY = -193;
                        table2X = 56;
                        table2Y = -73;
                        german1X = 43;
                        german1Y = -215;
                        german2X = 77;
                        german2Y = -97;
                    } else if (level == 7) {
                        platformXsActive = level7PlatformXs;
                        platformYsActive = level7PlatformYs;
                        barrelXsActive = level7BarrelXs;
                        barrelYsActive = level7BarrelYs;
                        sheepXsActive = level7SheepXs;
                        sheepYsActive = level7SheepYs;
                        sheepStates = level7SheepStates;
                        cowXsActive = level7CowXs;
                        cowYsActive = level7CowYs;
                        cowStates = level7CowStates;
                        tableX = 28;
                        tableY = -182;
                        table2X = 327;
                        table2Y = -73;
                        german1X = 47;
                        german1Y = -206;
                        german2X = 241;
                        german2Y = -97;
                    } else if (level == 8) {
                        platformXsActive = level8PlatformXs;
                        platformYsActive = level8PlatformYs;
                        barrelXsActive = level8BarrelXs;
                        barrelYsActive = level8BarrelYs;
                        sheepXsActive = level8SheepXs;
                        sheepYsActive = level8SheepYs;
                        sheepStates = level8SheepStates;
                        cowXsActive = level8CowXs;
                        cowYsActive = level8CowYs;
                        cowStates = level8CowStates;
                        tableX = 31;
                        tableY = -185;
                        table2X = 82;
                        table2Y = -43;
                        german1X = 50;
                        german1Y = -206;
                        german2X = 3;
                        german2Y = -65;
                    } else if (level == 9) {
                        platformXsActive = level9PlatformXs;
                        platformYsActive = level9PlatformYs;
                        barrelXsActive = level9BarrelXs;
                        barrelYsActive = level9BarrelYs;
                        sheepXsActive = level9SheepXs;
                        sheepYsActive = level9SheepYs;
                        sheepStates = level9SheepStates;
                        cowXsActive = level9CowXs;
                        cowYsActive = level9CowYs;
                        cowStates = level9CowStates;
                        tableX = 22;
                        tableY = -236;
                        table2X = 20;
                        table2Y = -44;
                        german1X = 41;
                        german1Y = -260;
                        german2X = 35;
                        german2Y = -64;
                    } else if (level == 10) {
                        platformXsActive = level10PlatformXs;
                        platformYsActive = level10PlatformYs;
                        barrelXsActive = level10BarrelXs;
                        barrelYsActive = level10BarrelYs;
                        sheepXsActive = level10SheepXs;
                        sheepYsActive = level10SheepYs;
                        sheepStates = level10SheepStates;
                        cowXsActive = level10CowXs;
                        cowYsActive = level10CowYs;
                        cowStates = level10CowStates;
                        tableX = 20;
                        tableY = -4;
                        table2X = 21;
                        table2Y = -193;
                        german1X = 35;
                        german1Y = -28;
                        german2X = 40;
                        german2Y = -219;
                    }
                    // Clears every per-level progress flag and timer and refills fuel and health.
                    // Without this, deliveries, servings or a running tableTimer from the last
                    // level would carry into the next one.
                    platformIndex = 0;
                    barrelIndex = 0;
                    cowIndex = 0;
                    sheepIndex = 0;
                    table1Delivered = 0;
                    heidi.heidiX = 88;
                    heidi.heidiY = 208;
                    heidi.heidiVelocityY = 0;
                    heidi.heidiVelocityX = 0;
                    scrollX = 0;
                    scrollY = 0;
                    table2Delivered = 0;
                    table2Served = 0;
                    this.tableServed = 0;
                    pretzelCollected = 0;
                    needsLevelSetup = 0;
                    fuel = 400;
                    health = 100;
                    timeElapsed = 0;
                    // Setting scrollPhase to 1 restarts the intro pan for each level. Steering
                    // stays blocked until the pan finishes or fire is pressed.
                    scrollPhase = 1;
                    tableTimer = 0;
                    germanAnimTimer = 0;
                    levelScore = 0;
                }
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                graphics.drawImage(backgroundImage, backgroundX + scrollX, backgroundY + scrollY, 36);
                graphics.drawImage(windmillImage, 245 + scrollX, 63 + scrollY, 20);
                // The fan changes frame every 4 frames over a 16-frame cycle. frameCounter mod 16
                // of 0 to 3 shows fan1, 4 to 7 fan2, 8 to 11 fan3 and 12 to 15 fan4.
                if (frameCounter % 16 < 4) {
                    graphics.drawImage(fan1Image, 249 + scrollX, 29 + scrollY, 20);
                } else if (frameCounter % 16 < 8) {
                    graphics.drawImage(fan2Image, 249 + scrollX, 29 + scrollY, 20);
                } else if (frameCounter % 16 < 12) {
                    graphics.drawImage(fan3Image, 249 + scrollX, 29 + scrollY, 20);
                } else if (frameCounter % 16 < 16) {
                    graphics.drawImage(fan4Image, 249 + scrollX, 29 + scrollY, 20);
                }
                graphics.drawImage(houseImage, 88 + scrollX, screenHeight - 20 + scrollY, 33);
                graphics.drawImage(pretzelHutImage, 64 + scrollX, 121 + scrollY, 20);
                for (int i = 0; i < barrelXsActive.length; i++) {
                    graphics.drawImage(barrelImage, barrelXsActive[i] + scrollX, barrelYsActive[i] + scrollY, 20);
                }
                // The remainder runs from -19 to 19, so a magnitude of exactly 10 comes up about
                // once in 20 frames. Then a random cow is picked and started if it is idle.
                if (Math.abs(random.nextInt() % 20) == 10) {
                    cowIndex = Math.abs(random.nextInt() % cowXsActive.length);
                    if (cowStates[cowIndex] == 0) {
                        cowStates[cowIndex] = 1;
                    }
                }
                // For each cow with a nonzero state, every cow is drawn with the image for its own
                // state, and only that cow's counter advances. States 0 to 3 and 12 to 15 show
                // cow1, 4 to 7 cow2 and 8 to 11 cow3, and the counter wraps to 0 at 16. An idle
                // cow is drawn once with cow1.
                for (int i = 0; i < cowXsActive.length; i++) {
                    if (cowStates[i] >= 1) {
                        for (int j = 0; j < cowXsActive.length; j++) {
                            if (cowStates[j] < 4) {
                                graphics.drawImage(cow1Image, cowXsActive[j] + scrollX, cowYsActive[j] + scrollY, 20);
                            } else if (cowStates[j] < 8) {
                                graphics.drawImage(cow2Image, cowXsActive[j] + scrollX, cowYsActive[j] + scrollY, 20);
                            } else if (cowStates[j] < 12) {
                                graphics.drawImage(cow3Image, cowXsActive[j] + scrollX, cowYsActive[j] + scrollY, 20);
                            } else if (cowStates[j] < 16) {
                                graphics.drawImage(cow1Image, cowXsActive[j] + scrollX, cowYsActive[j] + scrollY, 20);
                            }
                        }
                        cowStates[i]++;
                        if (cowStates[i] >= 16) {
                            cowStates[i] = 0;
                        }
                    } else {
                        graphics.drawImage(cow1Image, cowXsActive[i] + scrollX, cowYsActive[i] + scrollY, 20);
                    }
                }
                // About one frame in 30, when the remainder's magnitude is 8, a random sheep is
                // started. This happens only if the previously picked sheep is idle.
                if (Math.abs(random.nextInt() % 30) == 8 && sheepStates[sheepIndex] == 0) {
                    sheepIndex = Math.abs(random.nextInt() % sheepXsActive.length);
                    sheepStates[sheepIndex] = 1;
                }
                // An active sheep shows sheep3 for 49 frames, with states 1 to 49 and a reset at
                // 50. Idle sheep switch between sheep1 and sheep2 every 4 frames. Only sheep 0 is
                // mirrored to match its walking direction.
                for (int i = 0; i < sheepXsActive.length; i++) {
                    if (sheepStates[i] >= 1) {
                        if (i == 0) {
                            if (facingDirection == 1) {
                                graphics.drawImage(sheep3Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20);
                            } else if (facingDirection == 2) {
                                directGraphics.drawImage(sheep3Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        } else {
                            graphics.drawImage(sheep3Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20);
                        }
                        sheepStates[i]++;
                        if (sheepStates[i] >= 50) {
                            sheepStates[i] = 0;
                        }
                        // Sheep 0 steps one pixel on every fifth frame while its own state is
                        // nonzero. The step sits inside the loop over active sheep, so it runs
                        // once for each active sheep on that frame.
                        if (sheepStates[0] != 0 && frameCounter % 5 == 0) {
                            if (facingDirection == 1) {
                                sheepXsActive[0]++;
                            } else if (facingDirection == 2) {
                                sheepXsActive[0]--;
                            }
                        }
                        if (sheepXsActive[0] >= 360) {
                            facingDirection = 2;
                        } else if (sheepXsActive[0] <= -40) {
                            facingDirection = 1;
                        }
                    } else if (i == 0) {
                        if (facingDirection == 1) {
                            if (frameCounter % 8 < 4) {
                                graphics.drawImage(sheep1Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20);
                            } else if (frameCounter % 8 < 8) {
                                graphics.drawImage(sheep2Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20);
                            }
                        } else if (facingDirection == 2) {
                            if (frameCounter % 8 < 4) {
                                directGraphics.drawImage(sheep1Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20, DirectGraphics.FLIP_HORIZONTAL);
                            } else if (frameCounter % 8 < 8) {
                                directGraphics.drawImage(sheep2Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20, DirectGraphics.FLIP_HORIZONTAL);
                            }
                        }
                    } else if (frameCounter % 8 < 4) {
                        graphics.drawImage(sheep1Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20);
                    } else if (frameCounter % 8 < 8) {
                        graphics.drawImage(sheep2Image, sheepXsActive[i] + scrollX, sheepYsActive[i] + scrollY, 20);
                    }
                }
                // The customers switch images while germanAnimTimer is between 1 and 10, giving a
                // short reaction after each delivery. Only levels above 3 draw the second
                // customer.
                if (germanAnimTimer >= 1 && germanAnimTimer <= 10) {
                    graphics.drawImage(german2Image, german1X + scrollX, german1Y + scrollY, 20);
                    if (level > 3) {
                        graphics.drawImage(german2Image, german2X + scrollX, german2Y + scrollY, 20);
                    }
                } else {
                    graphics.drawImage(german1Image, german1X + scrollX, german1Y + scrollY, 20);
                    if (level > 3) {
                        graphics.drawImage(german1Image, german2X + scrollX, german2Y + scrollY, 20);
                    }
                }
                if (germanAnimTimer >= 1) {
                    germanAnimTimer++;
                }
                // Anchor 17 is TOP|HCENTER, which matches the collision box from tableX - 14 to
                // tableX + 14 below tableY.
                graphics.drawImage(tableImage, tableX + scrollX, tableY + scrollY, 17);
                if (level > 3) {
                    graphics.drawImage(tableImage, table2X + scrollX, table2Y + scrollY, 17);
                }
                // Heidi moves inside this call, before any collision test this frame. Her thrust
                // rules therefore use the contact flags left by the previous frame.
                heidi.drawHeidi(graphics);
                // Floor row of eight platform images centred at x 0, 50 and so on up to 350, drawn
                // at world y 199 with the same 9-pixel lift as the other platforms.
                for (int i = 0; i < 8; i++) {
                    graphics.drawImage(platformImage, scrollX + i * 50, -9 + scrollY + 208, 17);
                }
                // Platforms are drawn after Heidi, so they cover her sprite where the two overlap.
                for (int i = 0; i < platformXsActive.length; i++) {
                    graphics.drawImage(platformImage, platformXsActive[i] + scrollX, platformYsActive[i] + scrollY - 9, 17);
                }
                // Pretzel pickup for levels 8 and up. After both tables have had beer, touching
                // the 104 by 20 box at x 36 to 140 sets pretzelCollected. That box is centred on
                // the house drawn at x 88 and sits 20 to 40 pixels above screenHeight. The flag is
                // never cleared before the next setup.
                if (level >= 8 && overlaps(graphics, 36 + scrollX, screenHeight - 20 - 20 + scrollY, 104, 20, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)
                        && table1Delivered == 1 && table2Delivered == 1) {
                    pretzelCollected = 1;
                }
                inContact = false;
                // Heidi's hit box is 20 by 37, with heidiX at its centre and heidiY at its bottom
                // edge, matching her BOTTOM|HCENTER sprite. Every obstacle test in paint uses this
                // same box.
                if (overlaps(graphics, tableX - 14 + scrollX, tableY + scrollY, 28, 27, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)) {
                    // landedOnTable is set only further down, so this reads the flag from an
                    // earlier frame. A delivery therefore counts only once Heidi is already
                    // resting with zero vertical speed, not on the frame she touches down.
                    if (landedOnTable == 1 && heidi.heidiVelocityY == 0) {
                        // Serving (levels 8 and up) needs the pretzel and happens at most once per
                        // table. It uses the same sound and customer reaction as a delivery.
                        if (level >= 8 && pretzelCollected == 1 && this.tableServed == 0) {
                            // Starting the player may throw, but the catch only logs. The flag
                            // updates after it still run when the sound fails.
                            try {
                                if (soundEnabled) {
                                    midlet.poopPlayer.start();
                                }
                            } catch (Exception ex) {
                                System.out.println("cant play");
                            }
                            this.tableServed = 1;
                            germanAnimTimer = 1;
                        }
                        if (table1Delivered == 0) {
                            try {
                                if (soundEnabled) {
                                    midlet.poopPlayer.start();
                                }
                            } catch (Exception ex) {
                                System.out.println("cant play");
                            }
                            table1Delivered = 1;
                            germanAnimTimer = 1;
                            // A two-table level shows the hurry banner when this table is reached
                            // first.
                            if (level > 3 && table2Delivered == 0) {
                                hurryTimer = 1;
                            }
                        }
                        // What starts the completion timer depends on the level. Levels 1 to 3
                        // need only this table. Levels 4 to 7 also need table 2 to have beer, and
                        // levels 8 and up need both tables served. The table 2 block below checks
                        // the same goals, so the timer can start on whichever table is landed on
                        // last.
                        if (level <= 3 && tableTimer == 0) {
                            tableTimer = 1;
                        } else if (level > 3 && level <= 7 && table2Delivered == 1 && tableTimer == 0) {
                            tableTimer = 1;
                        } else if (level >= 8 && table2Served == 1 && this.tableServed == 1 && tableTimer == 0) {
                            tableTimer = 1;
                        }
                    }
                    // Top landing: Heidi's feet are within 10 pixels of the top and her centre
                    // within 16 of the table's edges. For example, landing at speed 6 costs 12
                    // health here. settleOnGround then turns the speed into -4, lifts her 4 pixels
                    // and costs 8 more, 20 in all.
                    if (heidi.heidiY - 10 <= tableY && heidi.heidiX + 16 >= tableX - 14 && heidi.heidiX - 16 <= tableX + 14) {
                        landedOnTable = 1;
                        heidi.heidiY = tableY + 1;
                        health -= Math.abs(heidi.heidiVelocityY) * 2;
                        if (health < 0) {
                            health = 0;
                        }
                        heidi.settleOnGround(tableY);
                    }
                    // Hit from below, when the point 16 pixels above her feet is at or below the
                    // table's bottom edge. Vertical speed is forced downward and costs twice its
                    // size in health.
                    if (heidi.heidiY - 16 >= tableY + 27 && heidi.heidiX + 16 >= tableX - 14 && heidi.heidiX - 16 <= tableX + 14) {
                        heidi.heidiVelocityY = Math.abs(-heidi.heidiVelocityY);
                        health -= Math.abs(heidi.heidiVelocityY) * 2;
                        if (health < 0) {
                            health = 0;
                        }
                    }
                    // Side push while not landed: more than 4 pixels left of centre and vertically
                    // overlapping. Speed is made negative and one larger, so 3 becomes -4 and
                    // costs 8 health. The test at +4 is the mirror case, and between them neither
                    // applies.
                    if (heidi.heidiX < tableX - 4 && heidi.heidiY > tableY && heidi.heidiY - 32 < tableY + 27 && landedOnTable == 0) {
                        heidi.heidiVelocityX = -Math.abs(heidi.heidiVelocityX);
                        heidi.heidiVelocityX--;
                        health -= Math.abs(heidi.heidiVelocityX) * 2;
                        if (health < 0) {
                            health = 0;
                        }
                    }
                    if (heidi.heidiX >= tableX + 4 && heidi.heidiY > tableY && heidi.heidiY - 32 < tableY + 27 && landedOnTable == 0) {
                        heidi.heidiVelocityX = Math.abs(-heidi.heidiVelocityX);
                        heidi.heidiVelocityX++;
                        health -= Math.abs(heidi.heidiVelocityX) * 2;
                        if (health < 0) {
                            health = 0;
                        }
                    }
                    // inContact records any contact this frame. drawHeidi and settleOnGround read it
                    // on the next frame.
                    inContact = true;
                } else if (!overlaps(graphics, tableX - 14 + scrollX, tableY + scrollY, 28, 27, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)) {
                    // Leaving the table clears landedOnTable. The delivery check above then needs
                    // a fresh landing, and drawHeidi stops treating this table as something she is
                    // resting on.
                    landedOnTable = 0;
                }
                // Completion after the 30-frame wait. levelScore is fuel / 4 + health + (100 -
                // timeElapsed). For example, fuel 200, health 80 and timeElapsed 30 give 50 + 80 +
                // 70 = 200, which is added to totalScore. Finishing level 10 sets gameOverType 1
                // and leaves level at 10.
                if (tableTimer > 30) {
                    if (level <= 3 && table1Delivered == 1) {
                        timeBonus = 100 - timeElapsed;
                        levelScore = fuel / 4 + health + timeBonus;
                        totalScore += fuel / 4 + health + timeBonus;
                        level++;
                        if (level > 10) {
                            gameOverType = 1;
                            level = 10;
                        }
                        needsLevelSetup = 1;
                        screenState = 3;
                        scoreCardPending = 1;
                        // Raising maxLevelReached unlocks the new level in the level select list,
                        // which wraps at maxLevelReached - 1.
                        if (HighScores.maxLevelReached < level) {
                            HighScores.maxLevelReached = level;
                        }
                        HighScores.saveProgress();
                    } else if (level > 3 && table2Delivered == 1 && table1Delivered == 1) {
                        timeBonus = 100 - timeElapsed;
                        levelScore = fuel / 4 + health + timeBonus;
                        totalScore += fuel / 4 + health + timeBonus;
                        level++;
                        if (level > 10) {
                            gameOverType = 1;
                            level = 10;
                        }
                        needsLevelSetup = 1;
                        screenState = 3;
                        scoreCardPending = 1;
                        if (HighScores.maxLevelReached < level) {
                            HighScores.maxLevelReached = level;
                        }
                        HighScores.saveProgress();
                    }
                    // Inside this block the timer is above 30, so it always stops here. The table
                    // 2 completion checks further down therefore don't score the same level a
                    // second time.
                    if (tableTimer >= 31) {
                        tableTimer = 0;
                    }
                }
                // The second table follows the same rules as the first: resting delivery, serving
                // for levels 8 and up, top landing, hit from below and side pushes.
                if (level > 3) {
                    if (overlaps(graphics, table2X - 14 + scrollX, table2Y + scrollY, 28, 27, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)) {
                        if (landedOnTable2 == 1 && heidi.heidiVelocityY == 0) {
                            if (level >= 8 && pretzelCollected == 1 && table2Served == 0) {
                                try {
                                    if (soundEnabled) {
                                        midlet.poopPlayer.start();
                                    }
                                } catch (Exception ex) {
                                    System.out.println("cant play");
                                }
                                table2Served = 1;
                                germanAnimTimer = 1;
                            }
                            if (table2Delivered == 0) {
                                try {
                                    if (soundEnabled) {
                                        midlet.poopPlayer.start();
                                    }
                                } catch (Exception ex) {
                                    System.out.println("cant play");
                                }
                                table2Delivered = 1;
                                germanAnimTimer = 1;
                                if (level > 3 && table1Delivered == 0) {
                                    hurryTimer = 1;
                                }
                            }
                            // Mirrors the timer rules of the first table. For levels 4 to 7, both
                            // tables need beer, and for 8 and up both must be served.
                            if (tableTimer == 0 && level <= 7 && table2Delivered == 1 && table1Delivered == 1) {
                                tableTimer = 1;
                            } else if (tableTimer == 0 && level >= 8 && table2Served == 1 && this.tableServed == 1) {
                                tableTimer = 1;
                            }
                        }
                        if (heidi.heidiY - 10 <= table2Y && heidi.heidiX + 16 >= table2X - 14 && heidi.heidiX - 16 <= table2X + 14) {
                            landedOnTable2 = 1;
                            heidi.heidiY = table2Y + 1;
                            health -= Math.abs(heidi.heidiVelocityY) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                            heidi.settleOnGround(table2Y);
                        }
                        if (heidi.heidiY - 16 >= table2Y + 27 && heidi.heidiX + 16 >= table2X - 14 && heidi.heidiX - 16 <= table2X + 14) {
                            heidi.heidiVelocityY = Math.abs(-heidi.heidiVelocityY);
                            health -= Math.abs(heidi.heidiVelocityY) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        if (heidi.heidiX < table2X - 4 && heidi.heidiY > table2Y && heidi.heidiY - 32 < table2Y + 27 && landedOnTable2 == 0) {
                            heidi.heidiVelocityX = -Math.abs(heidi.heidiVelocityX);
                            heidi.heidiVelocityX--;
                            health -= Math.abs(heidi.heidiVelocityX) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        if (heidi.heidiX >= table2X + 4 && heidi.heidiY > table2Y && heidi.heidiY - 32 < table2Y + 27 && landedOnTable2 == 0) {
                            heidi.heidiVelocityX = Math.abs(-heidi.heidiVelocityX);
                            heidi.heidiVelocityX++;
                            health -= Math.abs(heidi.heidiVelocityX) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        inContact = true;
                    } else if (!overlaps(graphics, table2X - 14 + scrollX, table2Y + scrollY, 28, 27, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)) {
                        landedOnTable2 = 0;
                    }
                    // Completion through the table 2 block, using the same score formula as above.
                    // Level 4 to 7 completions normally finish in the first-table block, which
                    // runs earlier in the frame and resets tableTimer.
                    if (table2Delivered == 1 && table1Delivered == 1 && tableTimer > 30 && level <= 7) {
                        timeBonus = 100 - timeElapsed;
                        levelScore = fuel / 4 + health + timeBonus;
                        totalScore += fuel / 4 + health + timeBonus;
                        level++;
                        if (level > 10) {
                            gameOverType = 1;
                            level = 10;
                        }
                        needsLevelSetup = 1;
                        screenState = 3;
                        scoreCardPending = 1;
                        if (tableTimer >= 31) {
                            tableTimer = 0;
                        }
                        if (HighScores.maxLevelReached < level) {
                            HighScores.maxLevelReached = level;
                        }
                        HighScores.saveProgress();
                    } else if (table2Served == 1 && this.tableServed == 1 && tableTimer > 30 && level >= 8) {
                        timeBonus = 100 - timeElapsed;
                        levelScore = fuel / 4 + health + timeBonus;
                        totalScore += fuel / 4 + health + timeBonus;
                        level++;
                        if (level > 10) {
                            gameOverType = 1;
                            level = 10;
                        }
                        needsLevelSetup = 1;
                        screenState = 3;
                        scoreCardPending = 1;
                        if (tableTimer >= 31) {
                            tableTimer = 0;
                        }
                        if (HighScores.maxLevelReached < level) {
                            HighScores.maxLevelReached = level;
                        }
                        HighScores.saveProgress();
                    }
                }
                // Once started, the timer counts one per frame, so the checks above see it pass 30
                // about 30 frames after it starts.
                if (tableTimer >= 1) {
                    tableTimer++;
                }
                // Each loop stops at the first obstacle Heidi overlaps, so at most one platform
                // and one barrel affect her per frame. overlaps tests only points of its second
                // box. Each obstacle is therefore tested both ways, the reverse test using a
                // slightly smaller box.
                try {
                    int i = 0;
                    while (i < platformXsActive.length) {
                        if (!overlaps(graphics, platformXsActive[i] - 25 + scrollX, platformYsActive[i] + scrollY, 50, 15, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)
                                && !overlaps(graphics, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37, platformXsActive[i] - 21 + scrollX, platformYsActive[i] + scrollY, 42,
                                19)) {
                            // For each platform she isn't touching, landedOnPlatform is cleared
                            // only if she has also left platformIndex, the last platform she
                            // landed on. The flag therefore stays set while she still overlaps
                            // that platform.
                            if (!overlaps(graphics, platformXsActive[platformIndex] - 25 + scrollX, platformYsActive[platformIndex] + scrollY, 50, 15, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20,
                                    37)) {
                                landedOnPlatform = 0;
                            }
                            i++;
                            continue;
                        }
                        // Landing on top when her feet are less than 16 pixels below the
                        // platform's top and her centre is within 16 of its 50-wide span. It
                        // records the platform, snaps her just below the top and lets
                        // settleOnGround bounce her upward.
                        if (heidi.heidiY - 16 < platformYsActive[i] && heidi.heidiX + 16 >= platformXsActive[i] - 25 && heidi.heidiX - 16 <= platformXsActive[i] + 25) {
                            platformIndex = i;
                            landedOnPlatform = 1;
                            heidi.heidiY = platformYsActive[i] + 1;
                            health -= Math.abs(heidi.heidiVelocityY) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                            heidi.settleOnGround(platformYsActive[i]);
                        }
                        // Hit from below when the point 16 above her feet is at or below the
                        // platform's bottom, and only if she isn't resting on a platform. Vertical
                        // speed is forced downward.
                        if (heidi.heidiY - 16 >= platformYsActive[i] + 15 && heidi.heidiX + 16 >= platformXsActive[i] - 25 && heidi.heidiX - 16 <= platformXsActive[i] + 25 && landedOnPlatform == 0) {
                            heidi.heidiVelocityY = Math.abs(-heidi.heidiVelocityY);
                            health -= Math.abs(heidi.heidiVelocityY) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        // Side pushes while not landed. She is pushed left when more than 10
                        // pixels left of the centre and right when at least 10 to the right. Each
                        // push adds one to the speed and costs twice the result in health.
                        if (heidi.heidiX < platformXsActive[i] - 10 && heidi.heidiY > platformYsActive[i] && heidi.heidiY - 32 < platformYsActive[i] + 15 && landedOnPlatform == 0) {
                            heidi.heidiVelocityX = -Math.abs(heidi.heidiVelocityX);
                            heidi.heidiVelocityX--;
                            health -= Math.abs(heidi.heidiVelocityX) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        if (heidi.heidiX >= platformXsActive[i] + 10 && heidi.heidiY > platformYsActive[i] && heidi.heidiY - 32 < platformYsActive[i] + 15 && landedOnPlatform == 0) {
                            heidi.heidiVelocityX = Math.abs(-heidi.heidiVelocityX);
                            heidi.heidiVelocityX++;
                            health -= Math.abs(heidi.heidiVelocityX) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        inContact = true;
                        break;
                    }
                    // Barrels use an 18 by 28 box starting 8 pixels in from the barrel's left x,
                    // tested both ways like the platforms. barrelIndex plays the same role for
                    // landedOnBarrel that platformIndex plays for landedOnPlatform.
                    int j = 0;
                    while (j < barrelXsActive.length) {
                        if (!overlaps(graphics, barrelXsActive[j] + scrollX + 8, barrelYsActive[j] + scrollY, 18, 28, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37)
                                && !overlaps(graphics, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20, 37, barrelXsActive[j] + scrollX + 8, barrelYsActive[j] + scrollY,
                                18, 28)) {
                            if (!overlaps(graphics, barrelXsActive[barrelIndex] + 8 + scrollX, barrelYsActive[barrelIndex] + scrollY, 18, 28, heidi.heidiX - 10 + scrollX, heidi.heidiY - 37 + scrollY, 20,
                                    37)) {
                                landedOnBarrel = 0;
                            }
                            j++;
                            continue;
                        }
                        // The top landing allows heidiX anywhere from x - 16 to x + 50, wider than
                        // the 18-pixel box that detected the overlap.
                        if (heidi.heidiY - 16 < barrelYsActive[j] && heidi.heidiX + 16 >= barrelXsActive[j] && heidi.heidiX - 16 <= barrelXsActive[j] + 34) {
                            barrelIndex = j;
                            landedOnBarrel = 1;
                            heidi.heidiY = barrelYsActive[j] + 1;
                            health -= Math.abs(heidi.heidiVelocityY) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                            heidi.settleOnGround(barrelYsActive[j]);
                        }
                        if (heidi.heidiY - 16 >= barrelYsActive[j] + 28 && heidi.heidiX + 16 >= barrelXsActive[j] && heidi.heidiX - 16 <= barrelXsActive[j] + 34 && landedOnBarrel == 0) {
                            heidi.heidiVelocityY = Math.abs(-heidi.heidiVelocityY);
                            health -= Math.abs(heidi.heidiVelocityY) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        // Barrel pushes go left when heidiX < x + 10 and right when heidiX >= x +
                        // 18; between those, neither applies. Neither check reads
                        // landedOnBarrel.
                        if (heidi.heidiX < barrelXsActive[j] + 10 && heidi.heidiY > barrelYsActive[j] && heidi.heidiY - 32 < barrelYsActive[j] + 28) {
                            heidi.heidiVelocityX = -Math.abs(heidi.heidiVelocityX);
                            heidi.heidiVelocityX--;
                            health -= Math.abs(heidi.heidiVelocityX) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        if (heidi.heidiX >= barrelXsActive[j] + 28 - 10 && heidi.heidiY > barrelYsActive[j] && heidi.heidiY - 32 < barrelYsActive[j] + 28) {
                            heidi.heidiVelocityX = Math.abs(-heidi.heidiVelocityX);
                            heidi.heidiVelocityX++;
                            health -= Math.abs(heidi.heidiVelocityX) * 2;
                            if (health < 0) {
                                health = 0;
                            }
                        }
                        inContact = true;
                        break;
                    }
                } catch (Exception ex) {
                    System.out.println(new StringBuffer().append("Exception caught here").append(ex).toString());
                }
                // The land-here markers and arrows show only during the intro pan. The arrow sits
                // 12 pixels above the table for 8 frames out of 10 and 10 pixels above for the
                // other 2, so it bobs.
                if (scrollPhase >= 1) {
                    int arrowLift;
                    if (frameCounter % 10 < 8) {
                        arrowLift = 12;
                    } else {
                        arrowLift = 10;
                    }
                    graphics.drawImage(landHereImage, tableX + scrollX, tableY + scrollY - 15, 33);
                    if (level > 3) {
                        graphics.drawImage(landHereImage, table2X + scrollX, table2Y + scrollY - 15, 33);
                    }
                    graphics.drawImage(arrowImage, tableX + scrollX, tableY + scrollY - arrowLift, 17);
                    if (level > 3) {
                        graphics.drawImage(arrowImage, table2X + scrollX, table2Y + scrollY - arrowLift, 17);
                    }
                }
                // Follow camera. Within 100 pixels of the right edge while moving right, the view
                // shifts by her speed, so she keeps her place on screen. The left, bottom and top
                // rules below work the same way. The vertical rules use the point 16 pixels above
                // her feet.
                if (heidi.heidiX + scrollX > screenWidth - 100 && scrollX > -176 && heidi.heidiVelocityX >= 0) {
                    scrollX -= heidi.heidiVelocityX;
                }
                if (heidi.heidiX + scrollX < 100 && scrollX < 0 && heidi.heidiVelocityX < 0) {
                    scrollX -= heidi.heidiVelocityX;
                }
                // Moving down near the bottom lowers scrollY, which shows lower parts of the
                // level. Moving up near the top raises it, up to 324.
                if (heidi.heidiY - 16 + scrollY > screenHeight - 100 && scrollY > 0 && heidi.heidiVelocityY >= 0) {
                    scrollY -= heidi.heidiVelocityY;
                }
                if (heidi.heidiY - 16 + scrollY < 100 && scrollY < 324 && heidi.heidiVelocityY < 0) {
                    scrollY -= heidi.heidiVelocityY;
                }
                // The clamps keep the view inside the level even after a large speed step past a
                // limit.
                if (scrollX > 0) {
                    scrollX = 0;
                } else if (scrollX < -176) {
                    scrollX = -176;
                }
                if (scrollY < 0) {
                    scrollY = 0;
                } else if (scrollY > 324) {
                    scrollY = 324;
                }
                // Intro pan around the level before play starts
                if (scrollPhase >= 1) {
                    // The pan raises scrollY by 8 per frame until it reaches 324, showing the top
                    // of the level. It then moves to scrollX -176, back to scrollY 0 and back to
                    // scrollX 0. The legs take 41, 22, 41 and 22 frames, 126 in all, with the
                    // clamps trimming each overshoot on the next frame.
                    if (scrollPhase == 1) {
                        scrollY += 8;
                        if (scrollY >= 324) {
                            scrollPhase = 2;
                        }
                    } else if (scrollPhase == 2) {
                        scrollX -= 8;
                        if (scrollX <= -176) {
                            scrollPhase = 3;
                        }
                    } else if (scrollPhase == 3) {
                        scrollY -= 8;
                        if (scrollY <= 0) {
                            scrollPhase = 4;
                        }
                    } else if (scrollPhase == 4) {
                        scrollX += 8;
                        if (scrollX >= 0) {
                            scrollPhase = 0;
                        }
                    }
                }
                // The frame overlay is drawn after the world with the same anchor and offsets, so
                // it scrolls with the background and covers the scene.
                graphics.drawImage(frameImage, backgroundX + scrollX, backgroundY + scrollY, 36);
                // Runs once per crash, because crashed = 1 keeps play from running until fire is
                // pressed. Losing the last life sends the game to screen 3 with the score card
                // pending. Fire then clears the card, and the next press reaches onGameOver.
                if ((health <= 0 || fuel <= 0) && lives > 0) {
                    lives--;
                    crashed = 1;
                    if (lives <= 0) {
                        gameOverType = 2;
                        screenState = 3;
                        scoreCardPending = 1;
                    }
                }
                graphics.drawImage(unitBgImage, screenWidth / 2, 0, 17);
                graphics.drawImage(unitHealthImage, 11, 1, 20);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(40, 4, 50, 7);
                graphics.setColor(255, 0, 0);
                // Full health (100) fills the 50-pixel box. Likewise, a full tank of 400 gives
                // fuel / 8 = 50 below.
                graphics.fillRect(40, 4, health / 2, 7);
                graphics.drawImage(unitFuelImage, 90, 1, 20);
                graphics.setColor(0, 0, 0);
                graphics.fillRect(111, 4, 50, 7);
                graphics.setColor(0, 0, 255);
                graphics.fillRect(111, 4, fuel / 8, 7);
                graphics.setColor(0, 0, 0);
                // The clock ticks only after the pan has finished, so watching the intro does not
                // cost any time bonus.
                if (frameCounter % 18 == 0 && scrollPhase == 0) {
                    timeElapsed++;
                }
                graphics.drawImage(unitTimeImage, 0, screenHeight, 36);
                drawTimer(graphics);
                // drawTimer draws the value right-aligned at x 55, and these add zeros at x 46 and
                // 37 for values under 10 and under 100. For example, 7 shows as 007 and 42 as 042.
                // At 0 the units zero is drawn twice at x 55.
                if (timeElapsed <= 0) {
                    graphics.drawImage(digitImages[0], 55, screenHeight - 2, 40);
                }
                if (timeElapsed <= 9) {
                    graphics.drawImage(digitImages[0], 46, screenHeight - 2, 40);
                }
                if (timeElapsed <= 99) {
                    graphics.drawImage(digitImages[0], 37, screenHeight - 2, 40);
                }
                // Lives are drawn right to left from the screen's bottom-right corner, 16 pixels
                // apart, using anchor 40 (BOTTOM|RIGHT).
                for (int i = 0; i < lives; i++) {
                    graphics.drawImage(lifeImage, screenWidth - i * 16, screenHeight, 40);
                }
                // The hurry banner covers the top 42 pixels for 59 frames. Resetting the counter
                // to 0 hides it again.
                if (hurryTimer >= 1) {
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, 42);
                    graphics.setColor(0, 0, 0);
                    graphics.drawRect(0, 0, screenWidth, 42);
                    graphics.setColor(0, 0, 0);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    graphics.drawString("Hurry, zip to the", screenWidth / 2, 2, 17);
                    graphics.drawString("next table where", screenWidth / 2, 15, 17);
                    graphics.drawString("thirsty customers await.", screenWidth / 2, 28, 17);
                    hurryTimer++;
                    if (hurryTimer >= 60) {
                        hurryTimer = 0;
                        return;
                    }
                }
            } else {
                // Screens 1 to 3 all draw through drawMenu, so in those states this branch never
                // reaches the crash screen.
                if (screenState >= 1) {
                    drawMenu(graphics);
                    return;
                }
                // Crash screen. The out-of-fuel message takes priority over the health message,
                // and Heidi's image blinks off one frame in five.
                if (crashed == 1) {
                    graphics.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
                    graphics.setColor(0, 0, 0);
                    graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                    if (fuel <= 0) {
                        drawOutlinedText(graphics, "Out of fuel, Heidi", screenWidth / 2, screenHeight / 2 - 10, 0, 0, 0, 255, 255, 255);
                        drawOutlinedText(graphics, "crashes to the ground", screenWidth / 2, screenHeight / 2 + 10, 0, 0, 0, 255, 255, 255);
                    } else if (health <= 0) {
                        drawOutlinedText(graphics, "Try again, fly again", screenWidth / 2, screenHeight / 2, 0, 0, 0, 255, 255, 255);
                    }
                    if (frameCounter % 5 != 0) {
                        graphics.drawImage(midlet.gameCanvas.heidiLeftImage, screenWidth / 2, screenHeight - 2, 33);
                        return;
                    }
                }
            }
        } else {
            // The pause banner is drawn over whatever the last frame left on screen. The label is
            // anchored at the bottom-right corner with anchor 40.
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(255, 255, 255);
            graphics.fillRoundRect(5, screenHeight / 2 - 10, screenWidth - 10, 20, 10, 10);
            graphics.setColor(0, 0, 0);
            graphics.drawString("PAUSED", screenWidth / 2, screenHeight / 2 - 5, 17);
            graphics.drawString("Continue", screenWidth, screenHeight, 40);
        }
    }

    /**
     * Resets digitX to 55 before each draw, because drawDigits moves it left as it goes. The
     * timer's last digit then always ends at x 55.
     */
    final void drawTimer(Graphics graphics) {
        digitX = 55;
        drawDigits(timeElapsed, graphics, screenHeight - 2);
    }

    // Draws the number right to left, one digit image per place
    public final void drawDigits(int value, Graphics graphics, int y) {
        try {
            // Negative values draw nothing.
            if (value < 0) {
                return;
            }
            // Example: 305 draws 5 at digitX, then 0 nine pixels to its left, then 3, ending with
            // digitX 27 lower. A value of 0 draws a single 0, since the recursion stops when rest
            // is 0.
            int digit = value % 10;
            int rest = value / 10;
            graphics.drawImage(digitImages[digit], digitX, y, 40);
            digitX -= 9;
            if (rest != 0) {
                drawDigits(rest, graphics, y);
                return;
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("white Exception caught").append(ex).toString());
        }
    }

    // True when a corner or the centre of the second rectangle lies inside the first
    public final boolean overlaps(Graphics graphics, int x, int y, int w, int height, int px, int py, int pw, int ph) {
        boolean hit;
        // All comparisons are strict, so points lying exactly on an edge don't count, and the
        // graphics argument is unused. Example: a first box (0, 0, 50, 15) and second box (40, 10,
        // 20, 37) overlap, since the top-left point (40, 10) is inside.
        if (px > x && px < x + w && py > y && py < y + height) {
            hit = true;
        } else if (px + pw > x && px + pw < x + w && py > y && py < y + height) {
            hit = true;
        } else if (px + pw > x && px + pw < x + w && py + ph > y && py + ph < y + height) {
            hit = true;
        } else if (px > x && px < x + w && py + ph > y && py + ph < y + height) {
            hit = true;
        } else if (px + pw / 2 > x && px + pw / 2 < x + w && py + ph / 2 > y && py + ph / 2 < y + height) {
            hit = true;
        } else {
            hit = false;
        }
        return hit;
    }

    // Draws text with a dark outline; the first three colour arguments are not used
    public final void drawOutlinedText(Graphics graphics, String text, int x, int y, int u1, int u2, int u3, int r, int g, int b) {
        graphics.setColor(606042);
        // The text is drawn four times, offset by one pixel in each direction, and then once on
        // top in the r, g, b colour. This leaves a one-pixel border around the letters.
        graphics.drawString(text, x - 1, y, 17);
        graphics.drawString(text, x + 1, y, 17);
        graphics.drawString(text, x, y + 1, 17);
        graphics.drawString(text, x, y - 1, 17);
        graphics.setColor(r, g, b);
        graphics.drawString(text, x, y, 17);
    }

    /**
     * Shown while scoreCardPending is 1. After a completed level it lists the parts of levelScore
     * that paint computed at completion, where Fuel Left is the fuel / 4 score part. After the
     * last life is lost (gameOverType 2) it shows only the total.
     */
    public final void drawScoreCard(Graphics graphics) {
        graphics.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        drawOutlinedText(graphics, "Score Card", screenWidth / 2, 10, 0, 0, 0, 255, 255, 255);
        if (gameOverType != 2) {
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int i = 0; i < winLines.length; i++) {
                drawOutlinedText(graphics, winLines[i], screenWidth / 2, 30 + i * 15, 0, 0, 0, 255, 255, 255);
            }
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            drawOutlinedText(graphics, new StringBuffer().append("Fuel Left : ").append(fuel / 4).toString(), screenWidth / 2, 120, 0, 0, 0, 255,
                    255, 255);
            drawOutlinedText(graphics, new StringBuffer().append("Health Left : ").append(health).toString(), screenWidth / 2, 135, 0, 0, 0, 255, 255,
                    255);
            drawOutlinedText(graphics, new StringBuffer().append("Time bonus : ").append(timeBonus).toString(), screenWidth / 2, 150, 0, 0, 0, 255, 255,
                    255);
            drawOutlinedText(graphics, new StringBuffer().append("Level Score : ").append(levelScore).toString(), screenWidth / 2, 165, 0, 0, 0, 255,
                    255, 255);
            drawOutlinedText(graphics, new StringBuffer().append("Total Score : ").append(totalScore).toString(), screenWidth / 2, 185, 0, 0, 0, 255,
                    255, 255);
        } else {
            drawOutlinedText(graphics, new StringBuffer().append("Total Score : ").append(totalScore).toString(), screenWidth / 2, screenHeight / 2, 0, 0, 0, 255,
                    255, 255);
        }
        if (frameCounter % 5 != 0) {
            graphics.drawImage(midlet.gameCanvas.heidiLeftImage, screenWidth / 2, screenHeight - 2, 33);
        }
    }

    /**
     * Draws the non-play screens according to screenState. Screen 1 scrolls the intro text, screen
     * 2 lists levels for selection and screen 3 shows the score card, the end text or the briefing
     * for the current level.
     */
    public final void drawMenu(Graphics graphics) {
        if (screenState == 1) {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
            graphics.drawImage(midlet.gameCanvas.titleImage, screenWidth / 2, 0, 17);
            // The clip keeps the scrolling text below the title, from y 75 down. The full clip is
            // restored before returning so later drawing is not cut off.
            graphics.setClip(0, 75, screenWidth, screenHeight - 75);
            introScroll--;
            // Starting from 0 this takes 250 frames. Line j sits at 185 + 13j + introScroll, so
            // the last of the 16 lines (j = 15, at y 380) has risen to y 130 when the intro ends.
            if (introScroll == -250) {
                screenState = 3;
            }
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            graphics.setColor(0, 0, 0);
            for (int j = 0; j < introLines.length; j++) {
                drawOutlinedText(graphics, introLines[j], screenWidth / 2, 185 + j * 13 + introScroll, 0, 0, 0, 255, 255, 255);
            }
            graphics.setClip(0, 0, screenWidth, screenHeight);
            return;
        }
        // All ten level names are drawn 16 pixels apart, and the selected one is in red. Selection
        // is limited to unlocked levels by keyPressed, not here.
        if (screenState == 2) {
            graphics.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
            graphics.drawString("Load Level", screenWidth / 2, 10, 17);
            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            for (int k = 0; k < levelNames.length; k++) {
                if (k == menuSelection) {
                    graphics.setColor(255, 0, 0);
                    graphics.drawString(levelNames[k], screenWidth / 2, 35 + k * 16, 17);
                } else {
                    graphics.setColor(0, 0, 0);
                    graphics.drawString(levelNames[k], screenWidth / 2, 35 + k * 16, 17);
                }
            }
        } else if (screenState == 3) {
            graphics.drawImage(midlet.gameCanvas.menuBackgroundImage, 0, 0, 20);
            // A pending score card takes over the whole screen. The end text or briefing appears
            // only after fire clears it.
            if (scoreCardPending == 1) {
                drawScoreCard(graphics);
                return;
            }
            if (gameOverType == 1) {
                graphics.drawImage(gameOverImage, screenWidth / 2, 0, 17);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                for (int i = 0; i < winLines.length; i++) {
                    drawOutlinedText(graphics, winLines[i], screenWidth / 2, 60 + i * 15, 0, 0, 0, 255, 255, 255);
                }
            } else if (gameOverType == 2) {
                graphics.drawImage(gameOverImage, screenWidth / 2, 0, 17);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                for (int i = 0; i < loseLines.length; i++) {
                    drawOutlinedText(graphics, loseLines[i], screenWidth / 2, 60 + i * 15, 0, 0, 0, 255, 255, 255);
                }
            } else {
                graphics.setColor(0, 0, 0);
                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // The briefing text depends on the level. Levels 1 to 3 use the one-table text, 4
                // to 7 the two-table text and 8 and up the pretzel story.
                if (level >= 1 && level <= 3) {
                    for (int j = 0; j < tutorialLines.length; j++) {
                        drawOutlinedText(graphics, tutorialLines[j], screenWidth / 2, 30 + j * 15, 0, 0, 0, 255, 255, 255);
                    }
                } else if (level >= 4 && level <= 7) {
                    for (int j = 0; j < tutorialLinesMulti.length; j++) {
                        drawOutlinedText(graphics, tutorialLinesMulti[j], screenWidth / 2, 30 + j * 15, 0, 0, 0, 255, 255, 255);
                    }
                } else if (level >= 8) {
                    for (int j = 0; j < storyLines.length; j++) {
                        drawOutlinedText(graphics, storyLines[j], screenWidth / 2, 20 + j * 15, 0, 0, 0, 255, 255, 255);
                    }
                }
                if (frameCounter % 5 != 0) {
                    graphics.drawImage(midlet.gameCanvas.heidiLeftImage, screenWidth / 2, screenHeight - 2, 33);
                }
            }
        }
    }

    /**
     * Starts a new game from the intro at level 1 with three lives and a zero score. Per-level
     * flags are left to level setup, which runs on the next play frame because needsLevelSetup is
     * set to 1.
     */
    public final void resetGame() {
        heidi.heidiX = 88;
        heidi.heidiY = 208;
        heidi.heidiVelocityY = 0;
        heidi.heidiVelocityX = 0;
        scrollX = 0;
        scrollY = 0;
        fuel = 400;
        health = 100;
        level = 1;
        totalScore = 0;
        levelScore = 0;
        lives = 3;
        needsLevelSetup = 1;
        timeElapsed = 0;
        screenState = 1;
        scoreCardPending = 0;
        introScroll = 0;
        gameOverType = 0;
        scoreCardPending = 0;
        hurryTimer = 0;
    }

    /**
     * Restart after a crash. It restores Heidi's position, speed, fuel and health but keeps the
     * level's deliveries, servings and timers, so progress made before the crash still counts.
     */
    public final void resetPlayer() {
        heidi.heidiX = 88;
        heidi.heidiY = 208;
        heidi.heidiVelocityY = 0;
        heidi.heidiVelocityX = 0;
        scrollX = 0;
        scrollY = 0;
        fuel = 400;
        health = 100;
        hurryTimer = 0;
    }

    /**
     * Loads the stored best names and scores into HighScores' arrays. If totalScore is no higher
     * than any of the five best scores, the other canvas is switched to its "wannacompete" screen.
     * Otherwise a new ScoreScreen is created and shown.
     */
    public final void onGameOver() {
        endFlag = 1;
        HighScores.loadScores(HighScores.bestNames, HighScores.bestScores);
        if (totalScore <= HighScores.bestScores[0] && totalScore <= HighScores.bestScores[1] && totalScore <= HighScores.bestScores[2] && totalScore <= HighScores.bestScores[3] && totalScore <= HighScores.bestScores[4]) {
            midlet.gameCanvas.currentScreen = "wannacompete";
            midlet.display.setCurrent(midlet.gameCanvas);
        } else {
            midlet.scoreScreen = new ScoreScreen(midlet);
            midlet.display.setCurrent(midlet.scoreScreen);
        }
    }

    /**
     * Each action accepts the keypad digit or a device key code. Fire is 5 or -5. Up, down, left
     * and right are 2, 8, 4 and 6 or -1, -2, -3 and -4. -6 and -7 are the FullCanvas soft keys.
     * Thrust keys work only once the intro pan is over.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            case -5:
            case KEY_NUM5:
                // After a crash, fire restarts Heidi in the same level, and the checks below then
                // run on the updated state.
                if (crashed == 1) {
                    health = 100;
                    resetPlayer();
                    crashed = 0;
                }
                // Fire during the intro pan skips it, returning the view to the start position so
                // steering is enabled at once.
                if (scrollPhase >= 1) {
                    scrollPhase = 0;
                    scrollX = 0;
                    scrollY = 0;
                }
                // Fire runs these checks in order, each seeing the state the previous one left. A
                // pending score card is only dismissed; the next press leaves screen 3 for play. A
                // finished game goes on to onGameOver.
                if (screenState == 3 && scoreCardPending == 0) {
                    screenState = 0;
                    if (gameOverType > 0) {
                        onGameOver();
                    }
                }
                if (screenState == 3 && scoreCardPending == 1) {
                    scoreCardPending = 0;
                }
                // Level select: the chosen row becomes the level, and screen 3 shows its briefing.
                // needsLevelSetup is not set here, so setup runs only if it is still pending.
                if (screenState == 2) {
                    level = menuSelection + 1;
                    screenState = 3;
                }
                // Fire on the intro skips straight to screen 3.
                if (screenState == 1) {
                    screenState = 3;
                    return;
                }
                break;
            case -4:
            case KEY_NUM6:
                // Right thrust is moveDirection 3, which raises heidiVelocityX. Left (case -3) is
                // moveDirection 2, which lowers it.
                if (scrollPhase == 0) {
                    heidi.moveDirection = 3;
                    return;
                }
                break;
            case -3:
            case KEY_NUM4:
                if (scrollPhase == 0) {
                    heidi.moveDirection = 2;
                    return;
                }
                break;
            case -2:
            case KEY_NUM8:
                // Down moves the selection to the next row and wraps to 0 after the last unlocked
                // level.
                if (screenState == 2) {
                    menuSelection++;
                    if (menuSelection > HighScores.maxLevelReached - 1) {
                        menuSelection = 0;
                        return;
                    }
                }
                break;
            case -1:
            case KEY_NUM2:
                // Up moves the selection to the previous row, wrapping to the last unlocked level.
                // Once the pan is over, the same key also sets upward thrust.
                if (screenState == 2) {
                    menuSelection--;
                    if (menuSelection < 0) {
                        menuSelection = HighScores.maxLevelReached - 1;
                    }
                }
                if (scrollPhase == 0) {
                    heidi.moveDirection = 1;
                    return;
                }
                break;
            default:
                // The left soft key leaves this canvas for the other canvas's "submenu" screen,
                // resetting that canvas's frame counter first.
                if (keyCode == -6) {
                    midlet.gameCanvas.frameCounter = 0;
                    midlet.gameCanvas.currentScreen = "submenu";
                    midlet.display.setCurrent(midlet.gameCanvas);
                    return;
                }
                // The right soft key toggles pause.
                if (keyCode == -7) {
                    if (paused) {
                        paused = false;
                        return;
                    }
                    if (!paused) {
                        paused = true;
                    }
                }
                break;
        }
    }

    /**
     * Releasing right, left or up sets moveDirection to 0. This stops thrust and fuel use and lets
     * settleOnGround apply gravity again. Releasing down changes nothing.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -4:
            case KEY_NUM6:
                heidi.moveDirection = 0;
                break;
            case -3:
            case KEY_NUM4:
                heidi.moveDirection = 0;
                return;
            case -2:
            case KEY_NUM8:
                return;
            case -1:
            case KEY_NUM2:
                heidi.moveDirection = 0;
                return;
            default:
                break;
        }
    }

    // The player character: position, velocity and jetpack thrust direction
    private final class Heidi {
        /**
         * World x of Heidi's centre. heidiY is the world y of her feet, matching the
         * BOTTOM|HCENTER anchor (33) used to draw her.
         */
        int heidiX;
        /**
         * Pixels per frame. Thrust moves it only within -5 to 5, but the pushes from walls and
         * obstacles add one more each time.
         */
        int heidiVelocityX;
        int heidiY;
        /**
         * Negative is upward. Thrust stops lowering it at -8, gravity stops raising it at 10, and
         * bounces and landings also change it.
         */
        int heidiVelocityY;
        /**
         * 0 is no key held, 1 is up, 2 is left thrust and 3 is right thrust. Values 2 and 3 use
         * sprites and carried-item offsets that mirror each other.
         */
        int moveDirection;
        /**
         * Counts calls to drawHeidi. Gravity and ground friction act on every third value, and the
         * flame shows on values 0 and 2 mod 4.
         */
        int animFrame;
        Image currentImage;
        private final HeidiGameCanvas canvas;

        Heidi() {
            canvas = HeidiGameCanvas.this;
            heidiX = 88;
            heidiY = 208;
        }

        /**
         * Moves Heidi one frame and then draws her. In order, it applies thrust from the held
         * direction, ground friction, and the horizontal move or wall bounce. It then applies
         * gravity and the floor bounce through settleOnGround, and finally draws the flame, the
         * sprite and the items she carries.
         */
        final void drawHeidi(Graphics graphics) {
            try {
                animFrame++;
                if (moveDirection == 1) {
                    currentImage = canvas.heidiIdleImage;
                    // Thrust builds speed only while Heidi is in the air or resting on something.
                    // When she is pressed against the side of an obstacle (inContact set with no
                    // landed flag), thrust adds nothing, but fuel is still spent. inContact here is
                    // the value left by the previous frame's collision pass, because paint clears
                    // and recomputes it only after drawHeidi returns.
                    if (heidiVelocityY > -8 && (!canvas.inContact || canvas.landedOnTable == 1 || canvas.landedOnTable2 == 1 || canvas.landedOnPlatform == 1 || canvas.landedOnBarrel == 1)) {
                        heidiVelocityY--;
                    }
                    // Fuel is spent on every frame a direction is held, whether or not the speed
                    // changed.
                    canvas.fuel--;
                    if (canvas.fuel < 0) {
                        canvas.fuel = 0;
                    }
                }
                if (moveDirection == 2) {
                    currentImage = canvas.heidiRightImage;
                    if (heidiVelocityX > -5 && (!canvas.inContact || canvas.landedOnTable == 1 || canvas.landedOnTable2 == 1 || canvas.landedOnPlatform == 1 || canvas.landedOnBarrel == 1)) {
                        heidiVelocityX--;
                    }
                    canvas.fuel--;
                    if (canvas.fuel < 0) {
                        canvas.fuel = 0;
                    }
                } else if (moveDirection == 3) {
                    currentImage = canvas.heidiLeftImage;
                    if (heidiVelocityX < 5 && (!canvas.inContact || canvas.landedOnTable == 1 || canvas.landedOnTable2 == 1 || canvas.landedOnPlatform == 1 || canvas.landedOnBarrel == 1)) {
                        heidiVelocityX++;
                    }
                    canvas.fuel--;
                    if (canvas.fuel < 0) {
                        canvas.fuel = 0;
                    }
                } else if (moveDirection == 0) {
                    currentImage = canvas.heidiIdleImage;
                }
                // Friction: on every third frame while she rests on an obstacle or sits exactly at
                // the floor line, horizontal speed moves 1 toward 0. A slide at 5 therefore stops
                // after 15 frames.
                if (heidiVelocityX != 0 && animFrame % 3 == 0 && (canvas.landedOnPlatform == 1 || canvas.landedOnTable == 1 || canvas.landedOnTable2 == 1 || heidiY == canvas.screenHeight || canvas.landedOnBarrel == 1)) {
                    if (heidiVelocityX > 0) {
                        heidiVelocityX--;
                    } else if (heidiVelocityX < 0) {
                        heidiVelocityX++;
                    }
                }
                // Horizontal limits. She moves only while her x stays between 10 and 342 after the
                // step. For example, at heidiX 340 with speed 3 the limit is 339. Speed becomes
                // -4, health drops by 8 and x doesn't change this frame.
                if (canvas.heidi.heidiX < 352 - heidiVelocityX - 10 && canvas.heidi.heidiX > -canvas.heidi.heidiVelocityX + 10) {
                    heidiX += heidiVelocityX;
                } else if (canvas.heidi.heidiX >= 352 - heidiVelocityX - 10) {
                    canvas.heidi.heidiVelocityX = -Math.abs(canvas.heidi.heidiVelocityX);
                    canvas.heidi.heidiVelocityX--;
                    canvas.health -= Math.abs(canvas.heidi.heidiVelocityX) * 2;
                    if (canvas.health < 0) {
                        canvas.health = 0;
                    }
                } else if (canvas.heidi.heidiX <= -canvas.heidi.heidiVelocityX + 10) {
                    canvas.heidi.heidiVelocityX = Math.abs(-canvas.heidi.heidiVelocityX);
                    canvas.heidi.heidiVelocityX++;
                    canvas.health -= Math.abs(canvas.heidi.heidiVelocityX) * 2;
                    if (canvas.health < 0) {
                        canvas.health = 0;
                    }
                }
                // The floor line is screenHeight in world y. Gravity and the floor bounce run here
                // every frame. Table, platform and barrel landings in paint call settleOnGround
                // again with their own top edge.
                settleOnGround(canvas.screenHeight);
                // The flame shows on two of every four frames, so it flickers. The offsets place
                // it below her for up thrust and to one side for sideways thrust.
                if (moveDirection == 1) {
                    if (animFrame % 4 == 0) {
                        graphics.drawImage(canvas.flameImage1, heidiX + canvas.scrollX - 7, heidiY + canvas.scrollY - 10, 20);
                    }
                    if (animFrame % 4 == 2) {
                        graphics.drawImage(canvas.flameImage2, heidiX + canvas.scrollX - 7, heidiY + canvas.scrollY - 10, 20);
                    }
                } else if (moveDirection == 2) {
                    if (animFrame % 4 == 0) {
                        graphics.drawImage(canvas.flameImage1, heidiX + canvas.scrollX + 9 - 15, heidiY + canvas.scrollY - 12, 20);
                    }
                    if (animFrame % 4 == 2) {
                        graphics.drawImage(canvas.flameImage2, heidiX + canvas.scrollX + 9 - 15, heidiY + canvas.scrollY - 12, 20);
                    }
                    // Until the pretzel is collected she carries a glass. After that the pretzel
                    // image is drawn 5 pixels lower at the same spot.
                    if (canvas.pretzelCollected == 0) {
                        graphics.drawImage(canvas.frontGlassImage, heidiX + canvas.scrollX - 11, heidiY + canvas.scrollY - 28, 20);
                    } else {
                        graphics.drawImage(canvas.pretzelImage, heidiX + canvas.scrollX - 11, heidiY + canvas.scrollY - 28 + 5, 20);
                    }
                } else if (moveDirection == 3) {
                    if (animFrame % 4 == 0) {
                        graphics.drawImage(canvas.flameImage1, heidiX + canvas.scrollX - 9, heidiY + canvas.scrollY - 12, 20);
                    }
                    if (animFrame % 4 == 2) {
                        graphics.drawImage(canvas.flameImage2, heidiX + canvas.scrollX - 9, heidiY + canvas.scrollY - 12, 20);
                    }
                    if (canvas.pretzelCollected == 0) {
                        graphics.drawImage(canvas.frontGlassImage, heidiX + canvas.scrollX + 5, heidiY + canvas.scrollY - 28, 20);
                    } else {
                        graphics.drawImage(canvas.pretzelImage, heidiX + canvas.scrollX + 5, heidiY + canvas.scrollY - 28 + 5, 20);
                    }
                }
                graphics.drawImage(currentImage, heidiX + canvas.scrollX, heidiY + canvas.scrollY, 33);
                if (moveDirection != 1 && moveDirection != 0) {
                    if (moveDirection == 2) {
                        if (canvas.pretzelCollected == 0) {
                            graphics.drawImage(canvas.frontGlassImage, heidiX + canvas.scrollX - 5, heidiY + canvas.scrollY - 24, 20);
                        } else {
                            graphics.drawImage(canvas.pretzelImage, heidiX + canvas.scrollX - 5, heidiY + canvas.scrollY - 24 + 5, 20);
                        }
                    } else if (moveDirection == 3) {
                        if (canvas.pretzelCollected == 0) {
                            graphics.drawImage(canvas.frontGlassImage, heidiX + canvas.scrollX + 1, heidiY + canvas.scrollY - 24, 20);
                        } else {
                            graphics.drawImage(canvas.pretzelImage, heidiX + canvas.scrollX + 1, heidiY + canvas.scrollY - 24 + 5, 20);
                        }
                    }
                } else if (canvas.pretzelCollected == 0) {
                    graphics.drawImage(canvas.frontGlassImage, heidiX + canvas.scrollX - 12, heidiY + canvas.scrollY - 24, 20);
                    graphics.drawImage(canvas.frontGlassImage, heidiX + canvas.scrollX + 6, heidiY + canvas.scrollY - 24, 20);
                } else {
                    graphics.drawImage(canvas.pretzelImage, heidiX + canvas.scrollX - 12, heidiY + canvas.scrollY - 24 + 5, 20);
                    graphics.drawImage(canvas.pretzelImage, heidiX + canvas.scrollX + 6, heidiY + canvas.scrollY - 24 + 5, 20);
                }
            } catch (Exception ex) {
                System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
            }
        }

        // Applies gravity and bounces off the given ground line and the top of the level
        final void settleOnGround(int groundY) {
            // Gravity adds 1 to the downward speed only every third frame. It applies only while
            // no direction is held, Heidi is above groundY and inContact was not set. The speed
            // stops growing at 10, so a free fall from rest reaches 10 after about 30 frames.
            if (animFrame % 3 == 0 && heidiY < groundY && !canvas.inContact && heidiVelocityY < 10 && moveDirection == 0) {
                heidiVelocityY++;
            }
            // Position changes by the speed while she is above the ground, or when the speed
            // points up. A downward speed at or below ground does not push her further in.
            if (heidiY < groundY || heidiVelocityY <= 0) {
                heidiY += heidiVelocityY;
            }
            // Reaching groundY reverses the speed at two thirds, rounded toward zero: 9 becomes -6
            // and 1 becomes 0, so small drops settle. The rebound lifts her at once, and health
            // drops by twice the rebound speed. At rest with zero speed nothing is lost.
            if (heidiY >= groundY) {
                heidiVelocityY = -(heidiVelocityY * 2 / 3);
                if (heidiY < groundY || heidiVelocityY < 0) {
                    heidiY += heidiVelocityY;
                }
                canvas.health -= Math.abs(canvas.heidi.heidiVelocityY) * 2;
                if (canvas.health < 0) {
                    canvas.health = 0;
                }
            }
            // Ceiling of the level. When heidiY is above -276 minus the speed, the speed is forced
            // downward. For example, heidiY -280 with speed -4 gives a limit of -272, so the speed
            // becomes 4 and health drops by 8.
            if (heidiY < -308 - heidiVelocityY + 32) {
                canvas.heidi.heidiVelocityY = Math.abs(-canvas.heidi.heidiVelocityY);
                canvas.health -= Math.abs(canvas.heidi.heidiVelocityY) * 2;
                if (canvas.health < 0) {
                    canvas.health = 0;
                }
            }
        }
    }
}
