package com.quaridor.oursurat.objects;

/**
 * One entry of the Surat history, with its text in English (en) and Gujarati (gj).
 */
public class SuratHistoryObject {

	private HistoryInLanguage en = null;
	private HistoryInLanguage gj = null;

	public HistoryInLanguage getEn() {
		return en;
	}

	public HistoryInLanguage getGj() {
		return gj;
	}

	/**
	 * Year, title and description of the entry in one language.
	 */
	public static class HistoryInLanguage {
		private String year;
		private String title;
		private String description;

		public String getYear() {
			return year;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}
	}
}
