package com.nortaro.jewelssaga;

/**
 * A powered gem waiting to fire: its cell and its effect code (2 row, 3 column, 4 boom, 5 colour
 * clear, 6 row and column).
 */
public class EffectItem {
	public Coord pos;
	public int type;

	public EffectItem(Coord pos, int type) {
		this.pos = pos;
		this.type = type;
	}
}
