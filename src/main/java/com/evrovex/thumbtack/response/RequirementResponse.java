/*
 * Reply type extending BaseResp whose result field nests one DemandsResponse object.
 */
package com.evrovex.thumbtack.response;

public class RequirementResponse extends BaseResp {

	private DemandsResponse result;

	public DemandsResponse getResult() {
		return result;
	}

	public void setResult(DemandsResponse result) {
		this.result = result;
	}

}
