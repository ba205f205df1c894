package com.quaridor.oursurat.objects;

/**
 * One interesting fact about Surat, with its text in English (en) and Gujarati (gj).
 */
public class InterestingFactsObject {

	private InterestingFactsInLanguage en = null;
	private InterestingFactsInLanguage gj = null;

	public InterestingFactsInLanguage getEn() {
		return en;
	}

	public InterestingFactsInLanguage getGj() {
		return gj;
	}

	/**
	 * Title and description of the fact in one language.
	 */
	public static class InterestingFactsInLanguage {
		private String title;
		private String description;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}
	}
}
