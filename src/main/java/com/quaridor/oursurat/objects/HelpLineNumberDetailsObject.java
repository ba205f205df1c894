package com.quaridor.oursurat.objects;

import java.util.Locale;

/**
 * One helpline of a category, with its name and numbers in English (en) and Gujarati (gj).
 * Helplines sort by their English name, so the indexed list groups them by initial.
 */
public class HelpLineNumberDetailsObject implements Comparable<HelpLineNumberDetailsObject> {

	private HelplineDetailsInLanguage en = null;
	private HelplineDetailsInLanguage gj = null;

	public HelplineDetailsInLanguage getEn() {
		return en;
	}

	public HelplineDetailsInLanguage getGj() {
		return gj;
	}

	@Override
	public int compareTo(HelpLineNumberDetailsObject another) {
		return en.getHelplineName().toUpperCase(Locale.ENGLISH)
				.compareTo(another.getEn().getHelplineName().toUpperCase(Locale.ENGLISH));
	}

	/**
	 * Name, numbers, owner and address of the helpline in one language. Numbers may list several
	 * values separated by commas, and a landline may give a range such as "2241301 to 2241303".
	 */
	public static class HelplineDetailsInLanguage {
		private String helplineName;
		private String phcode;
		private String phno;
		private String mobileno;
		private String faxNo;
		private String tollno;
		private String ownerName;
		private String address1;
		private String address2;

		public String getHelplineName() {
			return helplineName;
		}

		public String getPhcode() {
			return phcode;
		}

		public String getPhno() {
			return phno;
		}

		public String getMobileno() {
			return mobileno;
		}

		public String getFaxNo() {
			return faxNo;
		}

		public String getTollno() {
			return tollno;
		}

		public String getOwnerName() {
			return ownerName;
		}

		public String getAddress1() {
			return address1;
		}

		public String getAddress2() {
			return address2;
		}
	}
}
