/*
 * Level-failed dialog drawn over the game screen. The constructor takes already-loaded assets from
 * the shared AssetManager and increments and persists the per-level fail count. It then reports
 * the fail through the game. draw runs each frame: it fades the dialog in over one second, plays
 * the lose sound once the fade ends, and shows the score. touchDown records which button was hit,
 * and draw performs that button's action once its animation finishes: retry resets the game and
 * home switches to the menu.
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

public class GameOverDlg {
	public enum State{
		Transition, IncreasePoint, ShowScores
	};
	private State _state = State.Transition;
    private double animTime = 0;
    /**
     * The fade and the score count-up both measure their progress against this one-second span.
     */
    private double animTotalTime = 1;
	private int _level, _points;
    private PikachuApp _game;
    private StateGame _stateGame;
	private TextureAtlas _atAll;
	private TextureRegion _blurBackground;
	private TextureRegion _background;
	private Coord initPos;
	private int nCenterX;
	private BitmapFont _fntScore, _fntTitle, _fntLevel;
	private TextureRegion _txFlag;
	private Sound _sfLose, _sfClick;
	private Button _retryButton;
	private Button _homeButton;
	private Button _clickButton;
	private Preferences prefs;
	private boolean _playSoundEffect;
	public GameOverDlg(PikachuApp game, int points, LevelInfo lvInfo, StateGame stateGame){
		_level = lvInfo.level; _game = game;
		_points = points;
		_stateGame = stateGame;
		AssetManager assetManager = _game.getAssetManager();
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
        _blurBackground = _atAll.findRegion("blur");
		_background = StateGame.loadTexture(assetManager, "dialog_bg.png");
        // Only a 421x512 area of the texture is used, flipped vertically, and it is drawn
        // stretched to 549x668.
        _background.setRegion(0, 0, 421, 512);
        _background.flip(false, true);
        // Top-left of the dialog; every other position in draw is an offset from it, and nCenterX
        // is the horizontal centre used for the score text.
        initPos = new Coord(45, 122);
        nCenterX = 244;
        _fntScore = assetManager.get("fonts/score.fnt", BitmapFont.class);
        _fntTitle = assetManager.get("fonts/title.fnt", BitmapFont.class);
        _fntLevel = assetManager.get("fonts/level.fnt", BitmapFont.class);
        _txFlag = _atAll.findRegion("flag");
        _sfLose = assetManager.get("sounds/game_over.ogg", Sound.class);
        _sfClick = assetManager.get("sounds/select.ogg", Sound.class);
        _retryButton = new Button(game, initPos.x + 120, initPos.y + 427, 0);
        _retryButton.setBackground(_atAll.findRegion("button-retry"));
        _homeButton = new Button(game, initPos.x + 280, initPos.y + 427, 0);
        _homeButton.setBackground(_atAll.findRegion("button-home"));
        _clickButton = null;
        prefs = stateGame.prefs;
        _playSoundEffect = prefs.getBoolean("Effect", true);
        // The counter key is per level, e.g. level 12 uses "Fail12", and flush saves it
        // immediately.
        int fail = prefs.getInteger("Fail" + lvInfo.level, 0);
        fail++;
        prefs.putInteger("Fail" + lvInfo.level, fail);
        prefs.flush();
        _game.submitFail(lvInfo.level, lvInfo.remainMove);
        _state = State.Transition;
        game.showStartApp();
    }
	public void draw()
    {
		SpriteBatch batch = _game.getSpriteBatch();
		batch.draw(_blurBackground, 0, 0, 640, 960);
		if (_state == State.Transition){
            // animTime accumulates frame deltas; until it passes one second the batch alpha equals
            // the fraction, so at 0.25 s everything after the blur is drawn at alpha 0.25.
            if ((animTime += Gdx.graphics.getDeltaTime()) > animTotalTime){
                animTime = 0;
                // The frame that ends the fade skips setColor, so it draws at the colour left by
                // the previous frame's reset, which is opaque white.
                _state = State.ShowScores;
                if (_playSoundEffect)
                	_sfLose.play();
            } else {
                Color imgColor = new Color(1, 1, 1, (float)(animTime / animTotalTime));
                batch.setColor(imgColor);
            }
        }

		//Draw background
		batch.draw(_background, initPos.x, initPos.y, 549, 668);
        //Draw title "LEVEL FAIL"
        _fntTitle.draw(batch, "LEVEL FAIL", initPos.x + 151, initPos.y + 7);
        //Draw level and flag
        _fntLevel.setScale(0.8f);
        _fntLevel.draw(batch, "Level " + _level, initPos.x + 171, initPos.y + 581);
        _fntLevel.setScale(1);
        batch.draw(_txFlag, initPos.x + 112, initPos.y + 200);
        _fntScore.draw(batch, "CURRENT SCORE", initPos.x + 131, initPos.y + 235);
        //Draw points 
        int point;
        if (_state == State.IncreasePoint){
            if ((animTime += Gdx.graphics.getDeltaTime()) > animTotalTime){
                point = _points;
                animTime = 0;
                _state = State.ShowScores;
            } else {
                // Counts the score up in proportion to time, e.g. 0.5 s with 1200 points shows
                // 600.
                point = (int)Math.round(animTime * _points / animTotalTime);
            }
        } else if (_state == State.Transition){
            point = _points;
        } else {
            point = _points;
        }
        BitmapFont.TextBounds bounds = _fntScore.getBounds("" + point);
        // Subtracting half the text width centres the score on nCenterX.
        _fntScore.draw(batch, "" + point, initPos.x + nCenterX - bounds.width / 2.0f, initPos.y + 281);
 
        //Draw retry and home buttons
        _retryButton.render();
        _homeButton.render();
        // The action waits until the pressed button's animation ends, and _clickButton is cleared
        // so the action fires only once.
        if (_clickButton != null && _clickButton.isAnimFinish()){
        	if (_clickButton == _retryButton){
        		_stateGame.resetGame();
        	} else if (_clickButton == _homeButton){
        		_game.changeState("StateMenu");
        	}
        	_clickButton = null;
        }
        // Resets the tint so the fade alpha does not carry into other drawing.
        batch.setColor(new Color(1, 1, 1, 1));
    }
	public void touchDown(int x, int y) {
		// Retry is checked before home; a touch that misses both leaves any earlier pending click
		// in place.
		if (_retryButton.isClicked(x, y)) 
			_clickButton = _retryButton;
		else if (_homeButton.isClicked(x, y))
			_clickButton = _homeButton;
			
		if (_clickButton != null && _playSoundEffect)
			_sfClick.play();
	}
}
