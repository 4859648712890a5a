package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;

/**
 * Plays the frames of an atlas pack once at (x, y), then reports finished. A layer that breaks
 * off (isBreak) falls away while it plays; a monster that dies shrinks in place.
 */
public class BreakerEffect implements IEffect {
	private static final float DURATION = 0.5f;
	private PikachuApp _game;
	private Array<Sprite> _frames;
	private int _x, _y;
	private boolean _isBreak;
	private float _time = 0;

	public BreakerEffect(PikachuApp game, TextureAtlas atlas, String pack, int x, int y, boolean isBreak) {
		_game = game;
		_frames = atlas.createSprites(pack);
		_x = x;
		_y = y;
		_isBreak = isBreak;
	}

	@Override
	public void render() {
		_time += Gdx.graphics.getDeltaTime();
		float t = Math.min(_time, DURATION);
		Sprite frame = _frames.get(Math.min((int) (t / DURATION * _frames.size), _frames.size - 1));
		if (_isBreak) {
			frame.setPosition(_x, Animation.easeInQuad(t, _y, 200, DURATION));
		} else {
			frame.setPosition(_x, _y);
			frame.setOrigin(frame.getWidth() / 2, frame.getHeight() / 2);
			frame.setScale(Animation.easeInQuad(t, 1, -1, DURATION));
		}
		frame.draw(_game.getSpriteBatch());
	}

	@Override
	public boolean isFinish() {
		return _time >= DURATION;
	}

	@Override
	public void setPosition(int xPos, int yPos) {
		_x = xPos;
		_y = yPos;
	}
}
