/*
 * Helpline category record holding a short and a long id, a flag, an image name and two
 * HelplineCategoryInLanguage entries, en and gj. Each entry carries a category name and an
 * emergency number. Ids and the image name start as empty strings.
 */
package com.quaridor.oursurat.objects;

public class HelpLineCategoriesObject {

	private String categoryId = "";
	private String longcategoryId = "";
	/**
	 * Both entries start null and stay null until set, so check them before reading a name or
	 * number.
	 */
	private HelplineCategoryInLanguage en = null;
	private HelplineCategoryInLanguage gj = null;
	private int flag = 0;
	private String imgName = "";

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getLongcategoryId() {
		return longcategoryId;
	}

	public void setLongcategoryId(String longcategoryId) {
		this.longcategoryId = longcategoryId;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getImgName() {
		return imgName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public HelplineCategoryInLanguage getEn() {
		return en;
	}

	public void setEn(HelplineCategoryInLanguage en) {
		this.en = en;
	}

	public HelplineCategoryInLanguage getGj() {
		return gj;
	}

	public void setGj(HelplineCategoryInLanguage gj) {
		this.gj = gj;
	}

	/**
	 * A static nested class, so instances can be created without an outer object. Its two strings
	 * start null, unlike the outer class's empty-string defaults.
	 */
	public static class HelplineCategoryInLanguage {
		private String categoryName;
		private String emergencyNo;

		public String getCategoryName() {
			return categoryName;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public String getEmergencyNo() {
			return emergencyNo;
		}

		public void setEmergencyNo(String emergencyNo) {
			this.emergencyNo = emergencyNo;
		}

	}

}
