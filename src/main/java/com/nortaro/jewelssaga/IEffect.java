/*
 * Contract for a positioned visual effect that is rendered each frame until isFinish reports true.
 */
package com.nortaro.jewelssaga;

public interface IEffect {
	public void render();
	public boolean isFinish();
	public void setPosition(int xPos, int yPos);
}
