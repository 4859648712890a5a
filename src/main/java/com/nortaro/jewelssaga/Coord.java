package com.nortaro.jewelssaga;

/**
 * A cell on the board, or a point on the screen. Two coords are equal when x and y are.
 */
public class Coord {
	public int x, y;

	public Coord() {
		this(0, 0);
	}

	public Coord(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Coord(Coord c) {
		this(c.x, c.y);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Coord))
			return false;
		Coord c = (Coord) o;
		return c.x == x && c.y == y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}
}
