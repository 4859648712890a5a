/*
 * Draws the pause dialog over a blurred full-screen image and acts on its four buttons: retry,
 * level select, home and continue. The first second fades the panel in by raising the batch alpha,
 * then it draws fully opaque. touchDown only records which button was hit, plays the click sound
 * if effects are on, and for retry increments a per-level fail count. draw carries out the
 * recorded button's action once that button's animation finishes, and resets the batch color to
 * opaque white so later drawing is not tinted.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PauseGameDlg {

	public enum State {
		Transition,
		ShowScores,
	}
	
	private State _state = State.Transition;
	private double animTime = 0;
	private double animTotalTime = 1f;
	
	private int _level;
	private PikachuApp _game;
	private StateGame _stateGame;
	private TextureAtlas _atAll;
	private TextureRegion _blurBackground;
	private TextureRegion _background;	
	private Coord initPos;
	private Sound _sfClick;
	private Button _btnRetry, _btnLevel,_btnHome, _btnContinue;
	private Button _clickButton;
	private BitmapFont _fntTitle, _fntLevel;
	private Preferences prefs;
	private boolean _playSoundEffect;
	
	public PauseGameDlg(PikachuApp game, StateGame _gameState,int level){
		_level = level;
		_game = game;
		_stateGame = _gameState;
		AssetManager assetManager = _game.getAssetManager();
		
		_atAll = assetManager.get("all.pak",TextureAtlas.class);
		_blurBackground = _atAll.findRegion("blur");	
		_background = StateGame.loadTexture(assetManager,"dialog_bg.png");
		// The dialog texture is cropped to 421 by 512 and flipped vertically before it is drawn
		// stretched to 549 by 668.
		_background.setRegion(0,0,421,512);
		_background.flip(false, true);
		initPos = new Coord(45,122);
	
		_sfClick = assetManager.get("sounds/select.ogg",Sound.class);		
		// Every button is positioned relative to initPos, so moving initPos moves the whole panel
		// together.
		_btnRetry = new Button(_game,initPos.x + 151,initPos.y + 237,0);
		_btnRetry.setBackground(_atAll.findRegion("btn_retry"));
		
		_btnLevel = new Button(_game,initPos.x + 151,initPos.y + 340,0);
		_btnLevel.setBackground(_atAll.findRegion("btn_level"));	
		
		_btnHome = new Button(_game,initPos.x + 151,initPos.y + 448,0);
		_btnHome.setBackground(_atAll.findRegion("btnHome"));	
		
		_btnContinue = new Button(_game,initPos.x + 151,initPos.y + 127,0);
		_btnContinue.setBackground(_atAll.findRegion("btn_continue"));	
		
		_clickButton = null;
		_fntTitle = assetManager.get("fonts/title.fnt",BitmapFont.class);
		_fntLevel = assetManager.get("fonts/level.fnt",BitmapFont.class);
		prefs = _gameState.prefs;
		// The effects setting is read once here, so changing it while the dialog is open has no
		// effect until it is rebuilt.
		_playSoundEffect = prefs.getBoolean("Effect",true);
		
		_state = State.Transition;
	}
	
	public void draw(){
		SpriteBatch batch = _game.getSpriteBatch();
		//Draw Background
		batch.draw(_blurBackground,0,0,640,960);
		
		if ( _state == State.Transition){
			animTime += Gdx.graphics.getDeltaTime();			
			if ( animTime > animTotalTime ){
				animTime = 0;
				_state = State.ShowScores;
			}else{
				// Alpha is the elapsed fraction of the fade; 0.25 seconds into the one-second fade
				// gives 0.25.
				Color imgColor = new Color(1.0f,1.0f,1.0f,(float)(animTime / animTotalTime));
				batch.setColor(imgColor);
			}
		}

		batch.draw(_background,initPos.x,initPos.y,549,668);
		_fntTitle.draw(batch, "JEWELS SAGA", initPos.x + 151, initPos.y + 7);
		
		if ( _level > 0 ){
			// The font comes from the shared asset manager, so its scale is put back to 1.0
			// straight after drawing.
			_fntLevel.setScale(0.8f);
			_fntLevel.draw(batch, "Level " + _level, initPos.x + 171, initPos.y + 581);
			_fntLevel.setScale(1.0f);
		}
		
		_btnRetry.render();
		_btnLevel.render();
		_btnHome.render();
		_btnContinue.render();
		
		// The action waits for the button animation to finish so the press is seen first, and
		// clearing _clickButton afterwards makes it run only once.
		if ( _clickButton != null && _clickButton.isAnimFinish() ){
			if ( _clickButton == _btnRetry ){
				_game.showStartApp();
				_stateGame.resetGame();
			}else if ( _clickButton == _btnLevel ){
				_game.changeState("StateLevel");
			}else if ( _clickButton == _btnHome ){
				_game.changeState("StateMenu");
			} else if (_clickButton == _btnContinue) {
				_stateGame.resumeGame();
			}
			_clickButton = null;
		}
		
		batch.setColor(new Color(1,1,1,1));
	}

	/**
	 * Buttons are tested in the order retry, level, home, continue, and the first one hit wins.
	 */
	public void touchDown(int x, int y) {
		if ( _btnRetry.isClicked(x, y)){
			_clickButton = _btnRetry;
			// The fail count is stored per level under Fail followed by the level number, starts
			// from 0 when absent, and is flushed at once so it persists.
			int fail = prefs.getInteger("Fail" + _level,0)+1;
			prefs.putInteger("Fail" + _level, fail);
			prefs.flush();
		}else if ( _btnLevel.isClicked(x, y)){
			_clickButton = _btnLevel;
		}else if ( _btnHome.isClicked(x, y)){
			_clickButton = _btnHome;
		}else if (_btnContinue.isClicked(x, y)) {
			_clickButton = _btnContinue;
		}
		
		if ( _clickButton != null &&_playSoundEffect ){
			_sfClick.play();
		}	
	}
}
