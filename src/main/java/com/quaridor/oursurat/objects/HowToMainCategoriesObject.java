package com.quaridor.oursurat.objects;

/**
 * One how-to main category: its id (which names its howto_&lt;id&gt;.json asset), its image file name
 * and its title and description in English (en) and Gujarati (gj).
 */
public class HowToMainCategoriesObject {

	private String categoryId = "";
	private String categoryImage = "";
	private HowTosInLanguage en = null;
	private HowTosInLanguage gj = null;

	public String getCategoryId() {
		return categoryId;
	}

	public String getCategoryImage() {
		return categoryImage;
	}

	public HowTosInLanguage getEn() {
		return en;
	}

	public HowTosInLanguage getGj() {
		return gj;
	}

	/**
	 * Title and description of the category in one language.
	 */
	public static class HowTosInLanguage {
		private String categoryTitle;
		private String categoryDescription;

		public String getCategoryTitle() {
			return categoryTitle;
		}

		public String getCategoryDescription() {
			return categoryDescription;
		}
	}
}
