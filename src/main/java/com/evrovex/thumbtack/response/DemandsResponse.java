package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.DemandBean;
import java.util.ArrayList;

/**
 * The result object of the provider requirement list: {"results":[...]}.
 */
public class DemandsResponse {

	/**
	 * Null until set; holds the entries of the "results" array from the class comment.
	 */
	private ArrayList<DemandBean> results;

	public ArrayList<DemandBean> getResults() {
		return results;
	}

	public void setResults(ArrayList<DemandBean> results) {
		this.results = results;
	}
}
