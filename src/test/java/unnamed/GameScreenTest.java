/*
 * Drives the game screen in the running MIDlet and checks each result by reading the stored game
 * back. Each case writes a board and scores with save and opens the game with playNow. It then
 * sends keys, taps or swipes, goes back to the menu so the game stores its state, and reads that
 * state with saved, savedScore and best. New tiles are random, so boards are compared with
 * assertOneNewTile or assertNewBoard instead of exactly.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Games go in through the program's own saved game: a board and score stored before Play now,
 * read back from what saveGame stores when the game goes back to the menu.
 */
public class GameScreenTest {
    private static final String[] STORES = {"rs_best_score", "rs_current_score", "rs_game_board_state"};
    private static final RecordStorage store = new RecordStorage();
    private static final int[][] WIN = {{1024, 1024, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    // Rows as seen on the screen. The store keeps board[x][y], x the column, column by column.
    private static void save(int[][] rows, int score, int best) {
        String state = "";
        // Builds the string column by column, each value followed by a space. For rows
        // {{2,2,4,0},{0,0,0,2},{0,0,0,2},{0,0,0,4}} it reads "2 0 0 0 2 0 0 0 4 0 0 0 0 2 2 4 ".
        for (int x = 0; x < 4; x++) {
            for (int y = 0; y < 4; y++) {
                state += rows[y][x] + " ";
            }
        }
        RecordStorage.saveBoardState(state);
        store.writeInt("rs_current_score", score);
        store.writeInt("rs_best_score", best);
    }

    private static int[][] saved() {
        String[] values = store.loadBoardState("").trim().split(" ");
        int[][] rows = new int[4][4];
        for (int i = 0; i < 16; i++) {
            // Reverses save's order, so value i goes to row i % 4 and column i / 4; value 5 lands
            // in row 1, column 1. The trim above drops save's trailing space before the split.
            rows[i % 4][i / 4] = Integer.parseInt(values[i]);
        }
        return rows;
    }

    private static int savedScore() {
        return store.readInt("rs_current_score", -1);
    }

    private static int best() {
        return store.readInt("rs_best_score", -1);
    }

    private static void playNow() {
        Phone.menu();
        Phone.tap(120, 125);
        Phone.waitFor(GameScreen.class);
    }

    private static void backToMenu() {
        // Key code -7 leaves the game. Waiting for MenuScreen lets the save made on the way finish
        // before the stores are read.
        Phone.key(-7);
        Phone.waitFor(MenuScreen.class);
    }

    /** Plays one move on a saved game and returns the board that saveGame stored. */
    private static int[][] move(int[][] rows, int score, int gameAction) {
        save(rows, score, 0);
        playNow();
        Phone.action(gameAction);
        backToMenu();
        return saved();
    }

    /** actual is expected with one new 2 or 4 in a cell that expected leaves empty. */
    private static void assertOneNewTile(int[][] expected, int[][] actual) {
        int added = 0;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                if (expected[y][x] != actual[y][x]) {
                    // A changed cell must have been empty in expected, so a tile moved to the
                    // wrong place fails here instead of counting as the new tile.
                    assertEquals("row " + y + " column " + x, 0, expected[y][x]);
                    assertTrue(actual[y][x] == 2 || actual[y][x] == 4);
                    added++;
                }
            }
        }
        assertEquals(1, added);
    }

