/*
 * Runs one level of a match-three board game. update() advances a per-frame state machine through
 * swapping, clearing matched cells, chained special effects, falling and refilling, board refresh
 * and the win or lose endings, and render() draws the board, HUD, overlays and dialogs from the
 * same state and timers. touchDown and touchUp turn taps and swipes into a selected cell and a
 * swap request. Setup goes load(), then assignResources() once the AssetManager reports done, and
 * that in turn calls resetGame(), which reads the current level from preferences and generates the
 * board. createFloatingScores() turns matched groups into points, cells to delete and queued
 * special effects, which the DisappearingGems state then carries out. The shared fields _state,
 * _animTime, the two selected coordinates and _multiplier link the update, render and input paths,
 * so each state relies on the values the previous one left behind.
 */
package com.nortaro.jewelssaga;

import com.nortaro.jewelssaga.FloatingScore.AnimType;
import com.nortaro.jewelssaga.Square.Gift;
import com.nortaro.jewelssaga.Square.Type;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Screen object for play; it also becomes the input processor at the end of assignResources(), so
 * the touch and key handlers below only fire after resources exist.
 */
public class StateGame extends com.nortaro.jewelssaga.State {

	/**
	 * On-screen pixel size of one board cell; a cell's top-left is gemsInitial plus index times
	 * CELL_W, so cell (2,3) sits at gemsInitial.x + 156, gemsInitial.y + 234.
	 */
	private final int CELL_W = 78; // kich thuoc khi ve trong man hinh
	/**
	 * Seconds of remaining time below which the low-time sound loops; checkNeedToPlayLowerTime and
	 * resumeGame compare _remainingTime against it.
	 */
	private final int LOWER_TIME = 10;
	public Preferences prefs;
	private Button _pauseButton;
	private Button _btnPlay;
	
	private TextureRegion _imgBackground;
	private TextureRegion _imgSelector;
	/**
	 * Board textures keyed by the names listed in assignResources(), by Square.getStringType()
	 * results and by cellType name plus level for overlays; a missing key gives null and the gem
	 * loop in render() skips null images.
	 */
	Hashtable<String, TextureRegion> _imgHash = new Hashtable<String, TextureRegion>();

	private BitmapFont _fontScore;

	private ParticleEffect _winEffect;
	private ParticleEffect _efFade;
	/**
	 * Burst effects keyed "TypeN", "TypeN2", "TypeN3" and "TypeN4" for N from 1 to 6;
	 * DisappearingGems copies one per deleted cell rather than starting the stored instance, so
	 * several bursts of one type can run at once.
	 */
	Hashtable<String, ParticleEffect> _htEffect = new Hashtable<String, ParticleEffect>();
	/**
	 * Score fonts per gem type name, plus the "Type" entry that getTypeFont falls back to for any
	 * other type.
	 */
	Hashtable<String, BitmapFont> _htFont = new Hashtable<String, BitmapFont>();

	private WinGameDlg _scoreTable;
	private GameOverDlg _gameOverDlg;
	private PauseGameDlg _pauseGameDlg;
	public LevelInfo _levelInfo;

	private TextureAtlas _atlasHome;
	private TextureAtlas _atlasEffect;
	private TextureAtlas _atlasEffect2;
	private TextureAtlas _atlasIcon;

	/**
	 * Which of the four ambient particle themes is loaded (0 to 3); resetGame compares against it
	 * so it only rebuilds _peFall when the level range changes.
	 */
	private int _nIsland = 0;

	private Sound _sfMatch1;
	private Sound _sfMatch2;
	private Sound _sfSelect;
	private Sound _sfLowerTime;
	private Sound _sfFall;
	private Sound _sfExplosion;
	private Sound _sfThunder;
	private Sound _sfSpecial;
	private Sound _sfComplete;

	private Sound _sfCoin;
	private Sound _sfScreaming;
	private Sound _sfLetGo;
	private Sound _sfDie;

	private Music _song;
	private Music _song1;

	// Coordinates
	private Vector3 _mousePos = null;

	/**
	 * Phases of the state machine in update(); render() and the input handlers branch on the same
	 * value, so a new phase needs handling in all three places.
	 */
	public enum State {
		Loading, InitialGame, Wait, SelectedCell, ChangingGems, ChangingGemsFail1, ChangingGemsFail2, DisappearingGems, DisappearingEffect, SpecialEffect, FallingCell, TimeFinished, FinishGame, PauseGame, RefreshBoard, RefreshBoardOut, GameOver, DisappearingFall, AutoEffect, AutoMove, Intro, IntroIn, IntroOut
	}

	/**
	 * Starting in Loading makes update() poll the asset manager before any texture, font or sound
	 * field is read.
	 */
	private State _state = State.Loading;

	// Initial and final coordinates to animate for reorder gems
	private Coord _initIntroPos = new Coord(45, 122);
	/**
	 * Top-left pixel of the board, shared by every instance because it is static and mutated;
	 * InitialGame eases its x from 640 with a change of -633, sliding the board in from the right
	 * to x = 7.
	 */
	private static final Vector2 gemsInitial = new Vector2(640, 100);

	// Animation
	private static final int gemsInitialToX = -633;
	/**
	 * _animTime is the clock of whichever timed state is active; each state sets it back to 0 when
	 * it moves on, and render() reads it to interpolate positions and fades.
	 */
	private double _animTime, _animTotalTime;
	/**
	 * Length of the title cycle; update() subtracts it once the timer passes it, so the overshoot
	 * carries into the next cycle.
	 */
	private double _animTotalTimeTitle = 1.2f;
	private double _animTitleTime;
	private double _animZoomHintTime, _animTotalZoomHintTime = 1;
	/**
	 * Star pop timers: resetGame sets them to -1 meaning not triggered, drawProgressbar sets one
	 * to 0 when its threshold is reached, and update() advances it until _animStarTotal.
	 */
	private double _animStar1, _animStar2, _animStar3, _animStarTotal = 1;
	/**
	 * Starts at 999 so the target counter bounce is idle; progress in chains, ice or monsters sets
	 * it to 0, but only once the previous bounce has ended.
	 */
	private double _animTargetTime = 999;
	/**
	 * Timer for the bobbing arrows under the bottom row in Fall mode, cycling through roughly 0 to
	 * 1 second.
	 */
	private double _animArrowTime = 0;

	/**
	 * Progress bar fill; drawProgressbar changes its region width every frame to show the score
	 * fraction.
	 */
	private TextureRegion _loadingActive;
	
	private TextureRegion _trHelpBg;
	private TextureRegion _trDown;
	private TextureRegion _trSeperate;
	private TextureRegion _trLevel;
	private TextureRegion _trEndless;
	private TextureRegion _trScore;
	private TextureRegion _trMoves;
	private TextureRegion _trOneStar;
	private TextureRegion _trOneStarGrey;
	private TextureRegion _trTwoStar;
	private TextureRegion _trTwoStarGrey;
	private TextureRegion _trThreeStar;
	private TextureRegion _trThreeStarGrey;
	private TextureRegion _trBlood;
	private TextureRegion _trBlood1;
	private TextureRegion _trElectric;
	private TextureRegion _trClock;
	private TextureRegion _trLevelCompletd;
	private TextureRegion _trCharacter;
	private TextureRegion _trMissionBg;
	private TextureRegion _trDialogBg;
	private BitmapFont _fontScore2;
	private BitmapFont _fontScore3;
	private BitmapFont _fntLevel;
	private BitmapFont _fntMission;
	private BitmapFont _fntTitle;
	private BitmapFont _fontQuick;

	/**
	 * Length of one shake cycle for a hit monster; update() repeats it and clears isShake once the
	 * square's nRepeatTime passes 4.
	 */
	private double _animMonsterTotalTime = 0.3f;
	private double _animShakeTimeTotalTime = 0.3f;
	private int _animShakeIndex = 0;
	/**
	 * Vertical pixel offsets cycled every _animShakeTimeTotalTime for blood cells that are not
	 * shaking, so monsters bob by up to two pixels.
	 */
	private static final int[] arShake = { 0, 2, 0, -2 };

	private double _animSpecialEffectTime;
	private double _animSpecialDurationTime;
	private double _animTotalRefreshTime;
	private double _animHintTime, _animTotalInitTime;
	/**
	 * _animHeart restarts at 0 whenever points are added; while it is below _animTotalTime the
	 * progress bar pulses. _animAutoMove is the delay between steps of the AutoMove state.
	 */
	private double _animHeart, _animAutoMove, _animShakeTime = 0;
	private double _animHintTotalTime;
	/**
	 * Number of match groups scored so far in the current turn, including cascades;
	 * createFloatingScores raises it once per group and multiplies that group's points by it, so a
	 * plain three-match scored as the third group gives 3 * 50 = 150. It returns to 0 while in
	 * Wait.
	 */
	private int _multiplier = 0;
	/**
	 * Cells to clear when the DisappearingGems fade ends; render() fades exactly these cells and
	 * checkDeleteExist keeps a cell from being listed twice.
	 */
	private List<Coord> _lstDeleteCells = new ArrayList<Coord>();
	/**
	 * Special cells hit during a clear, fired one wave later in DisappearingGems; each carries the
	 * code createFloatingEffect understands: 2 row, 3 column, 4 three-by-three blast, 5 colour
	 * clear, 6 row and column.
	 */
	private List<EffectItem> _lstQueueEffect = new ArrayList<EffectItem>();
	/**
	 * Moves left; a valid swap spends one, and when a timed level reaches its goal the leftover
	 * time is converted into moves.
	 */
	public int _remainMoves;
	private boolean _isShowGameOverDialog, _isShowWinDialog;

	private int _points;
	/**
	 * Score as displayed; update() moves it toward _points by a tenth of the gap per frame, at
	 * least 5, so the counter rolls up instead of jumping.
	 */
	private int _drawPoint;

	/**
	 * Seconds left in timed levels; decreaseTime only drains it while the game waits for input.
	 */
	private double _remainingTime;
	private boolean _useTime, _playSoundEffect, _isPlaySong, _isPlayLowerTime;

	private Board _board = null;
	/**
	 * Cells of the current swap; -1 in both coordinates means nothing is selected, and
	 * createFloatingScores treats a first x of -1 as a cascade rather than a player swap.
	 */
	private Coord _selectedSquareFirst;
	private Coord _selectedSquareSecond;
	private boolean _isClicking;

	/**
	 * Groups found by the most recent check, which createFloatingScores consumes; set by
	 * checkClickedSquare on a trial board and by FallingCell for cascades.
	 */
	private MultipleMatch _groupedSquares;
	private ArrayList<FloatingScore> _floatingScores = new ArrayList<FloatingScore>();
	private ArrayList<ParticleEffect> _effects = new ArrayList<ParticleEffect>();
	private ArrayList<ParticleEffect> _winEffects = new ArrayList<ParticleEffect>();
	/**
	 * Cells highlighted by the pulsing hint; comes from the board's first solution, or from the
	 * help script while help is shown, where it also limits which cells can be picked.
	 */
	private Match _mHint;
	/**
	 * State to restore when resumeGame runs.
	 */
	private State _oldState;

	/**
	 * Ambient background particle effect; resetGame swaps it per level range.
	 */
	private ParticleEffect _peFall;

	private String _txtTimes = "";
	/**
	 * Full-screen overlay drawn behind the help step and the mission intro.
	 */
	private TextureRegion _blurBg;

	private Coord _cCharacterPos;
	/**
	 * One Match per colour clear: the first coordinate is the source, the rest are the cells it
	 * hits; SpecialEffect draws a bolt to each target and scores them.
	 */
	private MultipleMatch _mmSpecial;
	/**
	 * Set when the level goal has been met; from then on proccessIsFinish routes turns into
	 * AutoMove or AutoEffect instead of back to Wait.
	 */
	private boolean _isFinish;
	/**
	 * Set by deleteSpecialCell; tells the state machine to play SpecialEffect before the cells
	 * disappear.
	 */
	private boolean _bHaveSpecial;

	/**
	 * Sprite animations such as breakers, blasts, bolts and gift icons; render() draws them and
	 * drops each one once it reports finished.
	 */
	private List<IEffect> _lstEffects = new ArrayList<IEffect>();

	/**
	 * Builds the board, empty selections and timing defaults; no assets are fetched here, so
	 * nothing can be drawn until load() and assignResources() have run.
	 */
	public StateGame(PikachuApp mainApp) {
		super(mainApp);
		_pauseButton = new Button(_parent, 527, 3, 0);
		_btnPlay = new Button(_parent, _initIntroPos.x + 154, _initIntroPos.y + 479, 0);
		_board = new Board(this);
		_selectedSquareFirst = new Coord(-1, -1);
		_selectedSquareSecond = new Coord(-1, -1);
		_mousePos = new Vector3();
		_playSoundEffect = true;
		_levelInfo = new LevelInfo();
		_isPlayLowerTime = false;
		_mmSpecial = new MultipleMatch();
		initGame();
	}

	/**
	 * Fetches atlases already held by the AssetManager and builds the ambient effect and the win
	 * effect template; it empties the three lookup tables, which assignResources refills, so it
	 * must run first. _nIsland is set to 0 to match the green effect built here.
	 */
	public void load() {
		AssetManager assetManager = _parent.getAssetManager();
		_imgBackground = loadTexture(assetManager, "play_bg.jpg");
		// The background is cropped to 512 by 768 and flipped vertically; render() stretches it to
		// 640 by 960.
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);

		_atlasIcon = assetManager.get("icon.pak", TextureAtlas.class);
		_atlasHome = assetManager.get("all.pak", TextureAtlas.class);

		_atlasEffect = assetManager.get("sprite.pak", TextureAtlas.class);
		_atlasEffect2 = assetManager.get("sprite2.pak", TextureAtlas.class);

		_peFall = new ParticleEffect();
		_peFall.load(Gdx.files.internal("effects/green.p"), _atlasHome);
		_peFall.setPosition(320, 0);
		_peFall.start();
		_nIsland = 0;
		_imgHash.clear();
		_htEffect.clear();
		_htFont.clear();

