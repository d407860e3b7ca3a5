/*
 * Runs one 4x4 game of 2048 on a full-screen canvas. The constructor restores score, best score
 * and board from RecordStorage, lays out tiles and buttons from the screen size, and starts a
 * thread running run. Key and pointer handlers queue moves in pendingMove, and run applies each
 * one by rotating board so the move becomes a slide toward index 0, then spawns a tile and checks
 * for a win or loss. paint redraws from board, and saveGame writes score and board back before the
 * screen switches to the menu.
 */
package unnamed;

import com.bridero._2048puzzle.Midlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends Canvas implements Runnable, CommandListener {

    private static final Command BACK_COMMAND =
	new Command("Назад", Command.BACK, 0);
    private Midlet ui;
    private int width, height;
    private int score = 0;
    /**
     * Best score as read from the store; during play only restart rereads it, while run writes a
     * higher score straight to the store.
     */
    private int bestScore;
    /**
     * Pixel edges of the board, taken from the first and last tile in the constructor and used for
     * hit tests and layout.
     */
    private int boardTop, boardBottom, boardLeft, boardRight;
    /**
     * Point of the last pointer press; pointerReleased treats 0,0 as no press recorded.
     */
    private int downX = 0, downY = 0;
    /**
     * board[i][j] is drawn in screen column i and row j, so a slide along the second index moves
     * tiles vertically.
     */
    private int[][] board = new int[4][4];
    /**
     * -1 means no move is queued; 0 is left, 1 right, 2 up, 3 down. The run loop resets it to -1
     * when it takes the move, so a move queued while one is applied is kept.
     */
    private volatile int pendingMove = -1;
    private boolean moved;

    // tile things
    private Tile tile; // reference that changes over various fields
    private Tile[][] tiles; // blueprint of our grid's visual components.

    // UI components
    private MenuItem backButton;
    private MenuItem menuButton;
    private MenuItem newGameButton;
    private MenuItem continueButton;

    // states
    private boolean lost, won;

    private RecordStorage store;

    public GameScreen(Midlet m) {
	ui = m;

	setFullScreenMode(true);
	store = new RecordStorage();
	// A saved game is resumed; when nothing is stored, the defaults give scores of 0 and an empty
	// board.
	bestScore = store.readInt("rs_best_score", 0);
	score = store.readInt("rs_current_score", 0);
	board = parseBoard(store.loadBoardState(
	    "0 0 0 0 0 0 0 0 " + "0 0 0 0 0 0 0 0"));

	// init defaults
	this.width = getWidth();
	this.height = getHeight();
	won = false;
	lost = false;

	// The back button must exist before initTiles, which reads its height when the screen is 400
	// pixels tall.
	if (height == 400 ||
	    (width > height && hasPointerEvents())) {
	    backButton = new MenuItem("Назад");
	    backButton.width = 85;
	    backButton.height = 30;
	    backButton.x = width - (backButton.width + 5);
	    backButton.y = height - (backButton.height + 5);
	}

	initTiles();
	boardTop = tiles[0][0].y;
	boardLeft = tiles[0][0].x;
	// Example: 240x400 portrait gives 60-pixel tiles and a 40-pixel pad, so the board spans x
	// 0..240 and y 120..360.
	boardBottom = tiles[3][3].y + tiles[3][3].height;
	boardRight = tiles[3][3].x + tiles[3][3].width;

	if (hasPointerEvents()) {
	    if (width < height) {
		// set top buttons to be seen
		menuButton = new MenuItem(Images.menuIcon);
		menuButton.width = Images.menuIcon.getWidth() << 1;
		menuButton.height = 30;
		menuButton.x = 5;
		// Sits 5 pixels above the board; with a top of 120 that puts it at y 85.
		menuButton.y = boardTop - (menuButton.height + 5);

		newGameButton = new MenuItem("Новая игра");
		newGameButton.width = 85;
		newGameButton.height = 30;
		newGameButton.x = width - (newGameButton.width + 5);
		newGameButton.y = menuButton.y;
	    }
	}

	// others
	continueButton = new MenuItem("Ещё раз");
	continueButton.width = 85;
	continueButton.height = 30;
	// Centred across the board, with its top at the board's vertical middle.
	continueButton.x = (boardLeft + boardRight - continueButton.width) / 2;
	continueButton.y = (boardTop + boardBottom) / 2;

	// A fresh or finished game, saved as all zeros, starts with two random tiles.
	if (isBoardEmpty(board)) {
	    spawnTile(board);
	    spawnTile(board);
	    repaint();
	}

	if (Midlet.isOneKeyBackKeyboard()) {
	    addCommand(BACK_COMMAND);
	}
	setCommandListener(this);
	
	// Moves are applied on this thread, not in the event handlers.
	new Thread(this).start();
    }

    private static boolean isBoardEmpty(int[][] board) {
	for (int row = 0; row < 4; row++) {
	    for (int col = 0; col < 4; col++) {
		if (board[row][col] != 0) {
		    return false;
		}
	    }
	}
	return true;
    }

    // parses 16 space-separated values into a 4x4 board
    private int[][] parseBoard(String state) {
	String sep = " ";
	String rest = state;
	Vector tokens = new Vector();

	for (int index = rest.indexOf(sep);
	    index >= 0;
	    index = rest.indexOf(sep)) {
	    tokens.addElement(rest.substring(0, index));
	    rest = rest.substring(index + sep.length());
	}
	// The text after the last separator is kept too; with saveGame's trailing space this is an
	// empty 17th token, which is never parsed because only 16 are read.
	tokens.addElement(rest);

	String[] nums = new String[tokens.size()];
	if (tokens.size() > 0) {
	    for (int i = 0; i < tokens.size(); i++) {
		nums[i] = (String) tokens.elementAt(i);
	    }
	}

	// parse array
	int[][] values = new int[4][4];
	int nums_index = 0;
	for (int row = 0; row < 4; row++) {
	    for (int col = 0; col < 4; col++) {
		// Fewer than 16 tokens runs this index past the array, and a non-numeric token makes
		// parseInt throw NumberFormatException.
		values[row][col] = Integer.parseInt(nums[nums_index]);
		nums_index++;
	    }
	}

	return values;
    }

    private void initTiles() {
	tiles = new Tile[4][4];
	int size = 0, padY = 10;
	if (width < height) {
	    // Tiles are square, a quarter of the shorter screen side, so the board fits either
	    // orientation.
	    size = width/4;
	} else {
	    size = height/4;
	}

	int pad = 0;
	for (int row = 0; row < 4; row++) {
	    for (int col = 0; col < 4; col++) {
		tile = new Tile();
		tile.width = size;
		tile.height = size;
		// The first index picks the column on screen and the second the row.
		tile.x = row * tile.width;
		if (height == 400){ // leave room for the back button below the board
		    pad = backButton.height+padY;
		}
		// The board is aligned to the bottom edge, raised by pad when the back button sits below
		// it.
		tile.y = (height - ((tile.height << 2) + pad)) + (col *
			tile.height);
		tile.value = 0;

		tiles[row][col] = tile;
	    }
	}
    }

    /**
     * Polls pendingMove about every 10 ms and applies at most one queued move per pass; the loop
     * never exits.
     */
    public final void run() {
	long ct;
	while (true) {
	    ct = System.currentTimeMillis();
	    if (pendingMove != -1) {
		int move = pendingMove;
		pendingMove = -1;
		switch (move) {
		    case 0:
			// rotate works in place and returns the same array, so array is board itself; each
			// case rotates four times in total, which leaves board in its first orientation with
			// the slide applied.
			int[][] array = rotate(board);
			moved = slideAndMerge(array);
			array = rotate(array);
			array = rotate(array);
			array = rotate(array);
			break;
		    case 1:
			array = rotate(board);
			array = rotate(array);
			array = rotate(array);
			moved = slideAndMerge(array);
			array = rotate(array);
			break;
		    case 2:
			moved = slideAndMerge(board);
			break;
		    case 3:
			array = rotate(board);
			array = rotate(array);
			moved = slideAndMerge(array);
			array = rotate(array);
			array = rotate(array);
			break;
		    default:
			moved = false;
			break;
		}
		if (moved) {
		    repaint();
		    // A new tile is added only after a move that changed something.
		    spawnTile(board);
		    repaint();

		    boolean hasWon = false;
		    for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
			    if (board[i][j] == 2048) {
				hasWon = true;
				break;
			    }
			}
		    }
		    // The win test comes first, so a full board that holds 2048 counts as won.
		    if (hasWon || isGameOver(board)) {
			// update scores
			if (!hasWon) {
			    lost = true;
			} else {
			    won = true;
			}
			// Only the stored value is updated here; the field is picked up again in restart.
			if (score > bestScore) {
			    store.writeInt("rs_best_score", score);
			}
		    }
		}
	    }
	    // ct becomes the time the pass took, and the thread sleeps the rest of 10 ms, e.g. 7 ms
	    // after a 3 ms pass.
	    if ((ct = System.currentTimeMillis() - ct) < 10) {
		try {
		    Thread.sleep(10 - ct);
		} catch (InterruptedException ie) {
		}
	    }
	}
    }

    /**
     * The stored board is cleared, then board is reloaded from the store and gets two tiles when
     * that gives an empty board.
     */
    private void restart() {
	ui.showInterstitialAd(this);
	store.saveBoardState("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0");
	score = 0;
	for (int i = 0; i < 4; i++) {
	    for (int j = 0; j < 4; j++) {
		tiles[i][j].value = 0;
	    }
	}
	lost = false;
	won = false;
	board = parseBoard(store.loadBoardState(
		"0 0 0 0 0 0 0 0 " + "0 0 0 0 0 0 0 0"));
	bestScore = store.readInt("rs_best_score", 0);
	if (isBoardEmpty(board)) {
	    spawnTile(board);
	    spawnTile(board);
	    repaint();
	}
    }

    protected final void pointerPressed(int x, int y) {
	super.pointerPressed(x, y);

	// board is in bounds
	if (inBounds(x, y, boardTop, boardBottom, boardLeft, boardRight)) {
	    // The continue button lies inside the board, so it is tested here and only acts after a
	    // win or loss.
	    if (continueButton.contains(x, y)) {
		if (lost || won) { // sanity check
		    restart();
		}
	    }
	    downX = x;
	    downY = y;

	    return;
	}

	// menu items
	if (y < boardTop) {
	    if (newGameButton.contains(x, y)) {
		restart();
		return;
	    }

	    if (menuButton.contains(x, y)) {
		saveGame();
		ui.showScreen(new MenuScreen(ui));
		return;
	    }
	} else if (y > boardBottom) { // below board
	    if (backButton.contains(x, y)) {
		saveGame();
		ui.showScreen(new MenuScreen(ui));
	    }
	}
    }

    protected final void pointerReleased(int x, int y) {
	super.pointerReleased(x, y);

	// With no press recorded, the release point becomes the start, so no move results.
	if ((downX == 0 && downY == 0)) {
	    downX = x;
	    downY = y;
	}
	// Both axes must change, so a release at the same x or y as the press queues nothing, and it
	// must end inside the board.
	if (downX != x && downY != y &&
	    inBounds(x, y, boardTop, boardBottom, boardLeft, boardRight)) {
	    if (lost || won) {
		return;
	    }
	    // The larger movement picks the axis, ties going vertical: press (100,200) and release
	    // (40,210) give 60 against 10, so left.
	    if (Math.abs(x - downX) > Math.abs(y - downY)) {
		if (downX > x) {
		    pendingMove = 0; // left
		} else {
		    pendingMove = 1; // right
		}
	    } else {
		if (downY > y) {
		    pendingMove = 2; // up
		} else {
		    pendingMove = 3; // down
		}
	    }
	}
    }

    /**
     * Strict tests: points on the edge count as outside.
     */
    private static boolean inBounds(int x, int y, int top, int bottom, int
	    left, int right) {
	if (x > left && x < right) {
	    if (y > top && y < bottom) {
		return true;
	    }
	}
	return false;
    }

    // slides each row towards index 0, merging equal neighbours
    private boolean slideAndMerge(int[][] array) {
	boolean moved = false;
	for (int i = 0; i < array.length; i++) {
	    boolean changed = false;
	    // last is the lowest index a tile may still slide to; after a merge it moves past the
	    // merged cell so that cell cannot merge again in this pass.
	    int last = 0;
	    for (int j = 0; j < array[i].length; j++) {
		if (array[i][j] != 0) {
		    int goTo = j;
		    if (j != 0) {
			// Scans left for the first tile: an equal one is the merge target, another value stops
			// the tile just after it, and reaching last over empty cells sends it there.
			for (int k = j - 1; k >= 0; k--) {
			    if (array[i][k] != 0) {
				if (array[i][k] == array[i][j]) {
				    goTo = k;
				} else {
				    goTo = k + 1;
				}
				break;
			    }
			    if (k == last) {
				goTo = k;
				break;
			    }
			}
		    } else {
			goTo = j;
		    }

		    if (goTo != j) {
			if (array[i][goTo] != 0) {
			    last = goTo + 1;
			    // Each merge adds the new tile's value to score. Example: row 2 2 4 4 becomes 4 8
			    // 0 0 and adds 4 + 8 = 12.
			    score += array[i][goTo] + array[i][j];
			}
			array[i][goTo] += array[i][j];
			array[i][j] = 0;
			changed = true;
		    }
		}
	    }
	    moved |= changed;
	}
	return moved;
    }

    /**
     * Compares only neighbours along the second index; isGameOver rotates to cover the other axis.
     * Zeros match each other, but isGameOver calls this only on a full board.
     */
    private static boolean hasAdjacentEqual(int[][] array) {
	int n = array.length;

	// could copy paste for horiz/vertical checks
	for (int i = 0; i < n; i++) {
	    for (int j = 0; j < n - 1; j++) {
		if (array[i][j] == array[i][j + 1]) {
		    return true;
		}
	    }
	}

	return false;
    }

    private boolean isGameOver(int[][] array) {
	boolean over = true;
	int zeros = 0;
	int n = array.length;

	for (int i = 0; i < n; i++) {
	    for (int j = 0; j < n; j++) {
		if (array[i][j] == 0) {
		    zeros++;
		}
	    }
	}

	// Any empty cell leaves a move, and returning here leaves the board unrotated.
	if (zeros > 0) {
	    return false;
	}

	if (hasAdjacentEqual(array)) {
	    return false;
	}

	// check the other direction, then rotate back
	array = rotate(array);
	if (hasAdjacentEqual(array)) {
	    over = false;
	}
	array = rotate(array);
	array = rotate(array);
	array = rotate(array);

	return over;
    }

    /**
     * Collects the empty cells and fills one with 2 or 4; a full board is left as it is.
     */
    private static void spawnTile(int[][] array) {
	int n = array.length;

	// Find empty cells
	int zeros = 0;
	int[][] space = new int[n * n][2]; // to store points
	for (int i = 0; i < n; i++) {
	    for (int j = 0; j < n; j++) {
		if (array[i][j] == 0) {
		    space[zeros][0] = i;
		    space[zeros][1] = j;

		    zeros++;
		}
	    }
	}

	Random r = new Random();
	int plc = r.nextInt(1000);
	if (zeros > 0) {
	    // One draw picks both cell and value. Example: 739 with 5 empty cells picks cell 4, and
	    // its last digit 9 gives 9/9+1 = 2, shifted to 4.
	    int index = plc % zeros;
	    int x = space[index][0];
	    int y = space[index][1];

	    int value = (plc % 10) / 9 + 1; // 90% for 2
	    value = value << 1;

	    array[x][y] = value;
	}
    }

    // cw rotation
    private static int[][] rotate(int[][] array) {
	// Swaps four cells at a time, ring by ring from the outside in; it overwrites the given array
	// and returns it, so no copy is made.
	int n = array.length;
	for (int i = 0; i < n / 2; i++) {
	    for (int j = i; j < n - i - 1; j++) {
		int temp = array[i][j];

		array[i][j] = array[j][n - i - 1];
		array[j][n - i - 1] = array[n - i - 1][n - j - 1];
		array[n - i - 1][n - j - 1] = array[n - j - 1][i];
		array[n - j - 1][i] = temp;
	    }
	}

	return array;
    }

    /**
     * Redraws everything on each call and copies board into tiles before drawing, so tiles only
     * mirror the game state.
     */
    protected final void paint(Graphics g) {
	// background and board
	g.setColor(0xFAF8EF);
	g.fillRect(0, 0, width, height);
	g.setColor(0xBBADA0);
	g.fillRoundRect(boardLeft, boardTop, boardRight - boardLeft, boardBottom
		- boardTop, 7, 7);
	for (int row = 0; row < 4; row++) {
	    for (int col = 0; col < 4; col++) {
		tiles[row][col].value = board[row][col];
		tiles[row][col].draw(g);
	    }
	}

	// text
	g.setColor(0xBBADA0);
	g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
	Font.SIZE_SMALL));

	// Portrait fits both scores on one line; landscape stacks them and labels the bottom-right
	// corner for the menu key handled in keyPressed.
	if (width < height) {
	    g.drawString("СЧЕТ: " + score + "     " +
		   "Рекорд: " + bestScore, width - 5, 5,
	    Graphics.TOP | Graphics.RIGHT);
	}else {
	    g.drawString(score + " #", width - 5, 5,
		    Graphics.TOP | Graphics.RIGHT);
	    g.drawString(bestScore + " #", width - 5, 30,
		    Graphics.TOP | Graphics.RIGHT);
	    g.setColor(0x8F7A66);
	    g.drawString("Меню", width - 5, height - 5,
		    Graphics.BOTTOM | Graphics.RIGHT);
	}

	// draw buttons
	if (hasPointerEvents()) {
	    if (width < height) {
	        // At 400 pixels tall the back button below the board stands in for the menu button.
	        if (height != 400) menuButton.draw(g);
		newGameButton.draw(g);
	    }
	}
	if (height == 400) backButton.draw(g);
	// The end overlays are drawn last so they cover the board, with the continue button on top.
	if (won) {
	    g.drawImage(Images.cellShade, boardLeft, boardTop,
		    Graphics.LEFT | Graphics.TOP);
	    continueButton.draw(g);

	    g.setColor(0xFFFFFF);
	    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE));
	    g.drawString("Вы выиграли!", (boardLeft + boardRight) / 2,
		    continueButton.y - 40, Graphics.BASELINE | Graphics.HCENTER);
	}
	if (lost) {
	    g.drawImage(Images.boardShade, boardLeft, boardTop, Graphics.LEFT
		    | Graphics.TOP);
	    continueButton.draw(g);

	    g.setColor(0x776E65);
	    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
			Font.SIZE_LARGE));
	    g.drawString("Конец!", (boardLeft + boardRight) / 2,
		    continueButton.y - 40, Graphics.BASELINE | Graphics.HCENTER);
	}
    }

    /**
     * A finished game is stored as score 0 and an empty board so the next launch starts fresh;
     * otherwise each value is written followed by a space, in the order parseBoard reads them.
     */
    private void saveGame() {
	if (lost || won) {
	    store.writeInt("rs_current_score", 0);
	    store.saveBoardState("0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0");
	} else {
	    store.writeInt("rs_current_score", score);

	    // save board
	    String state = "";
	    for (int i = 0; i < 4; i++) {
		for (int j = 0; j < 4; j++) {
		    state += board[i][j] + " ";
		}
	    }

	    store.saveBoardState(state);
	}
    }

    /**
     * The command is only added when Midlet.isOneKeyBackKeyboard is true.
     */
    public final void commandAction(Command c, Displayable d) {
	if (c == BACK_COMMAND) {
	    saveGame();
	    ui.showScreen(new MenuScreen(ui));
	}
    }

    protected final void keyPressed(int keyCode) {
	super.keyPressed(keyCode);

	int action = getGameAction(keyCode);
	// 0 matches none of the game actions, so after a win or loss only FIRE, which restarts, and
	// the soft key below still act.
	if ((lost || won) && action != Canvas.FIRE) { // as with swipes, no move once the game has ended
	    action = 0;
	}
	switch (action) {
	    case Canvas.RIGHT:
		pendingMove = 1; // right
		break;
	    case Canvas.LEFT:
		pendingMove = 0; // left
		break;
	    case Canvas.UP:
		pendingMove = 2; // up
		break;
	    case Canvas.DOWN:
		pendingMove = 3; // down
		break;
	    // FIRE restarts at any time, not only after the game ends.
	    case Canvas.FIRE:
		restart();
		break;
	    default:
		break;
	}

	// Tested apart from the game action, so it works after a win or loss as well.
	if (keyCode == -7) { // right soft key
	    saveGame();
	    ui.showScreen(new MenuScreen(ui));
	}
    }
}
