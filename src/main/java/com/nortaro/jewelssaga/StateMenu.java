/*
 * Runs the main menu screen. While in Loading, each update polls the shared AssetManager; once
 * every asset is loaded, assignResources fetches sounds, atlas regions and particle effects, and
 * the three menu buttons slide in over 2.2 seconds. update moves the buttons and particle effects.
 * render draws everything, advances the icon fade-in, and carries out the chosen button's action
 * once that button's animation ends. touchDown records a menu choice or toggles the music and
 * sound settings, which are kept in the "Settings" preferences. resume sends the screen back
 * through Loading, so resources are assigned again.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateMenu extends com.nortaro.jewelssaga.State {
	private int _menuWidth = 270;
	private State _state = State.Loading;
	/**
	 * Resting left edge of the menu buttons: (640 - 270) / 2 = 185, which centres a 270-wide
	 * button on the 640-wide screen.
	 */
	private int _menuX = (640 - _menuWidth) / 2;
	/**
	 * Campaign and More start fully off the left edge at -_menuWidth, and Endless starts off the
	 * right edge at 640; update slides all three to _menuX.
	 */
	private Button _mnCampaign = new Button(_parent, -_menuWidth, 180, 0);
	private Button _mnEndless = new Button(_parent, 640, 280, 0);
	private Button _mnMore = new Button(_parent, -_menuWidth, 380, 0);
	/**
	 * Menu button picked by touchDown; while it is set, further touches are ignored until render
	 * runs its action and clears it.
	 */
	private Button _clickButton = null;
	private Button _btnMusic = new Button(_parent, 65, 10, 0);
	private Button _btnEffect = new Button(_parent, 4, 10, 0);
	private Vector3 _mousePos = new Vector3();
	private double _animTime = 0;
	/**
	 * Durations in seconds: 2.2 for the button slide-in, 1.2 for one title pulse and 1.5 for the
	 * fade-in of the bottom icons.
	 */
	private double _animTotalTime = 2.2f;
	private double _animTotalTimeTitle = 1.2f;
	private double _animTitleTime;
	private double _animTotalFadeTime = 1.5f;
	/**
	 * Advanced in render rather than update; update waits for it to pass _animTotalFadeTime before
	 * it creates the bottom star effects.
	 */
	private double _animFadeTime;
	private boolean _isInit;
	private TextureAtlas _atlasIcon, _atlasHome, _atlasSprite;
	private Sound _selectSFX;
	private TextureRegion iconMusic, iconMusicMute, iconSound, iconSoundMute;
	private TextureRegion _imgBackground;
	private TextureRegion _iconTitle, _iconCampaign, _iconEndless, _iconMoreApp;
	private List<ParticleEffect> _lstEfExplosion;
	private ParticleEffect _efStar, _efStar2, _efTitleStar, _efTitleStar2;
	private Music _song;
	private boolean _playSoundEffect;
	private Preferences prefs;
	private List<TextureRegion> _lstIcon = new ArrayList<TextureRegion>();
	/**
	 * Left x of each of the six icons drawn at y 839; the bottom star effects are placed 10 to 30
	 * pixels right of one of these values.
	 */
	private List<Integer> _lstPosX = new ArrayList<Integer>(Arrays.asList(1, 73, 161, 246, 324, 409));
	private int _idxStar;
	private ImageSprite _spPirate;
	
	public enum State {
		Loading,
		TransitionIn,
		Active,
        RateGame,
        Help
    }

	public StateMenu(PikachuApp pikaApp) {
		super(pikaApp);
	}

	@Override
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();
		_imgBackground = loadTexture(assetManager, "home-bg.jpg");
		// Only the 512x768 area of the texture is used; it is drawn stretched to 640x960, a factor
		// of 1.25 each way, and flipped vertically.
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);
		
		// These atlases are queued by the splash screen; AssetManager.get fails if they are not
		// loaded yet.
		_atlasIcon = assetManager.get("icon.pak", TextureAtlas.class);
		_atlasHome = assetManager.get("all.pak", TextureAtlas.class);
		_atlasSprite = assetManager.get("sprite2.pak", TextureAtlas.class);
	}

	@Override
	public void unload() {
		// Drops references and button backgrounds; the atlases and the assets stay in the
		// AssetManager.
		_selectSFX = null;
		_song = null;
		iconMusic = null;
		iconMusicMute = null;
		iconSound = null;
		iconSoundMute = null;
		_iconEndless = null;
		_iconCampaign = null;
		_iconMoreApp = null;
		prefs = null;
		_btnEffect.setBackground(null);
		_btnMusic.setBackground(null);
		_mnCampaign.setBackground(null);
		_mnEndless.setBackground(null);
		_mnMore.setBackground(null);
	}
	
	@Override
	public void assignResources()
	{
		// Resets every timer and the pending click, so re-entering this state, for example after
		// resume sets Loading, starts all animations over.
		_animTitleTime = 0;
		_idxStar = 0;
		_animTime = 0;
		_animFadeTime = 0;
		_isInit = false;
		_clickButton = null;
		AssetManager assetManager = _parent.getAssetManager();
        _selectSFX = assetManager.get("sounds/click.ogg", Sound.class);
        _song = assetManager.get("sounds/menu_background.ogg", Music.class);
        prefs = Gdx.app.getPreferences("Settings");
        _spPirate = new ImageSprite(_parent, _atlasSprite, "pirate", 375, 503, new ArrayList<Float>(Arrays.asList(0.5f, 0.15f, 0.15f, 0.15f)));
		
		iconMusic = _atlasHome.findRegion("home-music");
        iconSound = _atlasHome.findRegion("home-sound");
        iconMusicMute = _atlasHome.findRegion("home-music-mute");
        iconSoundMute = _atlasHome.findRegion("home-sound-mute");
        _iconCampaign = _atlasHome.findRegion("home-campain");
        _iconEndless = _atlasHome.findRegion("home-endless");
        _iconMoreApp = _atlasHome.findRegion("home-more");
        _iconTitle = _atlasHome.findRegion("game-title");
        
        _lstIcon.clear();
        _lstIcon.add(_atlasIcon.findRegion("Type1"));
		_lstIcon.add(_atlasIcon.findRegion("Type2"));
		_lstIcon.add(_atlasIcon.findRegion("Type3"));
		_lstIcon.add(_atlasIcon.findRegion("Type4"));
		_lstIcon.add(_atlasIcon.findRegion("Type5"));
		_lstIcon.add(_atlasIcon.findRegion("Type6"));
        
        _mnCampaign.setBackground(_iconCampaign);
        _mnEndless.setBackground(_iconEndless);
        _mnMore.setBackground(_iconMoreApp);
        
        // Music defaults to on; the song is started only if it is not already playing, so
        // returning to the menu does not restart it.
        if(prefs.getBoolean("Music", true))
    	{
            _btnMusic.setBackground(iconMusic);
            if(!_song.isPlaying())
            {
            	_song.setLooping(true);
            	_song.play();
            }
    	}
    	else
    	{
            _btnMusic.setBackground(iconMusicMute);
            if(_song.isPlaying())
            {
            	_song.stop();
            }
    	}
        
        _playSoundEffect = prefs.getBoolean("Effect", true);
    	if(_playSoundEffect)
    	{
            _btnEffect.setBackground(iconSound);
    	}
    	else
    	{
            _btnEffect.setBackground(iconSoundMute);
    	}
    	
		//create explosion
    	_lstEfExplosion = new ArrayList<ParticleEffect>();
		// The explosion is loaded once and then copied, giving three effects at x 260, 325 and 380
		// on the row y 602.
		ParticleEffect efExplosion = new ParticleEffect();
		efExplosion.load(Gdx.files.internal("effects/explosion-effect2"), _atlasHome);
		efExplosion.setPosition(325, 602);
    	_lstEfExplosion.add(efExplosion);
    	ParticleEffect efExplosion1 = new ParticleEffect(efExplosion);
    	efExplosion1.setPosition(260, 602);
    	_lstEfExplosion.add(efExplosion1);
    	ParticleEffect efExplosion2 = new ParticleEffect(efExplosion1);
    	efExplosion2.setPosition(380, 602);
    	_lstEfExplosion.add(efExplosion2);
    	
    	_efTitleStar = new ParticleEffect();
        _efTitleStar.load(Gdx.files.internal("effects/star-effect2.p"), _atlasHome);
        // The title is drawn over x 192 to 444, so this first star appears somewhere over its left
        // part.
        _efTitleStar.setPosition(192 + MathUtils.random(0, 160), 35 + MathUtils.random(0, 26));
    	
		// Touches and keys reach this state only from here on, after every resource they use has
		// been assigned.
		Gdx.input.setInputProcessor(this);
		
		_parent.showAdv();
	}

	@Override
	public void update(double deltaT) {
		if (_state != State.Loading) {
			if(_state == State.TransitionIn)
			{
				_animTime += deltaT;
				// Once the time runs out, the buttons snap to exactly _menuX, because the eased
				// value is truncated to int and could stop short.
				if (_animTime >= _animTotalTime) {
					_mnCampaign.setX(_menuX);
					_mnEndless.setX(_menuX);
					_mnMore.setX(_menuX);
					_animTime = 0;
					_state = State.Active;
				}
				else
				{
					// Left buttons: start -270, change 185 + 270 = 455, ending at 185. Endless
					// moves by 185 - 640 = -455 from 640, a mirror image from the right.
					int dx = (int) (Animation.easeInOutElastic(_animTime, -_menuWidth, _menuX + _menuWidth, _animTotalTime));
					_mnCampaign.setX(dx);
		    		_mnMore.setX(dx);
		    		dx = (int) (Animation.easeInOutElastic(_animTime, 640, _menuX - 640, _animTotalTime));
		    		_mnEndless.setX(dx);
				}
			}
			
			for(ParticleEffect ef : _lstEfExplosion)
			{
				ef.update((float)deltaT);
			}
			_efTitleStar.update((float)deltaT);
			_animTitleTime += deltaT;
			// Wraps the pulse timer instead of resetting it, so leftover time carries over: 1.25
			// becomes 0.05.
			if(_animTitleTime >= _animTotalTimeTitle) _animTitleTime -= _animTotalTimeTitle;
			// The bottom stars and the second title star are created once, lazily, after the icon
			// fade has finished.
			if(_animFadeTime > _animTotalFadeTime && !_isInit)
	        {
				_efStar = new ParticleEffect();
		        _efStar.load(Gdx.files.internal("effects/star-effect2.p"), _atlasHome);
		        _efStar.setPosition(_lstPosX.get(0).intValue(), 847);
		        _efStar.start();
		        
		        _efStar2 = new ParticleEffect(_efStar);
		        // ParticleEffect durations are in milliseconds, so this copy runs for one second.
		        _efStar2.setDuration(1000);
		        _efStar2.setPosition(_lstPosX.get(MathUtils.random(0, _lstPosX.size() - 1)).intValue() + MathUtils.random(10, 30), 847 + MathUtils.random(10, 50));
		        _efStar2.start();
		        
		        _efTitleStar2 = new ParticleEffect();
		        _efTitleStar2.load(Gdx.files.internal("effects/star-effect2.p"), _atlasHome);
		        _efTitleStar2.setPosition(192 + MathUtils.random(135, 217), 31 + MathUtils.random(0, 26));
		        
				_isInit = true;
	        }
			if(_isInit)
			{
				_efStar.update((float)deltaT);
				_efStar2.update((float)deltaT);
				_efTitleStar2.update((float)deltaT);
				if(_efStar.isComplete())
				{
					// Walks the first star along the six icon positions in turn, wrapping from
					// index 5 back to 0.
					_idxStar ++;
					if(_idxStar > 5) _idxStar = 0;
					_efStar.setPosition(_lstPosX.get(_idxStar).intValue() + MathUtils.random(10, 30), 847 + MathUtils.random(10, 50));
					_efStar.start();
				}
				if(_efStar2.isComplete())
    			{
					_efStar2.setPosition(_lstPosX.get(MathUtils.random(0, _lstPosX.size() - 1)).intValue() + MathUtils.random(10, 30), 847 + MathUtils.random(10, 50));
    				_efStar2.start();
    			}
				if(_efTitleStar2.isComplete())
    			{
					_efTitleStar2.setPosition(192 + MathUtils.random(135, 217), 31 + MathUtils.random(0, 26));
    				_efTitleStar2.start();
    			}
			}
			
			if(_efTitleStar.isComplete())
			{
				_efTitleStar.setPosition(192 + MathUtils.random(0, 118), 31 + MathUtils.random(0, 26));
				_efTitleStar.start();
			}
			
		}
		else {
            // AssetManager.update loads one step and returns true only when every queued asset is
            // loaded; the slide-in timer then starts from zero.
            if (_parent.getAssetManager().update()) {
                assignResources();
                _animTime = 0;
                _state = State.TransitionIn;
            }
        }
	}
	
	@Override
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		Gdx.gl.glClearColor(0, 0, 0, 1);
		// Blending is off while drawing the opaque background and turned back on for everything
		// drawn over it.
		batch.disableBlending();
		if (_state != State.Loading) {
			batch.draw(_imgBackground, 0, 0, 640, 960);
			batch.enableBlending();

			// dx is how far the pulse grows the title on each side. If dx is 8, dy = round(8 * 29
			// / 252) = 1, so the title is drawn at (184, 30) with size 268x31. This keeps its
			// centre and roughly its aspect ratio.
			float dx = Math.round(Animation.easeInOutZoom(_animTitleTime, 192f, 16f, _animTotalTimeTitle)) - 192;
			int dy = (int) Math.round(dx * 29.0 / 252.0);
			
			batch.draw(_iconTitle, 192f - dx, 31 - dy, 252f + 2.0f * dx, 29 + 2 * dy);
			
			_mnCampaign.render();
			_mnEndless.render();
			_mnMore.render();
			 _btnEffect.render();
			_btnMusic.render();
			
			// Alpha rises linearly with time; after 0.75 s the icons are drawn at 0.75 / 1.5 =
			// 0.5. The tint is reset to opaque afterwards so later draws are not faded.
			if (_animFadeTime < _animTotalFadeTime)
			{
				_animFadeTime += Gdx.graphics.getDeltaTime();
				float p = (float) (_animFadeTime / _animTotalFadeTime);
				batch.setColor(1, 1, 1, p);
				for(int i = 5; i >= 0; i --)
				{
					batch.draw(_lstIcon.get(i), _lstPosX.get(i).intValue(), 839);
				}
				batch.setColor(1, 1, 1, 1);
			}
			else
			{
				for(int i = 5; i >= 0; i --)
				{
					batch.draw(_lstIcon.get(i), _lstPosX.get(i).intValue(), 839);
				}
			}
			_spPirate.render();
			
			// The action waits for the button's own animation to finish, so its press animation is
			// seen before the screen changes.
			if (_clickButton != null && _clickButton.isAnimFinish()) {
				if (_clickButton == _mnCampaign) {
					_parent.changeState("StateLevel");
				} else if (_clickButton == _mnEndless) {
					if(_song.isPlaying())
					{
						_song.stop();
					}
					// Endless mode stores level 0 and flushes it before switching to the game
					// state.
					prefs.putInteger("CurrentLevel", 0);
			    	prefs.flush();
					_parent.changeState("StateGame");
				} else if (_clickButton == _mnMore) {
					_parent.moreApp();
				}
				_clickButton = null;
			}
			for(ParticleEffect ef : _lstEfExplosion)
			{
				ef.draw(batch);
			}
			_efTitleStar.draw(batch);
			if(_isInit)
			{				
		        _efStar.draw(batch);
		        _efStar2.draw(batch);
		        _efTitleStar2.draw(batch);
			}
		}
		else
        	batch.draw(_imgBackground, 0, 0, 640, 960);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only the left button is handled, and false is always returned, so other input processors
		// still see the event.
		if (button == Input.Buttons.LEFT) {
			_mousePos.x = x;
			_mousePos.y = y;
			_parent.unproject(_mousePos);
			if (_clickButton == null) {
				if(_btnMusic.isClicked((int) _mousePos.x, (int) _mousePos.y))
				{
					// The toggle goes by whether the song is playing, not by the stored setting,
					// and saves the new setting right away.
					if(_song.isPlaying())
					{
						prefs.putBoolean("Music", false);
			        	prefs.flush();
			        	_btnMusic.setBackground(iconMusicMute);
			            _song.stop();
					}
					else
					{
						prefs.putBoolean("Music", true);
			        	prefs.flush();
			        	_btnMusic.setBackground(iconMusic);
			        	_song.setLooping(true);
			            _song.play();
					}
				}
				else if(_btnEffect.isClicked((int) _mousePos.x, (int) _mousePos.y))
				{
					_playSoundEffect = !_playSoundEffect;
					prefs.putBoolean("Effect", _playSoundEffect);
			    	prefs.flush();
			    	if(_playSoundEffect)
                	{
                    	_btnEffect.setBackground(iconSound);
                	}
                	else
                	{
                    	_btnEffect.setBackground(iconSoundMute);
                	}
				}
				else
				{
					if (_mnCampaign.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
		                _clickButton = _mnCampaign;
		            } else if (_mnEndless.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
		                _clickButton = _mnEndless;
		            } else if (_mnMore.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
		                _clickButton = _mnMore;
		            }
					
					// The click sound plays only when a menu button was hit and sound effects are
					// on.
					if (_clickButton != null && _playSoundEffect) {
						_selectSFX.play();
					}
				}
			}
		}
		return false;
	}

	private boolean showRateDialog() {
		_parent.showRateDialog();
		return false;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		// Back opens the rate dialog, except in the Help state, where it closes help instead.
		if (keycode == Input.Keys.BACK) {
			if (_state != State.Help) {
				showRateDialog();
			} else {
				closeHelp();
			}
		}
		return false;
	}
	
	@Override
	public void resume()
	{
		// Returning to Loading makes update poll the AssetManager and run assignResources again.
		// Music restarts here only if preferences exist, music is on and the song has stopped.
		_state = State.Loading;
		if(prefs != null && prefs.getBoolean("Music", true) && !_song.isPlaying())
		{
        	_song.setLooping(true);
        	_song.play();
		}
	}

	@Override
	public void pause()
	{
		// The null check covers a pause that arrives before assignResources has fetched the song.
		if(_song != null && _song.isPlaying())
        {
        	_song.stop();
        }
	}
	
	public void closeHelp()
	{
		_state = State.Active;
		_parent.showAdv();
	}
}
