/*
 * Operations the game core asks of its host platform: ads, downloaded level text, confirmation
 * dialogs, score and ranking services, social posting, win and fail statistics, rating and
 * app-store navigation.
 */
package com.nortaro.jewelssaga;

public interface IActivityRequestHandler {
	public void showAds(boolean show);
	public String readUpdateLevel(int level);
	public void showOkDialog(IConfirmHandler handler, int messageId);
	public void submitScore(int level);
	public void postOnFacebook(int score, int mode, int level, int star);
	public void getRankingForUser();
	public void getRanking();
	public void getGlobalHighscores(int span);
	public void showStartApp();
	public void changeUserName(String oldName, String newName);
	public void moreApp();
	public void submitFail(int level, int remainMove);
	public void submitWin(int level, int remainMove, int score, int fail);
	public void gotoApp();
	public void showRateDialog();

}
