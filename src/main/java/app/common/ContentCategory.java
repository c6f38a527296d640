package app.common;

// Defines dfferent sections of the app
public enum ContentCategory
{
	/**
	 * Declaration order sets each value's ordinal, so add new sections at the end if ordinals are
	 * stored.
	 */
	GENERAL,
	PERSONS,
	MESSAGES,
	PRODUCTS,
	PURCHASES,
	COMMENTS,
	PHOTOS,
	SEARCH_RESULT
}
