/*
 * Each test builds the game's activity under Robolectric, takes its PikachuApp and creates a fresh
 * StateGame, so the board is the one that screen would use. Tests either load a real level with
 * play(), or lay a hand-made 8x8 grid with lay(), then assert on matches, falls, refills, monster
 * hits and loaded level values. The Button and easing checks sit here too and use the same app.
 */
package com.nortaro.jewelssaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nortaro.jewelssaga.LevelInfo.TargetMode;
import com.nortaro.jewelssaga.Square.Type;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The board's rules and the level files, on a StateGame created on the activity's PikachuApp as
 * the game creates it, with that screen's own Board. Levels load through the real backend.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {
	/** Rows of type codes (Square.numToType), no line of three among them. */
	private static final String[] PLAIN = { "12121212", "34343434", "12121212", "34343434", "12121212", "34343434", "12121212", "34343434" };
	private PikachuApp app;
	private StateGame game;
	private Board board;

	@Before
	public void createGame() throws Exception {
		PikachuActivity activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		app = (PikachuApp) activity.getApplicationListener();
		game = new StateGame(app);
		// The board is private to StateGame, so it is read by reflection; renaming that field
		// breaks every test at setup.
		Field field = StateGame.class.getDeclaredField("_board");
		field.setAccessible(true);
		board = (Board) field.get(game);
	}

	/**
	 * Loads the level into the screen's own LevelInfo, sets the remaining moves from it, and only
	 * then generates the board from that same info, so the board always matches the level just
	 * loaded.
	 */
	private LevelInfo play(int level) {
		game._levelInfo.Load(app, level);
		game._remainMoves = game._levelInfo.nMove;
		board.generate(game._levelInfo);
		return game._levelInfo;
	}

	/**
	 * rows[y].charAt(x) is the cell (x, y): each string is one row, top first. A character minus
	 * '0' is the type code. Fewer than 8 rows or 8 characters throws.
	 */
	private void lay(String... rows) {
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 8; x++)
				board.getSquares()[x][y] = new Square(Square.numToType(rows[y].charAt(x) - '0'));
	}

	/**
	 * A count of cells per Type, indexed by ordinal, over all 64 cells.
	 */
	private int[] countTypes() {
		int[] count = new int[Type.values().length];
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				count[board.getSquare(x, y).getType().ordinal()]++;
		return count;
	}

	@Test
	public void checkFindsLinesOfThreeFourAndFiveAndLShapes() {
		// Row 0 has three 5s. Row 1 has 6s at x 5 to 7, and column 7 has 6s at rows 1 to 3, so
		// they join in an L of five sharing (7, 1). Row 7 has five 5s, and column 4 has four 6s at
		// rows 2 to 5. The expected sizes 3, 5, 5, 4 follow the order check() returns them in, and
		// only the L is not a line.
		lay("55512121", "34343666", "12126216", "34346436", "12126212", "34346434", "12121212", "55555434");
		MultipleMatch matches = board.check();
		assertEquals(4, matches.size());
		int[] sizes = { 3, 5, 5, 4 };
		boolean[] lines = { true, false, true, true };
		for (int i = 0; i < 4; i++) {
			assertEquals(sizes[i], matches.get(i).size());
			assertEquals(lines[i], matches.get(i).isLine());
		}
		assertTrue(matches.get(1).isMatched(new Coord(7, 3)));
	}

	@Test
	public void aSwappedPairMatchesWhenSpecialOrPoweredElseOnlyByLines() {
		// Row 0 starts 1 1 2 1, so swapping x 2 and 3 gives three 1s at x 0 to 2. Swapping (4, 4)
		// with (5, 4) in the plain rows lines up nothing, so that pair gives no match.
		lay("11212121", PLAIN[1], PLAIN[2], PLAIN[3], PLAIN[4], PLAIN[5], PLAIN[6], PLAIN[7]);
		Board moved = new Board(board);
		moved.swap(4, 4, 5, 4);
		assertTrue(moved.check(new Coord(4, 4), new Coord(5, 4)).isEmpty());
		// Each trial swaps on a copy, so the laid board stays as it was for the checks that
		// follow.
		moved = new Board(board);
		moved.swap(2, 0, 3, 0);
		assertEquals(3, moved.check(new Coord(2, 0), new Coord(3, 0)).get(0).size());

		// Without any swap, a special gem at (0, 4) checked with the gem below it gives a match of
		// just those two cells, and so do two cells with nLevel 2 and 3.
		board.getSquare(0, 4).setType(Type.icon_special);
		assertEquals(2, board.check(new Coord(0, 4), new Coord(0, 5)).get(0).size());
		board.getSquare(2, 2).nLevel = 2;
		board.getSquare(3, 2).nLevel = 3;
		assertEquals(2, board.check(new Coord(2, 2), new Coord(3, 2)).get(0).size());
	}

	@Test
	public void fallAndRefillLeaveNoEmptyCellAndHolesStay() {
		for (int level : new int[] { 35, 31 }) {
			play(level);
			// Each level's holes are recorded first, and the same cells must still be holes at the
			// end, so falling and refilling must neither move nor fill a hole.
			boolean[][] hole = new boolean[8][8];
			for (int x = 0; x < 8; x++)
				for (int y = 0; y < 8; y++)
					hole[x][y] = board.getSquare(x, y).equals(Type.Hole);
			int[][] deleted = { { 0, 1 }, { 0, 2 }, { 7, 6 }, { 6, 7 }, { 3, 3 }, { 3, 4 }, { 4, 0 } };
			for (int[] c : deleted)
				board.del(c[0], c[1]);
			board.calcFallMovements();
			board.applyFall();
			board.fillSpaces();
			// One round may leave gems still falling, so rounds repeat until haveFallMovements is
			// false. Each round ends the animation before recalculating the fall.
			while (board.haveFallMovements()) {
				board.endAnimation();
				board.calcFallMovements();
				board.applyFall();
				board.fillSpaces();
			}
			for (int x = 0; x < 8; x++)
				for (int y = 0; y < 8; y++) {
					assertEquals(hole[x][y], board.getSquare(x, y).equals(Type.Hole));
					assertFalse(board.getSquare(x, y).isEmpty());
				}
		}
	}

	@Test
	public void refreshBoardKeepsEachColoursCount() {
		play(20);
		int[] before = countTypes();
		// Refreshing may move gems but must keep the count of each type; comparing the arrays as
		// text shows both counts when it fails.
		board.refreshBoard();
		assertEquals(Arrays.toString(before), Arrays.toString(countTypes()));
	}

	@Test
	public void aPoulpe2TakesTwoHitsToDie() {
		lay(PLAIN);
		board.getSquare(3, 3).setType(Type.icon_poulpe2);
		// decreaseBood returns true on both hits. The first turns a poulpe2 into a poulpe, and the
		// second leaves the cell empty.
		assertTrue(board.decreaseBood(3, 3));
		assertTrue(board.getSquare(3, 3).equals(Type.icon_poulpe));
		assertTrue(board.decreaseBood(3, 3));
		assertTrue(board.getSquare(3, 3).isEmpty());
	}

	@Test
	public void aButtonIsHitWithinItsExtraEdgeAndWidthAndThenPressed() {
		Button button = new Button(app, 100, 100, 0);
		// A null background with an explicit size keeps the 129x140 area for the hit test.
		button.setBackground(null, 129, 140);
		// A new button starts with its press animation already over.
		assertTrue(button.isAnimFinish());
		assertFalse(button.isClicked(99, 150));
		// With edge 50 and extra width 10, x is hit from 50 to 100 + 129 + 10 + 50 = 289, and y
		// from 50 to 100 + 140 + 50 = 290. So 49 and 290 miss in x, 291 misses in y, and (288, 50)
		// sits just inside a corner.
		button.setExtraEdge(50);
		button.setExtraWidth(10);
		assertFalse(button.isClicked(49, 150));
		assertFalse(button.isClicked(290, 150));
		assertFalse(button.isClicked(150, 291));
		assertTrue(button.isClicked(288, 50));
		// The hit restarts the press, so the animation is no longer finished.
		assertFalse(button.isAnimFinish());
	}

	@Test
	public void easingsRunFromStartToEndAndTheZoomPulsesBack() {
		// Every easing runs with t = d = 1, b = 2 and c = 3, and must end at b + c = 5.
		float[] ends = { Animation.easeLinear(1, 2, 3, 1), Animation.easeInQuad(1, 2, 3, 1), Animation.easeOutQuad(1, 2, 3, 1),
				Animation.easeOutCubic(1, 2, 3, 1), Animation.easeOutQuart(1, 2, 3, 1), Animation.easeInBack(1, 2, 3, 1),
				Animation.easeInBounce(1, 2, 3, 1), Animation.easeOutBounce(1, 2, 3, 1), Animation.easeInOutElastic(1, 2, 3, 1) };
		for (float end : ends)
			assertEquals(5, end, 1e-4);
		// At t = 0 the bounce and elastic easings must give the start value b.
		assertEquals(2, Animation.easeOutBounce(0, 2, 3, 1), 1e-4);
		assertEquals(2, Animation.easeInOutElastic(0, 2, 3, 1), 1e-4);
		// The zoom pulse peaks at b + c at half the duration and is back at b when it ends.
		assertEquals(5, Animation.easeInOutZoom(0.5, 2, 3, 1), 1e-4);
		assertEquals(2, Animation.easeInOutZoom(1, 2, 3, 1), 1e-4);
	}

	@Test
	public void eachModesLevelLoadsTheValuesOfItsFile() {
		// level, mode, time, move, star1, remaining keys, key target, poulpes
		Object[][] levels = { { 0, TargetMode.Endless, 120, 0, 3000, 15, 15, 10 }, { 5, TargetMode.CellType, 0, 16, 1400, 0, 0, 0 },
				{ 6, TargetMode.Score, 60, 0, 2350, 0, 0, 0 }, { 7, TargetMode.Block, 0, 15, 1300, 0, 0, 0 },
				{ 8, TargetMode.Fall, 0, 22, 1900, 2, 3, 0 }, { 13, TargetMode.Kill, 0, 25, 2200, 0, 0, 2 } };
		for (Object[] expected : levels) {
			LevelInfo info = new LevelInfo();
			info.Load(app, (Integer) expected[0]);
			// Compared as text, so the Integer values and the enum print alike, and one failure
			// shows the whole row.
			Object[] loaded = { info.level, info.mode, info.nTime, info.nMove, info.nStar1, info.nRemainKey, info.nTargetKey, info.nTargetPouple1 };
			assertEquals(Arrays.toString(expected), Arrays.toString(loaded));
		}
	}

	@Test
	public void eachTutorialsFirstSwapMakesAMatch() {
		// Levels 1 to 4 must show help. The first two cells of the first help entry, swapped on a
		// copy of the board, must make a match.
		for (int level = 1; level <= 4; level++) {
			LevelInfo info = play(level);
			assertTrue(info.bDisplayHelp);
			Coord first = info.lstHelp.get(0).get(0);
			Coord second = info.lstHelp.get(0).get(1);
			Board moved = new Board(board);
			moved.swap(first.x, first.y, second.x, second.y);
			assertFalse("level " + level, moved.check(first, second).isEmpty());
		}
	}

	@Test
	public void everyLevelLoadsAndGeneratesABoardWithAMoveAndNoMatch() {
		// Every level from 0 through MAX_LEVEL must report its own number, start with no
		// ready-made match, and have at least one solution.
		for (int level = 0; level <= StateLevel.MAX_LEVEL; level++) {
			assertEquals(level, play(level).level);
			assertTrue("level " + level, board.check().isEmpty());
			assertFalse("level " + level, board.solutions().isEmpty());
		}
	}
}
