/*
 * Shows the level-clear dialog over a blurred backdrop and records the level result. The
 * constructor does all the saving at once. It unlocks the next level, keeps the best score and
 * star count, and resets the fail counter. It then flushes preferences and calls submitWin. Each
 * frame, draw runs a four-phase state machine (fade in, count the score up, drop the stars, rest)
 * on one shared animTime clock. It then acts on any button that touchDown recorded, once that
 * button's animation has ended.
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

public class WinGameDlg {
    /**
     * Phases run in declaration order, and each lasts animTotalTime seconds. When a phase ends,
     * draw moves to the next one and sets animTime back to 0.
     */
    public enum State {
        Transition, IncreasePoint, DrawStar, ShowScores
    }

    private State _state = State.Transition;
    /**
     * Seconds spent in the current phase, summed from Gdx frame deltas. All phases share it.
     */
    private double animTime = 0;
    private double animTotalTime = 1.0f;
    private PikachuApp _game;

    private int _points;
    private LevelInfo _lvInfo;
    private StateGame _stateGame;

    private TextureAtlas _atAll;
    private TextureRegion _blurBackground;
    private TextureRegion _background;
    private Coord initPos;
    private int nCenterX;
    private BitmapFont _fntScore;
    private BitmapFont _fntTitle;
    private BitmapFont _fntLevel;
    private TextureRegion _iconStar;
    private TextureRegion _iconStarActive;
    private TextureRegion _txFlag;
    private Sound _sfVictory;
    private Sound _sfClick;
    private Button _retryButton;
    private Button _homeButton;
    private Button _btnShare;
    private Button _nextButton;
    /**
     * Button picked by touchDown that is waiting for its animation to finish; null when nothing is
     * pending.
     */
    private Button _clickButton;
    private Preferences prefs;

    private boolean _playSoundEffect;

    private int _totalScore;
    private int _highScore;
    private boolean _isHighScore;
    private int _numberStar;

    public WinGameDlg(PikachuApp game, int points, LevelInfo lvInfo, StateGame _gameState) {
        _game = game;
        _points = points;
        _lvInfo = lvInfo;
        _stateGame = _gameState;

        AssetManager assetManager = _game.getAssetManager();
        _atAll = assetManager.get("all.pak", TextureAtlas.class);

        _blurBackground = _atAll.findRegion("blur");

        _background = StateGame.loadTexture(assetManager, "dialog_bg.png");
        _background.setRegion(0, 0, 421, 512);
        _background.flip(false, true);
        // Top-left corner of the dialog. Every position below is an offset from it, and nCenterX
        // is the x offset that score text is centred on.
        initPos = new Coord(45, 122);
        nCenterX = 244;

        _fntScore = assetManager.get("fonts/score.fnt", BitmapFont.class);
        _fntTitle = assetManager.get("fonts/title.fnt", BitmapFont.class);
        _fntLevel = assetManager.get("fonts/level.fnt", BitmapFont.class);

        _iconStar = _atAll.findRegion("star_grey");
        _iconStarActive = _atAll.findRegion("star_active");
        _txFlag = _atAll.findRegion("flag");

        _sfVictory = assetManager.get("sounds/win.ogg", Sound.class);
        _sfClick = assetManager.get("sounds/select.ogg", Sound.class);

        _retryButton = new Button(_game, initPos.x + 39, initPos.y + 497, 0);
        _retryButton.setBackground(_atAll.findRegion("button-retry"));

        _homeButton = new Button(_game, initPos.x + 164, initPos.y + 497, 0);
        _homeButton.setBackground(_atAll.findRegion("button-home"));

        _btnShare = new Button(_game, initPos.x + 410, initPos.y + 494, 0);
        _btnShare.setBackground(_atAll.findRegion("fshare"));

        _nextButton = new Button(_game, initPos.x + 289, initPos.y + 497, 0);
        _nextButton.setBackground(_atAll.findRegion("button-next"));
        // At the last level the next button is moved off screen to (-100, -100).
        if (_lvInfo.level == StateLevel.MAX_LEVEL) {
            _nextButton.setPosition(-100, -100);
        }

        _clickButton = null;

        /// Load high score in preferences
        prefs = _gameState.prefs;

        _playSoundEffect = prefs.getBoolean("Effect", true);
        // Unlocks the following level through its Active key, except in endless mode or when this
        // is already the last level.
        if (_lvInfo.mode != LevelInfo.TargetMode.Endless && _lvInfo.level < StateLevel.MAX_LEVEL) {
            prefs.putBoolean("Active" + (_lvInfo.level + 1), true);
        }
        _totalScore = points;
        _highScore = prefs.getInteger("Score" + _lvInfo.level, 0);

        _isHighScore = false;
        // Only a strictly higher score replaces the stored one, so tying the best leaves
        // _isHighScore false. Either way _highScore ends as the larger value.
        if (_totalScore > _highScore) {
            _isHighScore = true;
            _highScore = _totalScore;
            prefs.putInteger("Score" + _lvInfo.level, _totalScore);
        }
        // Stars start at 1, so a clear always earns at least one. With nStar2 1000 and nStar3
        // 2000, a score of 1500 gives 2.
        _numberStar = 1;
        if (_totalScore >= _lvInfo.nStar3) {
            _numberStar = 3;
        } else if (_totalScore >= _lvInfo.nStar2) {
            _numberStar = 2;
        }

        // Passes 3, 5 or 7 for one, two or three stars.
        _gameState.createWinEffect(_numberStar * 2 + 1);

        // The stored star count only rises; replaying for fewer stars keeps the old value.
        if (prefs.getInteger("Star" + _lvInfo.level, 0) < _numberStar) {
            prefs.putInteger("Star" + _lvInfo.level, _numberStar);
        }
        int fail;
        // The fail count is read for submitWin and then zeroed. The single flush after it writes
        // this put and every earlier one together.
        fail = prefs.getInteger("Fail" + lvInfo.level, 0);
        prefs.putInteger("Fail" + lvInfo.level, 0);
        prefs.flush();

        _game.submitWin(lvInfo.level, _lvInfo.remainMove, _highScore, fail);
        _state = State.Transition;
        _game.showStartApp();
    }

    public void draw() {
        // Overlay - Blur background
        SpriteBatch batch = _game.getSpriteBatch();
        batch.draw(_blurBackground, 0.0f, 0.0f, 640.0f, 960.0f);

        if (_state == State.Transition) {
            animTime += Gdx.graphics.getDeltaTime();
            if (animTime > animTotalTime) {
                animTime = 0;
                _state = State.IncreasePoint;
                if (_playSoundEffect) {
                    _sfVictory.play();
                }
            } else {
                // Alpha follows elapsed time, so 0.25 s into the 1 s phase everything drawn after
                // this is at alpha 0.25.
                Color imgColor = new Color(1f, 1f, 1f, (float) (animTime / animTotalTime));
                batch.setColor(imgColor);
            }
        }

        // Dialog background
        batch.draw(_background, initPos.x, initPos.y, 549, 668);

        // Title
        _fntTitle.draw(batch, "LEVEL CLEAR", initPos.x + 151, initPos.y + 7);

        // Level
        if (_lvInfo.level > 0) {
            _fntLevel.setScale(0.8f);
            // The font comes from the shared AssetManager, so its scale goes back to 1 straight
            // after.
            _fntLevel.draw(batch, "Level " + _lvInfo.level, initPos.x + 171, initPos.y + 581);
            _fntLevel.setScale(1f);
        }

        batch.draw(_txFlag, initPos.x + 112, initPos.y + 140);
        batch.draw(_txFlag, initPos.x + 112, initPos.y + 320);

        _fntScore.draw(batch, "CURRENT SCORE", initPos.x + 131, initPos.y + 175);
        _fntScore.draw(batch, "HIGH SCORE", initPos.x + 149, initPos.y + 354);

        int point;
        if (_state == State.IncreasePoint) {
            animTime += Gdx.graphics.getDeltaTime();
            if (animTime > animTotalTime) {
                point = _points;
                animTime = 0;
                _state = State.DrawStar;
            } else {
                // The score counts up linearly: at 0.5 s with 1200 points it shows 600. The frame
                // that ends the phase shows the exact total.
                point = (int) Math.round(animTime * _points / animTotalTime);
            }
        } else if (_state == State.Transition) {
            point = 0;
        } else {
            point = _points;
        }

        BitmapFont.TextBounds bounds = _fntScore.getBounds("" + point);
        // Centred on initPos.x + nCenterX, so text 80 wide starts at 45 + 244 - 40 = 249.
        _fntScore.draw(batch, "" + point, initPos.x + nCenterX - bounds.width / 2, initPos.y + 221);

        bounds = _fntScore.getBounds("" + _highScore);
        _fntScore.draw(batch, "" + _highScore, initPos.x + nCenterX - bounds.width / 2, initPos.y + 400);

        int i;
        if (_state == State.DrawStar) {
            animTime += Gdx.graphics.getDeltaTime();
            if (animTime > animTotalTime) {
                animTime = 0;
                _state = State.ShowScores;
            } else {
                for (i = 1; i <= 3; i++) {
                    // Each star starts 0.2 s after the one before it (at 0, 0.2 and 0.4 s) and is
                    // not drawn until then.
                    double tTime = 0.2f * (i - 1);
                    if (animTime >= tTime) {
                        int dy;
                        // Once 0.6 s of its own fall has passed, a star is pinned at its resting
                        // y, initPos.y + 70 = 192. The third star lands at 1.0 s, which is the end
                        // of the phase.
                        if (animTime > 0.6f + tTime) {
                            dy =  initPos.y + 70;
                        } else {
                            dy =  (int) Animation.easeInBack(animTime - tTime, -70,  initPos.y
                                    + 70, 0.6f);
                        }

                        if (_numberStar >= i) {
                            // Stars sit 90 apart at x 175, 265 and 355, and the first _numberStar
                            // of them use the active icon.
                            batch.draw(_iconStarActive, initPos.x + 130 + (i - 1) * 90, dy, 60, 60);
                        } else {
                            batch.draw(_iconStar, initPos.x + 130 + (i - 1) * 90, dy, 60, 60);
                        }
                    }
                }
            }
        }

        // This check comes after the DrawStar block, so the frame that ends the drop already draws
        // the resting stars.
        if (_state == State.ShowScores) {
            for (i = 1; i <= 3; i++) {
                if (_numberStar >= i) {
                    batch.draw(_iconStarActive, initPos.x + 130 + (i - 1) * 90, initPos.y + 70, 60, 60);
                } else {
                    batch.draw(_iconStar, initPos.x + 130 + (i - 1) * 90, initPos.y + 70, 60, 60);
                }
            }
        }

        _nextButton.render();
        _retryButton.render();
        _homeButton.render();
        _btnShare.render();

        if (_clickButton != null) {
            // The chosen action waits for the button animation to end. _clickButton is then
            // cleared, so the action runs once.
            if (_clickButton.isAnimFinish()) {
                if (_clickButton == _nextButton) {
                    // Next button
                    if (_lvInfo.level == StateLevel.MAX_LEVEL) {
                        _game.changeState("StateMenu");
                    } else {
                        // The next level is saved and flushed before resetGame is called.
                        prefs.putInteger("CurrentLevel", _lvInfo.level + 1);
                        prefs.flush();
                        _stateGame.resetGame();
                    }

                } else if (_clickButton == _retryButton) {
                    // Retry button
                    _stateGame.resetGame();

                } else if (_clickButton == _homeButton) {
                    // Home button
                    _game.changeState("StateMenu");

                } else if (_clickButton == _btnShare) {
                    // Passes 0 for endless mode and 1 otherwise, along with the score, level and
                    // star count.
                    _game.postOnFacebook(_totalScore, (_lvInfo.mode == LevelInfo.TargetMode.Endless) ? 0 : 1, _lvInfo.level, _numberStar);
                }
                _clickButton = null;
            }
        }
        // Restores opaque white so the fade tint does not carry into the next frame.
        batch.setColor(new Color(1f, 1f, 1f, 1f));
    }

    public void touchDown(int x, int y) {
        // Buttons are tested in this order and the first hit wins. A touch that hits none of them
        // leaves _clickButton unchanged.
        if (_nextButton.isClicked(x, y)) {
            _clickButton = _nextButton;
        } else if (_retryButton.isClicked(x, y)) {
            _clickButton = _retryButton;
        } else if (_homeButton.isClicked(x, y)) {
            _clickButton = _homeButton;
        } else if (_btnShare.isClicked(x, y)) {
            _clickButton = _btnShare;
        }

        if (_clickButton != null && _playSoundEffect) {
            _sfClick.play();
        }
    }
}
