/*
 * Represents one match as a list of board coordinates, with a line flag that defaults to true, a
 * membership test and a middle-cell lookup.
 */
package com.nortaro.jewelssaga;

import java.util.ArrayList;

public class Match extends ArrayList<Coord> {
	
	private static final long serialVersionUID = 1L;

	private boolean _isLine = true;
	
	/**
	 * A linear scan that relies on Coord.equals.
	 */
	public boolean isMatched(Coord c) {
		for ( Coord c1: this){
			if ( c1.equals(c) )
				return true;
		}
		return false;
	}

	/**
	 * Index size/2 picks the centre of an odd-sized match (index 2 of 5) and the upper of the two
	 * middles for even sizes (index 2 of 4); an empty match gives null.
	 */
	public Coord getMidSquare() {
		if ( this.size()>0)
			return get(this.size() / 2);
		return null;
	}

	public void setLine(boolean result) {
		_isLine = result;
	}
	
	public boolean isLine(){
		return _isLine;
	}
	
	@Override
	public String toString(){
		String string = "Matches: ";
		for (int i = 0 ; i < this.size() ; i++){
			string += "(" +this.get(i).x + ", " + this.get(i).y + ")";
		}
		return string;
	}
}
