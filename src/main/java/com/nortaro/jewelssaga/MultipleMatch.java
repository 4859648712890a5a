/*
 * Groups several matches; isMatched returns true as soon as any one of them contains the
 * coordinate.
 */
package com.nortaro.jewelssaga;

import java.util.ArrayList;

public class MultipleMatch extends ArrayList<Match> {

	private static final long serialVersionUID = 1L;

	public boolean isMatched(Coord c) {
		int numMatches = this.size();
		for (int i = 0 ; i < numMatches ; i++){
			if (this.get(i).isMatched(c)){
				return true;							
			}
		}
		return false;
	}
}
