/*
 * Runs the level-select screen: a horizontally paged grid of 144 level buttons, twelve per
 * 640-pixel page, showing stars and locked or open looks, with a map overlay for jumping to one of
 * four islands. update drives a state machine: Loading waits for the asset manager, then
 * assignResources and initLevel run and StarFade fades the grid in before sliding to the page of
 * the last unlocked level. Touch handlers only record dragX, _downX and _btnClicked; update acts
 * on _btnClicked once that button's animation finishes, then clears it. Scrolling lives in _pageX,
 * dragX and _gapX, which setPosition turns into button positions, and each finished slide calls
 * changeIsland to swap the title and background effect.
 */
package com.nortaro.jewelssaga;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class StateLevel extends com.nortaro.jewelssaga.State
{
	/**
	 * Loading, Fall, StarFade and TransitionLevel each advance a timed step in update; Wait and
	 * Map only wait for input.
	 */
	public static enum State {
		Loading, Wait, Fall, StarFade, Map, TransitionLevel
	}

	/**
	 * Left x of the title, centred by initLevel; it is also the base of the title zoom and the
	 * star effect's random x.
	 */
	private int nTitleX;

	public static final int MAX_LEVEL = 144;

	private boolean _playSoundEffect;

	private State _state = State.Loading;
	private TextureRegion _imgBackground = null;

	private Sound _selectSFX;
	private Music _song;

	private TextureRegion _blurBg;

	private BitmapFont _fontLevel = null;
	private Preferences prefs;

	// Variable use for custom Level
	private int _continueLevel = 0;

	// Button Menu
	private Button _btnHome = new Button(_parent,12,3,0), _btnMap = new Button(_parent,545,3,0), _btnNorth = new Button(_parent,370,680,0), _btnEast = new Button(_parent,90,656,0), _btnSouth = new Button(_parent,401,194,0), _btnWest = new Button(_parent,40,307,0);

	// When Drag
	private int dragX = 0;
	private boolean _isClicked;

	private TextureAtlas _atlasHome;

	// Touch position in world coordinates
	private Vector3 _mousePos = new Vector3();

	// Top-left position of the level grid
	private Coord initLevel = new Coord(43, 100);
	/**
	 * Durations in seconds, compared against _animTime or _animTitleTime as deltaT accumulates.
	 */
	private double _animTime = 0, _animFall = 1.4f, _animStarFade = 1.5f, _animTitleTime;
	private double _animTotalTimeTitle = 1.2f, _animTotalTime = 0.6f;
	/**
	 * Pixels the current TransitionLevel slide moves; positive scrolls toward later pages.
	 */
	private int _gapX;
	private ImageSprite _spFlag;

	// For Title
	private TextureRegion _iconTitle, _iconMap, _levelActive, _levelLock, _iconStar, _iconStarActive, _trPage, _trPageActive, _trLevelBg;
	private ParticleEffect _efGreen, _efLarva, _efFall, _efSnow, _efTitleStar;

	// When Transtion to other level
	private Button _btnClicked;
	private float _downX;
	/**
	 * Scroll offset of the grid in pixels; after each slide it is a multiple of 640, so _pageX /
	 * 640 is the shown page.
	 */
	private int _pageX;

	// Total level
	private List<Button> _lstButton = new ArrayList<Button>();
	/**
	 * Star count per level index, in the same order as _lstButton; -1 marks a locked level, which
	 * draws no stars.
	 */
	private List<Integer> lstStar;

	/**
	 * Island shown, 0 to 3; -1 means none yet, so the next changeIsland always loads a title.
	 */
	private int _nIsland;

	// Minimum drag distance to change page
	private final int MAX_GAP = 100;

	// Level Number size
	private final int ICON_LEVEL_W = 210, ICON_LEVEL_H = 190, LEVEL_PER_PAGE = 12;

	public StateLevel(PikachuApp pikaApp)
	{
		super(pikaApp);
		_btnNorth.setExtraEdge(50);
		_btnEast.setExtraEdge(50);
		_btnSouth.setExtraEdge(50);
		_btnWest.setExtraEdge(50);
		_btnNorth.autoZoom();
		_btnEast.autoZoom();
		_btnSouth.autoZoom();
		_btnWest.autoZoom();
		// Buttons wait off screen at -120 until initLevel places them on the grid.
		for (int i = 0; i < MAX_LEVEL; i++)
		{
			Button btTemp = new Button(_parent, -120, -120, 0);
			btTemp.setExtraWidth(10);
			_lstButton.add(btTemp);
		}
		// The capacity is only a starting size; initLevel adds one entry per level, 144 in all.
		lstStar = new ArrayList<Integer>(LEVEL_PER_PAGE);
	}

	@Override
	public void load()
	{
		// Assign texture atlas
		_atlasHome = _parent.getAssetManager().get("all.pak", TextureAtlas.class);

		_spFlag = new ImageSprite(_parent, _atlasHome, "flagmap", 0, 0, .4f);
		_imgBackground = loadTexture(_parent.getAssetManager(), "level_bg.jpg");
		// Only a 512x768 part of the texture is used; render stretches it to 640x960.
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);
	}

	@Override
	public void unload()
	{
		// Free references
		_fontLevel = null;
		_selectSFX = null;
		_song = null;
		prefs = null;
		_btnHome.setBackground(null);
		_levelActive = null;
		_levelLock = null;
		_iconStarActive = null;
	}

	@Override
	public void assignResources()
	{
		_animTitleTime = 0;
		_pageX = 0;
		_downX = 0;
		// With -1 here, the changeIsland(0) call in initLevel always counts as an island change
		// and loads the north title.
		_nIsland = -1;
		_efGreen = new ParticleEffect();
		_efGreen.load(Gdx.files.internal("effects/green.p"), _atlasHome);
		_efGreen.setPosition(320, 0);

		_efLarva = new ParticleEffect();
		_efLarva.load(Gdx.files.internal("effects/larva.p"), _atlasHome);
		_efLarva.setPosition(320, 480);

		_efFall = new ParticleEffect();
		_efFall.load(Gdx.files.internal("effects/fall.p"), _atlasHome);
		_efFall.setPosition(320, 0);

		_efSnow = new ParticleEffect();
		_efSnow.load(Gdx.files.internal("effects/snow.p"), _atlasHome);
		_efSnow.setPosition(320, 0);

		_fontLevel = _parent.getAssetManager().get("fonts/level.fnt", BitmapFont.class);

		_selectSFX = _parent.getAssetManager().get("sounds/click.ogg", Sound.class);
		_song = _parent.getAssetManager().get("sounds/menu_background.ogg", Music.class);
		prefs = Gdx.app.getPreferences("Settings");
		// Level 1 is unlocked on every entry, so the StarFade scan finds at least one active
		// level.
		prefs.putBoolean("Active1", true);
		prefs.flush();
		_btnClicked = null;
		if (prefs.getBoolean("Music", true))
		{
			if (!_song.isPlaying())
			{
				_song.setLooping(true);
				_song.play();
			}
		} else
		{
			if (_song.isPlaying())
				_song.stop();
		}
		_iconMap = loadTexture(_parent.getAssetManager(), "map.png");
		_playSoundEffect = prefs.getBoolean("Effect", true);

		_levelActive = _atlasHome.findRegion("open_trunk");
		_levelLock = _atlasHome.findRegion("close_trunk");
		_trLevelBg = _atlasHome.findRegion("level_number");
		_iconStarActive = _atlasHome.findRegion("star_active");
		_iconStar = _atlasHome.findRegion("star_grey");
		_trPage = _atlasHome.findRegion("paging");
		_trPageActive = _atlasHome.findRegion("paging_active");
		_blurBg = _atlasHome.findRegion("blur");

		_btnHome.setBackground(_atlasHome.findRegion("button-home"));

		_btnMap.setBackground(_atlasHome.findRegion("icon-map"));

		_btnNorth.setBackground(_atlasHome.findRegion("north-title"));

		_btnEast.setBackground(_atlasHome.findRegion("east-title"));

		_btnWest.setBackground(_atlasHome.findRegion("west-title"));

		_btnSouth.setBackground(_atlasHome.findRegion("south-title"));

		_efTitleStar = new ParticleEffect();
		_efTitleStar.load(Gdx.files.internal("effects/star-effect2.p"), _atlasHome);

		// Touches reach this state only after its resources exist, since the handlers use them.
		Gdx.input.setInputProcessor(this);

		_parent.showAdv();
	}

	@Override
	public void update(double deltaT)
	{
		if (_state == State.Loading)
		{
			// Get result from Asset Manager load
			if (_parent.getAssetManager().update())
			{
				assignResources();
				initLevel();
				_animTime = 0;
				_state = State.StarFade;
			}
		} else
		{
			if (_state != State.Wait)
			{
				if (_state == State.Fall)
				{
					_animTime += deltaT;
					if (_animTime >= _animFall)
					{
						_animTime = 0;
						_state = State.StarFade;
					}
				} else if (_state == State.StarFade)
				{
					_animTime += deltaT;
					if (_animTime >= _animStarFade)
					{
						_animTime = 0;
						// Counts open levels from the first one in order, stopping at the first
						// locked one; 15 open levels give nInActive 15, and if none is locked it
						// stays 144.
						int nInActive = MAX_LEVEL;
						for (int i = 1; i <= MAX_LEVEL; i++)
						{
							if (!prefs.getBoolean("Active" + (_continueLevel + i), false))
							{
								nInActive = i - 1;
								break;
							}
						}
						// Page of the last open level times 640: for 15 open levels, (14 / 12) *
						// 640 = 640, a slide to page two; one to twelve open levels give 0 and no
						// slide.
						_gapX = ((nInActive - 1) / LEVEL_PER_PAGE) * 640;
						if (_gapX > 0)
							_state = State.TransitionLevel;
						else
							_state = State.Wait;
					}
				} else if (_state == State.TransitionLevel)
				{
					_animTime += deltaT;
					if (_animTime >= _animTotalTime)
					{
						_state = State.Wait;
						_animTime = 0;
						// Folds the drag and slide into the scroll; integer division then drops
						// any part page, e.g. 0 + 150 + 490 = 640 stays page 1, while 700 becomes
						// 640.
						_pageX += (dragX + _gapX);
						_pageX = Math.round(_pageX / 640) * 640;
						dragX = 0;
						setPosition(0);
						// Passes the first level of the new page, e.g. _pageX 1920 gives 1920 * 12
						// / 640 + 1 = 37, island 1.
						changeIsland((_pageX * LEVEL_PER_PAGE) / 640 + 1);
					} else
					{
						int k = Math.round(Animation.easeLinear(_animTime, 0, _gapX, _animTotalTime));
						setPosition(k);
					}
				}
			}
			if (_btnClicked != null && _btnClicked.isAnimFinish())
			{
				if (_state == State.Map)
				{
					// First level of the chosen island: 1, 37, 73 or 109, since MAX_LEVEL / 4 is
					// 36; in Map only compass buttons can be clicked, so the last branch is South.
					int initLevel;
					if (_btnClicked == _btnNorth)
						initLevel = 1;
					else if (_btnClicked == _btnEast)
						initLevel = MAX_LEVEL / 4 + 1;
					else if (_btnClicked == _btnWest)
						initLevel = 2 * MAX_LEVEL / 4 + 1;
					else
						initLevel = 3 * MAX_LEVEL / 4 + 1;
					// Relative distance: going to East (level 37, page 3) from page 1 gives 3 *
					// 640 - 640 = 1280.
					_gapX = ((initLevel - 1) / LEVEL_PER_PAGE) * 640 - _pageX;
					_state = State.TransitionLevel;
				} else if (_btnClicked == _btnHome)
				{
					if (_song.isPlaying())
						_song.stop();
					_parent.changeState("StateMenu");
				} else if (_btnClicked == _btnMap)
				{
					_state = State.Map;
				} else
				{
					// Locked levels are ignored here, so a tap on a closed trunk does nothing.
					int selectedLevel = _lstButton.indexOf(_btnClicked) + 1;
					if (prefs.getBoolean("Active" + (_continueLevel + selectedLevel), false))
					{
						prefs.putInteger("CurrentLevel", _continueLevel + selectedLevel);
						prefs.flush();
						if (_song.isPlaying())
							_song.stop();
						_parent.changeState("StateGame");
					}
				}
				_btnClicked = null;
			}
			_animTitleTime += deltaT;
			// Subtracting keeps the leftover time so the title pulse loops without drift.
			if (_animTitleTime >= _animTotalTimeTitle)
				_animTitleTime -= _animTotalTimeTitle;
			_efTitleStar.update((float) deltaT);
			if (_efTitleStar.isComplete())
			{
				// Restarts the sparkle at a random x over the title's width and a y from 35 to 61.
				_efTitleStar.setPosition(nTitleX + MathUtils.random(0, _iconTitle.getRegionWidth()), MathUtils.random(0, 26) + 35);
				_efTitleStar.start();
			}
			_efFall.update((float) deltaT);
			_efGreen.update((float) deltaT);
			_efSnow.update((float) deltaT);
			_efLarva.update((float) deltaT);
		}
	}

	/**
	 * Lays out all twelve pages, 3 columns by 4 rows of 210x190 cells, shifted left by scroll,
	 * drag and extra; index 13 is page 1, row 0, column 1, at x 43 + 640 + 210 minus those
	 * offsets.
	 */
	private void setPosition(int extra)
	{
		int count = MAX_LEVEL / LEVEL_PER_PAGE;
		for (int k = 0; k < count; k++)
		{
			int x = initLevel.x + k * 640 - _pageX - dragX - extra;
			for (int j = 0; j < 4; j++)
			{
				for (int i = 0; i < 3; i++)
				{
					Button btnTemp = _lstButton.get(j * 3 + i + k * LEVEL_PER_PAGE);
					btnTemp.setPosition(i * ICON_LEVEL_W + x, initLevel.y + j * ICON_LEVEL_H);
				}
			}
		}
	}

	@Override
	public void render()
	{
		SpriteBatch batch = _parent.getSpriteBatch();
		// The background is drawn with blending off since it covers the screen; blending is turned
		// back on for all later draws.
		batch.disableBlending();
		if (_state != State.Loading)
		{
			batch.draw(_imgBackground, 0, 0, 640, 960);
			batch.enableBlending();
			if (_nIsland == 0) _efGreen.draw(batch);
			else if (_nIsland == 1) _efLarva.draw(batch);
			else if (_nIsland == 2) _efFall.draw(batch);
			else _efSnow.draw(batch);
			// dx is how far the eased value runs past nTitleX; dy scales it by the title's
			// height-to-width ratio, so the title grows by 2 * dx and 2 * dy while keeping its
			// centre.
			double dx = Math.round(Animation.easeInOutZoom(_animTitleTime, nTitleX, 16, _animTotalTimeTitle)) - nTitleX;
			double dy = (int) Math.abs(Math.round(_iconTitle.getRegionHeight() * dx / _iconTitle.getRegionWidth()));
			// The region is flipped at load, so a positive height draws the title upright from y 35 down.
			batch.draw(_iconTitle, (int) (nTitleX - dx), (int) (35 - dy), (int) (_iconTitle.getRegionWidth() + 2 * dx), (int) (_iconTitle.getRegionHeight() + 2 * dy));

			_fontLevel.setScale(0.75f);
			// Integer division picks the page dot to highlight; during a drag or slide it stays on
			// the page held in _pageX.
			int pageActive = _pageX / 640;
			
			int count = MAX_LEVEL / LEVEL_PER_PAGE;
			for (int k = 0; k < count; k++)
			{
				for (int j = 0; j < 4; j++)
				{
					for (int i = 0; i < 3; i++)
					{
						int nLevel = j * 3 + i + k * LEVEL_PER_PAGE;
						Button btnTemp = _lstButton.get(j * 3 + i + k * LEVEL_PER_PAGE);
						float p = 1;
						// During StarFade the grid's alpha rises from 0 to 1 over the fade's 1.5
						// seconds.
						if (_state == State.StarFade)
							p = (float) (_animTime / _animStarFade);
						batch.setColor(1, 1, 1, p);
						btnTemp.render();
						int nStar = lstStar.get(nLevel);
						if (nStar >= 0)
						{
							double dx1 = btnTemp.getX() + 5;
							double dy1 = btnTemp.getY() + 135;
							for (int l = 1; l <= 3; l++)
								if (nStar >= l)
									batch.draw(_iconStarActive, (int) ((l - 1) * 50 + dx1), (int) dy1, 40, 40);
								else batch.draw(_iconStar, (int) ((l - 1) * 50 + dx1), (int) dy1, 40, 40);
						}
						// The number plate sits on the trunk and the level number is centred 70 px
						// in from the button's left.
						batch.draw(_trLevelBg, btnTemp.getX() + 28, btnTemp.getY() + 86);
						BitmapFont.TextBounds bound = _fontLevel.getBounds("" + (nLevel + 1 + _continueLevel));
						_fontLevel.draw(batch, "" + (_continueLevel + (nLevel + 1)), btnTemp.getX() + 70 - bound.width / 2, btnTemp.getY() + 93);
						batch.setColor(1, 1, 1, 1);
					}
				}
				if (k == pageActive)
					batch.draw(_trPageActive, k * 45 + 53, 850);
				else
					batch.draw(_trPage, k * 45 + 53, 850);
			}
			_fontLevel.setScale(1f);
			_efTitleStar.draw(batch);
			_btnHome.render();
			_btnMap.render();
			if (_state == State.Map)
			{
				batch.draw(_blurBg, 0, 0, 640, 960);
				batch.draw(_iconMap, 20, 134, 613, 612);
				_spFlag.render();
				_btnNorth.render();
				_btnEast.render();
				_btnSouth.render();
				_btnWest.render();
			}
		} else batch.draw(_imgBackground, 0, 0, 640, 960);
	}

	/**
	 * Island is (level - 1) / 36, so levels 1 to 36 are island 0 and 37 to 72 island 1; title and
	 * flag change only when the island differs from _nIsland.
	 */
	private void changeIsland(int level)
	{
		if ((level - 1) / (MAX_LEVEL / 4) != _nIsland)
		{
			_nIsland = (level - 1) / (MAX_LEVEL / 4);
			if (_nIsland == 0)
			{
				_continueLevel = 0;
				_iconTitle = _atlasHome.findRegion("north-title");
				_spFlag.setPosition(436, 422);
			} else if (_nIsland == 1)
			{
				_iconTitle = _atlasHome.findRegion("east1-title");
				_spFlag.setPosition(203, 465);
			} else if (_nIsland == 2)
			{
				_iconTitle = _atlasHome.findRegion("west1-title");
				_spFlag.setPosition(174, 264);
			} else
			{
				_iconTitle = _atlasHome.findRegion("south1-title");
				_spFlag.setPosition(322, 174);
			}
		}
	}

	/**
	 * Fills lstStar in index order 0 to 143, since the k, j, i loops visit j * 3 + i + k * 12 in
	 * increasing order; render relies on this order.
	 */
	private void initLevel()
	{
		lstStar.clear();
		// Java integer division rounds toward zero, so (0 - 1) / 36 is 0 and this selects the
		// north island.
		changeIsland(0);
		nTitleX = (640 - _iconTitle.getRegionWidth()) / 2;
		_efTitleStar.setPosition(nTitleX + MathUtils.random(0, _iconTitle.getRegionWidth()), MathUtils.random(0, 26) + 35);
		_efTitleStar.start();
		int count = MAX_LEVEL / LEVEL_PER_PAGE;
		for (int k = 0; k < count; k++)
		{
			int x = initLevel.x + k * 640;
			for (int j = 0; j < 4; j++)
			{
				for (int i = 0; i < 3; i++)
				{
					int nLevel = j * 3 + i + k * LEVEL_PER_PAGE;
					Button btnTemp = _lstButton.get(j * 3 + i + k * LEVEL_PER_PAGE);
					btnTemp.setPosition(i * ICON_LEVEL_W + x, initLevel.y + j * ICON_LEVEL_H);
					boolean isLevelActive = prefs.getBoolean("Active" + (nLevel + 1 + _continueLevel), false);
					if (isLevelActive)
					{
						btnTemp.setBackground(_levelActive, 129, 140);
						lstStar.add(prefs.getInteger("Star" + (nLevel + 1 + _continueLevel), 0));
					} else
					{
						btnTemp.setBackground(_levelLock, 129, 140);
						lstStar.add(-1);
					}
				}
			}
		}
	}

	private void playSoundSelected()
	{
		if (_playSoundEffect)
			_selectSFX.play();
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// A new press is ignored while a clicked button is still pending or assets are loading.
		if (button == Input.Buttons.LEFT && _btnClicked == null && _state != State.Loading)
		{
			_mousePos.x = x;
			_mousePos.y = y;
			_parent.unproject(_mousePos);
			if (_state != State.Map)
			{
				if (_btnHome.isClicked((int) _mousePos.x, (int) _mousePos.y))
				{
					playSoundSelected();
					_btnClicked = _btnHome;
				} else if (_btnMap.isClicked((int) _mousePos.x, (int) _mousePos.y))
				{
					playSoundSelected();
					_btnClicked = _btnMap;
				} else
				{
					// A press outside both buttons starts a possible drag or tap, resolved in
					// touchUp.
					_isClicked = true;
					_downX = _mousePos.x;
				}
			} else if (_btnNorth.isClicked((int) _mousePos.x, (int) _mousePos.y))
				_btnClicked = _btnNorth;
			else if (_btnEast.isClicked((int) _mousePos.x, (int) _mousePos.y))
				_btnClicked = _btnEast;
			else if (_btnSouth.isClicked((int) _mousePos.x, (int) _mousePos.y))
				_btnClicked = _btnSouth;
			else if (_btnWest.isClicked((int) _mousePos.x, (int) _mousePos.y))
				_btnClicked = _btnWest;
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		if (button == Input.Buttons.LEFT && _isClicked)
		{
			_mousePos.x = x;
			_mousePos.y = y;
			_parent.unproject(_mousePos);
			if (_state == State.Wait || _state == State.StarFade)
			{
				if (_isClicked)
				{
					// Drags over 100 px finish the page turn so drag plus slide is a full 640:
					// dragX 150 gives _gapX 490, dragX -150 gives -490; shorter drags or drags
					// past the first or last page spring back by -dragX.
					if (dragX > MAX_GAP && _pageX < (MAX_LEVEL / LEVEL_PER_PAGE - 1) * 640)
						_gapX = 640 - dragX;
					else if (dragX < -MAX_GAP && _pageX > 0)
						_gapX = -(640 + dragX);
					else _gapX = -dragX;
					// A release during the fade leaves the fade and its scroll to the last
					// unlocked page running; the drag is dropped below.
					if (_state == State.Wait)
					{
						_animTime = 0;
						_state = State.TransitionLevel;
					}

					// Movement under 20 px counts as a tap on a level. The spring-back transition
					// above, or the drop below during the fade, still runs.
					if (Math.abs(dragX) < 20)
					{
						for (int i = 0; i < MAX_LEVEL; i++)
						{
							if (_lstButton.get(i).isClicked((int) _mousePos.x, (int) _mousePos.y))
							{
								_btnClicked = _lstButton.get(i);
								playSoundSelected();
								break;
							}
						}
					}
					if (_state == State.StarFade)
					{
						dragX = 0;
						setPosition(0);
					}
				}
			}
			_isClicked = false;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		_mousePos.x = x;
		_mousePos.y = y;
		_parent.unproject(_mousePos);
		// A drag during a page slide would change the dragX that the slide folds in at its end.
		if (_isClicked && _state != State.TransitionLevel)
		{
			// Positive dragX means the finger moved left, which moves the grid left toward later
			// pages.
			dragX = (int) (_downX - _mousePos.x);
			setPosition(0);
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		if (keycode == Input.Keys.BACK)
		{
			// Setting Wait stops any pending slide or fade before leaving the screen.
			_state = State.Wait;
			_parent.changeState("StateMenu");
		}
		return false;
	}

	@Override
	public void resume()
	{
		// Returning to Loading makes update call assignResources and initLevel again once the
		// asset manager reports it is done.
		_state = State.Loading;
		// prefs is null until assignResources has run, and again after unload.
		if (prefs != null)
		{
			if (prefs.getBoolean("Music", true))
			{
				if (!_song.isPlaying())
				{
					_song.setLooping(true);
					_song.play();
				}
			}
		}
	}

	@Override
	public void pause()
	{
		if (_song.isPlaying())
			_song.stop();
	}
}
