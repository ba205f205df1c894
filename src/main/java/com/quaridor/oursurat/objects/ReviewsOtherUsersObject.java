package com.quaridor.oursurat.objects;

import java.io.Serializable;

/**
 * A rating with its review, as the backend returns it from oursurat.ratings and
 * retrieveOtherUsersReview, the latter with the reviewer's name and photo. The screens mark the
 * current user's own review by a null user id.
 */
public class ReviewsOtherUsersObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userId = "";
	private String fullName = "";
	private String profileUrl = "";
	private float rating = 0;
	private String title = "";
	private String comment = "";
	/**
	 * Seconds since the epoch.
	 */
	private long updated_on = 0;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getProfileUrl() {
		return profileUrl;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public long getUpdated_on() {
		return updated_on;
	}

	public void setUpdated_on(long updated_on) {
		this.updated_on = updated_on;
	}

	@Override
	public String toString() {
		return "ReviewsOtherUsersObject [\n\tuserId=" + userId + ",\n\t\tfullName=" + fullName + ",\n\t\tprofileUrl=" + profileUrl + ",\n\t\trating=" + rating + ",\n\t\ttitle=" + title + ",\n\t\tcomment=" + comment + ",\n\t\tupdated_on=" + updated_on + "]";
	}
}
