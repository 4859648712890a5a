/*
 * Plays a frame animation built from every atlas region sharing one name, drawing one frame per
 * render call into the app's shared sprite batch. Render adds the frame delta time to an elapsed
 * counter and steps through frames while that counter exceeds the current frame length. Each wrap
 * from the last frame back to the first lowers the repeat count that isFinish checks. Frame length
 * is either one fixed value or read per frame from a list. The position, size and color setters
 * apply to all frames at once.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Arrays;
import java.util.List;

public class ImageSprite implements IEffect {
	private float animationElapsed = 0;
	private PikachuApp _game;
	private int _x, _y;
	private List<Sprite> frames;
	private float _frameLength;
	private int nRepeat;
	private List<Float> _lstFrameLength;
	private int currentFrame = 0;
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack,int x,int y,float frameLength){
		_game = game;
		_x = x;
		_y = y;
		// Arrays.asList gives a fixed-size list over the array, so the frame set is fixed here and
		// only the sprites' properties change later.
		frames = Arrays.asList(atlas.createSprites(pack).toArray(Sprite.class));
		for ( int i=0;i<frames.size();i++)
			frames.get(i).setPosition(_x,_y);
		_frameLength = frameLength;
		// A very large repeat count makes this animation loop for as long as it is shown.
		nRepeat = 999999;
	}
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack,int x,int y,float frameLength,int repeat){
		_game = game;
		_x = x;
		_y = y;
		
		boolean isThunderVer = false;
		// The name thunderVer loads the same thunder regions, which are then drawn rotated instead
		// of upright.
		if ( pack.equals("thunderVer") ){
			isThunderVer = true;
			pack = "thunder";
		}
		frames = Arrays.asList(atlas.createSprites(pack).toArray(Sprite.class));
		
		for ( int i=0;i<frames.size();i++){
			if ( isThunderVer ){
				// Each frame is shifted 78 up, then turned -90 degrees about its bottom-left
				// corner, since the origin is set to 0,0.
				frames.get(i).setPosition(_x,_y+78);
				frames.get(i).setOrigin(0, 0);
				frames.get(i).setRotation(-90);
			}else
				frames.get(i).setPosition(_x,_y);
		}
		_frameLength = frameLength;
		nRepeat = repeat;
	}
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String pack,int x,int y,List<Float> lstFrameLength){
		_game = game;
		_x = x;
		_y = y;
		frames = Arrays.asList(atlas.createSprites(pack).toArray(Sprite.class));
		for ( int i=0;i<frames.size();i++)
			frames.get(i).setPosition(_x,_y);
		_lstFrameLength = lstFrameLength;		
		// The list must have one entry per frame, because render indexes it by the current frame;
		// index 0 is used first.
		_frameLength = _lstFrameLength.get(currentFrame);
		nRepeat = 999999;
	}
	
	public void render(){
		SpriteBatch batch = _game.getSpriteBatch();
		animationElapsed += Gdx.graphics.getDeltaTime();
		// A loop rather than an if catches up on long frames; with a length of 0.1 and a delta of
		// 0.25, two frames advance and 0.05 carries over. The test is strictly greater, so elapsed
		// time equal to the length does not advance.
		while ( animationElapsed > _frameLength ){
			animationElapsed -= _frameLength;		
			if ( currentFrame == frames.size()-1 ){
				currentFrame = 0;
				nRepeat--;
			}else
				currentFrame++;
			
			// In per-frame mode the length is refreshed after every step, so the loop test uses
			// the new frame's duration.
			if ( _lstFrameLength != null )
				_frameLength = _lstFrameLength.get(currentFrame);
		}
		frames.get(currentFrame).draw(batch);
	}
	
	public boolean isFinish(){
		// True once the count reaches zero or below; with setRepeatTime(1) that is after one full
		// pass through the frames.
		return nRepeat <= 0;
	}

	@Override
	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
		for ( int i=0;i<frames.size();i++)
			frames.get(i).setPosition(_x,_y);
	}
	
	public void setSize(int w, int h){
		for ( int i=0;i<frames.size();i++){
			frames.get(i).setSize(w, h);
		}
	}
	
	public void setRepeatTime(int repeat) {
		nRepeat = repeat;
	}

	public void setColor(Color color) {
		for ( int i=0;i<frames.size();i++){
			frames.get(i).setColor(color);
		}		
	}
}
