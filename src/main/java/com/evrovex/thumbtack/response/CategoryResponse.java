/*
 * Reply type extending BaseResp whose result is a nested CategorySet, pairing a long rootId with a
 * list of CategoryBean. CategorySet is a static nested class, so it can be created without an
 * enclosing CategoryResponse.
 */
package com.evrovex.thumbtack.response;

import com.evrovex.thumbtack.bean.CategoryBean;

import java.util.List;

/**
 * Desc: 服务分类
 */
public class CategoryResponse extends BaseResp {

	private CategorySet result;

	public CategorySet getResult() {
		return result;
	}

	public void setResult(CategorySet result) {
		this.result = result;
	}

	public static class CategorySet {

		private long rootId;
		private List<CategoryBean> categories;

		public CategorySet() {
        }

		public long getRootId() {
			return rootId;
		}

		public void setRootId(long rootId) {
			this.rootId = rootId;
		}

		public List<CategoryBean> getCategories() {
			return categories;
		}

		public void setCategories(List<CategoryBean> categories) {
			this.categories = categories;
		}
	}
}
