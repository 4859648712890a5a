package com.nortaro.jewelssaga;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A screen of the game. PikachuApp calls load() and resume() when it enters the screen, update()
 * and render() every frame, and unload() when it leaves. Input is ignored unless a screen
 * overrides its handler.
 */
public abstract class State implements InputProcessor {
	protected PikachuApp _parent;

	public State(PikachuApp parent) {
		_parent = parent;
	}

	public void load() {
	}

	public void unload() {
	}

	public void assignResources() {
	}

	public void resume() {
	}

	public void pause() {
	}

	public abstract void update(double deltaT);

	public abstract void render();

	/**
	 * A new region over the whole loaded texture, so callers can crop and flip it.
	 */
	public static TextureRegion loadTexture(AssetManager assetManager, String fileName) {
		return new TextureRegion(assetManager.get(fileName, Texture.class));
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}
}