    /** A new game: two tiles of 2 or 4. */
    private static void assertNewBoard(int[][] rows) {
        int tiles = 0;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 4; x++) {
                if (rows[y][x] != 0) {
                    assertTrue(rows[y][x] == 2 || rows[y][x] == 4);
                    tiles++;
                }
            }
        }
        assertEquals(2, tiles);
    }

    private static int blue(int x, int y) {
        return Phone.pixel(x, y) & 0xFF;
    }

    // The "Ещё раз" button, drawn only once the game has ended.
    private static boolean continueShown() {
        return (Phone.pixel(87, 205) & 0xFFFFFF) == 0x8F7A66;
    }

    @Test
    public void playNowOnAFreshInstallStartsANewGameAndKeepsTheBestScore() throws Exception {
        for (int i = 0; i < STORES.length; i++) {
            // Opening with create first makes sure the store exists, so deleteRecordStore does not
            // fail on a store that was never made.
            RecordStore.openRecordStore(STORES[i], true).closeRecordStore();
            RecordStore.deleteRecordStore(STORES[i]);
        }
        store.writeInt("rs_best_score", 50);
        playNow();
        backToMenu();
        assertNewBoard(saved());
        assertEquals(0, savedScore());
        assertEquals(50, best());
    }

    @Test
    public void arrowKeysSlideAndMergeEachTileOnceAMove() {
        int[][] rows = {{2, 2, 4, 0}, {0, 0, 0, 2}, {0, 0, 0, 2}, {0, 0, 0, 4}};
        // LEFT turns row {2, 2, 4, 0} into {4, 4, 0, 0}. The two 2s merge, and the new 4 does not
        // merge again with the 4 beside it. That merge raises the score from 10 to 14. Column 3,
        // holding 0, 2, 2, 4, behaves the same way under UP and DOWN.
        assertOneNewTile(new int[][]{{4, 4, 0, 0}, {2, 0, 0, 0}, {2, 0, 0, 0}, {4, 0, 0, 0}},
                move(rows, 10, Canvas.LEFT));
        assertEquals(14, savedScore());
        assertOneNewTile(new int[][]{{0, 0, 4, 4}, {0, 0, 0, 2}, {0, 0, 0, 2}, {0, 0, 0, 4}},
                move(rows, 10, Canvas.RIGHT));
        assertEquals(14, savedScore());
        assertOneNewTile(new int[][]{{2, 2, 4, 4}, {0, 0, 0, 4}, {0, 0, 0, 0}, {0, 0, 0, 0}},
                move(rows, 10, Canvas.UP));
        assertEquals(14, savedScore());
        assertOneNewTile(new int[][]{{0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 4}, {2, 2, 4, 4}},
                move(rows, 10, Canvas.DOWN));
        assertEquals(14, savedScore());
    }

    @Test
    public void noTileAppearsWhenNothingMoves() {
        int[][] rows = {{2, 4, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        // Row {2, 4, 0, 0} is already packed left and has no equal pair, so the board and the
        // score of 10 come back unchanged.
        assertArrayEquals(rows, move(rows, 10, Canvas.LEFT));
        assertEquals(10, savedScore());
    }

    @Test
    public void theLongerAxisOfASwipePicksTheDirection() {
        int[][] rows = {{0, 0, 0, 0}, {0, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
        save(rows, 0, 0);
        playNow();
        // The swipe moves 170 across and 30 down, so it counts as RIGHT and the 2 in row 1 goes to
        // column 3.
        Phone.swipe(30, 110, 200, 140);
        backToMenu();
        assertOneNewTile(new int[][]{{0, 0, 0, 0}, {0, 0, 0, 2}, {0, 0, 0, 0}, {0, 0, 0, 0}}, saved());

        save(rows, 0, 0);
        playNow();
        // This swipe moves 30 left and 200 up, so it counts as UP and the 2 goes to row 0.
        Phone.swipe(130, 300, 100, 100);
        backToMenu();
        assertOneNewTile(new int[][]{{0, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, saved());
    }

    @Test
    public void winAndLossShowTheirEndAndStoreAHigherScoreAsBest() {
        save(WIN, 100, 50);
        playNow();
        // The merge makes a 2048, which wins the game. The score becomes 100 + 2048 = 2148, above
        // the stored best of 50.
        Phone.action(Canvas.LEFT);
        assertTrue(continueShown());
        assertTrue("yellow shade", blue(0, 290) < 0x80);
        backToMenu();
        assertEquals(2148, best());
        assertArrayEquals(new int[4][4], saved());
        assertEquals(0, savedScore());

        // No equal neighbours either way once the new tile fills the last cell.
        save(new int[][]{{0, 8, 16, 32}, {64, 128, 256, 8}, {8, 16, 32, 64}, {64, 128, 256, 8}}, 10, 5000);
        playNow();
        // Row 0 slides to {8, 16, 32, 0} and the new 2 or 4 fills the last cell. The score of 10
        // stays below the best of 5000, so the best is kept.
        Phone.action(Canvas.LEFT);
        assertTrue(continueShown());
        assertTrue("grey shade", blue(0, 290) > 0xB0);
        backToMenu();
        assertEquals(5000, best());
        assertArrayEquals(new int[4][4], saved());
    }

    @Test
    public void aFullBoardWithEqualNeighboursInEitherDirectionIsNotOver() {
        // After LEFT the board is full, but column 0 holds 64, 64, 64. A vertical merge is still
        // possible, so play goes on with one new tile.
        assertOneNewTile(new int[][]{{8, 16, 32, 0}, {64, 128, 256, 8}, {64, 16, 32, 64}, {64, 128, 256, 8}},
                move(new int[][]{{0, 8, 16, 32}, {64, 128, 256, 8}, {64, 16, 32, 64}, {64, 128, 256, 8}},
                        0, Canvas.LEFT));
        // After UP the new tile fills row 3, column 0. Row 1 holds 128, 128, 128, so a horizontal
        // merge keeps the game going.
        assertOneNewTile(new int[][]{{8, 64, 8, 64}, {16, 128, 128, 128}, {32, 256, 32, 256}, {0, 8, 64, 8}},
                move(new int[][]{{0, 64, 8, 64}, {8, 128, 128, 128}, {16, 256, 32, 256}, {32, 8, 64, 8}},
                        0, Canvas.UP));
    }

    @Test
    public void newGameButtonFireAndPlayAgainClearTheBoard() {
        // Three ways to start a new game: a tap at (190, 60), the FIRE key, or a win with LEFT
        // followed by a tap on the end screen at (120, 215).
        Runnable[] newGame = {
            () -> Phone.tap(190, 60),
            () -> Phone.action(Canvas.FIRE),
            () -> {
                Phone.action(Canvas.LEFT);
                Phone.tap(120, 215);
            },
        };
        for (int i = 0; i < newGame.length; i++) {
            save(WIN, 100, 0);
            playNow();
            newGame[i].run();
            backToMenu();
            assertNewBoard(saved());
            assertEquals(0, savedScore());
        }
    }

    @Test
    public void menuIconSoftKeyAndBackStoreTheGameThatPlayNowResumes() {
        save(new int[][]{{2, 2, 0, 0}, {0, 4, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, 30, 0);
        playNow();
        Phone.action(Canvas.LEFT);
        Phone.tap(20, 60);
        Phone.waitFor(MenuScreen.class);
        int[][] left = saved();
        assertOneNewTile(new int[][]{{4, 0, 0, 0}, {4, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, left);
        assertEquals(34, savedScore());

        playNow();
        backToMenu();
        assertArrayEquals(left, saved());
        assertEquals(34, savedScore());

        // With this keyboard type the game is left through the command labelled Назад. The finally
        // block clears the property so later cases use the default keypad rules.
        System.setProperty("com.nokia.keyboard.type", "OnekeyBack");
        try {
            playNow();
            Phone.command("Назад");
            Phone.waitFor(MenuScreen.class);
        } finally {
            System.clearProperty("com.nokia.keyboard.type");
        }
        assertArrayEquals(left, saved());
        assertEquals(34, savedScore());
    }
}
