/*
 * Maps a two-level reply: result holds a SuggestResult, and that holds the suggestion list, so
 * callers read getResult().getSuggestions().
 */
package com.evrovex.thumbtack.response;

import java.util.List;

/**
 * 搜索联想词: {"result": {"suggestions": [...]}}.
 */
public class SearchKeySuggestResponse extends BaseResp {

	private SuggestResult result;

	/**
	 * Null until set, so check it before reaching the suggestions.
	 */
	public SuggestResult getResult() {
		return result;
	}

	public void setResult(SuggestResult result) {
		this.result = result;
	}

	public static class SuggestResult {

		private List<String> suggestions;

		public SuggestResult() {
		}

		public List<String> getSuggestions() {
			return suggestions;
		}

		public void setSuggestions(List<String> suggestions) {
			this.suggestions = suggestions;
		}
	}
}
