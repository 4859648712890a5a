package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * An image button in the 640x960 world. A hit starts a short press animation, and the screens
 * act on the click once isAnimFinish() is true. An auto-zoom button pulses all the time.
 */
public class Button {
	private static final double ZOOM_TIME = 1.2;
	private PikachuApp _game;
	private int _x, _y;
	private int _width, _height;
	private TextureRegion _background;
	private int _extraEdge = 0;
	private int _extraWidth = 0;
	private double _animTotalTime = 0.2;
	private double _animTime = _animTotalTime;
	private boolean _isAutoZoom = false;
	private double _zoomTime = 0;

	/**
	 * type is 0 for every button of the game.
	 */
	public Button(PikachuApp game, int x, int y, int type) {
		_game = game;
		_x = x;
		_y = y;
	}

	public void setBackground(TextureRegion background) {
		_background = background;
		if (background != null) {
			_width = background.getRegionWidth();
			_height = background.getRegionHeight();
		}
	}

	public void setBackground(TextureRegion background, int width, int height) {
		_background = background;
		_width = width;
		_height = height;
	}

	public void render() {
		float delta = Gdx.graphics.getDeltaTime();
		float scale = 1;
		if (_animTime < _animTotalTime) {
			// The press shrinks the button by up to 10% and lets it grow back.
			_animTime += delta;
			scale = Animation.easeInOutZoom(Math.min(_animTime, _animTotalTime), 1, -0.1f, _animTotalTime);
		} else if (_isAutoZoom) {
			_zoomTime = (_zoomTime + delta) % ZOOM_TIME;
			scale = Animation.easeInOutZoom(_zoomTime, 1, 0.08f, ZOOM_TIME);
		}
		if (_background == null)
			return;
		float w = _width * scale;
		float h = _height * scale;
		_game.getSpriteBatch().draw(_background, _x + (_width - w) / 2, _y + (_height - h) / 2, w, h);
	}

	/**
	 * The area is grown by the extra edge on every side and by the extra width in width. A hit
	 * starts the press animation.
	 */
	public boolean isClicked(int x, int y) {
		if (x < _x - _extraEdge || x > _x + _width + _extraWidth + _extraEdge || y < _y - _extraEdge || y > _y + _height + _extraEdge)
			return false;
		_animTime = 0;
		return true;
	}

	public boolean isAnimFinish() {
		return _animTime >= _animTotalTime;
	}

	public void setExtraEdge(int extraEdge) {
		_extraEdge = extraEdge;
	}

	public void setExtraWidth(int extraWidth) {
		_extraWidth = extraWidth;
	}

	public void autoZoom() {
		_isAutoZoom = true;
	}

	public void setX(int x) {
		_x = x;
	}

	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}
}
