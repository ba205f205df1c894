package com.quaridor.oursurat.objects;

import java.util.ArrayList;

/**
 * All how-to details of one main category: its sub-categories, each with its procedures, each
 * with its steps. Every level has its texts in English (en) and Gujarati (gj).
 */
public class HowToAllDetailsObject {

	private ArrayList<SubCategories> subCategories = null;

	public ArrayList<SubCategories> getSubCategories() {
		return subCategories;
	}

	/**
	 * Title and description of a sub-category in one language.
	 */
	public static class HowToCategoriesInLanguage {
		private String categoryTitle;
		private String categoryDescription;

		public String getCategoryTitle() {
			return categoryTitle;
		}

		public String getCategoryDescription() {
			return categoryDescription;
		}
	}

	/**
	 * One sub-category and its procedures.
	 */
	public static class SubCategories {
		private HowToCategoriesInLanguage en = null;
		private HowToCategoriesInLanguage gj = null;
		private ArrayList<Procedures> procedures = null;

		public HowToCategoriesInLanguage getEn() {
			return en;
		}

		public HowToCategoriesInLanguage getGj() {
			return gj;
		}

		public ArrayList<Procedures> getProcedures() {
			return procedures;
		}
	}

	/**
	 * One procedure and its steps, in order.
	 */
	public static class Procedures {
		private ProceduresInLanguage en = null;
		private ProceduresInLanguage gj = null;
		private ArrayList<Steps> steps = null;

		public ProceduresInLanguage getEn() {
			return en;
		}

		public ProceduresInLanguage getGj() {
			return gj;
		}

		public ArrayList<Steps> getSteps() {
			return steps;
		}

		/**
		 * Title of the procedure in one language.
		 */
		public static class ProceduresInLanguage {
			private String procedureTitle;

			public String getProcedureTitle() {
				return procedureTitle;
			}
		}
	}

	/**
	 * One step of a procedure.
	 */
	public static class Steps {
		private StepsInLanguage en = null;
		private StepsInLanguage gj = null;

		public StepsInLanguage getEn() {
			return en;
		}

		public StepsInLanguage getGj() {
			return gj;
		}

		/**
		 * Title and description of the step in one language.
		 */
		public static class StepsInLanguage {
			private String stepTitle;
			private String stepDescription;

			public String getStepTitle() {
				return stepTitle;
			}

			public String getStepDescription() {
				return stepDescription;
			}
		}
	}
}
