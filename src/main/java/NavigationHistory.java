/**
 * Keeps the ads that arrive by SMS, with AppState.adIndex at the newest, and shows them.
 */
public class NavigationHistory {

	/**
	 * @param chatId
	 *          the ad's address, kept in AppState.adUrls
	 * @param text
	 *          the ad's text, kept in AppState.adTexts and shown
	 */
	public void showAd(String chatId, String text) {
		AppState.adUrls.add(chatId);
		AppState.adTexts.add(text);
		AppState.adIndex = AppState.adTexts.size() - 1;
		AppState.showMessage(text);
	}
}
