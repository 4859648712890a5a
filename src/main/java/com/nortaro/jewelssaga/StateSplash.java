/*
 * Shows the splash logo with a loading bar while every asset for the rest of the game is queued,
 * then switches to the menu. The constructor loads the logo atlas synchronously, so the splash can
 * draw on its first frame. load only queues the remaining atlases, sounds, textures and fonts;
 * update advances that queue until it reports done. The bar fills with elapsed time over two
 * seconds rather than load progress, and the menu opens once both loading and the two seconds are
 * complete.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StateSplash extends com.nortaro.jewelssaga.State {
	private enum State {
		Loading, Active
	}

	private TextureRegion _imgBackground;
	private TextureRegion _loadingBg;
	private TextureRegion _loadingActive;
	private Vector2 _loadingImage;
	private double _animTime;
	private double _animTotalTime;
	private State _state;

	public StateSplash(PikachuApp mainApp) {
		super(mainApp);

		// finishLoading blocks until the logo atlas is ready, which lets the regions below be
		// looked up at once.
		AssetManager assetManager = _parent.getAssetManager();
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		atPara.flip = true;
		assetManager.load("logo.pak", TextureAtlas.class, atPara);

		assetManager.finishLoading();

		TextureAtlas atLogo = assetManager.get("logo.pak", TextureAtlas.class);
		_imgBackground = atLogo.findRegion("splash");

		_loadingBg = atLogo.findRegion("loading_bg");
		_loadingActive = atLogo.findRegion("loading_fg");
		// Centres the splash image horizontally on the 640-wide screen, 200 pixels from the top.
		_loadingImage = new Vector2((640 - _imgBackground.getRegionWidth()) / 2, 200);

		_animTime = 0;
		_animTotalTime = 2.0f;

		_state = State.Loading;
	}

	@Override
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		atPara.flip = true;
		// These are only queued here; they load in steps during update, and the menu later fetches
		// them by the same names.
		assetManager.load("icon.pak", TextureAtlas.class, atPara);
		assetManager.load("all.pak", TextureAtlas.class, atPara);
		assetManager.load("sprite.pak", TextureAtlas.class, atPara);
		assetManager.load("sprite2.pak", TextureAtlas.class, atPara);

		assetManager.load("sounds/background.ogg", Music.class);
		assetManager.load("sounds/menu_background.ogg", Music.class);
		assetManager.load("sounds/match.ogg", Sound.class);
		assetManager.load("sounds/match_special.ogg", Sound.class);
		assetManager.load("sounds/win.ogg", Sound.class);
		assetManager.load("sounds/game_over.ogg", Sound.class);
		assetManager.load("sounds/select.ogg", Sound.class);
		assetManager.load("sounds/lowerTime.ogg", Sound.class);
		assetManager.load("sounds/click.ogg", Sound.class);

		assetManager.load("sounds/thunder.ogg", Sound.class);
		assetManager.load("sounds/explosion.ogg", Sound.class);
		assetManager.load("sounds/fall.ogg", Sound.class);
		assetManager.load("sounds/complete.ogg", Sound.class);
		assetManager.load("sounds/special.ogg", Sound.class);
		assetManager.load("sounds/coin.ogg", Sound.class);
		assetManager.load("sounds/screaming.ogg", Sound.class);
		assetManager.load("sounds/screaming_die.ogg", Sound.class);

		assetManager.load("sounds/let_go.ogg", Sound.class);
		// Linear filtering smooths these backgrounds when they are drawn scaled, as the menu does
		// with home-bg.jpg.
		TextureLoader.TextureParameter ttLoader = new TextureLoader.TextureParameter();
		ttLoader.minFilter = Texture.TextureFilter.Linear;
		ttLoader.magFilter = Texture.TextureFilter.Linear;
		assetManager.load("home-bg.jpg", Texture.class, ttLoader);
		assetManager.load("level_bg.jpg", Texture.class, ttLoader);
		assetManager.load("map.png", Texture.class, ttLoader);
		assetManager.load("play_bg.jpg", Texture.class, ttLoader);
		assetManager.load("dialog_bg.png", Texture.class, ttLoader);
		
		// Fonts are flipped like the atlases so their text draws the same way up as the other
		// images.
		BitmapFontLoader.BitmapFontParameter fontParameters = new BitmapFontLoader.BitmapFontParameter();
		fontParameters.flip = true;
		fontParameters.minFilter = Texture.TextureFilter.Linear;
		fontParameters.maxFilter = Texture.TextureFilter.Linear;
		assetManager.load("fonts/score.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score1.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score3.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type1.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type3.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type4.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type5.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type6.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/mission.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/level.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/combo.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/title.fnt", BitmapFont.class, fontParameters);
	}

	@Override
	public void unload() {
		_imgBackground = null;
		_loadingBg = null;
		_loadingActive = null;

		// The logo atlas is released from the AssetManager; the regions are set to null first
		// because they point into its texture.
		_parent.getAssetManager().unload("logo.pak");
	}

	@Override
	public void assignResources() {
		Gdx.input.setInputProcessor(this);
	}

	@Override
	public void update(double deltaT) {
		if (_state == State.Loading) {
			_animTime += deltaT;
			// Clamping keeps the bar from overfilling while loading runs past two seconds. In that
			// case Active reaches the time limit on its first update and switches at once.
			if (_animTime >= _animTotalTime) {
				_animTime = _animTotalTime;
			}

			if (_parent.getAssetManager().update()) {
				assignResources();
				_state = State.Active;
			}
		} else if (_state == State.Active) {
			// After loading, the splash stays until the two seconds have passed in total.
			_animTime += deltaT;
			if (_animTime >= _animTotalTime) {
				_parent.changeState("StateMenu");
			}
		}
	}

	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		Gdx.gl.glClearColor(1, 1, 1, 1);

		if (_state == State.Loading) {
			batch.draw(_imgBackground, _loadingImage.x, _loadingImage.y);
			// The bar fills with time, not load progress: after 1 s of 2, the foreground is 195 of
			// 390 pixels wide.
			double rate_w = _animTime / _animTotalTime;
			batch.draw(_loadingBg, 125, 600, 390, 26);
			// The region is cropped to the drawn width, so the foreground texture is cut off
			// rather than squeezed.
			_loadingActive.setRegionWidth((int) (rate_w * 390));
			batch.draw(_loadingActive, 125, 600, (int) (rate_w * 390), 26);
		} else {
			batch.draw(_imgBackground, _loadingImage.x, _loadingImage.y);
		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}
	
	@Override
	public void resume()
	{
		// Going back to Loading makes update check the AssetManager again before moving on.
		_state = State.Loading;
	}
}