		_winEffect = new ParticleEffect();
		_winEffect.load(Gdx.files.internal("effects/particleWinRed"), _atlasHome);
	}

	/**
	 * Drops references to level resources; nothing is disposed here, and assignResources fetches
	 * them again.
	 */
	public void unload() {
		prefs = null;
		_fontScore = null;
		_imgSelector = null;
		_scoreTable = null;
		_gameOverDlg = null;
		_pauseGameDlg = null;
		_sfMatch1 = null;
		_sfMatch2 = null;
		_sfSelect = null;
		_sfLowerTime = null;
		_song = null;
		_blurBg = null;
		_pauseButton.setBackground(null);
	}

	/**
	 * Runs once loading finishes, from update()'s Loading branch: fills fonts, board textures,
	 * per-type effects and sounds, then resets the level. resetGame reads _atlasEffect2 and stops
	 * _sfLowerTime, so it has to come after those are assigned.
	 */
	public void assignResources() {
		super.assignResources();
		_animTitleTime = 0;
		_animZoomHintTime = 0;

		AssetManager assetManager = _parent.getAssetManager();
		_fontScore = assetManager.get("fonts/score1.fnt", BitmapFont.class);
		_fontScore2 = assetManager.get("fonts/score2.fnt", BitmapFont.class);
		_fontScore3 = assetManager.get("fonts/score3.fnt", BitmapFont.class);

		_fntLevel = assetManager.get("fonts/level.fnt", BitmapFont.class);
		_fntMission = assetManager.get("fonts/mission.fnt", BitmapFont.class);
		_fontQuick = assetManager.get("fonts/combo.fnt", BitmapFont.class);
		_fntTitle = assetManager.get("fonts/title.fnt", BitmapFont.class);

		_imgSelector = _atlasIcon.findRegion("select");
		// Every name becomes a key of _imgHash looked up in the icon atlas; render() and the HUD
		// read textures only by these keys.
		String[] lstType = { "Type1", "Type2", "Type3", "Type4", "Type5", "Type6", "Type12", "Type22", "Type32", "Type42", "Type52", "Type62",
				"Type13", "Type23", "Type33", "Type43", "Type53", "Type63", "Type14", "Type24", "Type34", "Type44", "Type54", "Type64",
				"icon_special", "icon_key", "icon_boat", "icon_ice1", "icon_ice2", "icon_pirate", "icon_poulpe", "icon_poulpe2", "icon_skull",
				"box1", "box2", "chain1", "chain2", "blank", "line_hor", "line_ver", "border_corner3", "border_corner2", "border_corner1",
				"border_corner4", "border_left2", "border_bottom2", "border_right2", "border_top2", "corner1", "corner2", "corner3", "corner4" };
		for (String strType : lstType) {
			_imgHash.put(strType, _atlasIcon.findRegion(strType));
		}

		// For each gem type four separate effects are loaded from the same file under keys such as
		// Type3, Type32, Type33 and Type34, so a cell of any of those variants finds a burst when
		// it is cleared.
		for (int i = 1; i <= 6; i++) {
			// Type
			ParticleEffect tempEffect = new ParticleEffect();
			tempEffect.load(Gdx.files.internal("effects/Type" + i + ".p"), _atlasHome);
			_htEffect.put("Type" + i, tempEffect);

			// Type2
			ParticleEffect tempEffectSuffix2 = new ParticleEffect();
			tempEffectSuffix2.load(Gdx.files.internal("effects/Type" + i + ".p"), _atlasHome);
			_htEffect.put("Type" + i + "2", tempEffectSuffix2);

			// Type3
			ParticleEffect tempEffectSuffix3 = new ParticleEffect();
			tempEffectSuffix3.load(Gdx.files.internal("effects/Type" + i + ".p"), _atlasHome);
			_htEffect.put("Type" + i + "3", tempEffectSuffix3);

			// Type4
			ParticleEffect tempEffectSuffix4 = new ParticleEffect();
			tempEffectSuffix4.load(Gdx.files.internal("effects/Type" + i + ".p"), _atlasHome);
			_htEffect.put("Type" + i + "4", tempEffectSuffix4);

			// Ve chu bonus cho no vui
			_htFont.put("Type" + i, assetManager.get("fonts/Type" + i + ".fnt", BitmapFont.class));
		}
		// Fallback font used by getTypeFont and for colour clear and cross scores.
		_htFont.put("Type", assetManager.get("fonts/Type.fnt", BitmapFont.class));

		_efFade = new ParticleEffect();
		_efFade.load(Gdx.files.internal("effects/fade.p"), _atlasHome);
		_loadingActive = _atlasHome.findRegion("yellow-bar");

		_trHelpBg = _atlasHome.findRegion("instruction_bg");
		_trDown = _atlasHome.findRegion("arrow_down");
		_trSeperate = _atlasHome.findRegion("seperate");
		_trLevel = _atlasHome.findRegion("level_text");
		_trEndless = _atlasHome.findRegion("endless-title");
		_trScore = _atlasHome.findRegion("text-score");
		_trMoves = _atlasHome.findRegion("text-move");
		_trOneStar = _atlasHome.findRegion("one_star");
		_trOneStarGrey = _atlasHome.findRegion("one_star_grey");
		_trTwoStar = _atlasHome.findRegion("two_star");
		_trTwoStarGrey = _atlasHome.findRegion("two_star_grey");
		_trThreeStar = _atlasHome.findRegion("three_star");
		_trThreeStarGrey = _atlasHome.findRegion("three_star_grey");
		_trBlood = _atlasHome.findRegion("blood");
		_trBlood1 = _atlasHome.findRegion("blood1");
		_trElectric = _atlasHome.findRegion("thunder");
		_trClock = _atlasHome.findRegion("clock");
		_trLevelCompletd = _atlasHome.findRegion("target_achived");
		_trMissionBg = _atlasHome.findRegion("mission_bg");
		
		// Dialog background loaded as its own texture, cropped to 421 by 512 and flipped like the
		// play background; the intro draws it stretched to 549 by 668.
		_trDialogBg = loadTexture(assetManager, "dialog_bg.png");
		_trDialogBg.setRegion(0, 0, 421, 512);
		_trDialogBg.flip(false, true);
		
		// Buttons get their images only here, after the atlas is available; unload() clears the
		// pause button image again.
		_pauseButton.setBackground(_atlasHome.findRegion("pause"));
		_btnPlay.setBackground(_atlasHome.findRegion("btn_play"));

		_blurBg = _atlasHome.findRegion("blur");

		_song = assetManager.get("sounds/background.ogg", Music.class);
		_song1 = assetManager.get("sounds/menu_background.ogg", Music.class);

		_sfMatch1 = assetManager.get("sounds/match.ogg", Sound.class);
		_sfMatch2 = assetManager.get("sounds/match_special.ogg", Sound.class);
		_sfSelect = assetManager.get("sounds/select.ogg", Sound.class);
		_sfLowerTime = assetManager.get("sounds/lowerTime.ogg", Sound.class);
		_sfFall = assetManager.get("sounds/fall.ogg", Sound.class);
		_sfExplosion = assetManager.get("sounds/explosion.ogg", Sound.class);
		_sfThunder = assetManager.get("sounds/thunder.ogg", Sound.class);
		_sfSpecial = assetManager.get("sounds/special.ogg", Sound.class);
		_sfComplete = assetManager.get("sounds/complete.ogg", Sound.class);

		_sfCoin = assetManager.get("sounds/coin.ogg", Sound.class);
		_sfScreaming = assetManager.get("sounds/screaming.ogg", Sound.class);
		_sfDie = assetManager.get("sounds/screaming_die.ogg", Sound.class);
		_sfLetGo = assetManager.get("sounds/let_go.ogg", Sound.class);

		// Load level
		resetGame();
		// The input processor is set last, so no touch can reach the game before its resources and
		// level are in place.
		Gdx.input.setInputProcessor(this); // Process my events
	}


	/**
	 * Advances one frame. State blocks are separate if statements checked in order, so a state
	 * entered early in the frame can be handled by a later block in the same frame, and each block
	 * adds deltaT to _animTime on its own. After the states, shared animation timers, the score
	 * counter and monster shakes are advanced.
	 */
	public void update(double deltaT) {
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		// Converts the pointer from screen to world coordinates, the same space the board and
		// buttons are laid out in.
		_parent.unproject(_mousePos);

		if (_state != State.Loading) {
			int numParticles = _effects.size();
			int i;
			for (i = 0; i < numParticles; i++) {
				_effects.get(i).update(Gdx.graphics.getDeltaTime());
			}

			// Win fireworks only advance while no other particle effect is alive; render()
			// likewise shows the win dialog and fireworks only when _effects is empty.
			if (numParticles == 0) {
				numParticles = _winEffects.size();
				for (i = 0; i < numParticles; i++) {
					_winEffects.get(i).update(Gdx.graphics.getDeltaTime());
				}
			}

			// Time is taken before the state blocks so that a switch to TimeFinished is handled
			// later in this same frame.
			decreaseTime(deltaT);
			removeEndedFloatingScores();
			removeEndedParticles();

			// InitialGame slides the board in over _animTotalInitTime seconds; Endless goes
			// straight to play, other modes show the mission intro.
			if (_state == State.InitialGame) {
				_animTime += deltaT;
				if (_animTime >= _animTotalInitTime) {
					if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
						_state = State.Wait;
						_animTime = 0;
					} else {
						_state = State.Intro;
					}

					_animTime = 0;
					_animHintTime = 0;
				} else {
					gemsInitial.x = Animation.easeOutCubic(_animTime, 640.0f, gemsInitialToX, _animTotalInitTime);
				}
			}

			// Idle hint, only when no help step is active: after _animHintTotalTime seconds in
			// Wait or SelectedCell, showHint picks a move and it pulses for 3.6 more seconds, then
			// the timer restarts at 0. With the default 5 seconds that is an 8.6 second cycle, and
			// each gem tap resets it.
			if (!_levelInfo.bDisplayHelp) {
				if (_state == State.Wait) // If wait for selection.
				{
					// Clearing the multiplier while waiting makes the next turn's first group
					// score times 1.
					_multiplier = 0;
					if (_animHintTime < _animHintTotalTime) {
						_animHintTime += deltaT;

						if (_animHintTime >= _animHintTotalTime) {
							showHint();
						}
					} else {
						_animHintTime += deltaT;
						if (_animHintTime >= _animHintTotalTime + 3.6) {
							_animHintTime = 0;
						}
					}
				} else if (_state == State.SelectedCell) {
					if (_animHintTime < _animHintTotalTime) {
						_animHintTime += deltaT;

						if (_animHintTime >= _animHintTotalTime) {
							showHint();
						}
					} else {
						_animHintTime += deltaT;
						if (_animHintTime >= _animHintTotalTime + 3.6) {
							_animHintTime = 0;
						}
					}
				}
			}

			// ChangingGems ends the swap animation: the swap is committed to the real board, the
			// help script advances, and the groups checkClickedSquare found on its trial board are
			// scored.
			if (_state == State.ChangingGems) // When finish animation for swap
												// gems and groups were
												// generated.
			{
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					// The real board is only swapped now; until this point render() drew both gems
					// moving between their cells.
					_board.swap(_selectedSquareFirst.x, _selectedSquareFirst.y, _selectedSquareSecond.x, _selectedSquareSecond.y);
					// Each valid swap during help moves to the next help step; after the last one
					// help turns off, otherwise the hint becomes the first two cells of the next
					// help match.
					if (_levelInfo.bDisplayHelp) {
						_levelInfo.nHelpIndex++;
						if (_levelInfo.nHelpIndex >= _levelInfo.lstHelp.size()) {
							_levelInfo.bDisplayHelp = false;
						} else {
							_mHint.clear();
							Match mIcon = _levelInfo.lstHelp.get(_levelInfo.nHelpIndex);
							_mHint.add(mIcon.get(0));
							_mHint.add(mIcon.get(1));
						}
					}
					// createFloatingScores must run before the selections are cleared, because it
					// reads both swapped cells for two-cell groups and for the direction of a
					// four-match.
					createFloatingScores();
					_selectedSquareFirst.y = _selectedSquareFirst.x = -1;
					_selectedSquareSecond.y = _selectedSquareSecond.x = -1;
					_animTime = 0;
					// A colour clear created during scoring has to show its bolts before the cells
					// fade.
					if (_bHaveSpecial) {
						_state = State.SpecialEffect;
					} else {
						_state = State.DisappearingGems;
					}

				}
			} else if (_state == State.ChangingGemsFail1) { // When finish
															// animation for
															// swap gems and no
															// groups were
															// generated.
				_animTime += deltaT;

				// Invalid swap: after the forward animation the board is swapped for real, then
				// ChangingGemsFail2 animates the way back and swaps again, leaving the board
				// unchanged and no move spent.
				if (_animTime >= _animTotalTime) {
					_state = State.ChangingGemsFail2;
					_board.swap(_selectedSquareFirst.x, _selectedSquareFirst.y, _selectedSquareSecond.x, _selectedSquareSecond.y);
					_animTime = 0;
				}
			} else if (_state == State.ChangingGemsFail2) // When finish
															// animation for
															// swapping back
			{
				_animTime += deltaT;

				// The board is swapped back here, restoring the cells as they were before the
				// attempt.
				if (_animTime >= _animTotalTime) {
					_board.swap(_selectedSquareSecond.x, _selectedSquareSecond.y, _selectedSquareFirst.x, _selectedSquareFirst.y);
					_state = State.Wait;
					_animTime = 0;
				}
			}

			// DisappearingGems ends the fade: each listed cell gets a burst and is deleted, then
			// queued special effects fire as a new wave, which can list more cells and queue more
			// effects, looping back here until the queue stays empty.
			if (_state == State.DisappearingGems) // When change gems were
													// generated
			{
				_animTime += deltaT;

				// Each deleted cell gets a copy of its type's burst at the cell centre before it is
				// cleared.
				if (_animTime >= _animTotalTime) {
					for (Coord target : _lstDeleteCells) {
						String strType = _board.getSquare(target.x, target.y).getStringType();
						if (_htEffect.containsKey(strType)) {
							ParticleEffect effect = _htEffect.get(strType);
							ParticleEffect _newEffect = new ParticleEffect(effect);
							// Effects sit at the cell centre; with the board at (7, 100), cell (1,
							// 0) gives x = 7 + 78 + 39 = 124 and y = 100 + 39 = 139.
							_newEffect.setPosition(gemsInitial.x + target.x * CELL_W + CELL_W / 2, gemsInitial.y + target.y * CELL_W + CELL_W / 2);
							_newEffect.start();
							_effects.add(_newEffect);
						}
						_board.del(target.x, target.y);
					}
							
					_lstDeleteCells.clear();
					_animTime = 0;

					// With nothing queued the board moves on to falling; otherwise the wave of
					// effects below runs and this state repeats.
					if (_lstQueueEffect.size() == 0) {
						_state = State.DisappearingEffect;
					} else {
						// The queue is copied and cleared first because createFloatingEffect can
						// add new items to it; those belong to the next wave instead of this loop.
						List<EffectItem> tmpEffect = new ArrayList<EffectItem>(_lstQueueEffect);
						_lstQueueEffect.clear();

						SoundType type = SoundType.None;
						SoundType type1 = SoundType.None;

						for (EffectItem item : tmpEffect) {
							type = type1 = SoundType.None;
							createFloatingEffect(item.pos, item.type);

							// Code 4 is the blast and plays the explosion sound, all other codes
							// play thunder; the unused slot stays None, which playEffectSound
							// ignores.
							if (item.type != 4) {
								type = SoundType.Thunder;
							} else {
								type1 = SoundType.Explostion;

							}
							playEffectSound(type);
							playEffectSound(type1);
						}
						if (_bHaveSpecial) {
							_state = State.SpecialEffect;
						} else {
							_state = State.DisappearingGems;
						}
					}
				}
			}

			// SpecialEffect ends once the bolts have played for _animSpecialEffectTime: each
			// colour clear scores 300 for its source and 50 per target, shown and added times
			// _multiplier. A source with 7 targets at multiplier 2 gives 300 + 350 = 650 and adds
			// 1300.
			if (_state == State.SpecialEffect) // When change gems were
												// generated
			{
				_animTime += deltaT;

				if (_animTime >= _animSpecialEffectTime) {
					int point = 0;
					for (Match m : _mmSpecial) {
						point += 300;
						_floatingScores.add(new FloatingScore(_parent, _htFont.get("Type"), ""
								+ _multiplier * 300, (int) gemsInitial.x + m.get(0).x
								* CELL_W + CELL_W / 2, (int) gemsInitial.y + m.get(0).y * CELL_W
								+ CELL_W / 2));

						for (i = 1; i < m.size(); i++) {
							point += 50;
							_floatingScores.add(new FloatingScore(_parent, getTypeFont(m.get(0)),
									"" + _multiplier * 50, (int) gemsInitial.x + m.get(i).x
											* CELL_W + CELL_W / 2, (int) gemsInitial.y
											+ m.get(i).y * CELL_W + CELL_W / 2));
						}

					}
					_points += _multiplier * point;
					_animHeart = 0;
					_mmSpecial.clear();
					_bHaveSpecial = false;
					_animTime = 0;
					// The cells of the colour clear were already listed for deletion by
					// deleteSpecialCell, so the fade follows directly.
					_state = State.DisappearingGems;
				}
			}

			// DisappearingFall collects fall items sitting on row 7: keys and boats are counted,
			// Endless gains 10 seconds for each, and each item floats away before its cell is
			// deleted so the board can fall again.
			if (_state == State.DisappearingFall) // When change gems were
													// generated
			{
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					for (i = 0; i < 8; i++) {
						if (_board.getSquare(i, 7).isFallType()) {
							if (_board.getSquare(i, 7).equals(Type.icon_key)) {
								_levelInfo.nCollectKey++;
								if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
									_remainingTime += 10;

									checkNeedToPlayLowerTime();
								}
							} else if (_board.getSquare(i, 7).equals(Type.icon_boat)) {
								_levelInfo.nCollectBoat++;
								if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
									_remainingTime += 10;
									checkNeedToPlayLowerTime();
								}
							}
							// The zoom float uses the item's board texture at the bottom cell's
							// centre, x = gemsInitial.x + i * 78 + 39.
							_floatingScores.add(new FloatingScore(_parent, _imgHash.get(_board
									.getSquare(i, 7).getStringType()), CELL_W / 2 + (gemsInitial.x + i * CELL_W), CELL_W / 2
									+ (gemsInitial.y + 7 * CELL_W), AnimType.ZoomFall));
							_board.del(i, 7);
						}
					}

					playEffectSound(SoundType.Coin);

					_animTime = 0;
					_state = State.DisappearingEffect;
				}
			}

			// DisappearingEffect computes where gems drop, applies it, refills the gaps and starts
			// FallingCell, which animates the moves recorded here.
			if (_state == State.DisappearingEffect) // When change gems were
													// generated
			{
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					_board.calcFallMovements();
					_state = State.FallingCell;
					_board.applyFall();
					_board.fillSpaces();
					playEffectSound(SoundType.Fall);
					_animTime = 0;
				}
			}

			// FallingCell repeats fall passes while the board reports pending movements; once
			// settled it checks, in order, fall items on the bottom row, new cascade matches, a
			// board with no possible move, and finally the end of the turn.
			if (_state == State.FallingCell)
			{
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					if (_board.haveFallMovements()) {
						// Check fill sapce one to Again
						_board.endAnimation();
						_board.calcFallMovements();
						_board.applyFall();
						_board.fillSpaces();
						playEffectSound(SoundType.Fall);
						// Later passes and the next turn use a 0.2 second step.
						_animTotalTime = 0.2f;
						_animTime = 0;
					} else {
						_animTotalTime = 0.2f;
						boolean haveFall = false;
						// Only Fall and Endless levels collect items from the bottom row.
						if (_levelInfo.mode == LevelInfo.TargetMode.Fall || _levelInfo.mode == LevelInfo.TargetMode.Endless) {
							for (i = 0; i < 8; i++) {
								if (_board.getSquare(i, 7).isFallType()) {
									haveFall = true;
								}
							}
						}

						_animTime = 0;
						if (haveFall) {
							_board.endAnimation2();
							_state = State.DisappearingFall;
						} else {
							// check() without coordinates finds cascade groups; since the
							// selections are -1 by now, createFloatingScores lets the first cell
							// of a four-plus cascade group become the new special.
							_groupedSquares = _board.check();

							if (!_groupedSquares.isEmpty()) {
								createFloatingScores();
								_board.endAnimation();
								_state = State.DisappearingGems;
							} else {
								// No possible move left: the board is gathered and reshuffled
								// through RefreshBoard.
								if (_board.solutions().isEmpty()) {
									_board.endAnimation();
									_state = State.RefreshBoard;
									_floatingScores.add(new FloatingScore(_parent, _fontQuick, "Refresh!", 320, 480));
								} else {
									_board.endAnimation();

									// Thuong thi chi co Perfect va Fantastic

									if (_multiplier >= 5) {
										_floatingScores.add(new FloatingScore(_parent, _fontQuick, "Perfect!", 320, 480));
										if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
											_remainingTime += 5;
											checkNeedToPlayLowerTime();
										}
									} else if (_multiplier >= 3) {
										_floatingScores.add(new FloatingScore(_parent, _fontQuick, "Fantastic!", 320, 480));
										if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
											_remainingTime += 3;
											checkNeedToPlayLowerTime();
										}
									}

									// proccessIsFinish sets its own state when the level ends or
									// enters its auto phase; play only resumes when it returns
									// false.
									if (!proccessIsFinish()) {
										_state = State.Wait;
									}

								}
							}

						}
					}

				}
			} else if (_state == State.TimeFinished) // When finish animation.
			{
				// Running out of time ends Endless with the score dialog and every other mode with
				// game over.
				if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
					_state = State.FinishGame;
				} else {
					_state = State.GameOver;
				}
			} else if (_state == State.GameOver) {
				// The flag makes the dialog get created once; without it a new dialog would be
				// built every frame while the state stays GameOver.
				if (!_isShowGameOverDialog) {
					_isShowGameOverDialog = true;
					_sfLowerTime.stop();
					playBackgroundSoud(false);
					_parent.showAdv();
					_gameOverDlg = new GameOverDlg(_parent, _points , _levelInfo, this);
				}

			} else if (_state == State.FinishGame) {

				if (!_isShowWinDialog) {

					_isShowWinDialog = true;
					_sfLowerTime.stop();
					playBackgroundSoud(false);
					_parent.showAdv();
					_scoreTable = new WinGameDlg(_parent, _points, _levelInfo, this);
				}
			}
			else if (_state == State.AutoEffect)
			{
				// AutoEffect fires one special left on the board per visit, scanning columns x
				// outer and rows y inner, with icon_special treated as code 5. The effect runs
				// through the normal clear and fall cycle, and proccessIsFinish brings the game
				// back here because _isFinish is set and no moves remain; when the scan finds
				// none, the game finishes.
				_isFinish = true;
				// Effects fired here score at the base rate.
				_multiplier = 1;
				boolean bHaveEffect = false;
				for (int x = 0; x < 8 && !bHaveEffect; x++)
					for(int y = 0; y < 8 && !bHaveEffect; y++)			
					{
						int nLevel = _board.getSquare(x, y).nLevel;
						if (_board.getSquare(x, y).equals(Type.icon_special))
							nLevel = 5;
						
						if (nLevel > 1)
						{
							createFloatingEffect(new Coord(x, y), nLevel);
							SoundType soundType;
							
							if (nLevel != 4)
								soundType = SoundType.Thunder;
							else
								soundType = SoundType.Explostion;
							playEffectSound(soundType);
							
							if (_bHaveSpecial)
							{
								_multiplier = 1;
								_state = State.SpecialEffect;
							}
							else
								_state = State.DisappearingGems;
							
							bHaveEffect = true;
						}
			}
			if (!bHaveEffect)
				_state = State.FinishGame;
			} 
			else if (_state == State.IntroIn) {
				// IntroIn fades the mission panel in; Intro then waits for the play button in
				// touchDown, and IntroOut fades it out before play starts.
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					_state = State.Intro;
					_animTime = 0;
				}
			}
			else if (_state == State.IntroOut) {
				_animTime += deltaT;

				if (_animTime >= _animTotalTime) {
					playEffectSound(SoundType.LetGo);
					_state = State.Wait;
					_animTime = 0;
				}
			} 
			else if (_state == State.RefreshBoard) {
				// RefreshBoard gathers the gems to the centre over _animTotalRefreshTime,
				// reshuffles, then RefreshBoardOut spreads them back; in Endless a false result
				// from refreshBoard ends the game instead.
				_animTime += deltaT;

				if (_animTime >= _animTotalRefreshTime) {
					boolean result = _board.refreshBoard();
					_animTime = 0;
					//if out of Refresh!
					if (!result && _levelInfo.mode == LevelInfo.TargetMode.Endless) {
						_state = State.FinishGame;
					} else {
						_state = State.RefreshBoardOut;
					}
				}
			} else if (_state == State.RefreshBoardOut) {
				_animTime += deltaT;

				if (_animTime >= _animTotalRefreshTime) {
					_animTime = 0;
					_state = State.Wait;
				}
			}
			else if (_state == State.AutoMove)
			{
				// AutoMove runs after the goal is met: the first step after the delay of
				// _animAutoMove shows the completion banner and waits 2 seconds, then every 0.2
				// seconds one random cell becomes special for each move left, worth 200 points.
				// With no moves left it hands over to AutoEffect, which fires those specials.
				_animTime += deltaT;
				if (_animTime >= _animAutoMove) {
					if (!_isFinish)
					{
						playEffectSound(SoundType.Complete);
						_floatingScores.add(new FloatingScore(_parent, _trLevelCompletd, 320, 320,AnimType.ZoomOut));
						_isFinish = true;
						_animTime  = 0;
						_animAutoMove = 2.0;
					}
					else
					{
						_animAutoMove = 0.2f;
						_multiplier = 0;
						if (_remainMoves > 0)
						{
							// The returned coordinate is where the new special was placed; the
							// fade, score float and points use it.
							Coord result = _board.randomToSpecialEffect();
							ParticleEffect fadeCopy = new ParticleEffect(_efFade);
							fadeCopy.setPosition( (int)(gemsInitial.x + result.x * CELL_W + (CELL_W / 2)) , (int)(gemsInitial.y + result.y * CELL_W + (CELL_W / 2)));
							fadeCopy.start();
							_effects.add(fadeCopy);
							_floatingScores.add(new FloatingScore(_parent, getTypeFont(result), "200", (int)gemsInitial.x + result.x * CELL_W + CELL_W /2, (int)gemsInitial.y + result.y * CELL_W + CELL_W /2));
							_points += 200;
							_animHeart = 0;
							_animTime = 0;
							_remainMoves--;
							
							playEffectSound(SoundType.Special);
						}
						else
							_state = State.AutoEffect;
						
					}
				}
			}

			// Looping timers subtract their period rather than reset to 0, keeping the overshoot
			// so the cycle does not drift.
			_animTitleTime += deltaT;
			if (_animTitleTime >= _animTotalTimeTitle) {
				_animTitleTime -= _animTotalTimeTitle;
			}
			_animZoomHintTime += deltaT;
			if (_animZoomHintTime >= _animTotalZoomHintTime) {
				_animZoomHintTime -= _animTotalZoomHintTime;
			}

			if (_animHeart < _animTotalTime) {
				_animHeart += deltaT;
			}

			// Score roll-up: with 1000 points shown as 0 the steps are 100, then 90, then 81, and
			// once the gap is under 50 the minimum step of 5 applies, with the last step clamped
			// to land exactly on _points.
			if (_drawPoint < _points) {
				int increase = (int) ((_points - _drawPoint) * 0.1);
				if (increase < 5) {
					increase = 5;
				}
				if (_drawPoint + increase <= _points) {
					_drawPoint += increase;
				} else {
					_drawPoint = _points;
				}
			}
			if (_animStar1 >= 0 && _animStar1 < _animStarTotal) {
				_animStar1 += deltaT;
			}
			if (_animStar2 >= 0 && _animStar2 < _animStarTotal) {
				_animStar2 += deltaT;
			}
			if (_animStar3 >= 0 && _animStar3 < _animStarTotal) {
				_animStar3 += deltaT;
			}
			if (_animTargetTime < _animStarTotal) {
				_animTargetTime += deltaT;
			}

			// The arrow timer restarts at deltaT, not 0, after passing 1 second.
			if (_animArrowTime < 1) {
				_animArrowTime += deltaT;
			} else {
				_animArrowTime = deltaT;
			}

			// The bob offset index moves one step through arShake every _animShakeTimeTotalTime
			// seconds and wraps after the fourth entry.
			if (_animShakeTime < _animShakeTimeTotalTime) {
				_animShakeTime += deltaT;
			} else {
				_animShakeTime = 0;
				_animShakeIndex++;
				if (_animShakeIndex >= arShake.length) {
					_animShakeIndex = 0;
				}
			}
			// Each shaking monster loops its own shake clock, counting loops in nRepeatTime and
			// stopping once that passes 4; nRepeatTime is not cleared here.
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					if (_board.getSquare(x, y).isShake) {
						_board.getSquare(x, y).animMonster += deltaT;
						if (_board.getSquare(x, y).animMonster > _animMonsterTotalTime) {
							_board.getSquare(x, y).nRepeatTime++;
							if (_board.getSquare(x, y).nRepeatTime > 4) {
								_board.getSquare(x, y).isShake = false;
							}
							_board.getSquare(x, y).animMonster = 0;
						}
					}
				}
			}
			_peFall.update((float) deltaT);
		} else {
			// While loading, AssetManager.update() loads part of the queue and returns true once
			// everything is in; resources are then assigned and the intro starts. resetGame keeps
			// the state as Loading during that call, so the state is set to InitialGame here.
			if (_parent.getAssetManager().update()) {
				assignResources();
				_state = State.InitialGame;
			}
		}
	}

	// Returns true when only a chain level was removed from the cell
	private boolean deleteCellType(int x, int y) {
		// Removes one protective layer from the cell: a chain ends the hit alone, otherwise an ice
		// layer and the four orthogonal neighbour blockers are broken and false tells
		// checkDeleteCell to go on and clear the gem itself.
		Square s = _board.getSquare(x, y);
		// A drawn chain absorbs the whole hit: one level is removed with a breaker sprite named
		// after the old level, and the true return keeps the gem in place. Block mode counts a
		// chain only when its last level goes.
		if (s.nBlockLevel > 0 && _board.isDrawChain(x, y)) {
			BreakerEffect breaker = new BreakerEffect(_parent, _atlasEffect, "chain" + s.nBlockLevel, (int) (gemsInitial.x + x * CELL_W),
					(int) (gemsInitial.y + y * CELL_W), true);
			_lstEffects.add(breaker);
			s.nBlockLevel--;
			if (s.nBlockLevel == 0 && _levelInfo.mode == LevelInfo.TargetMode.Block) {
				_levelInfo.nDestroyChain++;
				// The target counter bounce restarts only after the previous one has run out.
				if (_animTargetTime > _animStarTotal) {
					_animTargetTime = 0;
				}
			}
			return true;
		}

		// Xoa lop ice cell
		if (s.cellType != Square.CellType.None) {
			// One ice layer is removed per hit and at level 0 the cell type is cleared and counted
			// in nDestroyIce; unlike a chain, the gem under the ice still gets cleared by the same
			// hit.
			BreakerEffect breaker = new BreakerEffect(_parent, _atlasEffect, s.cellType.toString() + s.cellTypeLevel,
					(int) (gemsInitial.x + x * CELL_W), (int) (gemsInitial.y + y * CELL_W), true);
			_lstEffects.add(breaker);
			s.cellTypeLevel--;
			if (s.cellTypeLevel == 0) {
				s.cellType = Square.CellType.None;
				_levelInfo.nDestroyIce++;
				if (_animTargetTime > _animStarTotal) {
					_animTargetTime = 0;
				}
			}
		}

		// Break the neighbour cells directly next to this one
		for (int i = x - 1; i <= x + 1; i++) {
			for (int j = y - 1; j <= y + 1; j++) {
				// The distance test keeps only the four orthogonal cells of the 3 by 3 area; for
				// cell (0,0) only (1,0) and (0,1) pass the bounds and distance checks.
				if (i >= 0 && i <= 7 && j >= 0 && j <= 7 && Math.abs(i - x) + Math.abs(j - y) == 1 && _board.isNeighborType(i, j)) {
					BreakerEffect breaker = new BreakerEffect(_parent, _atlasEffect, _board.getSquare(i, j).getStringType(),
							(int) (gemsInitial.x + i * CELL_W), (int) (gemsInitial.y + j * CELL_W), true);
					_lstEffects.add(breaker);
					_board.getSquare(i, j).nBlockLevel = 0;
					_board.getSquare(i, j).setType(Type.sqEmpty);
				}
			}
		}
		return false;
	}

	/**
	 * Takes 10 blood from a monster cell per hit. At 0 or below, icon_poulpe2 turns into
	 * icon_poulpe with 10 blood, so it needs more hits; any other monster leaves an empty cell,
	 * gives Endless 10 seconds and counts toward Kill. A hit that does not kill makes the monster
	 * shake and scream.
	 */
	public void decreaseBood(int x, int y) {
		if (_board.isHaveBlood(x, y)) {
			Square s = _board.getSquare(x, y);
			s.remainBlood -= 10;
			if (s.remainBlood <= 0) {
				playEffectSound(SoundType.Die);
				if (s.equals(Type.icon_poulpe2)) {
					BreakerEffect temp = new BreakerEffect(_parent, _atlasEffect, s.getStringType(), (int) (gemsInitial.x + x * CELL_W + CELL_W / 2),
							(int) (gemsInitial.y + y * CELL_W + CELL_W / 2), true);
					_lstEffects.add(temp);
					s.setType(Type.icon_poulpe);
					s.remainBlood = 10;
				} else {
					BreakerEffect temp = new BreakerEffect(_parent, _atlasEffect, s.getStringType(), (int) (gemsInitial.x + x * CELL_W + CELL_W / 2),
							(int) (gemsInitial.y + y * CELL_W + CELL_W / 2), false);
					_lstEffects.add(temp);
					s.setType(Type.sqEmpty);
					s.nBlockLevel = 0;
					if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
						_remainingTime += 10;
						checkNeedToPlayLowerTime();
					}
					if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
						_levelInfo.nDestroyMonster++;
						if (_animTargetTime > _animStarTotal) {
							_animTargetTime = 0;
						}
					}
				}
			} else {
				s.isShake = true;
				playEffectSound(SoundType.Screaming);
			}
		}
	}

	/**
	 * Drops finished particle effects from both lists in place; stepping the index back after a
	 * removal keeps the element that slid into that slot from being skipped.
	 */
	private void removeEndedParticles() {
		int numParticles = _effects.size();

		int i;
		for (i = 0; i < numParticles; i++) {
			if (_effects.get(i).isComplete()) {
				_effects.remove(i);
				i--;
				numParticles--;
			}
		}

		numParticles = _winEffects.size();

		for (i = 0; i < numParticles; i++) {
			if (_winEffects.get(i).isComplete()) {
				_winEffects.remove(i);
				i--;
				numParticles--;
			}
		}
	}

	/**
	 * Drops floating scores that report finished, with the same in-place removal as the particle
	 * lists.
	 */
	private void removeEndedFloatingScores() {
		int numScores = _floatingScores.size();

		for (int i = 0; i < numScores; i++) {
			if (_floatingScores.get(i).isFinished()) {
				_floatingScores.remove(i);
				i--;
				numScores--;
			}
		}
	}

	/**
	 * True only for a cell inside the 8 by 8 board that is not a Hole, so positions outside the
	 * board count as empty when border pieces are chosen.
	 */
	private boolean checkHaveIcon(int x, int y) {
		return !(x < 0 || x > 7 || y < 0 || y > 7) && (!_board.getSquare(x, y).equals(Type.Hole));
	}

	/**
	 * Draws in layers, each covering the earlier ones: background, ambient particles, pause button
	 * and HUD, cell backgrounds and borders, gems with their state-specific motion, colour clear
	 * bolts, the help overlay, the mission intro, particles, floating scores, sprite effects and
	 * finally the dialog of the current state.
	 */
	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		// The background is opaque, so blending stays off for it and is turned on for everything
		// after.
		batch.disableBlending();
		if (_state != State.Loading) {
			batch.draw(_imgBackground, 0, 0, 640, 960);

			batch.enableBlending();
			_peFall.draw(batch);
			_pauseButton.render();
			drawProgressbar(batch);

			// Under GameOver the board is not drawn, leaving the game over dialog over the
			// background and HUD.
			if (_state != State.GameOver) {
				// Ve background
				for (int i = -1; i <= 8; i++) {
					// The loop runs from -1 to 8 so the ring of positions around the board can
					// receive border pieces where playable cells meet the outside.
					for (int j = -1; j <= 8; j++) {
						float imgX = gemsInitial.x + i * CELL_W;
						float imgY = gemsInitial.y + j * CELL_W;
						if (checkHaveIcon(i, j)) {
							int bgX = (int) (imgX);
							int bgY = (int) (imgY);
							TextureRegion cellbg = _imgHash.get("blank");
							batch.draw(cellbg, bgX, bgY);

							// Separator lines are drawn only on the left and upper edges between
							// two playable cells, so each shared edge gets one line.
							if (checkHaveIcon(i - 1, j)) {
								TextureRegion cellbg1 = _imgHash.get("line_hor");
								batch.draw(cellbg1, bgX - 1, bgY);
							}
							if (checkHaveIcon(i, j - 1)) {
								TextureRegion cellbg1 = _imgHash.get("line_ver");
								batch.draw(cellbg1, bgX, bgY - 1);
							}
							// Ice or other cell-type overlays are drawn under the gem, keyed by
							// type name plus remaining level.
							if (_board.getSquare(i, j).cellType != Square.CellType.None) {
								TextureRegion cellbg1 = _imgHash.get(_board.getSquare(i, j).cellType.toString()
										+ _board.getSquare(i, j).cellTypeLevel);
								batch.draw(cellbg1, imgX, imgY);
							}
						} else {
							// For a non-playable position the eight neighbours are numbered
							// clockwise starting at (i-1, j-1): 2 is (i, j-1), 4 is (i+1, j), 6 is
							// (i, j+1) and 8 is (i-1, j); true means that neighbour is playable.
							boolean hole1 = checkHaveIcon(i - 1, j - 1);
							boolean hole2 = checkHaveIcon(i, j - 1);
							boolean hole3 = checkHaveIcon(i + 1, j - 1);
							boolean hole4 = checkHaveIcon(i + 1, j);
							boolean hole5 = checkHaveIcon(i + 1, j + 1);
							boolean hole6 = checkHaveIcon(i, j + 1);
							boolean hole7 = checkHaveIcon(i - 1, j + 1);
							boolean hole8 = checkHaveIcon(i - 1, j);
							// extend is 0 here, so the half-cell offsets below are CELL_W / 2 = 39
							// pixels.
							int extend = 0;

							// When only the diagonal neighbour is playable, an outer corner piece
							// and a short edge are drawn toward it.
							if (!hole8 && hole1 && !hole2) {
								TextureRegion cellbg = _imgHash.get("border_corner3");
								batch.draw(cellbg, imgX - (CELL_W / 2 - extend), imgY);
								TextureRegion cellbg1 = _imgHash.get("border_right2");
								batch.draw(cellbg1, imgX, imgY - (CELL_W / 2 - extend));
							}
							if (!hole2 && hole3 && !hole4) {
								TextureRegion cellbg = _imgHash.get("border_corner4");
								batch.draw(cellbg, imgX - 6 + CELL_W, imgY);
								TextureRegion cellbg1 = _imgHash.get("border_left2");
								batch.draw(cellbg1, imgX - 6 + CELL_W, imgY - (CELL_W / 2 - extend));
							}
							if (!hole4 && hole5 && !hole6) {
								TextureRegion cellbg = _imgHash.get("border_corner1");
								batch.draw(cellbg, imgX - 6 + CELL_W, imgY - 6 + CELL_W);
								TextureRegion cellbg1 = _imgHash.get("border_left2");
								batch.draw(cellbg1, imgX - 6 + CELL_W, imgY + CELL_W);
							}
							if (!hole6 && hole7 && !hole8) {
								TextureRegion cellbg = _imgHash.get("border_corner2");
								batch.draw(cellbg, imgX - (CELL_W / 2 - extend), imgY - 6 + CELL_W);
								TextureRegion cellbg1 = _imgHash.get("border_right2");
								batch.draw(cellbg1, imgX, imgY + CELL_W);
							}

							// Each quarter of the hole is handled separately: two playable
							// orthogonal neighbours give an inner corner, otherwise edge pieces
							// are drawn for whichever neighbour pairs are playable.
							if (hole8 && hole2) {
								TextureRegion cellbg = _imgHash.get("corner3");
								batch.draw(cellbg, imgX, imgY);
							} else {
								if (hole1 && hole2) {
									TextureRegion cellbg = _imgHash.get("border_bottom2");
									batch.draw(cellbg, imgX, imgY);
								}
								if (hole8 && hole1) {
									TextureRegion cellbg = _imgHash.get("border_right2");
									batch.draw(cellbg, imgX, imgY);
								}
							}
							if (hole2 && hole4) {
								TextureRegion cellbg = _imgHash.get("corner4");
								batch.draw(cellbg, (CELL_W / 2 + extend) + imgX, imgY);
							} else {
								if (hole2 && hole3) {
									TextureRegion cellbg = _imgHash.get("border_bottom2");
									batch.draw(cellbg, (CELL_W / 2 + extend) + imgX, imgY);
								}
								if (hole3 && hole4) {
									TextureRegion cellbg = _imgHash.get("border_left2");
									batch.draw(cellbg, CELL_W + imgX - 6, imgY);
								}
							}
							if (hole4 && hole6) {
								TextureRegion cellbg = _imgHash.get("corner1");
								batch.draw(cellbg, (CELL_W / 2 + extend) + imgX, (CELL_W / 2 + extend) + imgY);
							} else {
								if (hole4 && hole5) {
									TextureRegion cellbg = _imgHash.get("border_left2");
									batch.draw(cellbg, CELL_W + imgX - 6, (CELL_W / 2 + extend) + imgY);
								}
								if (hole5 && hole6) {
									TextureRegion cellbg = _imgHash.get("border_top2");
									batch.draw(cellbg, (CELL_W / 2 + extend) + imgX, CELL_W + imgY - 6);
								}
							}
							if (hole6 && hole8) {
								TextureRegion cellbg = _imgHash.get("corner2");
								batch.draw(cellbg, imgX, (CELL_W / 2 + extend) + imgY);
							} else {
								if (hole6 && hole7) {
									TextureRegion cellbg = _imgHash.get("border_top2");
									batch.draw(cellbg, imgX, CELL_W + imgY - 6);
								}
								if (hole7 && hole8) {
									TextureRegion cellbg = _imgHash.get("border_right2");
									batch.draw(cellbg, imgX, (CELL_W / 2 + extend) + imgY);
								}
							}
						}
					}
				}

				// The selector is drawn before the gems, so it sits under the selected gem.
				if (_state == State.SelectedCell) {
					batch.draw(_imgSelector, (int) gemsInitial.x + _selectedSquareFirst.x * CELL_W, (int) gemsInitial.y + _selectedSquareFirst.y * CELL_W);
				}

				// Ve cac vien gach
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 8; j++) {
						// Types with no entry in _imgHash give null and are not drawn at all.
						TextureRegion img = _imgHash.get(_board.getSquare(i, j).getStringType());
						float imgX = gemsInitial.x + i * CELL_W;
						float imgY = gemsInitial.y + j * CELL_W;

						if (!_board.getSquare(i, j).equals(Type.Hole)) {
							int extend = 0;
							if (img != null) {
								Color imgColor = new Color(1, 1, 1, 1); // Default
								// color

								if (_state == State.FinishGame) {
									imgY = Animation.easeInQuad(_animTime, gemsInitial.y + _board.getSquares()[i][j].origY * CELL_W,
											(_board.getSquares()[i][j].destY * CELL_W), _animTotalInitTime);
								} else if (_state == State.FallingCell && _board.getSquare(i, j).mustFall) {
									imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + _board.getSquares()[i][j].origY * CELL_W,
											(_board.getSquares()[i][j].destY * CELL_W), _animTotalTime);
									imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + _board.getSquares()[i][j].origX * CELL_W,
											(_board.getSquares()[i][j].destX * CELL_W), _animTotalTime);
								} else if (_state == State.ChangingGems || _state == State.ChangingGemsFail1 || _state == State.ChangingGemsFail2) {
									// The two swapped cells move toward each other's slot. In
									// ChangingGemsFail2 the board contents were already exchanged,
									// so the same interpolation shows the gems going back.
									if (i == _selectedSquareFirst.x && j == _selectedSquareFirst.y) {
										imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + i * CELL_W,
												((_selectedSquareSecond.x - _selectedSquareFirst.x) * CELL_W), _animTotalTime);
										imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + j * CELL_W,
												((_selectedSquareSecond.y - _selectedSquareFirst.y) * CELL_W), _animTotalTime);
									} else if (i == _selectedSquareSecond.x && j == _selectedSquareSecond.y) {
										imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + i * CELL_W,
												((_selectedSquareFirst.x - _selectedSquareSecond.x) * CELL_W), _animTotalTime);
										imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + j * CELL_W,
												((_selectedSquareFirst.y - _selectedSquareSecond.y) * CELL_W), _animTotalTime);
									}
								} else if (_state == State.DisappearingGems) {

									// Co the ap dung he so alpha o day
									if (checkDeleteExist(new Coord(i, j))) {
										// Cells listed for deletion fade from alpha 1 to 0;
										// halfway through a 0.2 second fade the alpha is 0.5.
										imgColor = new Color(1, 1, 1, (float) (1 - (_animTime / _animTotalTime)));
									}
								} else if (_state == State.Wait || _state == State.SelectedCell) {
									// The hinted cells pulse: the eased value minus imgX gives an
									// offset, the gem is moved up and left by it and grows by
									// twice it, so it scales around its centre; an offset of 3
									// draws it at size 84 from x - 3, y - 3.
									if (_animHintTime >= _animHintTotalTime && _mHint != null && _mHint.isMatched(new Coord(i, j))) {
										double dx;
										dx = Math.round(Animation.easeInOutZoom(_animZoomHintTime, imgX, 6, _animTotalZoomHintTime));
										extend = (int) (dx - imgX);
										imgX -= extend;
										imgY -= extend;
										extend *= 2;

									}
								} else if (_state == State.RefreshBoard) {
									// During RefreshBoard each gem eases toward the centre point
									// 3.5 cells in; cell 0 travels 273 pixels and cell 7 travels
									// -273. RefreshBoardOut runs the same path from the centre
									// outward.
									imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + i * CELL_W, (float) ((3.5 - i) * CELL_W),
											_animTotalRefreshTime);
									imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + j * CELL_W, (float) ((3.5 - j) * CELL_W),
											_animTotalRefreshTime);
								} else if (_state == State.RefreshBoardOut) {
									imgX = Animation.easeOutQuad(_animTime, (float) (gemsInitial.x + 3.5 * CELL_W), (float) ((i - 3.5) * CELL_W),
											_animTotalRefreshTime);
									imgY = Animation.easeOutQuad(_animTime, (float) (gemsInitial.y + 3.5 * CELL_W), (float) ((j - 3.5) * CELL_W),
											_animTotalRefreshTime);
								} 
								
						
								double dx;
									// A shaking monster's size changes by twice the eased offset;
									// other cells with blood instead bob vertically by the current
									// arShake value.
									if (_board.getSquare(i, j).isShake) {
										dx = Math.round(Animation.easeInOutZoom(_board.getSquare(i, j).animMonster, 0, -4, _animMonsterTotalTime));
										imgX -= extend;
										imgY -= extend;
										extend = (int) dx * 2;
									} else {
										if (_board.isHaveBlood(i, j)) {
											extend = arShake[_animShakeIndex];
											imgY -= extend;
											extend = 0;
										}
									}
									
									// The tint is set per gem and reset to white afterwards so a
									// faded gem does not tint the chain, health bar or anything
									// drawn later.
									batch.setColor(imgColor);
									batch.draw(img, imgX, imgY, CELL_W + extend, CELL_W + extend);
									//Reset lai sau khi ve
									batch.setColor(new Color(1, 1, 1, 1));

									if (_board.getSquare(i, j).nBlockLevel > 0) {
										if (_board.isDrawChain(i, j)) {
											TextureRegion img1 = _imgHash.get("chain" + _board.getSquare(i, j).nBlockLevel);
											batch.draw(img1, imgX, imgY, CELL_W + extend, CELL_W + extend);
										}
									}
									// Gift sprites render through _lstEffects; here only their
									// position is made to follow the gem, so they track swaps and
									// falls.
									if (_board.getSquare(i, j).gift != Gift.None) {
										_board.getSquare(i, j).spGift.setPosition((int) imgX, (int) imgY);
									}

									if (_board.isMonster(i, j)) {
										batch.draw(_trBlood, imgX, imgY);
										// Health bar height is blood * 59 / 20, so 10 blood gives
										// 29 pixels; skulls use 30 as the full amount. The
										// negative region height flips the region, and the y value
										// keeps the bar's lower end at imgY + 67.
										int bloodRate = _board.getSquare(i, j).remainBlood * 59 / 20;
										if (_board.getSquare(i, j).equals(Type.icon_skull))
											bloodRate = _board.getSquare(i, j).remainBlood * 59 / 30;
										_trBlood1.setRegionHeight(-bloodRate);
										batch.draw(_trBlood1, imgX, imgY + 8 + 59 - bloodRate);
									}
								
							}
						}
					}
				}

				// Each colour clear draws a bolt from the source centre to each target in turn:
				// bolt i starts at (i - 1) * tUnit, where tUnit spreads the 0.5 seconds between
				// the total and the bolt duration over the targets. With 6 cells tUnit is 0.1 and
				// the fifth bolt starts at 0.4 seconds.
				if (_state == State.SpecialEffect) {
					for (Match m : _mmSpecial) {
						int sizeMatch = m.size();
						double tUnit = ((_animSpecialEffectTime - _animSpecialDurationTime) / (sizeMatch - 1));
						for (int i = 1; i < sizeMatch; i++) {
							double x = Math.abs(m.get(0).x - m.get(i).x);
							double y = Math.abs(m.get(0).y - m.get(i).y);
							double z = Math.sqrt(x * x + y * y);
							double angel;
							// The angle is taken from the quadrant of the target relative to the
							// source; a target one cell right and one down gives asin(1 / sqrt 2)
							// = 45 degrees.
							if (m.get(i).x > m.get(0).x) {
								if (m.get(i).y > m.get(0).y) {
									angel = Math.toDegrees(Math.asin(y / z));
								} else {
									angel = (-90) + 360 + Math.toDegrees(Math.asin(x / z));
								}
							} else {
								if (m.get(i).y > m.get(0).y) {
									angel = 90 + Math.toDegrees(Math.asin(x / z));
								} else {
									angel = 90 + 90 + Math.toDegrees(Math.asin(y / z));
								}
							}
							// A bolt grows along the easing curve for its first 0.1 seconds, then
							// is drawn at the full distance in cells times CELL_W.
							if (_animTime >= (i - 1) * tUnit) {
								double distance;
								if (_animTime < (i - 1) * tUnit + 0.1f) {
									distance = Animation.easeOutQuad(_animTime - (i - 1) * tUnit, 0, (float) (CELL_W * z), _animSpecialDurationTime);
								} else {
									distance = CELL_W * z;
								}
								// 0, 0 la origin cua sprite
								// 1, 1 ti le width height goc

								batch.draw(_trElectric, (gemsInitial.x + m.get(0).x * CELL_W + CELL_W / 2), (gemsInitial.y + m.get(0).y * CELL_W
										+ CELL_W / 2), 0, 0, (float) distance, 28, 1, 1, (float) angel);
							}
						}
					}
				}
			}
			// Neu dang o trang thai Wait hay SelectedCell hay Changing Gem thi
			// hien tuy chon help
			if ((_levelInfo.bDisplayHelp) && (_state == State.Wait || _state == State.SelectedCell || _state == State.ChangingGems)) {
				// Help overlay: the whole screen is dimmed, then only the cells of the current
				// help match are redrawn above it so they stand out.
				batch.draw(_blurBg, 0, 0, 640, 960);
				// Ve background
				Match mIcon = _levelInfo.lstHelp.get(_levelInfo.nHelpIndex);

				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 8; j++) {
						if (mIcon.isMatched(new Coord(i, j))) {
							float imgX = gemsInitial.x + i * CELL_W;
							float imgY = gemsInitial.y + j * CELL_W;
							TextureRegion cellbg = _imgHash.get("blank");
							batch.draw(cellbg, imgX, imgY);

							if (checkHaveIcon(i - 1, j)) {
								TextureRegion cellbg1 = _imgHash.get("line_hor");
								batch.draw(cellbg1, imgX - 1, imgY);
							}
							if (checkHaveIcon(i, j - 1)) {
								TextureRegion cellbg1 = _imgHash.get("line_ver");
								batch.draw(cellbg1, imgX, imgY - 1);
							}
						}
					}
				}

				if (_state == State.SelectedCell) {
					batch.draw(_imgSelector, (int) gemsInitial.x + _selectedSquareFirst.x * CELL_W, (int) gemsInitial.y + _selectedSquareFirst.y * CELL_W);
				}

				// Ve cac vien gach
				for (int i = 0; i < 8; i++) {
					for (int j = 0; j < 8; j++) {
						if (mIcon.isMatched(new Coord(i, j))) {
							TextureRegion img = _imgHash.get(_board.getSquare(i, j).getStringType());
							float imgX = gemsInitial.x + i * CELL_W;
							float imgY = gemsInitial.y + j * CELL_W;
	
							if (!_board.getSquare(i, j).equals(Type.Hole)) {
								int extend = 0;
								if (img != null) {
									Color imgColor = new Color(1, 1, 1, 1); // Default
	
									// During help, only the ChangingGems swap is animated; in
									// other states the hinted cells pulse without waiting for the
									// idle timer.
									if (_state == State.ChangingGems) {
										if (i == _selectedSquareFirst.x && j == _selectedSquareFirst.y) {
											imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + i * CELL_W,
													((_selectedSquareSecond.x - _selectedSquareFirst.x) * CELL_W), _animTotalTime);
											imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + j * CELL_W,
													((_selectedSquareSecond.y - _selectedSquareFirst.y) * CELL_W), _animTotalTime);
										} else if (i == _selectedSquareSecond.x && j == _selectedSquareSecond.y) {
											imgX = Animation.easeOutQuad(_animTime, gemsInitial.x + i * CELL_W,
													((_selectedSquareFirst.x - _selectedSquareSecond.x) * CELL_W), _animTotalTime);
											imgY = Animation.easeOutQuad(_animTime, gemsInitial.y + j * CELL_W,
													((_selectedSquareFirst.y - _selectedSquareSecond.y) * CELL_W), _animTotalTime);
	
										}
									} else {
										// Kiem tra vi tri gem
										// can phai phong to
										// hay khong?
										if (_mHint != null && _mHint.isMatched(new Coord(i, j))) {
											double dx;
											dx = Math.round(Animation.easeInOutZoom(_animZoomHintTime, imgX, 6, _animTotalZoomHintTime));
											extend = (int) (dx - imgX);
											imgX -= extend;
											imgY -= extend;
											extend *= 2;
										}
									}
	
									batch.setColor(imgColor);
									batch.draw(img, imgX, imgY, CELL_W + extend, CELL_W + extend);
									//Reset lai sau khi ve
									batch.setColor(new Color(1, 1, 1, 1));
	
									if (_board.getSquare(i, j).nBlockLevel > 0) {
										if (_board.isDrawChain(i, j)) {
											TextureRegion img1 = _imgHash.get("chain" + _board.getSquare(i, j).nBlockLevel);
											batch.draw(img1, imgX, imgY, CELL_W + extend, CELL_W + extend);
										}
									}
									if (_board.getSquare(i, j).gift != Gift.None) {
										_board.getSquare(i, j).spGift.setPosition((int) imgX, (int) imgY);
									}
	
									if (_board.isMonster(i, j)) {
										batch.draw(_trBlood, imgX, imgY);
										int tempWidth, bloodRate;
										tempWidth = 51;
										// The help layer uses a 51 pixel health bar with slightly
										// shifted offsets instead of the 59 pixel one on the
										// board.
										bloodRate = _board.getSquare(i, j).remainBlood * 51 / 20;
										if (_board.getSquare(i, j).equals(Type.icon_skull))
											bloodRate = _board.getSquare(i, j).remainBlood * tempWidth / 30;
										_trBlood1.setRegionHeight(-bloodRate);
										batch.draw(_trBlood1, imgX + 1, imgY + 9 + tempWidth - bloodRate);
									}
	
								}
							}
						}
					}
				}
	
	
				// The instruction panel position and its two text lines come from the help script
				// entry for the current step.
				Coord helpPos = _levelInfo.lstPos.get(_levelInfo.nHelpIndex);
				batch.draw(_trHelpBg, helpPos.x, helpPos.y);
	
				// The mission font is shared with the intro, so its scale is restored right after
				// drawing.
				_fntMission.setScale(0.9f);
				ArrayList<String> lstInstruction = _levelInfo.lstInstruction.get(_levelInfo.nHelpIndex);
				_fntMission.draw(batch, lstInstruction.get(0), helpPos.x + 23, helpPos.y + 34);
				_fntMission.draw(batch, lstInstruction.get(1), helpPos.x + 23, helpPos.y + 69);
				_fntMission.setScale(1);
			}
			
			// Intro alpha: IntroIn rises as _animTime / _animTotalTime and IntroOut falls as the
			// remainder, so 0.05 seconds into a 0.2 second IntroOut gives 0.75. The batch colour
			// tints everything in the panel until it is reset after the play button.
			if (_state == State.Intro || _state == State.IntroIn || _state == State.IntroOut) {
				Color imgColor;
				if (_state == State.IntroIn) {
					imgColor = new Color(1, 1, 1, (float) (_animTime / _animTotalTime));
				} else if (_state == State.IntroOut) {
					imgColor = new Color(1, 1, 1, (float) ((_animTotalTime - _animTime) / _animTotalTime));
				}
				else{
					imgColor = new Color(1, 1, 1, 1);
				}
				batch.setColor(imgColor);

				batch.draw(_blurBg, 0, 0, 640, 960);
				batch.draw(_trDialogBg, _initIntroPos.x, _initIntroPos.y, 549, 668);
				
				_fntTitle.draw(batch, "MISSION INFO", _initIntroPos.x + 151, _initIntroPos.y + 7);
				batch.draw(_trMissionBg, _initIntroPos.x + 42, _initIntroPos.y + 320);
				_fntLevel.draw(batch, "Level " + _levelInfo.level, _initIntroPos.x + 268, _initIntroPos.y + 80);
				batch.draw(_trCharacter, _cCharacterPos.x + 20, _cCharacterPos.y + 10);

				if (_levelInfo.mode == LevelInfo.TargetMode.Score) {
					String msgInfo = "Get " + _levelInfo.nStar1 + " Points";
					if (_levelInfo.nTime > 0)
						msgInfo += " within " + _levelInfo.nTime + " seconds";
					_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 355);
				}// Show Init message
				else {
					String msgInfo;
					if (_levelInfo.mode == LevelInfo.TargetMode.Block) {
						msgInfo = "Release all Chains";
						_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 355);
						batch.draw(_imgHash.get("Type1"), _initIntroPos.x + 300, _initIntroPos.y + 180, CELL_W, CELL_W);
						batch.draw(_imgHash.get("chain1"), _initIntroPos.x + 300, _initIntroPos.y + 180);
					} else if (_levelInfo.mode == LevelInfo.TargetMode.CellType) {
						msgInfo = "Clear all Ice Cells";
						_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 355);
						batch.draw(_imgHash.get("icon_ice1"), _initIntroPos.x + 300, _initIntroPos.y + 180);
					} else if (_levelInfo.mode == LevelInfo.TargetMode.Fall) {
						if (_levelInfo.nTargetBoat > 0 && _levelInfo.nTargetKey > 0) {
							msgInfo = "Bring down " + _levelInfo.nTargetKey + " Keys";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 340);
	
							msgInfo = "& " + _levelInfo.nTargetBoat + " Boats to the bottom";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 165, _initIntroPos.y + 380);
	
							batch.draw(_imgHash.get("icon_key"), _initIntroPos.x + 255, _initIntroPos.y + 180);
							batch.draw(_imgHash.get("icon_boat"), _initIntroPos.x + 375, _initIntroPos.y + 180);
							_fntLevel.draw(batch, "" + _levelInfo.nTargetKey, _initIntroPos.x + 240, _initIntroPos.y + 200);
							_fntLevel.draw(batch, "" + _levelInfo.nTargetBoat, _initIntroPos.x + 347, _initIntroPos.y + 200);
						} else if (_levelInfo.nTargetBoat > 0) {
							msgInfo = "Bring down " + _levelInfo.nTargetBoat + " Boats to the bottom";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 355);
	
							batch.draw(_imgHash.get("icon_boat"), _initIntroPos.x + 300, _initIntroPos.y + 180);
							_fntLevel.setColor(1, 0, 0, 1);
							_fntLevel.draw(batch, "" + _levelInfo.nTargetBoat, _initIntroPos.x + 285, _initIntroPos.y + 200);
							_fntLevel.setColor(1, 1, 1, 1);
						} else {
							msgInfo = "Bring down " + _levelInfo.nTargetKey + " Keys to the bottom";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 355);
							batch.draw(_imgHash.get("icon_key"), _initIntroPos.x + 300, _initIntroPos.y + 180);
							_fntLevel.draw(batch, "" + _levelInfo.nTargetKey, _initIntroPos.x + 285, _initIntroPos.y + 200);
						}
					}
					else if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
						// Kill levels show one, two or three monster icons depending on the level
						// range.
						if (_levelInfo.level <= 104) {
							batch.draw(_imgHash.get("icon_poulpe"), _initIntroPos.x + 300, _initIntroPos.y + 180);
						} else if (_levelInfo.level <= 141) {
							batch.draw(_imgHash.get("icon_poulpe"), _initIntroPos.x + 260, _initIntroPos.y + 180);
							batch.draw(_imgHash.get("icon_pirate"), _initIntroPos.x + 360, _initIntroPos.y + 180);
						} else {
							batch.draw(_imgHash.get("icon_poulpe"), _initIntroPos.x + 260, _initIntroPos.y + 180);
							batch.draw(_imgHash.get("icon_pirate"), _initIntroPos.x + 332, _initIntroPos.y + 180);
							batch.draw(_imgHash.get("icon_skull"), _initIntroPos.x + 405, _initIntroPos.y + 180);
						}
	
						// For the four listed levels the mission text is split into two lines with
						// a tip; others show one centred line.
						if (_levelInfo.level == 29 || _levelInfo.level == 69 || _levelInfo.level == 101 || _levelInfo.level == 139) {
							msgInfo = "Kill all Monsters";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 340);
							msgInfo = "Tip: Use Bolt or Boom to destroy it";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 380);
						} else {
							msgInfo = "Kill all Monsters.";
							_fntMission.draw(batch, msgInfo, _initIntroPos.x + 52, _initIntroPos.y + 355);
						}
					}
				}
	
				_btnPlay.render();
				batch.setColor(new Color(1, 1, 1, 1));

			}

			// This particle count is kept and reused below to hold back the win dialog until the
			// clearing effects are finished.
			int numParticles = _effects.size();
			batch.setColor(new Color(1, 1, 1, 1));

			for (int i = 0; i < numParticles; i++) {
				_effects.get(i).draw(batch);
			}

			int numScores = _floatingScores.size();
			for (int i = 0; i < numScores; i++) {
				_floatingScores.get(i).draw();
			}

			// Finished sprite effects are removed while drawing, stepping the index back so the
			// next one is not skipped.
			int numSprites = _lstEffects.size();
			for (int i = 0; i < numSprites; i++) {
				if (_lstEffects.get(i).isFinish()) {
					_lstEffects.remove(i);
					i--;
					numSprites--;
				}
				else
					_lstEffects.get(i).render();
			}

			// The win dialog only appears once every clearing effect has finished, and the
			// fireworks are drawn above it.
			if (_state == State.FinishGame) {
				if (_scoreTable != null) {
					if (numParticles == 0) {
						_scoreTable.draw();

						numParticles = _winEffects.size();
						for (int i = 0; i < numParticles; i++) {
							_winEffects.get(i).draw(batch);
						}
					}
				}
			} else if (_state == State.GameOver) {
				if (_gameOverDlg != null) {
					_gameOverDlg.draw();
				}
			} else if (_state == State.PauseGame) {
				if (_pauseGameDlg != null) {
					_pauseGameDlg.draw();
				}
			}

		} else {
			// While loading only the background is drawn, since the other textures are not
			// assigned yet.
			batch.draw(_imgBackground, 0, 0, 640, 960);
		}
	}

	/**
	 * Back pauses the game; returning false leaves the event unconsumed.
	 */
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			pauseGame();
		}
		return false;
	}

	public boolean keyUp(int keycode) {
		return false;
	}

	/**
	 * A left press goes to the dialog of the current state first; Intro only reacts to its play
	 * button. Otherwise the pause button is checked (ignored during help) and then the board: in
	 * Wait a selectable cell becomes the first selection, in SelectedCell a tap tries to swap with
	 * it and deselects if checkClickedSquare does not accept it.
	 */
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);
			_isClicking = true;
			if (_state == State.FinishGame && _scoreTable != null) {
				_scoreTable.touchDown((int) _mousePos.x, (int) _mousePos.y);
			} else if (_state == State.GameOver && _gameOverDlg != null) {
				_gameOverDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
			} else if (_state == State.PauseGame && _pauseGameDlg != null) {
				_pauseGameDlg.touchDown((int) _mousePos.x, (int) _mousePos.y);
			} else if (_state == State.Intro) {
				if (_btnPlay.isClicked((int) _mousePos.x, (int) _mousePos.y))
				{
					_state = State.IntroOut;
				}
			} else {
				if (_pauseButton.isClicked((int) _mousePos.x, (int) _mousePos.y) && !_levelInfo.bDisplayHelp ) {
					pauseGame();
					playEffectSound(SoundType.Select);

				} else if (overGem((int) _mousePos.x, (int) _mousePos.y)) {
					if (_state == State.Wait) {
						Coord coord = getCoord((int) _mousePos.x, (int) _mousePos.y);
						if (coord.x >= 0 && coord.x <= 7 && coord.y >= 0 && coord.y <= 7
								&& (!_levelInfo.bDisplayHelp || _mHint.isMatched(coord))) {
							if (_board.checkAllowSelect(coord.x, coord.y)) {
								_state = State.SelectedCell;
								_selectedSquareFirst.x = coord.x;
								_selectedSquareFirst.y = coord.y;
							}
							// The select sound plays even when the cell cannot be selected.
							playEffectSound(SoundType.Select);
						}
					} else if (_state == State.SelectedCell) {
						if (!checkClickedSquare((int) _mousePos.x, (int) _mousePos.y)) {
							_selectedSquareFirst.y = _selectedSquareFirst.x = -1;
							_state = State.Wait;
						}
					}
					// Any press on the board restarts the idle hint timer.
					_animHintTime = 0; // Khi nhan phim thi Pause hint
				}
			}

			// Vi Swipe co the nhan nhieu lan
			// do do khong the follow gia tri o ham checkClickedSquare duoc
		}
		return false;
	}

	/**
	 * A release in a different cell from the selection is read as a swipe: the direction is
	 * reduced to one step along one axis and checkClickedSquare is tried on that neighbour, so a
	 * swipe works even if the finger ends far away.
	 */
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (button == Buttons.LEFT) {
			_isClicking = false;
			_mousePos.x = screenX;
			_mousePos.y = screenY;
			_parent.unproject(_mousePos);
			if (_state == State.SelectedCell) {
				Coord res = getCoord((int) _mousePos.x, (int) _mousePos.y);
				if (!res.equals(_selectedSquareFirst)) {
					// The gaps are the selected cell minus the release cell, reduced to -1, 0 or
					// 1; selecting (3,3) and releasing over (5,4) gives (-1,-1), and the target
					// neighbour is the selection minus the gap.
					int gapX = _selectedSquareFirst.x - res.x;
					int gapY = _selectedSquareFirst.y - res.y;

					if (gapX != 0) {
						gapX = gapX > 0 ? 1 : -1;
					}
					if (gapY != 0) {
						gapY = gapY > 0 ? 1 : -1;
					}

					// Diagonal swipe: keep the axis with the larger distance from the cell centre
					if (gapX != 0 && gapY != 0) {
						// For a diagonal swipe the axis on which the pointer is closer to the
						// selected cell's centre is dropped; if the horizontal distance is smaller
						// the swap goes vertical.
						if (Math.abs(_mousePos.x - (gemsInitial.x + CELL_W * (_selectedSquareFirst.x + 0.5))) < Math
								.abs(_mousePos.y - (gemsInitial.y + CELL_W * (_selectedSquareFirst.y + 0.5)))) {
							gapX = 0;
						} else {
							gapY = 0;
						}
					}

					if (!(gapX == 0 || gapY == 0)) {
						return false;
					}

					// Swipes off the board edge are ignored and the selection stays.
					if (_selectedSquareFirst.x - gapX < 0 || _selectedSquareFirst.y - gapY < 0 || _selectedSquareFirst.x - gapX >= 8
							|| _selectedSquareFirst.y - gapY >= 8)
						return false;

					// The neighbour's top-left pixel is passed, which getCoord maps back exactly
					// to that neighbour.
					checkClickedSquare((int) gemsInitial.x + (_selectedSquareFirst.x - gapX) * CELL_W,
							(int) gemsInitial.y + (_selectedSquareFirst.y - gapY) * CELL_W);
				}
			}

		}

		return false;
	}

	/**
	 * Timing defaults; the 0.2 second _animTotalTime is shared by swap, fade and fall animations
	 * and by the score bar pulse.
	 */
	public void initGame() {
		_animTime = 0;
		_animTotalTime = 0.2;
		_animSpecialEffectTime = 0.8f;
		_animSpecialDurationTime = 0.3f;
		_animTotalRefreshTime = 0.7f;
		_animHintTime = 0;
		_animTotalInitTime = 1;
		_animHintTotalTime = 5;
		_multiplier = 0;

	}

	/**
	 * Strictly inside the board rectangle, sized by the board's column and row counts.
	 */
	private boolean overGem(int mX, int mY) {
		return (mX > gemsInitial.x && mX < gemsInitial.x + _board.col * CELL_W && mY > gemsInitial.y && mY < gemsInitial.y + _board.row * CELL_W);
	}

	/**
	 * Integer division maps a pixel to a cell: with the board at x = 7, pixel 200 gives 193 / 78 =
	 * 2. Java truncates toward zero, so pixels up to 77 left of the board still give 0; callers
	 * check the range themselves.
	 */
	private Coord getCoord(int mX, int mY) {
		return new Coord((mX - (int) gemsInitial.x) / CELL_W, (mY - (int) gemsInitial.y) / CELL_W);
	}

	/**
	 * Linear scan with Coord.equals, so coordinates compare by value.
	 */
	private boolean checkDeleteExist(Coord target) {
		int i, count = _lstDeleteCells.size();
		for (i = 0; i < count; i++) {
			if (_lstDeleteCells.get(i).equals(target)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Colour clear from the special at cSpecial. A partner x of -1 picks the most common plain
	 * colour on the board; a partner icon_special clears every normal cell; a partner with level 2
	 * or more first upgrades every plain gem of its colour to that kind of special. Then every not
	 * yet listed cell of the chosen type goes through checkDeleteCell and becomes a bolt target.
	 * The returned extra points stay 0.
	 */
	private int deleteSpecialCell(Coord cSpecial, Coord coord) {
		int extraPoint = 0;

		_bHaveSpecial = true;
		Square.Type selectedType = Square.Type.sqEmpty;

		Match m = new Match();
		m.add(cSpecial);
		_mmSpecial.add(m);
		if (coord.x == -1) {
			// Counts the six plain types; ties keep the lowest index, and numToType gets the index
			// plus one, so index 2 passes 3. With no plain gems the type stays sqEmpty.
			int[] statisticCell = new int[6];
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					switch (_board.getSquare(x, y).getType()) {
					case Type1:
						statisticCell[0]++;
						break;
					case Type2:
						statisticCell[1]++;
						break;
					case Type3:
						statisticCell[2]++;
						break;
					case Type4:
						statisticCell[3]++;
						break;
					case Type5:
						statisticCell[4]++;
						break;
					case Type6:
						statisticCell[5]++;
						break;
					default:
						break;
					}
				}
			}

			int maxIndex = 0;
			for (int i = 1; i < 6; i++) {
				if (statisticCell[i] > statisticCell[maxIndex]) {
					maxIndex = i;
				}
			}

			if (statisticCell[maxIndex] > 0) {
				selectedType = Square.numToType(maxIndex + 1);
			}
		} else {
			selectedType = _board.getSquare(coord.x, coord.y).getType();

			if (selectedType == Type.icon_special) {
				// Xoa toan bo
				Match m1 = new Match();
				Match m2 = new Match();
				_mmSpecial.add(m1);
				_mmSpecial.add(m2);

				if (!checkDeleteExist(coord)) {
					_lstDeleteCells.add(new Coord(coord));
				}
				m1.add(cSpecial);
				m2.add(new Coord(coord));
				for (int x = 0; x < 8; x++) {
					for (int y = 0; y < 8; y++) {
						if (Board.isNormalCell(_board.getSquare(x, y).getType()) && !(x == cSpecial.x && y == cSpecial.y)
								&& !(x == coord.x && y == coord.y)) {
							Coord c = new Coord(x, y);
							m1.add(c);
							m2.add(c);
							checkDeleteCell(c);
						}
					}
				}
				return extraPoint;
			}
			
			// Upgraded gems keep a blast if the partner is a blast, otherwise each randomly
			// becomes a row or column clear (MathUtils.random(2, 3) includes both ends); they fire
			// later as their own queued effects.
			if (_board.getSquare(coord.x, coord.y).nLevel >= 2) {
				for (int x = 0; x < 8; x++)
					for (int y = 0; y < 8; y++) {
						if (_board.getSquare(x, y).equals(selectedType) && _board.getSquare(x, y).nLevel == 1) {

							if (_board.getSquare(coord.x, coord.y).nLevel == 4) {
								_board.getSquare(x, y).nLevel = 4;
							} else {
								_board.getSquare(x, y).nLevel = MathUtils.random(2, 3);
							}
							ParticleEffect effect = new ParticleEffect(_efFade);
							effect.setPosition((int) (gemsInitial.x + x * CELL_W + (CELL_W / 2)),
									(int) (gemsInitial.y + y * CELL_W + (CELL_W / 2)));
							effect.start();
							_effects.add(effect);
							if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
								_remainingTime += 5;
								checkNeedToPlayLowerTime();
							}
						}
					}
			}
		}

		// Cells already listed or empty are skipped; each remaining cell of the chosen type is
		// processed and added as a bolt target.
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (_board.getSquare(x, y).equals(selectedType)) {
					Coord c = new Coord(x, y);
					if (!checkDeleteExist(c)) {
						if (!_board.getSquare(c.x, c.y).isEmpty()) {
							checkDeleteCell(new Coord(x, y));
							m.add(c);
						}
					}
				}
			}
		}

		return extraPoint;
	}

	/**
	 * Blast around target: each cell of the 3 by 3 area inside the board takes a monster hit and
	 * then goes through checkDeleteCell. The returned count is the cells that were listed for
	 * deletion or lost a chain; the 234 pixel sprite covers three cells starting one cell up and
	 * left.
	 */
	private int deleteBoomCell(Coord target) {
		int cellNumber = 0;
		for (int i = target.x - 1; i <= target.x + 1; i++) {
			for (int j = target.y - 1; j <= target.y + 1; j++) {
				if (i < 0 || i >= 8 || j < 0 || j >= 8) {
					continue;
				}

				decreaseBood(i, j);

				if (checkDeleteCell(new Coord(i, j))) {
					cellNumber++;
				}
			}
		}

		ImageSprite s = new ImageSprite(_parent, _atlasEffect2, "boom", (int) (gemsInitial.x + (target.x - 1) * CELL_W),
				(int) (gemsInitial.y + (target.y - 1) * CELL_W), 0.03f, 1);
		s.setSize(234, 234);
		_lstEffects.add(s);

		return cellNumber;
	}

	/**
	 * Clears row target.y across all 8 columns with a monster hit on each; the bolt sprite is
	 * tinted by the colour of the gem at target.
	 */
	private int deleteThunderHorizontalCell(Coord target) {
		int cellNumber = 0;
		for (int i = 0; i < 8; i++) {

			decreaseBood(i, target.y);

			if (checkDeleteCell(new Coord(i, target.y))) {
				cellNumber++;
			}
		}

		ImageSprite s = new ImageSprite(_parent, _atlasEffect, "thunderVer", (int) (gemsInitial.x), (int) (gemsInitial.y + target.y * CELL_W),
				0.1f, 3);
		s.setColor(GetColor(_board.getSquare(target.x, target.y).getType()));
		_lstEffects.add(s);

		return cellNumber;
	}

	/**
	 * Same as the row clear but down column target.x.
	 */
	private int deleteThunderVerticalCell(Coord target) {
		int cellNumber = 0;

		for (int i = 0; i < 8; i++) {

			decreaseBood(target.x, i);

			if (checkDeleteCell(new Coord(target.x, i))) {
				cellNumber++;
			}
		}

		ImageSprite s = new ImageSprite(_parent, _atlasEffect, "thunder", (int) (gemsInitial.x + target.x * CELL_W), (int) (gemsInitial.y), 0.1f,
				3);
		s.setColor(GetColor(_board.getSquare(target.x, target.y).getType()));
		_lstEffects.add(s);

		return cellNumber;
	}

	/**
	 * Keeps a cell from being queued twice in the same wave.
	 */
	private boolean checkExistEffect(Coord target) {
		for (EffectItem i : _lstQueueEffect) {
			if (i.pos.x == target.x && i.pos.y == target.y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hits one cell. A chain hit returns true and nothing else happens. Otherwise a normal,
	 * non-empty, not yet listed cell is either listed for deletion (plain gem with no gift or a
	 * Time gift, returns true), queued as code 5 (plain icon_special), or queued with its level or
	 * gift code for the next wave. Any other cell returns false.
	 */
	private boolean checkDeleteCell(Coord target) {
		// Xoa lop ice cell truoc
		boolean result = false;
		if (deleteCellType(target.x, target.y)) {
			result = true;
		} else {
			if (!checkDeleteExist(target) && !_board.getSquare(target.x, target.y).isEmpty()
					&& Board.isNormalCell(_board.getSquare(target.x, target.y).getType())) {
				
				if(_board.getSquare(target.x, target.y).nLevel < 2 && (_board.getSquare(target.x, target.y).gift == Gift.None || _board.getSquare(target.x, target.y).gift == Gift.Time))															
				{
					// Ko phai 'Cot Set Nhau' thi Hoac la Kim cuong thi Su ly binh thuong 
					if (_board.getSquare(target.x, target.y).equals(Type.icon_special)) { // Kim cuong
						if (!checkExistEffect(target))
							_lstQueueEffect.add(new EffectItem(target, 5));
					} else {
						_lstDeleteCells.add(target);
						result = true;
					}
				}
				else
				{
					if (!checkExistEffect(target))
					{
						if (_board.getSquare(target.x, target.y).nLevel >= 2)
							_lstQueueEffect.add(new EffectItem(target, _board.getSquare(target.x, target.y).nLevel));
						else
						{	
							Gift g = _board.getSquare(target.x, target.y).gift;
							int nLevel = 0;
	
							if (g == Gift.ThunderH)
							{
								nLevel = 2;
							}
							else if (g == Gift.ThunderV)
							{
								nLevel = 3;
							}
							else if (g == Gift.Explosion)
							{
								nLevel = 4;
							}
							else if (g == Gift.Thunder)
							{
								nLevel = 6;
							}
							_lstQueueEffect.add(new EffectItem(target, nLevel));
						}
					}
				}
			}
			
		}

		return result;
	}

	/**
	 * Fires one special now. An empty cell is skipped; otherwise a layer is peeled, the cell
	 * itself is listed for deletion and the effect runs. Code 5 is scored later in SpecialEffect;
	 * other codes score 200 plus 30 per cleared cell, times _multiplier, so a row clearing 7 cells
	 * at multiplier 2 adds (200 + 210) * 2 = 820.
	 */
	private void createFloatingEffect(Coord target, int type) {
		int cellNumber = 0;
		if (_board.getSquare(target.x, target.y).isEmpty())
			return;
		deleteCellType(target.x, target.y);
		_lstDeleteCells.add(target);
		if (type == 5) {
			deleteSpecialCell(target, new Coord(-1, -1));

		} else {
			int point = 200;
			if (type == 2) {
				cellNumber = deleteThunderHorizontalCell(target);
			} else if (type == 3) {
				cellNumber = deleteThunderVerticalCell(target);
			} else if (type == 4) {
				cellNumber = deleteBoomCell(target);
			} else if (type == 6) {
				cellNumber = deleteThunderVerticalCell(target);
				cellNumber += deleteThunderHorizontalCell(target);
			}
			point += cellNumber * 30;
			_floatingScores.add(new FloatingScore(_parent, getTypeFont(target), "" + _multiplier * point, gemsInitial.x + target.x * CELL_W + CELL_W / 2,
					gemsInitial.y + target.y * CELL_W + CELL_W / 2));
			_points += _multiplier * point;
			_animHeart = 0;
		}

	}

	/**
	 * Scores every group in _groupedSquares, raising _multiplier per group. A two-cell group is a
	 * swap of two specials; groups of three or more score 50 and may create a new special; the
	 * points shown in the float are also added to _points with the same multiplier, and each group
	 * plays its sounds.
	 */
	private void createFloatingScores() {
		int numMatches = _groupedSquares.size();
		int cellNumber;
		SoundType soundType = SoundType.Match, soundType2 = SoundType.None;

		// Moi group
		for (int i = 0; i < numMatches; i++) {
			_multiplier++;
			Match match = _groupedSquares.get(i);
			int matchSize = match.size();

			int point = 50;
			if (matchSize == 2) // Neu cc vang
			{
				// Both swapped cells are read here, which is why ChangingGems clears the
				// selections only after this method returns.
				Square.Type tFirst = _board.getSquare(_selectedSquareFirst.x, _selectedSquareFirst.y).getType();
				Square.Type tSecond = _board.getSquare(_selectedSquareSecond.x, _selectedSquareSecond.y).getType();

				// Dung 1 trong 2 phai khong phai la kim cuong
				if (!(tFirst == Type.icon_special || tSecond == Type.icon_special)) {
					// kiem tra ton tai chua
					if (!checkDeleteExist(_selectedSquareFirst)) {
						_lstDeleteCells.add(new Coord(_selectedSquareFirst)); // Clone object
					}

					if (!checkDeleteExist(_selectedSquareSecond)) {
						_lstDeleteCells.add(new Coord(_selectedSquareSecond)); // Clone object
					}

					cellNumber = 0;
					int nLevel1 = _board.getSquare(_selectedSquareFirst.x, _selectedSquareFirst.y).nLevel;
					int nLevel2 = _board.getSquare(_selectedSquareSecond.x, _selectedSquareSecond.y).nLevel;

					// Two blasts set off a blast at each of the 9 cells around the second cell;
					// one blast with a line special sets off a blast plus a full row and column
					// there. Two line specials clear a row and column. Each scores 200 plus 30 per
					// cleared cell.
					if (nLevel1 == 4 || nLevel2 == 4) {
						if (nLevel1 == 4 && nLevel2 == 4) {
							for (int x = _selectedSquareSecond.x - 1; x <= _selectedSquareSecond.x + 1; x++)
								for (int y = _selectedSquareSecond.y - 1; y <= _selectedSquareSecond.y + 1; y++) {
									if (x >= 0 && x < 8 && y >= 0 && y < 8)
										cellNumber += deleteBoomCell(new Coord(x, y));
								}
						} else {
							soundType2 = SoundType.Explostion;
							cellNumber += deleteBoomCell(_selectedSquareSecond);
							cellNumber += deleteThunderHorizontalCell(_selectedSquareSecond);
							cellNumber += deleteThunderVerticalCell(_selectedSquareSecond);
							soundType = SoundType.Thunder;
						}
						point = 200;

						point += cellNumber * 30;

						_floatingScores.add(new FloatingScore(_parent, getTypeFont(_selectedSquareSecond), "" + _multiplier * point,
								gemsInitial.x + _selectedSquareSecond.x * CELL_W + CELL_W / 2, gemsInitial.y + _selectedSquareSecond.y * CELL_W
										+ CELL_W / 2));

					} else {
						point = 200;
						cellNumber += deleteThunderHorizontalCell(_selectedSquareSecond);
						cellNumber += deleteThunderVerticalCell(_selectedSquareSecond);
						soundType = SoundType.Thunder;

						point += cellNumber * 30;
						// Ve chu bonus cho no vui

						_floatingScores.add(new FloatingScore(_parent, _htFont.get("Type"), "" + _multiplier * point, gemsInitial.x + _selectedSquareSecond.x
								* CELL_W + CELL_W / 2, gemsInitial.y + _selectedSquareSecond.y * CELL_W + CELL_W / 2));
					}
				} else {
					// With a colour clear in the swap, the other cell is passed as the partner
					// that decides what gets cleared.
					if (tFirst == Type.icon_special) {
						// kiem tra ton tai chua
						if (!checkDeleteExist(_selectedSquareFirst)) {
							_lstDeleteCells.add(new Coord(_selectedSquareFirst)); // Clone object
						}
						deleteSpecialCell(new Coord(_selectedSquareFirst), _selectedSquareSecond);
					} else  {
						if (!checkDeleteExist(_selectedSquareSecond)) {
							_lstDeleteCells.add(new Coord(_selectedSquareSecond)); // Clone object
						}
						deleteSpecialCell(new Coord(_selectedSquareSecond), _selectedSquareFirst);
					}
				}
			} else { // Neu Match di
				int specialIndex = -1;
				boolean isApply = true;
				int curLevel;
				for (int j = 0; j < matchSize; j++) {
					// In a group of four or more, the first cell that was swapped, is falling, or
					// belongs to a cascade becomes the new special; isApply stops any second cell
					// from qualifying.
					if (matchSize >= 4 && isApply
							&& (match.get(j).equals(_selectedSquareFirst) || match.get(j).equals(_selectedSquareSecond) || _board.getSquare(match.get(j).x, match.get(j).y).mustFall || _selectedSquareFirst.x == -1)) {
						soundType = SoundType.MatchSpecial;
						curLevel = _board.getSquare(match.get(j).x, match.get(j).y).nLevel;
						// Five or more in a straight line make a colour clear worth 200 (Endless
						// +12 seconds); five or more in another shape make a blast worth 150 + 50
						// per cell beyond 4, so 200 for a five-cell shape (Endless +8 seconds).
						if (matchSize >= 5) {
							if (match.isLine())
							{
								_board.getSquare(match.get(j).x, match.get(j).y).setType(Type.icon_special);
								point = 200;
								if (_levelInfo.mode == LevelInfo.TargetMode.Endless){
									_remainingTime += 12;
									checkNeedToPlayLowerTime();
								}
							}
							else
							{
								_board.getSquare(match.get(j).x, match.get(j).y).nLevel = 4;
								point = 150 + 50 * (matchSize - 4);
								if (_levelInfo.mode == LevelInfo.TargetMode.Endless){
									_remainingTime += 8;
									checkNeedToPlayLowerTime();
								}
							}
						} else {
							// A four-match from a swap within one row gives a row clear (2); a
							// vertical swap or a cascade gives a column clear (3), worth 100 and 5
							// seconds in Endless.
							if (_selectedSquareFirst.y == _selectedSquareSecond.y && _selectedSquareFirst.y != -1) {
								_board.getSquare(match.get(j).x, match.get(j).y).nLevel = 2;
							} else {
								_board.getSquare(match.get(j).x, match.get(j).y).nLevel = 3;
							}
							point = 100;
							if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
								_remainingTime += 5;
								checkNeedToPlayLowerTime();
							}
						}
						specialIndex = j;

						// A plain cell gets a fade effect as it turns special; a cell that already
						// held a special or a gift fires that effect at once, with a gift's code
						// taking priority over the old level.
						if (curLevel <= 1 && _board.getSquare(match.get(j).x, match.get(j).y).gift == Gift.None) {
							ParticleEffect effect = new ParticleEffect(_efFade);
							effect.setPosition((int) (gemsInitial.x + match.get(j).x * CELL_W + (CELL_W / 2)),
									(int) (gemsInitial.y + match.get(j).y * CELL_W + (CELL_W / 2)));
							effect.start();
							_effects.add(effect);
						} else {
							Gift g = _board.getSquare(match.get(j).x, match.get(j).y).gift;

							if (g == Gift.Thunder)
								curLevel = 6;
							else if (g == Gift.ThunderH)
								curLevel = 2;
							else if (g == Gift.ThunderV)
								curLevel = 3;
							else if (g == Gift.Explosion)
								curLevel = 4;

							if (curLevel == 4)
								soundType2 = SoundType.Explostion;
							else
								soundType = SoundType.Thunder;

							createFloatingEffect(match.get(j), curLevel);
						}
						isApply = false;
					}
					else if (_board.getSquare(match.get(j).x, match.get(j).y).nLevel >= 2) {
						_lstQueueEffect.add(new EffectItem(match.get(j),
								_board.getSquare(match.get(j).x, match.get(j).y).nLevel));
					} else if (_board.getSquare(match.get(j).x, match.get(j).y).equals(Type.icon_special)) { // Kim cuong
						_lstQueueEffect.add(new EffectItem(match.get(j), 5));
					} 
					else
						checkDeleteCell(match.get(j));
				}
				// With no new special the float goes over the middle cell, index 1 for a group of
				// three.
				if (specialIndex == -1) {
					specialIndex = match.size() / 2;
				}

				_floatingScores.add(new FloatingScore(_parent, getTypeFont(match.get(specialIndex)), "" + _multiplier * point, gemsInitial.x
						+ match.get(specialIndex).x * CELL_W + CELL_W / 2, gemsInitial.y + match.get(specialIndex).y * CELL_W + CELL_W / 2));
			}

			// A plain three-match scores 50 as the first group and 2 * 50 = 100 as the second
			// group of a cascade.
			_points += _multiplier * point;
			_animHeart = 0;
			playEffectSound(soundType);
			playEffectSound(soundType2);
		}

	}

	/**
	 * Takes the cell under the pixel as the second selection and accepts it only if it is on the
	 * board, selectable, orthogonally adjacent to the first and, during help, part of the hint. It
	 * returns true whenever a swap animation starts; false leaves the state unchanged.
	 */
	private boolean checkClickedSquare(int mX, int mY) {
		_selectedSquareSecond = getCoord(mX, mY);
		boolean result = false;
		if (_selectedSquareSecond.x >= 0 && _selectedSquareSecond.x <= 7 && _selectedSquareSecond.y >= 0
				&& _selectedSquareSecond.y <= 7

				&& _board.checkAllowSelect(_selectedSquareSecond.x, _selectedSquareSecond.y)

				&& Math.abs(_selectedSquareFirst.x - _selectedSquareSecond.x) + Math.abs(_selectedSquareFirst.y - _selectedSquareSecond.y) == 1

				&& (!_levelInfo.bDisplayHelp || _mHint.isMatched(_selectedSquareSecond))) {
			// Check swap va move hop le khong?

			Board temporal = new Board(_board);
			// The swap is tried on a copy so the real board stays as it is until ChangingGems
			// finishes; the groups found on the copy are the ones scored afterwards.
			temporal.swap(_selectedSquareFirst.x, _selectedSquareFirst.y, _selectedSquareSecond.x, _selectedSquareSecond.y);
			_groupedSquares = temporal.check(_selectedSquareFirst, _selectedSquareSecond);
			if (!_groupedSquares.isEmpty()) {
				// Only a swap that creates a match costs a move; a failing swap plays
				// ChangingGemsFail1 and spends nothing.
				_state = State.ChangingGems;
				_remainMoves--;

				// Every fifth Endless move lowers each target by one, down to floors of 5, 10, 5
				// and 5; a key target of 12 at move 10 becomes 11.
				if (_levelInfo.mode == LevelInfo.TargetMode.Endless) {
					_levelInfo.nMove++;
					if (_levelInfo.nMove % 5 == 0)
					{
						if (_levelInfo.nTargetBoat > 5)
							_levelInfo.nTargetBoat--;
						if (_levelInfo.nTargetKey > 10)
							_levelInfo.nTargetKey--;
						if (_levelInfo.nTargetPouple1 > 5)
							_levelInfo.nTargetPouple1--;
						if (_levelInfo.nTargetPouple2 > 5)
							_levelInfo.nTargetPouple2--;
					}
				}
				
				result = true;
			} else {
				// Swap 2 vien len nhau de tra ve vi tri cu
				_state = State.ChangingGemsFail1;
				result = true;
			}
		}
		return result;
	}

	/**
	 * The hint is the first possible move the board lists, or null when there is none.
	 */
	private void showHint() {
		// Giai phap hien thi
		MultipleMatch mm = _board.solutions();
		if (!mm.isEmpty()) {
			_mHint = mm.get(0);
		} else {
			_mHint = null;
		}
	}

	/**
	 * Does nothing when sound effects are turned off in preferences; None and Break play nothing.
	 * LowerTime also loops and records that the warning sound is on, which
	 * checkNeedToPlayLowerTime reads.
	 */
	private void playEffectSound(SoundType type) {
		if (_playSoundEffect)
		{
			switch (type) {
			case Select:
				_sfSelect.play();
				break;
			case Fall:
				_sfFall.play();
				break;
			case Match:
				_sfMatch1.play();
				break;
			case MatchSpecial:
				_sfMatch2.play();
				break;
			case Explostion:
				_sfExplosion.play();
				break;
			case Thunder:
				_sfThunder.play();
				break;
			case LowerTime:
				_sfLowerTime.loop();
				_sfLowerTime.play();
				_isPlayLowerTime = true;
				break;
			case Special:
				_sfSpecial.play();
				break;
			case Complete:
				_sfComplete.play();
				break;
			case Coin:
				_sfCoin.play();
				break;
			case Screaming:
				_sfScreaming.play();
				break;
			case LetGo:
				_sfLetGo.play();
				break;
			case Die:
				_sfDie.play();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Kill levels use the second track and other levels the main one. Starting needs the music
	 * preference; stopping ignores it, and a start request with music off does nothing.
	 */
	private void playBackgroundSoud(boolean isPlay) {
		if (_isPlaySong && isPlay) {
			if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
				if (!_song1.isPlaying()) {
					_song1.setLooping(true);

					_song1.play();
				}
			} else {
				if (!_song.isPlaying()) {
					_song.setLooping(true);

					_song.play();
				}
			}
		} else {
			if (!isPlay) {
				if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
					if (_song1.isPlaying()) {
						_song1.stop();
					}
				} else {
					if (_song.isPlaying()) {
						_song.stop();
					}
				}
			}
		}
	}

	/**
	 * Restores music, restarts the low-time warning if the clock is in its last 10 seconds,
	 * returns to the state saved by pauseGame and hides the ad for levels above 0.
	 */
	public void resumeGame() {
		playBackgroundSoud(true);
		
		if (_useTime && (_remainingTime > 0) && (_remainingTime < LOWER_TIME)) {
				playEffectSound(SoundType.LowerTime);
		}
		_state = _oldState;
		if (_levelInfo.level > 0)
			_parent.hideAdv();
	}

	/**
	 * The dialog is built once per level, since resetGame clears it; music and the low-time loop
	 * stop while paused.
	 */
	private void pauseGame() {
		if (_pauseGameDlg == null)
			_pauseGameDlg = new PauseGameDlg(_parent, this, _levelInfo.level);

		playBackgroundSoud(false);
		_sfLowerTime.stop();

		// resumeGame restores this state. A second pause keeps the state from before the first.
		if (_state != State.PauseGame)
			_oldState = _state;
		_state = State.PauseGame;
		
		_parent.showAdv();
	}

	/**
	 * Reads CurrentLevel from preferences (1 if unset) and chooses the intro character and ambient
	 * effect by range: up to 36, 72, 108 or above, reloading the effect only when the range
	 * changes. It then loads the level, generates the board and resets score, time, moves, sounds,
	 * finish flags and the help hint.
	 */
	public void resetGame() {
		_lstEffects.clear();
		prefs = Gdx.app.getPreferences("Settings");
		int level = prefs.getInteger("CurrentLevel", 1);

		if (level <= 36) {
			_trCharacter = _atlasEffect2.findRegion("character1");
			_cCharacterPos = new Coord(50, 200);
			if (_nIsland != 0) {
				_nIsland = 0;
				_peFall = new ParticleEffect();
				_peFall.load(Gdx.files.internal("effects/green.p"), _atlasHome);
				_peFall.setPosition(320, 0);
				_peFall.start();
			}
		} else if (level <= 72) {
			_trCharacter = _atlasEffect2.findRegion("character2");
			_cCharacterPos = new Coord(105, 200);
			if (_nIsland != 1) {
				_nIsland = 1;
				_peFall = new ParticleEffect();
				_peFall.load(Gdx.files.internal("effects/larva.p"), _atlasHome);
				_peFall.setPosition(320, 480);
				_peFall.start();
			}
		} else if (level <= 108) {
			_trCharacter = _atlasEffect2.findRegion("character3");
			_cCharacterPos = new Coord(90, 200);
			if (_nIsland != 2) {
				_nIsland = 2;
				_peFall = new ParticleEffect();
				_peFall.load(Gdx.files.internal("effects/fall.p"), _atlasHome);
				_peFall.setPosition(320, 0);
				_peFall.start();
			}
		} else {
			_trCharacter = _atlasEffect2.findRegion("character4");
			_cCharacterPos = new Coord(120, 190);
			if (_nIsland != 3) {
				_nIsland = 3;
				_peFall = new ParticleEffect();
				_peFall.load(Gdx.files.internal("effects/snow.p"), _atlasHome);
				_peFall.setPosition(320, 0);
				_peFall.start();
			}
		}
		_animAutoMove = 0.2f;
		_useTime = false;
		_levelInfo.Load(_parent, level);
		_animStar3 = _animStar2 = _animStar1 = -1;
		_animArrowTime = 0;

		_points = 0;
		_drawPoint = 0;

		_animTime = 0;
		_animShakeTime = 0;
		_board.generate(_levelInfo);
		_parent.hideAdv();
		// Only a positive nTime makes the level timed; otherwise it is limited by moves.
		if (_levelInfo.nTime > 0) {
			_useTime = true;
		}
		_remainingTime = _levelInfo.nTime;
		_remainMoves = _levelInfo.nMove;

		// During first setup the state stays Loading; update() sets InitialGame after
		// assignResources returns.
		if (_state != State.Loading) {
			_state = State.InitialGame;
		}

		_isShowWinDialog = false;
		_isShowGameOverDialog = false;
		// The pause dialog shows and counts fails for the level it was made for.
		_pauseGameDlg = null;

		_isPlaySong = prefs.getBoolean("Music", true);
		playBackgroundSoud(true);
		_isPlayLowerTime = false;
		_sfLowerTime.stop();
		
		_playSoundEffect = prefs.getBoolean("Effect", true);
		_isFinish = false;

		// Help starts with the hint on the first two cells of the first help match, which also
		// limits where the player may tap.
		if (_levelInfo.bDisplayHelp) {
			Match mHelp = _levelInfo.lstHelp.get(_levelInfo.nHelpIndex);
			_mHint = new Match();
			_mHint.add(mHelp.get(0));
			_mHint.add(mHelp.get(1));

		}
	}

	/**
	 * Only for timed levels with time left: below 10 seconds the warning loop starts once, at 10
	 * or more it stops. In Endless, 8 seconds plus a 10 second bonus gives 18, so the warning
	 * stops.
	 */
	private void checkNeedToPlayLowerTime() {
		if (_useTime) {
			if (_remainingTime > 0) {
				if (_remainingTime < LOWER_TIME) {
					if (!_isPlayLowerTime)
						playEffectSound(SoundType.LowerTime);
				} else {
					if (_isPlayLowerTime) {
						// Check Stop sound
						_isPlayLowerTime = false;
						_sfLowerTime.stop();
					}
				}
			}
		}
	}

	/**
	 * Time drains only while the game waits for input, so animations and cascades never cost time.
	 * The label is minutes and zero-padded seconds: 75.4 gives "1:15", 9.2 gives "0:09", and a
	 * slightly negative value truncates to "0:00".
	 */
	private void decreaseTime(double deltaT) {
		if (_useTime) {
			// Neu time tro thanh 0 thi thoat

			if (_state == State.Wait || _state == State.SelectedCell) {
				_remainingTime -= deltaT;

				checkNeedToPlayLowerTime();

				if (_remainingTime <= 0) {
					if (_state != State.TimeFinished) {
						_state = State.TimeFinished;
					}
				}
			}

			int minutes = (int) (_remainingTime / 60);
			int seconds = (int) (_remainingTime - minutes * 60);

			_txtTimes = "" + minutes;
			if (seconds < 10) {
				_txtTimes += ":0" + seconds;
			} else {
				_txtTimes += ":" + seconds;
			}
		}
	}

	/**
	 * Draws the HUD. The bar width is the displayed score times 315 / nStar3, capped at 395; with
	 * nStar3 = 3000 and 1500 shown that is 157 pixels. Star markers sit at their threshold's share
	 * of 315 plus 117, light up when the displayed score reaches them and pop the first time;
	 * moves or time, score, level label, the mode's target counter and the Fall arrows follow.
	 */
	private void drawProgressbar(SpriteBatch batch) {
		int _activeX = 122;
		int _activeY = 768;
		double _activeW = 315;
		int rate_w = (int) (_drawPoint / (_levelInfo.nStar3 / _activeW));

		if (rate_w > 395) {
			rate_w = 395;
		}

		_loadingActive.setRegionWidth(rate_w);
		// Right after scoring the bar is drawn enlarged by the eased offset on each side, giving a
		// short pulse.
		if (_animHeart < _animTotalTime) {
			float dx = Math.round(Animation.easeInOutZoom(_animHeart, 0, 4, _animTotalTime));
			float dy = Math.round(Animation.easeInOutZoom(_animHeart, 0, 4, _animTotalTime));
			batch.draw(_loadingActive, _activeX - dx, 780 - dy, (int) (rate_w + 2 * dx), 10 + 2 * dy);
		} else {
			batch.draw(_loadingActive, _activeX, 780);

		}

		int locX = (int) ((_levelInfo.nStar1 * _activeW / _levelInfo.nStar3)) + _activeX - 5;
		int locY = _activeY;

		if (_drawPoint >= _levelInfo.nStar1) {
			if (_animStar1 < 0) {
				_animStar1 = 0;
			}
			if (_animStar1 >= 0 && _animStar1 < 1) {
				float dx = Math.round(Animation.easeInOutZoom(_animStar1, 0, 10, _animStarTotal));

				int w = _trOneStar.getRegionWidth();
				int h = Math.abs(_trOneStar.getRegionHeight());
				// The star grows in proportion to its own shape; the absolute height is used
				// because flipped regions report a negative height.
				float dy = h * dx / w;
				batch.draw(_trOneStar, locX - dx, locY - dy, 2 * dx + w, 2 * dy + h);
			} else {
				batch.draw(_trOneStar, locX, locY);
			}
		} else {
			batch.draw(_trOneStarGrey, locX, locY);
		}

		locX = (int) ((_levelInfo.nStar2 * _activeW / _levelInfo.nStar3)) + _activeX - 5;
		if (_drawPoint >= _levelInfo.nStar2) {
			if (_animStar2 < 0) {
				_animStar2 = 0;
			}
			if (_animStar2 >= 0 && _animStar2 < 1) {
				float dx = Math.round(Animation.easeInOutZoom(_animStar2, 0, 10, _animStarTotal));
				int w = _trTwoStar.getRegionWidth();
				int h = Math.abs(_trTwoStar.getRegionHeight());
				float dy = h * dx / w;
				batch.draw(_trTwoStar, locX - dx, locY - dy, 2 * dx + w, 2 * dy + h);
			} else {
				batch.draw(_trTwoStar, locX, locY);
			}
		} else {
			batch.draw(_trTwoStarGrey, locX, locY);
		}

		locX = (int) (_activeW) + _activeX - 5;
		if (_drawPoint >= _levelInfo.nStar3) {
			if (_animStar3 < 0) {
				_animStar3 = 0;
			}
			if (_animStar3 >= 0 && _animStar3 < 1) {
				float dx = Math.round(Animation.easeInOutZoom(_animStar3, 0, 10, _animStarTotal));
				int w = _trThreeStar.getRegionWidth();
				int h = Math.abs(_trThreeStar.getRegionHeight());
				float dy = h * dx / w;
				batch.draw(_trThreeStar, locX - dx, locY - dy, 2 * dx + w, 2 * dy + h);
			} else {
				batch.draw(_trThreeStar, locX, locY);
			}
		} else {
			batch.draw(_trThreeStarGrey, locX, locY);
		}

		if (!_useTime) {
			batch.draw(_trMoves, 174, 36);
			String strMove = "" + _remainMoves;
			locX = 29;
			// With 5 moves or fewer the move count turns red with a pulsing alpha.
			if (_remainMoves <= 5) {
				float dx = Animation.easeInOutZoom(_animShakeTime, 0.5f, 0.5f, _animShakeTimeTotalTime);
				_fontScore.setColor(1, 0, 0, dx);
			}

			_fontScore.draw(batch, strMove, 256, locX);
			_fontScore.setColor(1, 1, 1, 1);
		}

		batch.draw(_trScore, 344, 36);
		String strScore = "" + _drawPoint;
		BitmapFont.TextBounds bounds;
		bounds = _fontScore.getBounds(strScore);
		_fontScore.draw(batch, strScore, 413, 29);

		if (_useTime) {
			bounds = _fontScore.getBounds(_txtTimes);

			batch.draw(_trClock, 195, 27, 24, 40);
			_fontScore.draw(batch, _txtTimes, 290 - bounds.width, 29);
		}

		if (_levelInfo.level > 0) {
			batch.draw(_trLevel, 41, 14);
			bounds = _fontScore2.getBounds(_levelInfo.level + "");
			_fontScore2.draw(batch, "" + _levelInfo.level, 66 - bounds.width / 2.0f, 30);
		} else {
			batch.draw(_trEndless, 30, 22);
		}

		int quickY = 813;
		// After the goal is met the target counter turns green until the end of this method.
		if (_isFinish) {
			_fontScore3.setColor(new Color(0, 1, 0, 1));
		}

		// During the target bounce the font is scaled and the text moved up by half of its extra
		// height over 28, measured with "9/9".
		if (_animTargetTime < _animStarTotal) {
			float dx = Animation.easeInBounce(_animTargetTime, 1, 0.3f, _animStarTotal);
			_fontScore3.setScale(dx);
			bounds = _fontScore3.getBounds("9/9");
			quickY = (int) (quickY - (bounds.height - 28) / 2.0);
		}

		if (_levelInfo.mode == LevelInfo.TargetMode.Score) {
			String msgInfo = "Target: " + _levelInfo.nStar1 + " Points";
			bounds = _fontScore3.getBounds(msgInfo);
			_fontScore3.draw(batch, msgInfo, 320 - bounds.width / 2, quickY);
		} else {// Show Init message
			String msgInfo;
			if (_levelInfo.mode == LevelInfo.TargetMode.Block) {
				msgInfo = _levelInfo.nDestroyChain + "" + "/" + _levelInfo.nTotalChain + "";
				_fontScore3.draw(batch, msgInfo, 329, quickY); 

				batch.draw(_imgHash.get("Type1"), 277, 809, 45, 45);
				batch.draw(_imgHash.get("chain1"), 277, 809, 45, 45);
			} else if (_levelInfo.mode == LevelInfo.TargetMode.CellType) {
				msgInfo = _levelInfo.nDestroyIce + "" + "/" + _levelInfo.nTotalIce + "";
				_fontScore3.draw(batch, msgInfo, 329, quickY); 

				batch.draw(_imgHash.get("icon_ice1"), 277, 811, 40, 40);
			} else if (_levelInfo.mode == LevelInfo.TargetMode.Fall) {
				if (_levelInfo.nTargetBoat > 0 && _levelInfo.nTargetKey > 0) {
					msgInfo = _levelInfo.nCollectKey + "" + "/" + _levelInfo.nTargetKey + "";
					_fontScore3.draw(batch, msgInfo, 245, quickY); 

					batch.draw(_imgHash.get("icon_key"), 200, 811, 40, 40);

					msgInfo = _levelInfo.nCollectBoat + "" + "/" + _levelInfo.nTargetBoat + "";
					_fontScore3.draw(batch, msgInfo, 399, quickY); 

					batch.draw(_imgHash.get("icon_boat"), 354, 811, 40, 40);

					batch.draw(_trSeperate, 318, 815);

				} else if (_levelInfo.nTargetBoat > 0) {
					msgInfo = _levelInfo.nCollectBoat + "" + "/" + _levelInfo.nTargetBoat + "";
					_fontScore3.draw(batch, msgInfo, 329, quickY); 
					batch.draw(_imgHash.get("icon_boat"), 277, 811, 40, 40);
				} else {
					msgInfo = _levelInfo.nCollectKey + "" + "/" + _levelInfo.nTargetKey + "";
					_fontScore3.draw(batch, msgInfo, 329, quickY); 
					batch.draw(_imgHash.get("icon_key"), 277, 811, 40, 40);
				}
			} else if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
				msgInfo = "Monsters: " + _levelInfo.nDestroyMonster + "/" + _levelInfo.nTotalMonster;
				bounds = _fontScore3.getBounds(msgInfo);
				_fontScore3.draw(batch, msgInfo, 320 - bounds.width / 2, quickY); 
			}
		}
		_fontScore3.setScale(1);
		_fontScore3.setColor(new Color(1, 1, 1, 1));

		if (_levelInfo.mode == LevelInfo.TargetMode.Fall) {
			// Arrows bob under each bottom column that is not a Hole, easing between 0 and 4
			// pixels minus 6.
			int extend = Math.round(Animation.easeInOutZoom(_animArrowTime, 0, 4, 1)) - 6;
			for (int i = 0; i < 8; i++) {
				if (!_board.getSquare(i, 7).equals(Type.Hole))
					batch.draw(_trDown, gemsInitial.x + i * CELL_W + 22, gemsInitial.y + 8 * CELL_W + extend);
			}
		}

	}

	/**
	 * Whether the level goal is met for the current mode; a mode not listed here, such as Endless,
	 * never finishes this way. Score mode needs nStar1 points and, for levels up to 4, also needs
	 * the moves used up.
	 */
	private boolean isFinishTarget() {
		boolean result = false;
		if (_levelInfo.mode == LevelInfo.TargetMode.CellType) {
			result = _board.checkClearCellType();
		} else if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
			if (_board.checkClearBlood() && _levelInfo.nRemainPouple1 == 0 && _levelInfo.nRemainPouple2 == 0)
				result = true;
			else
				result = false;
		} else if (_levelInfo.mode == LevelInfo.TargetMode.Collect) {
			result = true;

			for (int i = 0; i < _levelInfo.lstCollectTarget.size(); i++) {
				if (_levelInfo.lstCollectTarget.get(i) < _levelInfo.lstTarget.get(i)) {
					result = false;
				}
			}
		} else if (_levelInfo.mode == LevelInfo.TargetMode.Fall) {
			if (_board.checkClearFall() && _levelInfo.nRemainBoat == 0 && _levelInfo.nRemainKey == 0) {
				result = true;
			} else {
				result = false;
			}
		} else if (_levelInfo.mode == LevelInfo.TargetMode.Score) {
			if (_points >= _levelInfo.nStar1 && (_remainMoves == 0 || _levelInfo.level > 4))
				result = true;
		} else if (_levelInfo.mode == LevelInfo.TargetMode.Block) {
			result = _board.checkClearBlock();
		}
		return result;
	}

	/**
	 * Called when a turn settles. Once finished it sends the game to AutoMove while moves remain
	 * and to AutoEffect after that; a newly met goal starts AutoMove with a 1 second delay,
	 * turning leftover time into one move per 3 seconds (20 seconds gives 7). A move-limited level
	 * with no moves left ends in GameOver and stores what was still missing. It returns true when
	 * it changed the state.
	 */
	private boolean proccessIsFinish() {
		boolean result = false;
		if (_isFinish)
		{
			if (_remainMoves <= 0)
				_state = State.AutoEffect;
			else
			{
				_animTime = 0;
				_state = State.AutoMove;
			}
			result = true;
		}
		else if (isFinishTarget()) {
			_animTime = 0;
			_state = State.AutoMove;
			_animAutoMove = 1;
			result = true;
			if (_useTime) {
				_remainMoves = (int) Math.round(_remainingTime / 3.0);
			}
			_levelInfo.remainMove = _remainMoves;
		} else if (_remainMoves <= 0 && !_useTime) {
			_state = State.GameOver;
			result = true;
			if (_levelInfo.mode == LevelInfo.TargetMode.Score) {
				// Score mode stores the shortfall in tens of points: 500 points short gives 50.
				_levelInfo.remainMove = (_levelInfo.nStar1 - _points) / 10;
			} else if (_levelInfo.mode == LevelInfo.TargetMode.Block) {
				_levelInfo.remainMove = _levelInfo.nTotalChain - _levelInfo.nDestroyChain;
			} else if (_levelInfo.mode == LevelInfo.TargetMode.CellType) {
				_levelInfo.remainMove = _levelInfo.nTotalIce - _levelInfo.nDestroyIce;
			} else if (_levelInfo.mode == LevelInfo.TargetMode.Fall) {
				_levelInfo.remainMove = _levelInfo.nTargetKey - _levelInfo.nCollectKey + _levelInfo.nTargetBoat - _levelInfo.nCollectBoat;
			} else if (_levelInfo.mode == LevelInfo.TargetMode.Kill) {
				_levelInfo.remainMove = _levelInfo.nTotalMonster - _levelInfo.nDestroyMonster;
			}
		}

		return result;
	}

	/**
	 * Creates the animated icon for a cell's gift, stored on the square and in _lstEffects so
	 * render() draws it and moves it with the gem; a Time gift gets no sprite.
	 */
	public void createSpriteForGif(int x, int y) {
		Square s = _board.getSquare(x, y);
		String spriteName = "";

		switch (s.gift) {
		case Time:
			spriteName = "";
			break;
		case ThunderV:
			spriteName = "SThunderV";
			break;
		case ThunderH:
			spriteName = "SThunderH";
			break;
		case Thunder:
			spriteName = "SThunder";
			break;
		case Explosion:
			spriteName = "SBoom";
			break;
		default:
			break;
		}

		if (spriteName != "") {
			s.spGift = new ImageSprite(_parent, _atlasEffect, spriteName, 0, 0, 0.2f);
			_lstEffects.add(s.spGift);
		}
	}

	/**
	 * Removes a gift's sprite and clears the gift, so the cell behaves as plain in checkDeleteCell
	 * afterwards.
	 */
	public void deleteSpriteGift(int x, int y) {
		Square s = _board.getSquare(x, y);
		if (s.gift != Gift.None) {
			_lstEffects.remove(s.spGift);
			s.spGift = null;
			s.gift = Gift.None;
		}
	}

	/**
	 * Picks the score font matching the cell's type name, falling back to the shared "Type" font
	 * for any type without its own.
	 */
	private BitmapFont getTypeFont(Coord c) {
		BitmapFont temp;

		String type = _board.getSquare(c.x, c.y).getType().toString();

		if (_htFont.containsKey(type))
			temp = _htFont.get(type);
		else
			temp = _htFont.get("Type");
		return temp;
	}

	/**
	 * Tint used for line-clear sprites per plain gem type; any other type gets white.
	 */
	private Color GetColor(Square.Type type) {
		Color c;
		switch (type) {
		case Type1:
			c = new Color(0.996f, 0.953f, 0.678f, 1.0f);
			break;
		case Type2:
			c = new Color(1f, 0.824f, 0.824f, 1.0f);
			break;
		case Type3:
			c = new Color(0.333f, 0.984f, 0.31f, 1.0f);
			break;
		case Type4:
			c = new Color(0.569f, 0.949f, 0.988f, 1.0f);
			break;
		case Type5:
			c = new Color(0.98f, 0.816f, 1.0f, 1.0f);
			break;
		case Type6:
			c = new Color(1.0f, 0.898f, 0.788f, 1.0f);
			break;
		default:
			c = new Color(1, 1, 1, 1);
			break;
		}

		return c;
	}

	/**
	 * Adds copies of the win effect at random spots, x 80 to 600 and y 100 to 850; update()
	 * advances them only while no clearing effect is alive.
	 */
	public void createWinEffect(int number) {
		for (int i = 1; i <= number; i++) {
			ParticleEffect _newEffect = new ParticleEffect(_winEffect);
			_newEffect.setPosition(MathUtils.random(80, 600), MathUtils.random(100, 850));
			_newEffect.start();
			_winEffects.add(_newEffect);
		}
	}

	/**
	 * Sound requests passed to playEffectSound; None plays nothing.
	 */
	public enum SoundType {
		None, Select, Fall, Match, MatchSpecial, Explostion, Thunder, LowerTime, Special, Complete, Break, Coin, Screaming, LetGo, Die
	}

	/**
	 * Resuming the app goes back to Loading, so update() polls the asset manager again and
	 * assignResources runs, which calls resetGame and starts the current level afresh.
	 */
	@Override
	public void resume() {
		_state = State.Loading;
	}

	/**
	 * The app being paused opens the pause dialog and saves the state to return to.
	 */
	@Override
	public void pause() {
		pauseGame();
	}

}
