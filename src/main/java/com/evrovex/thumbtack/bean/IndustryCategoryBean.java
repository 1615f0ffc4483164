package com.evrovex.thumbtack.bean;

/**
 * 行业搜索结果项; type 0 is a category, any other value a job. The result list travels in an Intent, so
 * Serializable.
 */
public class IndustryCategoryBean extends BaseBean {

	private static final long serialVersionUID = -7031752891226886724L;
	/**
	 * The id of a category or of a job, depending on type.
	 */
	private long refId;
	private String category;
	private int type;

	public long getRefId() {
		return refId;
	}

	public void setRefId(long refId) {
		this.refId = refId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
