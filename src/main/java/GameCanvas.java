/*
 * Draws the game's menus full-screen and turns key presses into moves between them or into calls
 * on the game canvas that the midlet holds. Which screen is drawn and how keys act both follow
 * currentScreen. The menu screens get their labels from menuItems, which paint uses to draw the
 * rows and keyPressed uses to wrap the selection. showScreen resets the frame count and the
 * selection, so each screen opens at its first item. The soundEnabled flag, totalScore, resetGame
 * and screenState on the game canvas, and the static arrays in HighScores, are read or changed
 * from here.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu canvas. currentScreen names the screen it shows: "menu" (the main menu), "submenu",
 * "wannacompete" or "highscores".
 */
public final class GameCanvas extends FullCanvas {
    template midlet;
    int screenWidth;
    int screenHeight;
    Image menuBackgroundImage;
    Image titleImage;
    Image heidiLeftImage;
    // Frames since the screen was opened
    int frameCounter = 0;
    String currentScreen = "menu";
    int selection = 0;

    GameCanvas(template midlet) {
        this.midlet = midlet;
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            menuBackgroundImage = Image.createImage("/bg.png");
            titleImage = Image.createImage("/gameover.png");
            heidiLeftImage = Image.createImage("/heidi2.png");
        } catch (Exception ex) {
            // All three loads share one try, so a failure leaves that image and every image after
            // it null.
            System.out.println(new StringBuffer().append("Exception caught ").append(ex).toString());
        }
    }

    public final void showScreen(String screen) {
        currentScreen = screen;
        frameCounter = 0;
        selection = 0;
    }

    // Each time the canvas is shown, the selection starts at the top
    protected final void showNotify() {
        selection = 0;
    }

    /**
     * Builds a new array on each call. The submenu has two items and any other screen has five.
     * The fourth label follows soundEnabled, so toggling sound changes it on the next paint.
     */
    final String[] menuItems() {
        if (currentScreen.equals("submenu")) {
            return new String[] {"Continue", "Main Menu"};
        }
        return new String[] {"New Game", "Load Level", "High Scores", midlet.heidiGameCanvas.soundEnabled ? "Sound On" : "Sound Off", "Exit"};
    }

    public final void paint(Graphics graphics) {
        // Counts paints, so the Heidi image at the end blinks: it is drawn on frames 1 to 4 and
        // skipped on frame 5, when frameCounter % 5 is 0.
        frameCounter++;
        // Anchors are MIDP Graphics sums: 20 is TOP|LEFT, 17 is TOP|HCENTER, 24 is TOP|RIGHT, 36
        // is BOTTOM|LEFT and 33 is BOTTOM|HCENTER.
        graphics.drawImage(menuBackgroundImage, 0, 0, 20);
        graphics.drawImage(titleImage, screenWidth / 2, 0, 17);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(0, 0, 0);
        if (currentScreen.equals("wannacompete")) {
            graphics.drawString(new StringBuffer().append("Total Score : ").append(midlet.heidiGameCanvas.totalScore).toString(), screenWidth / 2, 70, 17);
            graphics.drawString("Fire to try again", screenWidth / 2, 100, 17);
            // Drawn over the left soft key, which reaches keyPressed as -6 and returns to the main
            // menu.
            graphics.drawString("Menu", 0, screenHeight, 36);
        } else if (currentScreen.equals("highscores")) {
            graphics.drawString("High Scores", screenWidth / 2, 60, 17);
            // Five rows 16 pixels apart from y 80: names left-aligned at x 20, scores
            // right-aligned 20 pixels from the right edge.
            for (int i = 0; i < 5; i++) {
                graphics.drawString(HighScores.bestNames[i], 20, 80 + i * 16, 20);
                graphics.drawString(new StringBuffer().append(HighScores.bestScores[i]).toString(), screenWidth - 20, 80 + i * 16, 24);
            }
        } else {
            String[] items = menuItems();
            for (int i = 0; i < items.length; i++) {
                if (i == selection) {
                    graphics.setColor(255, 0, 0);
                } else {
                    graphics.setColor(0, 0, 0);
                }
                // Rows start at y 70, 16 pixels apart; on the main menu, Exit (index 4) sits at y
                // 134.
                graphics.drawString(items[i], screenWidth / 2, 70 + i * 16, 17);
            }
        }
        if (frameCounter % 5 != 0) {
            graphics.drawImage(heidiLeftImage, screenWidth / 2, screenHeight - 2, 33);
        }
    }

    public final void keyPressed(int keyCode) {
        HeidiGameCanvas game = midlet.heidiGameCanvas;
        // Fire is key code -5 or the 5 key. Up is -1 or 2, down is -2 or 8, and the soft keys
        // arrive as -6 and -7.
        boolean fire = keyCode == -5 || keyCode == KEY_NUM5;
        // Counted for the current screen before branching; only the two menu screens use it.
        int count = menuItems().length;
        if (currentScreen.equals("wannacompete")) {
            if (fire) {
                game.resetGame();
                midlet.display.setCurrent(game);
            } else if (keyCode == -6) {
                showScreen("menu");
            }
        } else if (currentScreen.equals("highscores")) {
            if (fire) {
                showScreen("menu");
            }
        } else if (keyCode == -1 || keyCode == KEY_NUM2) {
            // Adding count - 1 instead of subtracting 1 keeps the sum non-negative, because Java's
            // % keeps the sign. On the main menu, (0 + 5 - 1) % 5 = 4 moves from New Game to Exit.
            selection = (selection + count - 1) % count;
        } else if (keyCode == -2 || keyCode == KEY_NUM8) {
            // For example, (4 + 1) % 5 = 0 moves from Exit back to New Game.
            selection = (selection + 1) % count;
        } else if (fire && currentScreen.equals("submenu")) {
            if (selection == 0) {
                // Continue shows the game without resetGame, so the game keeps its state; the
                // submenu test checks that fuel is unchanged.
                midlet.display.setCurrent(game);
            } else {
                showScreen("menu");
            }
        } else if (fire) {
            // New Game and Load Level both reset the game; Load Level then sets screenState to 2,
            // where the tests find the level choice.
            if (selection == 0 || selection == 1) {
                game.resetGame();
                if (selection == 1) {
                    game.screenState = 2;
                }
                midlet.display.setCurrent(game);
            } else if (selection == 2) {
                showScreen("highscores");
            } else if (selection == 3) {
                // Turning sound off stops the intro player; turning it on only sets the flag and
                // starts nothing.
                game.soundEnabled = !game.soundEnabled;
                if (!game.soundEnabled) {
                    try {
                        midlet.introPlayer.stop();
                    } catch (Exception ex) {
                        // If stopping fails, the message is printed and the flag stays off.
                        System.out.println(new StringBuffer().append("cant stop ").append(ex).toString());
                    }
                }
            } else {
                // Index 4, Exit; this branch also takes any selection above 3.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
            }
        }
    }
}
