package tw.com.zalvonor.bikerker;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, saved by MainActivity under this authority and mode.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

	public SearchSuggestionProvider() {
		setupSuggestions("tw.com.zalvonor.SearchSuggestionProvider", DATABASE_MODE_QUERIES);
	}
}
