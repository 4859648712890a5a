package com.nortaro.jewelssaga;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import java.util.Hashtable;

/**
 * The game. It owns the asset manager, the sprite batch and a y-down camera over the 640x960
 * world that every screen draws in, runs the current screen, and hands the screens' requests on
 * to its host.
 */
public class PikachuApp implements ApplicationListener {
	public enum Platform {
		Android
	}

	public static Platform platform;

	private IActivityRequestHandler _handler;
	private AssetManager _assetManager;
	private SpriteBatch _batch;
	private OrthographicCamera _camera;
	private Hashtable<String, State> _states = new Hashtable<String, State>();
	private State _currentState;

	public PikachuApp(IActivityRequestHandler handler) {
		_handler = handler;
	}

	@Override
	public void create() {
		_assetManager = new AssetManager();
		_batch = new SpriteBatch();
		_camera = new OrthographicCamera();
		_camera.setToOrtho(true, 640, 960);
		// The screens take the Back key themselves.
		Gdx.input.setCatchBackKey(true);
		_states.put("StateSplash", new StateSplash(this));
		_states.put("StateMenu", new StateMenu(this));
		_states.put("StateLevel", new StateLevel(this));
		_states.put("StateGame", new StateGame(this));
		changeState("StateSplash");
	}

	/**
	 * Leaves the current screen and enters the named one, which takes its resources again on its
	 * next update.
	 */
	public void changeState(String name) {
		if (_currentState != null)
			_currentState.unload();
		_currentState = _states.get(name);
		_currentState.load();
		_currentState.resume();
	}

	@Override
	public void render() {
		_currentState.update(Gdx.graphics.getDeltaTime());
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		_camera.update();
		_batch.setProjectionMatrix(_camera.combined);
		_batch.begin();
		_currentState.render();
		_batch.end();
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		_currentState.pause();
	}

	@Override
	public void resume() {
		_currentState.resume();
	}

	@Override
	public void dispose() {
		_batch.dispose();
		_assetManager.dispose();
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}

	public SpriteBatch getSpriteBatch() {
		return _batch;
	}

	/**
	 * Turns screen coordinates into the 640x960 world.
	 */
	public void unproject(Vector3 pos) {
		_camera.unproject(pos);
	}

	public void showAdv() {
		_handler.showAds(true);
	}

	public void hideAdv() {
		_handler.showAds(false);
	}

	public void moreApp() {
		_handler.moreApp();
	}

	public void showRateDialog() {
		_handler.showRateDialog();
	}

	public void showStartApp() {
		_handler.showStartApp();
	}

	public void submitWin(int level, int move, int score, int fail) {
		_handler.submitWin(level, move, score, fail);
	}

	public void submitFail(int level, int remainMove) {
		_handler.submitFail(level, remainMove);
	}

	public void postOnFacebook(int score, int mode, int level, int star) {
		_handler.postOnFacebook(score, mode, level, star);
	}

	public String readUpdateLevel(int level) {
		return _handler.readUpdateLevel(level);
	}
}
