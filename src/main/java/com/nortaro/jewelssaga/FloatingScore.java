/*
 * Shows a short-lived score label on screen, either text in a bitmap font or a texture region,
 * animated by its own elapsed time. Each call to draw advances that clock by the frame delta. It
 * then derives scale, alpha and position from the animation type and draws the label centred on
 * the derived point. isFinished reports when the clock reaches the duration, so a caller draws the
 * label once per frame between the batch's begin and end, and drops it once it has finished.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class FloatingScore {
	public enum AnimType
	{
		Floating,
		Transition,
		ZoomOut,
		ZoomIn,
		ZoomFall,
	}
	private float _time;
	private String _text;
	private Vector2 _pos;
	private boolean _isImage;
	private PikachuApp _game;
	private BitmapFont _font;
	private AnimType _animType;
	private Vector2 _desPos;
	/**
	 * Lifetime in seconds; the image constructor that takes an explicit type shortens it to 0.9,
	 * and the other constructors keep 1.2.
	 */
	private float duration = 1.2f;
	TextureRegion _image;
	public FloatingScore(PikachuApp game, BitmapFont font, String score, float x, float y){
		_game = game;
		_font = font;
		_text = score;
		_pos = new Vector2(x, y); 
		_time = 0;
		_isImage = false;
		_animType = AnimType.Floating;
	}
	/**
	 * Only the Transition branch of draw reads _desPos, so the plain Floating constructor can
	 * leave it null.
	 */
	public FloatingScore(PikachuApp game, BitmapFont font, String score, float x, float y, float desX, float desY){
		_game = game;
		_font = font;
		_text = score;
		_pos = new Vector2(x, y); 
		_time = 0;
		_isImage = false;
		_desPos = new Vector2(desX, desY);
		_animType = AnimType.Transition;
	}
	public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, AnimType type){
		_game = game;
		_image = image;
		_pos = new Vector2(x, y);
		_time = 0;
		_isImage = true;
		duration = 0.9f;
		_animType = type;
	}
	public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, float desX, float desY){
		_game = game;
		_image = image;
		_pos = new Vector2(x, y);
		_time = 0;
		_isImage = true;
		_desPos = new Vector2(desX, desY);
		_animType = AnimType.Transition;
	}
	public void draw(){
		SpriteBatch batch = _game.getSpriteBatch();
		// The clock advances only inside draw, so a label that is not drawn never progresses and
		// never reports finished.
		_time += Gdx.graphics.getDeltaTime();
		float ratio = 1;
		float p = 1;
		float x = _pos.x;
		float y = _pos.y;
		if (_animType == AnimType.Floating){
			ratio = Animation.easeInQuad(_time, 1, 0.3f, duration);
			// Fades alpha out over the last 0.2 s; with duration 1.2 and _time 1.1, p = 1 - (1.1 -
			// 1.0) / 0.2 = 0.5.
			if (_time >= duration - 0.2){
				p = 1 - (float) (_time - duration + 0.2) / 0.2f;
			} 
			y = Animation.easeInQuad(_time, _pos.y, -80, duration);
		} else if (_animType == AnimType.Transition){
			ratio = Animation.easeInQuad(_time, 1, -0.4f, duration);
			x = Animation.easeInQuad(_time, _pos.x, _desPos.x - _pos.x, duration);
			y = Animation.easeInQuad(_time, _pos.y, _desPos.y - _pos.y, duration);
		} 
		else if (_animType == AnimType.ZoomOut){
			// For the final 0.4 s the scale is held at 1.3; before that the bounce easing runs
			// over duration minus 0.4, which is 0.5 s with the 0.9 s image duration.
			if (_time >= duration - 0.4) ratio = 1.3f;
			else 
			 ratio = Animation.easeOutBounce(_time, 0.1f, 1.3f, duration - 0.4);
		}
		else if (_animType == AnimType.ZoomFall){
			ratio = Animation.easeOutQuart(_time, 1, 6, duration);
			// Alpha falls linearly to 0 at the duration, for example 0.45 s into 0.9 s gives 0.5.
			p = 1 - _time / duration;
		}
		
		else if (_animType == AnimType.ZoomIn){
			ratio = Animation.easeInQuad(_time, 1, - 0.9f, duration);
		}
		int w, h;
		if (_isImage){
			w = Math.round(_image.getRegionWidth() * ratio);
			h = Math.round(Math.abs(_image.getRegionHeight()) * ratio);
		} else {
			// The scale is applied before measuring so the bounds match the drawn size; the font
			// is shared, so draw resets the scale to 1 afterwards.
			_font.setScale(ratio);
			BitmapFont.TextBounds bound = _font.getBounds(_text);
			w = Math.round(bound.width); h = Math.round(bound.height);
		}
		if (_isImage){
			batch.setColor(new Color(1, 1, 1, p));
			// w and h are ints, so w / 2 is integer division; w = 75 offsets x by 37.
			batch.draw(_image, x - w / 2, y - h / 2, w, h);
			// The batch colour is restored to opaque white so later draws in the same batch are
			// not faded.
			batch.setColor(new Color(1, 1, 1, 1));
		} else {
			_font.setColor(new Color(1, 1, 1, p));
			_font.draw(batch, _text, x - w / 2, y - h / 2);
			_font.setScale(1);
			_font.setColor(new Color(1, 1, 1, 1));
		}
	}
	public boolean isFinished(){
		return _time >= duration;
	}
}
