package app.profile;

// Define the difference profile pages
public enum PageType
{
	/**
	 * The error handlers in both profile fragments switch to PAGE_LOGIN.
	 */
	PAGE_LOGIN,
	PAGE_REGISTER,
	PAGE_PROFILE,
	PAGE_FORGETPASS,
	PAGE_EDIT
}
