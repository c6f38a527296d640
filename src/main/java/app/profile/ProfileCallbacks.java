package app.profile;

/** Implemented by the activity hosting the profile pages. */
public interface ProfileCallbacks
{
	void showPage(PageType page);

	void logout();

	void onEditRequested();

	void onEditCancelled();

	void saveProfile(String name, int birthYear, boolean male);

	/** The login page got a user and token. */
	void onLoggedIn();
}
