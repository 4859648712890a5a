/*
 * Holds the 8x8 grid of squares for a match-three level, indexed as [x][y] with y growing
 * downward. generate fills it from the level matrix and retries until it has no ready-made match
 * and at least one move. During play, callers use check to find runs, calcFallMovements and
 * applyFall to drop squares, fillSpaces to spawn new ones, and endAnimation to reset the per-move
 * animation fields. solutions, fullSolutions and refreshBoard search for or restore a playable
 * move on a copy of the grid or by shuffling. Gift sprites and remaining moves are read from or
 * sent to the parent StateGame.
 */
package com.nortaro.jewelssaga;

import com.nortaro.jewelssaga.LevelInfo.TargetMode;
import com.nortaro.jewelssaga.Square.CellType;
import com.nortaro.jewelssaga.Square.Type;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Board {
	/**
	 * Types that can form runs in check, can be shuffled by refreshBoard and can be promoted by
	 * randomToSpecialEffect; icon_special is part of this set.
	 */
	private static List<Type> _lstNormalType = Arrays.asList(Type.Type1, Type.Type2,Type.Type3, Type.Type4,Type.Type5, Type.Type6,Type.icon_special);
	/**
	 * Only refreshBoard reads these; every other loop in the class is hard-coded to 8.
	 */
	public int col = 8, row = 8;
	private Square[][] _squares;
	public int totalCell;
	
	/**
	 * Gift quotas indexed by the gift number passed to Square.numToGift; generate and generateGift
	 * only use slots 1 to 5.
	 */
	private int[] _lstGift = new int[7];
	private int _nTotalGift;
	private StateGame _parent;
	private LevelInfo _lvInfo;
	
	/**
	 * Copies the grid square by square so that solutions can swap and check freely without
	 * changing the live board; the parent and level are not copied, so a copy only supports
	 * methods that do not use them.
	 */
	public Board(Board src) {
		_squares = new Square[8][8];
		for (int i=0; i<8; i++)
			for (int j=0; j<8; j++)
				this._squares[i][j] = new Square(src._squares[i][j]);
	}
	
	/**
	 * Squares stay null until generate runs, so generate must be called before any other method
	 * reads the grid.
	 */
	public Board(StateGame parent) {
		_squares = new Square[8][8];
		_parent = parent;
	}
	
	/**
	 * Returns null for any coordinate outside 0..7 instead of throwing.
	 */
	public Square getSquare(int x, int y) {
    	return ((x >= 0) && (x <= 7) && (y >= 0) && (y <= 7)) ? _squares[x][y] : null;
	}
	
	public Square[][] getSquares() {
		return _squares;
	}
	
	/**
	 * Exchanges only what a square holds (type, level, gift, gift sprite, blood); cell type, block
	 * level and animation fields stay with the position.
	 */
	public void swap(int x1, int y1, int x2, int y2) {
		Type type = _squares[x1][y1].getType();
		int nLevel = _squares[x1][y1].nLevel;
		Square.Gift gift = _squares[x1][y1].gift;
		ImageSprite spGift = _squares[x1][y1].spGift;
		int remainBlood = _squares[x1][y1].remainBlood;
		
		_squares[x1][y1].setType(_squares[x2][y2].getType());
		_squares[x1][y1].nLevel = _squares[x2][y2].nLevel;
		_squares[x1][y1].gift = _squares[x2][y2].gift;
		_squares[x1][y1].spGift = _squares[x2][y2].spGift;
		_squares[x1][y1].remainBlood = _squares[x2][y2].remainBlood;
		
		_squares[x2][y2].setType(type);
		_squares[x2][y2].nLevel = nLevel;
		_squares[x2][y2].gift = gift;
		_squares[x2][y2].spGift = spGift;
		_squares[x2][y2].remainBlood = remainBlood;
    }
	
	/**
	 * Empties a square and points its origin back at its own position so the next fall pass starts
	 * from rest.
	 */
	public void del(int x, int y) {
		_squares[x][y].setType(Type.sqEmpty);
		_squares[x][y].mustFall = false;
		_squares[x][y].nLevel = 1;
		_squares[x][y].destY = 0;
		_squares[x][y].origY = y;
		_squares[x][y].destX = 0;
		_squares[x][y].origX = x;
		_parent.deleteSpriteGift(x, y);
    }
	
	/**
	 * Copies the content and animation state of (x2,y2) into (x1,y1); the gift sprite reference
	 * moves to the destination and the source is left with none.
	 */
	public void assignSquare(int x1, int y1, int x2, int y2) {
		_squares[x1][y1].setType(_squares[x2][y2].getType());
		_squares[x1][y1].nLevel = _squares[x2][y2].nLevel;
		_squares[x1][y1].remainBlood = _squares[x2][y2].remainBlood;
		_squares[x1][y1].gift = _squares[x2][y2].gift;
		_squares[x1][y1].spGift = _squares[x2][y2].spGift;
		_squares[x2][y2].spGift = null;
		_squares[x1][y1].origY = _squares[x2][y2].origY;
		_squares[x1][y1].origX = _squares[x2][y2].origX;
		_squares[x1][y1].destY = _squares[x2][y2].destY;
		_squares[x1][y1].destX = _squares[x2][y2].destX;
		_squares[x1][y1].mustFall = _squares[x2][y2].mustFall;
		// Marks the destination as already moved so that applyFall does not move it a second time
		// in the same pass.
		_squares[x1][y1].isProccess = true;
	}
	
	/**
	 * Builds the starting board from the level matrix, where each cell string holds a two-digit
	 * type code, then a cell-type digit, then an optional second cell-type digit that is applied
	 * when it is not '0'.
	 */
	public void generate(LevelInfo lvInfo) {
		_lvInfo = lvInfo;
		
		// init gift
		_lstGift[1] = lvInfo.bTime;
		_lstGift[2] = lvInfo.bThunder;
		_lstGift[3] = lvInfo.bThunderH;
		_lstGift[4] = lvInfo.bThunderV;
		_lstGift[5] = lvInfo.bBoom;
		_nTotalGift = 0;
		
		// For example, bTime=1, bThunder=2 and the others 0 gives _nTotalGift=3.
		for (int i=1; i<=5; i++)
			_nTotalGift += _lstGift[i];
			
		// init random board
		boolean repeat;
		// The objective counters are zeroed on each attempt because the grid walk below adds to
		// them again.
		do {
			repeat = false;
			lvInfo.nDestroyIce = 0;
			lvInfo.nTotalIce = 0;
			lvInfo.nDestroyChain = 0;
			lvInfo.nTotalChain = 0;
			lvInfo.nDestroyMonster = 0;
			lvInfo.nTotalMonster = 0;
			for (int i = 0; i < 8; i++) {
				for (int j = 0; j < 8; j++) {
					// matrix is indexed [row][column], so it is read as [j][i] while the square
					// array is [i][j].
					int type = Integer.parseInt(_lvInfo.matrix[j][i].substring(0, 2));
					if (type == 0)
						type = MathUtils.random(1, _lvInfo.nType);
					_squares[i][j] = new Square(Square.numToType(type));
					
					// In Kill mode, each square on the starting board that isHaveBlood accepts
					// counts toward the monster total.
					if (lvInfo.mode == TargetMode.Kill && isHaveBlood(i, j))
						lvInfo.nTotalMonster++;
					// assign cell type
					_squares[i][j].assignCellType(Integer.parseInt(String.valueOf(_lvInfo.matrix[j][i].charAt(2))));
					if (_squares[i][j].cellType == CellType.icon_ice)
						lvInfo.nTotalIce++;
					if (_lvInfo.matrix[j][i].charAt(3) != '0')
						_squares[i][j].assignCellType(Integer.parseInt(String.valueOf(_lvInfo.matrix[j][i].charAt(3))));
					if (_squares[i][j].nBlockLevel > 0 && lvInfo.mode == TargetMode.Block && isNormalCell(_squares[i][j].getType()))
						lvInfo.nTotalChain++;
				}
			}

			// A board with a ready-made run, or one with no possible move, is thrown away and
			// rebuilt.
			if (!check().isEmpty()) {
				repeat = true;
			}
			else {
				if (solutions().isEmpty()) {
					repeat = true;
					System.out.println("Generated board doesn't have solutions, repeating...");
				}
			}
				
		} while(repeat);
		
		// Monsters still to drop in during play are added to the total, so the target covers both
		// the placed and the spawned ones.
		if (lvInfo.mode == TargetMode.Kill) {
			lvInfo.nTotalMonster += lvInfo.nTargetPouple1 + lvInfo.nTargetPouple2;
		}
		System.out.println("The generated board has no matches but some possible solutions.");
	}
	
	/**
	 * Attaches a gift from the level quotas to a newly spawned square with probability
	 * 1/(nMove*4/_nTotalGift + 1); for example nMove=20 and 4 gifts left gives random(0,20)==0, a
	 * 1 in 21 chance.
	 */
	private void generateGift(int x, int y) {
		Square s = _squares[x][y];
		int giftIndex;
		
		if (_nTotalGift > 0  && MathUtils.random(0, _lvInfo.nMove * 4 / _nTotalGift) == 0) {
			
			// Picks again until it hits a slot with quota left, which is guaranteed to exist while
			// _nTotalGift > 0.
			giftIndex = MathUtils.random(1,5);
			while (_lstGift[giftIndex] == 0) {
				giftIndex = MathUtils.random(1,5);
			}
			
			_nTotalGift--;
			_lstGift[giftIndex]--;
			s.gift = Square.numToGift(giftIndex);
			_parent.createSpriteForGif(x, y);
		}
	}
	
	/**
	 * Plans one fall step without moving anything: it fills mustFall, origX/origY and destX/destY,
	 * then applyFall does the moves. First every column gets straight drops, then columns that
	 * were not yet reached by any straight drop may slide one square diagonally into a gap that
	 * nothing above can fill. Returns true if any square was scheduled to move.
	 */
	public boolean calcFallMovements() {
		int fallCount;
		boolean[] resultHaveFall = new boolean[8];
		boolean haveFall = false;
		for (int x = 0; x < 8; x++) {
			fallCount = 0;
			// Scans bottom-up counting empties below; for example a column with empties at y=6 and
			// y=7 gives the square at y=5 destY=2.
			for (int y = 7; y >= 0; y--) {
				if (_squares[x][y].equals(Type.sqEmpty)) {
					fallCount++;
				} else if ((_squares[x][y].nBlockLevel > 0) || (_squares[x][y].equals(Type.Hole))) {
					fallCount = 0;
				}else{
					if (fallCount > 0) {
						if (fallCount > 0) {
							_squares[x][y].mustFall = true;
							_squares[x][y].origY = y;
							_squares[x][y].origX = x;
							haveFall = true;

							// Set number of jumps
							_squares[x][y].destY = fallCount;
							_squares[x][y].destX = 0;
							_squares[x][y + fallCount].nHaveFill = true;
						}
					}
				}
			}
			// haveFall is not reset per column, so once any column up to x has a drop, this entry
			// and those of all later columns are true.
			resultHaveFall[x] = haveFall;
		}
	
		for (int x = 0; x < 8; x++) {
			if (!resultHaveFall[x]) {
				// check fall left or right
				boolean bBreak = false;
				// Starts at y=6 because a diagonal move lands on y+1; only the lowest movable
				// square in the column slides per pass.
				for (int y = 6; y >= 0 && !bBreak; y--) {
					if (checkAllowSelect(x, y)) {
						// Slides down-left only if the target is empty and unreserved, the square
						// beside this one is not movable, and checkAboveEmpty reports that the
						// target column cannot be fed from the top; otherwise tries down-right
						// under the same rules.
						if (x > 0 && _squares[x-1][y + 1].equals(Type.sqEmpty)
								&& ! _squares[x-1][y + 1].nHaveFill && !checkAllowSelect(x-1, y) && !checkAboveEmpty(x-1,y+1)) {
							
							haveFall = true;
							_squares[x][y].mustFall = true;
							_squares[x][y].origX = x;
							_squares[x][y].origY = y;
							_squares[x][y].destY = 1;
							_squares[x][y].destX = -1;
							_squares[x-1][y +1].nHaveFill = true;
							bBreak = true;
							
						}else if (x < 7 && _squares[x+1][y + 1].equals(Type.sqEmpty)
								&& ! _squares[x+1][y + 1].nHaveFill && !checkAllowSelect(x+1, y)  && !checkAboveEmpty(x+1,y+1)) {
							
							haveFall = true;
							_squares[x][y].mustFall = true;
							_squares[x][y].origX = x;
							_squares[x][y].origY = y;
							_squares[x][y].destY = 1;
							_squares[x][y].destX = 1;
							_squares[x+1][y + 1].nHaveFill = true;
							bBreak = true;
						}
					}
				}
			}
		}
		return haveFall;
	}
	
	/**
	 * Walks upward from the row above (x,y) and returns false on a blocked square or on a non-Hole
	 * found after a run of Holes, true if it reaches the top, so true means the column above gives
	 * no barrier to refilling from above.
	 */
	private boolean checkAboveEmpty(int x, int y) {
		boolean allHole = false;
		for (int i = y - 1; i >= 0; i--)
		{
			if (_squares[x][i].nBlockLevel > 0)//blocked cell
				return false;
			
			if (_squares[x][i].equals(Type.Hole)) {//this cell is a hole
				allHole = true;
			}else{
				if (allHole) {//end of the holes
					return false;
				}
				allHole = false;
			}
		}
			
		return true;
	}
	
	/**
	 * Lighter test than calcFallMovements that only answers whether some square could still move,
	 * without writing any fall state.
	 */
	public boolean haveFallMovements() {
		boolean haveCell;
		int k;
		boolean haveFall = false;
		
		// if have spaces below
		for (int x = 0; x < 8; x++) {
			int fallCount = 1;
			haveCell = false;
			for (int y = 0; y < 8; y++) {
				if (_squares[x][y].equals(Type.sqEmpty)) {
					if (haveCell) {
						k = y - 1;
						// Looks upward from the gap through open cells; any non-empty square found
						// means it can drop into the gap.
						while (k >= 0 && _squares[x][k].nBlockLevel <= 0 && !_squares[x][k].equals(Type.Hole)) {
							if (!_squares[x][k].equals(Type.sqEmpty) && fallCount > 0)
								return true;
							k--;
						}
						break;
					}
				} else {
					if ((_squares[x][y].nBlockLevel > 0) || (_squares[x][y].equals(Type.Hole))) {
						haveCell = false;
					} else
						haveCell = true;
				}
			}
		
			// Diagonal test like calcFallMovements but without the checkAboveEmpty condition.
			if (!haveFall) {
				// check fall left or right
				for (int y = 6; y >= 0; y--) {
					if (checkAllowSelect(x, y)) {
						if ((x > 0 &&  _squares[x-1][y + 1].equals(Type.sqEmpty)
								&& ! _squares[x-1][y + 1].nHaveFill && !checkAllowSelect(x-1, y))
								|| (x < 7 && _squares[x+1][y + 1].equals(Type.sqEmpty)
								&& ! _squares[x+1][y + 1].nHaveFill && !checkAllowSelect(x+1, y)))
								return true;
					}
				}
			}
		}
	
		return false;
	}
	
	
	/**
	 * Executes the plan made by calcFallMovements, going bottom-up so each landing cell has
	 * already been vacated by the square that sat there.
	 */
	public void applyFall() {
		int y0, x0;
		for (int x = 0; x < 8; x++) {
			for (int y = 7; y >= 0; y--) {
				// isProccess skips squares that were just filled in this pass, such as one that
				// arrived by a diagonal move into a column not yet scanned.
				if ((_squares[x][y].mustFall) && (_squares[x][y].destY > 0) && (_squares[x][y].nBlockLevel == 0)
						&& !_squares[x][y].isProccess) {
					y0 = _squares[x][y].destY;
					x0 = _squares[x][y].destX;
					// destX is -1, 0 or 1, so a square moves straight down or down one column to
					// the side.
					assignSquare(x + x0, y + y0, x, y);
					del(x, y);
				}
			}
		}
	}
	
	/**
	 * Spawns new squares in the empty cells at the top of each column and sets their start
	 * position above the board so they animate falling in; returns true if any cell was filled.
	 */
	public boolean fillSpaces() {
		boolean isRand = false;
		int jumps = 0, k;
		int y;
		int rate;
		boolean result = false;
		boolean bFlagBec;
		
		// Controls how rare objective drops are; for example nMove=20 at level 30 gives
		// round(20*2.6)=52.
		rate = (int) Math.round(_lvInfo.nMove*(2.5 + 0.01*(_lvInfo.level - 20)));
		for (int x = 0; x < 8; x++) {
			jumps = 0;
			bFlagBec = false;

			// Set number of jumps
			for (y = 0; y < 8; y++) {
				// jumps counts the empty cells at the top of the column; a run of Holes there
				// followed by a gap adds the Holes plus that gap. For example Hole, empty, empty,
				// square gives jumps=3.
				if (_squares[x][y].equals(Type.sqEmpty))
					jumps++;
				else{
					// Only a Hole at the very top, before any gap, is stepped over; any other
					// non-empty square ends the count.
					if (_squares[x][y].equals(Type.Hole) && !bFlagBec && jumps == 0)
					{
						if (y + 1 < 8) {
							y++;
							k = 1;
							for (; y < 8; y++) {
								if (_squares[x][y].equals(Type.sqEmpty)){
									bFlagBec = true;
									jumps += (k + 1);
									break;
								}
								else if (_squares[x][y].equals(Type.Hole))
									k++;
								else break;
							}
						}
					}
					else break;
				}
			}
		
			// Each new square starts jumps rows above its final row and falls jumps rows; for
			// example with jumps=2 the cell at y=0 starts at origY=-2.
			for (y = 0; y < 8; y++) {
				if (_squares[x][y].equals(Type.sqEmpty)) {
					boolean bRandFall = false;
					if (_lvInfo.mode == TargetMode.Fall) {
						// A boat is forced once fewer than a third of the moves remain; otherwise
						// the chance is 1 in rate/nRemainBoat, for example rate=52 and 4 boats
						// left gives random(1,13)==1.
						if (_lvInfo.nRemainBoat > 0 && (_parent._remainMoves < (_lvInfo.nMove/3)
								|| MathUtils.random(1, rate/_lvInfo.nRemainBoat) == 1)) {
							_squares[x][y].setType(Type.icon_boat);
							_lvInfo.nRemainBoat--;
							bRandFall = true;
						}
						
						if (_lvInfo.nRemainKey > 0 && bRandFall == false && (_parent._remainMoves < (_lvInfo.nMove/3)
								|| MathUtils.random(1, rate/_lvInfo.nRemainKey) == 1)) {
							_squares[x][y].setType(Type.icon_key);
							_lvInfo.nRemainKey--;
							bRandFall = true;
						}
						
					} else if (_lvInfo.mode == TargetMode.Kill) {
						if (_lvInfo.nRemainPouple1 > 0 && bRandFall == false && (_parent._remainMoves < (_lvInfo.nMove/3)
								|| MathUtils.random(1, rate/_lvInfo.nRemainPouple1) == 1)) {
							_squares[x][y].setType(Type.icon_poulpe);
							_lvInfo.nRemainPouple1--;
							bRandFall = true;
						}
						
						if (_lvInfo.nRemainPouple2 > 0 && bRandFall == false && (_parent._remainMoves < (_lvInfo.nMove/3)
								|| MathUtils.random(1, rate/_lvInfo.nRemainPouple2) == 1)) {
							_squares[x][y].setType(Type.icon_poulpe2);
							_lvInfo.nRemainPouple2--;
							bRandFall = true;
						}
					} else if (_lvInfo.mode == TargetMode.Endless) {
						// isRand allows at most one objective drop in each call; once one is
						// placed, later cells get only normal types.
						if (isRand == false) {
							int rand = MathUtils.random(1, 5);
							if (rand == 1) {
								// Among the five kinds chosen by rand, each drop succeeds only
								// when two separate random draws happen to be equal.
								if (MathUtils.random(1, _lvInfo.nTargetBoat) == MathUtils.random(1, 5)) {
									_squares[x][y].setType(Type.icon_boat);
									bRandFall = true;
								}
							}
							
							if (rand == 2 && bRandFall == false) {
								if (MathUtils.random(1, _lvInfo.nTargetBoat) == MathUtils.random(1, 5)) {
									_squares[x][y].setType(Type.icon_key);
									bRandFall = true;
								}
							}
							
							if (rand == 3 && bRandFall == false) {
								if (MathUtils.random(1, _lvInfo.nTargetPouple1) == MathUtils.random(1, 5)) {
									_squares[x][y].setType(Type.icon_poulpe);
									bRandFall = true;
								}	
							}
							
							if (rand == 4 && bRandFall == false) {
								if (MathUtils.random(1, _lvInfo.nTargetPouple2) == MathUtils.random(1, 5)) {
									_squares[x][y].setType(Type.icon_poulpe2);
									bRandFall = true;
								}
							}
							
							if (rand == 5 && bRandFall == false) {
								if (MathUtils.random(1, 30) == MathUtils.random(1, 5)) {
									_squares[x][y].setType(Type.box2);
									bRandFall = true;
								}
							}		
							// Any non-objective new square in Endless mode has a small chance of a
							// random gift from index 2 to 5; in other modes the quotas in
							// generateGift apply.
							isRand = bRandFall;
						}
					}
					
					if (bRandFall == false) {
						_squares[x][y].setType(Square.numToType(MathUtils.random(1, _lvInfo.nType)));
						if (_lvInfo.mode == TargetMode.Endless){
							if (MathUtils.random(0, 150) == MathUtils.random(0, 100)) {
								int giftIndex = MathUtils.random(2,5);
								_squares[x][y].gift = Square.numToGift(giftIndex);
								_parent.createSpriteForGif(x, y);
							}
						}else generateGift(x, y); // special effect
					}
					
					_squares[x][y].nLevel = 1;
					_squares[x][y].mustFall = true;
					// The origin may be negative, meaning the square appears from above the board.
					_squares[x][y].origY = y - jumps;
					_squares[x][y].destY = jumps;
					_squares[x][y].origX = x;
					_squares[x][y].destX = 0;
					result = true;
				}
				else if (y >= jumps) break;
			}
		}
		
		return result;
	}

	/**
	 * Finds every horizontal and then every vertical run of three or more equal normal squares,
	 * and uses findExtraMatch to merge T and L crossings into the run.
	 */
	public MultipleMatch check() {
		MultipleMatch matches = new MultipleMatch();
		int y, k, x;

		for (y = 0; y < 8; y++) {
			// A run of three cannot start past x=5, so the scan stops there.
			for (x = 0; x < 6; x++) {
				if (!_lstNormalType.contains(_squares[x][y].getType()))
					continue;
				Match currentRow = new Match();
				currentRow.add(new Coord(x,y));
				for (k=x + 1; (k < 8) && _squares[x][y].equals(_squares[k][y]); k++) {
					currentRow.add(new Coord(k,y));
				}
				if (currentRow.size() > 2) {
					findExtraMatch(currentRow);
					matches.add(currentRow);
				}
				// Skips past the scanned run; for example A A A B at x=0 ends with k=3 and the
				// next start is x=3.
				x = k - 1;
			}
		}
		for (x = 0; x < 8; x++) {
			for (y = 0; y < 6; y++) {
				if (!_lstNormalType.contains(_squares[x][y].getType()))
					continue;
				Match currentColumn = new Match();
				currentColumn.add(new Coord(x,y));
				boolean isExist = false;
				for (k=y + 1; (k < 8) && _squares[x][y].equals(_squares[x][k]); k++) {
					currentColumn.add(new Coord(x,k));
				}
				// A vertical run is dropped if its start cell is in a merged run of five or more
				// squares, which is a crossing already counted in the horizontal pass.
				for (Match m : matches) {
					if (m.size() >= 5){
						if (m.isMatched(new Coord(x, y))) {
							isExist = true;
							break;
						}
					}
				}
				if (currentColumn.size() > 2 && !isExist) {
					findExtraMatch(currentColumn);
					matches.add(currentColumn);
				}
				y = k - 1;
			}
		}
 		return matches;
	}
	
	/**
	 * A special icon swapped with a normal square, or two squares both at level 2 or higher,
	 * counts as a match of just the two swapped cells; any other swap falls back to a full board
	 * scan.
	 */
	public MultipleMatch check(Coord _first, Coord _second) {
		MultipleMatch match = null;
		if (_squares[_first.x][_first.y].equals(Type.icon_special) && _lstNormalType.contains(_squares[_second.x][_second.y].getType())
				|| _squares[_second.x][_second.y].equals(Type.icon_special) && _lstNormalType.contains(_squares[_first.x][_first.y].getType())
				|| (_squares[_first.x][_first.y].nLevel >= 2 && _squares[_second.x][_second.y].nLevel >= 2)) {
			match = new MultipleMatch();
			Match curMatch = new Match();
			curMatch.add(_first);
			curMatch.add(_second);
			match.add(curMatch);
		} else
			match = check();
		
		return match;
	}
	
	public static boolean isNormalCell(Type type) {
		return _lstNormalType.contains(type);
	}
	
	/**
	 * checks match and if it is T or L then finds which lines had been matched
	 * @param m checked match
	 */
	private void findExtraMatch(Match m) {
		Match mExtra = new Match();
		int x,y, i;
		Coord c;
		
		// The direction is read from the first two coordinates, so the run must hold at least two.
		if (m.get(0).x == m.get(1).x) { //matched vertically
			for (i=0; i < m.size(); i++){
				c = m.get(i);
				
				//check left
				for (x = c.x - 1; (x >= 0) && _squares[c.x][c.y].equals(_squares[x][c.y].getType()); x--) {
					mExtra.add(new Coord(x,c.y));
				}
				//check right
				for (x = c.x + 1; (x < 8) && _squares[c.x][c.y].equals(_squares[x][c.y].getType()); x++) {
					mExtra.add(new Coord(x,c.y));
				}
				
				// Stops at the first cell of the run with a cross arm of two or more; shorter arms
				// are discarded before trying the next cell.
				if (mExtra.size() >= 2){
					break;
				}else{
					mExtra.clear();
				}
			}			
		} else { //matched horizontally
			for (i=0; i < m.size(); i++){
				c = m.get(i);
				
				//check up
				for (y = c.y - 1; (y >= 0) && _squares[c.x][c.y].equals(_squares[c.x][y].getType()); y--) {
					mExtra.add(new Coord(c.x,y));
				}
				//check down
				for (y = c.y + 1; (y < 8) && _squares[c.x][c.y].equals(_squares[c.x][y].getType()); y++) {
					mExtra.add(new Coord(c.x,y));
				}
				
				if (mExtra.size() >= 2){
					break;
				}else{
					mExtra.clear();
				}
			}
		}
		
		// setLine(false) marks the match as a crossing rather than a straight line.
		if (mExtra.size() >= 2){
			m.setLine(false);
			m.addAll(mExtra);
		}
	}
	
	/**
	 * Movable means not a Hole, not blocked and not empty.
	 */
	public boolean checkAllowSelect(int x, int y) {
		return (!_squares[x][y].equals(Type.Hole) 
				&& (_squares[x][y].nBlockLevel <= 0)
				&& !_squares[x][y].equals(Type.sqEmpty));
	}
	
	public boolean isHaveBlood(int x, int y) {
		return _squares[x][y].equals(Type.icon_skull)
			|| _squares[x][y].equals(Type.icon_pirate)
			|| _squares[x][y].equals(Type.icon_poulpe)
			|| _squares[x][y].equals(Type.icon_poulpe2);
	}
	
	public boolean isMonster(int x, int y) {
		return _squares[x][y].equals(Type.icon_skull)
				|| _squares[x][y].equals(Type.icon_pirate);
	}
	
	public boolean isDrawChain(int x, int y) {
		return (!_squares[x][y].equals(Type.icon_skull)
				&& !_squares[x][y].equals(Type.icon_pirate)
				&& !_squares[x][y].equals(Type.box1));
	}
	
	/**
	 * Each hit removes 10 blood and returns true once it reaches zero; a poulpe2 then becomes a
	 * poulpe with 10 blood, while the others empty the square and clear its block.
	 */
	public boolean decreaseBood(int x,int y) {
		boolean result = false;
		
		if (isHaveBlood(x, y)) {
			_squares[x][y].remainBlood -= 10;
			if (_squares[x][y].remainBlood <= 0) {
				result = true;
				if (_squares[x][y].equals(Type.icon_poulpe2)) {
					_squares[x][y].setType(Type.icon_poulpe);
					_squares[x][y].remainBlood = 10;
				}else {
					_squares[x][y].setType(Type.sqEmpty);
					_squares[x][y].nBlockLevel = 0;
				}
			}
		}
			
		return result;
	}
	
	/**
	 * Shuffles the normal squares in place until the board has no ready-made match but does have a
	 * move; returns false when 15 shuffles have been made, and that last shuffle is not tested.
	 */
	public boolean refreshBoard() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for (int x = 0; x < col; x++) {
			for (int y = 0; y < row; y++) {
				if (isNormalCell(_squares[x][y].getType())) {
					// Packs the position in one int; with row=8, (3,5) becomes 29, and 29/8=3,
					// 29%8=5 recovers it.
					list.add(row * x + y);
				}
			}
		}
		
		boolean repeat;
		int x1, x2, y1, y2;
		int count, rand;
		int failCount = 0;
		do {
			repeat = false;
			count = list.size();
			for (int i = 0; i < count; i++)
			{
				// Each listed square is swapped with a random listed one, so only normal squares
				// move and blockers stay in place.
				rand = MathUtils.random(0, count - 1);
				if (i != rand)
				{
					x1 = list.get(i)/row;
					y1 = list.get(i) % row;
					x2 = list.get(rand)/row;
					y2 = list.get(rand) % row;
					swap(x1, y1, x2, y2);
				}
			}
			
			failCount++;
			if (failCount == 15) {
				return false;
			}
			
			if (!check().isEmpty())
				repeat = true;
			else {
				if (solutions().isEmpty())
					repeat = true;
			}
				
		} while(repeat);
		
		return true;
	}
	
	/**
	 * Tries each movable square with its upper and left neighbours on a copy and returns the
	 * matches of a working swap, choosing randomly among them; an empty result means no move
	 * exists.
	 */
	public MultipleMatch solutions() {
		Board temp = new Board(this);
		MultipleMatch mm = new MultipleMatch();
		// swap each cell with the one before it: (x, y-1) or (x-1, y)
		MultipleMatch t_mm;
		Coord coord1;
		
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				coord1 = new Coord(x,y);
				if (!checkAllowSelect(x,y))//check whether this cell can be moved
					continue;
				if (y > 0 && checkAllowSelect(x,y - 1)) {//try swapping with the cell above
					temp.swap(x, y, x, y - 1);
					// A fresh coordinate, as the loop below may move the one in the match.
					t_mm = temp.check(new Coord(x, y), new Coord(x, y - 1));
					if (!t_mm.isEmpty())
					{
						mm = t_mm;
						// The match was found on the swapped copy, so the two swapped coordinates
						// are exchanged back to name each square's place before the swap.
						for (Match m:mm)
							for (Coord c :m)
							{
								if (c.x == x && c.y == y)
									c.y = y - 1;
								else if (c.x == x && c.y == y - 1)
									c.y = y;
							}
						
						// One in four chance to stop at this move; otherwise the search goes on
						// and the last move found is kept.
						if(MathUtils.random(1, 4) == 1){
							return mm;
						}
					}
					temp.swap(x, y, x, y - 1);
				}
				
				if (x > 0 && checkAllowSelect(x-1,y)) {//try swapping with the cell on the left
					temp.swap(x, y, x - 1, y);
					t_mm = temp.check(coord1, new Coord(x - 1, y));
					if (!t_mm.isEmpty()){
						mm = t_mm;
						for (Match m:mm)
							for (Coord c :m)
							{
								if (c.x == x - 1 && c.y == y)
									c.x = x;
								else if (c.x == x  && c.y == y)
									c.x = x - 1;
							}
						
						if(MathUtils.random(1, 4) == 1){
							return mm;
						}
					}
					temp.swap(x, y, x - 1, y);
				}
				
			}
			
		}
		return mm;
	}
	
	/**
	 * Returns as soon as any swap gives a match, as a single match holding just the two swapped
	 * coordinates; otherwise the result is empty.
	 */
	public MultipleMatch fullSolutions() {
		Board temp = new Board(this);
		MultipleMatch mm = new MultipleMatch();
		// swap each cell with the one before it: (x, y-1) or (x-1, y)
		
		MultipleMatch t_mm;
		Coord coord1;
		
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				coord1 = new Coord(x,y);
				if (!checkAllowSelect(x,y))//check whether this cell can be moved
					continue;
				if (y > 0 && checkAllowSelect(x,y - 1)) {//try swapping with the cell above
					temp.swap(x, y, x, y - 1);
					t_mm = temp.check(coord1, new Coord(x, y - 1));
					if (!t_mm.isEmpty())
					{
						Match m = new Match();
						m.add(coord1);
						m.add(new Coord(x, y - 1));
						mm.add(m);
						return mm;
					}
					temp.swap(x, y, x, y - 1);
				}
				
				if (x > 0 && checkAllowSelect(x-1,y)) {//try swapping with the cell on the left
					temp.swap(x, y, x - 1, y);
					t_mm = temp.check(coord1, new Coord(x - 1, y));
					if (!t_mm.isEmpty()){
						Match m = new Match();
						m.add(coord1);
						m.add(new Coord(x - 1, y));
						mm.add(m);
						return mm;
					}
					temp.swap(x, y, x - 1, y);
				}
			}
		}
	
		return mm;
	}
	
	/**
	 * Clears all fall and reservation state after an animation so the next calcFallMovements
	 * starts from rest.
	 */
	public void endAnimation() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				_squares[x][y].mustFall = false;
				_squares[x][y].origY = y;
				_squares[x][y].origX = x;
				_squares[x][y].destY = 0;
				_squares[x][y].destX = 0;
				_squares[x][y].nHaveFill = false;
				_squares[x][y].isProccess = false;
			}
		}
	}
	
	/**
	 * Same reset as endAnimation except that mustFall is kept.
	 */
	public void endAnimation2() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				_squares[x][y].origY = y;
				_squares[x][y].origX = x;
				_squares[x][y].destY = 0;
				_squares[x][y].destX = 0;
				_squares[x][y].nHaveFill = false;
				_squares[x][y].isProccess = false;
			}
		}
	}
	
	/**
	 * True only when no square has any cell type left.
	 */
	public boolean checkClearCellType() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (_squares[x][y].cellType != CellType.None)
					return false;
			}
		}
		return true;
	}
	
	public boolean checkClearBlood() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (isHaveBlood(x, y))
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Only blocks on normal squares count; a block on another type does not stop this returning
	 * true.
	 */
	public boolean checkClearBlock() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (isNormalCell(_squares[x][y].getType()) && _squares[x][y].nBlockLevel > 0)
					return false;
			}
		}
		return true;
	}
	
	public boolean checkClearFall() {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (_squares[x][y].equals(Type.icon_boat)
						|| _squares[x][y].equals(Type.icon_key))
					return false;
			}
		}
		return true;
	}
	
	public boolean isNeighborType(int x, int y) {
		if (_squares[x][y].equals(Type.box1)
				|| _squares[x][y].equals(Type.box2))
			return true;
		
		return false;
	}
	
	/**
	 * Turns a random normal square at level 1 into a level 2, 3 or 4 piece; at least one such
	 * square must exist or the loop below never ends.
	 */
	public Coord randomToSpecialEffect() {
		Coord result = new Coord();
		
		do {
			result.x = MathUtils.random(0, 7);
			result.y = MathUtils.random(0, 7);
		}while (!isNormalCell(_squares[result.x][result.y].getType()) || _squares[result.x][result.y].nLevel != 1);
		
		// Values 1 to 3 give level 2, 4 to 6 give level 3 and 7 gives level 4, so the odds are
		// 3/7, 3/7 and 1/7.
		int rand = MathUtils.random(1, 7);
		
		if (rand <= 3) {
			_squares[result.x][result.y].nLevel = 2;
		} else if (rand <= 6) {
			_squares[result.x][result.y].nLevel = 3;
		} else{
			_squares[result.x][result.y].nLevel = 4;
		}
		
		return result;
	}
}
