/*
 * Builds and posts the app's backend requests and returns the reply text unchanged; nothing is
 * parsed here. Each static method packs its arguments into an org.json JSONObject, wraps it as
 * form name/value pairs and passes them to RequestManager.callPost. Two request shapes are used.
 * The generic execute endpoint takes a METHOD pair (object name plus an operation such as add,
 * search or update_fields) and a PARAMS pair holding the JSON. Named endpoints take a single DATA
 * pair instead. A null or empty reply always comes back as "", and the listing searches all share
 * one builder for paging, count-only queries, keyword search and area filtering.
 */
package com.quaridor.oursurat.services;

import android.content.Context;

import com.quaridor.oursurat.utils.Debugger;
import com.quaridor.oursurat.utils.DeviceDetails;
import com.quaridor.oursurat.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request method is static and creates its own pair list and JSON objects, so concurrent or
 * repeated calls share no request state and no call depends on an earlier one.
 */
public class OurSuratServices {

	public final String KEY = "key";
	/**
	 * Form-field name for the JSON body sent to the named endpoints. It is a non-final static, so
	 * the name used is whatever value the field holds at the moment a request is built.
	 */
	public static String DATA = "data";
	public String QUERY = "query";
	/**
	 * Backend object names. Each is joined with a METHOD_ suffix to form the value of the METHOD
	 * pair, so OBJECT_HOTELS + METHOD_SEARCH names the hotel search operation sent to the execute
	 * endpoint.
	 */
	public final static String OBJECT_AREAS = "oursurat.areas";
	public final static String OBJECT_USERS = "oursurat.users";
	public final static String OBJECT_FEEDBACKS = "oursurat.feedbacks";
	public final static String OBJECT_ZONES = "oursurat.zones_details";
	public final static String OBJECT_MODULES = "oursurat.modules";
	public final static String OBJECT_PETROL_PUMPS = "oursurat.petrol_pumps";
	public final static String OBJECT_GARDENS = "oursurat.gardens";
	public final static String OBJECT_LIBRARIES = "oursurat.libraries";
	public final static String OBJECT_RESTAURANTS = "oursurat.restaurants";
	public final static String OBJECT_CAFES = "oursurat.cafes";
	public final static String OBJECT_POST_OFFICES = "oursurat.post_offices";
	public final static String OBJECT_SHOPPING_MALLS = "oursurat.shopping_malls";
	public final static String OBJECT_TEMPLES = "oursurat.temples";
	public final static String OBJECT_DOCTORS = "oursurat.doctors";
	public final static String OBJECT_HOSPITALS = "oursurat.hospitals";
	public final static String OBJECT_ATMS = "oursurat.atms";
	public final static String OBJECT_BANKS = "oursurat.banks";
	public final static String OBJECT_BANK_BRANCHES = "oursurat.bank_branches";
	public final static String OBJECT_SCHOOLS = "oursurat.schools";
	public final static String OBJECT_COLLEGES = "oursurat.colleges";
	public final static String OBJECT_HOTELS = "oursurat.hotels";
	public final static String OBJECT_CIVIC_CENTERS = "oursurat.civic_centers";
	public final static String OBJECT_RATINGS = "oursurat.ratings";
	public final static String OBJECT_USAGE_USERS = "smsbrain.usage.users";
	public final static String OBJECT_CORPORATORS = "oursurat.corporators";
	public final static String OBJECT_CORPORATOR_WARDS = "oursurat.corporator_wards";

	/**
	 * Key under which update_fields requests carry the map of column values; it sits beside the
	 * record-id key in the same params object.
	 */
	public final static String FIELDS = "fields";
	/**
	 * Form-field name for the JSON body on the execute endpoint; it always travels together with a
	 * METHOD pair.
	 */
	public final static String PARAMS = "params";
	/**
	 * Form-field name whose value tells the execute endpoint which object and operation to run.
	 */
	public static final String METHOD = "method";
	/**
	 * These three suffixes begin with a slash because they are appended to an object name, giving
	 * values of the form object/add, object/search or object/update_fields.
	 */
	public static final String METHOD_ADD = "/add";
	public static final String METHOD_SEARCH = "/search";
	public static final String METHOD_UPDATE = "/update_fields";
	/**
	 * These three have no slash because they are appended to URL_PREFIX_CUSTOM_SERVICES, whose
	 * value already ends in one, so each names a separate endpoint path.
	 */
	public static final String METHOD_RETRIEVE_OTHER_USERS_REVIEW = "retrieveOtherUsersReview";
	public static final String METHOD_SAVE_RATING = "saveRating";
	public static final String METHOD_DELETE_RATING = "deleteRating";
	public static String sessionId = "";

	/**
	 * The generic execute endpoint. All object searches and field updates here post to it, along
	 * with the feedback add.
	 */
	public static final String URL_PREFIX = "http://api.cityportal.example/v1/user/execute";
	/**
	 * URL_PREFIX_RESEND_CODE holds the same address as this constant, and both the send and resend
	 * calls post to this one.
	 */
	public static final String URL_PREFIX_SEND_CODE = "http://api.cityportal.example/v1/user/sendVerificationCode";
	public static final String URL_PREFIX_RESEND_CODE = "http://api.cityportal.example/v1/user/sendVerificationCode";
	public static final String URL_PREFIX_VERIFICATION_CODE = "http://api.cityportal.example/v1/user/checkVerificationCode";
	public static final String URL_PREFIX_PUSH_NOTIFICATION = "http://api.cityportal.example/v1/user/registerForPushNotification";
	public static final String URL_PREFIX_CHECK_FORGET_PASSWORD_CODE = "http://api.cityportal.example/v1/user/checkForgotPasswordCode";
	public static final String URL_PREFIX_GET_FORGET_PASSWORD_CODE = "http://api.cityportal.example/v1/user/getForgotPasswordCode";
	/**
	 * Base for the named endpoints. Callers append an operation name such as "signUp" or one of
	 * the METHOD_ names without a slash.
	 */
	public static final String URL_PREFIX_CUSTOM_SERVICES = "http://api.cityportal.example/v1/user/";
	public static final String URL_DEACTIVATE_USER = "http://api.cityportal.example/v1/user/removeUser";
	public static final String URL_UPLOAD = "http://scripts.uploads.example/Upload.php";

	/**
	 * Registers a password account through the named signUp endpoint. It sends a METHOD pair
	 * naming the user add together with a "data" pair holding the profile JSON, and returns the
	 * server's reply text, or "" when callPost yields null or empty.
	 */
	public static String signUpUser(String fullName, String gender,
			String mobile, String area, String password, String email) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("fullName", fullName);
			data.put("gender", gender);
			data.put("mobile", mobile);
			data.put("email", email);
			// An area equal to "Area" in any letter case, such as "AREA", is sent as "". A null
			// area throws here instead, and the catch only logs it. Both pair adds come after this
			// line, so the request then still goes out with an empty pair list.
			if (area.equalsIgnoreCase("Area")) {
				area = "";
			}
			data.put("area", area);
			// The password goes through Utils.getMD5Password before it is sent. doLogin applies
			// the same call, so both requests carry the same form of the same password.
			data.put("password", Utils.getMD5Password(password));
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_ADD));
			// The literal "data" is the same name DATA starts with, so this pair matches the
			// layout of the other named-endpoint calls.
			nameValuePairs.add(new BasicNameValuePair("data", data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The operation name is appended directly, with no slash, because the custom-services
		// prefix already ends in one.
		response = RequestManager.callPost(URL_PREFIX_CUSTOM_SERVICES
				+ "signUp", nameValuePairs);
		Debugger.logE("Response+++++++++++ " + response);
		// Normalises a missing reply so that callers test only for an empty string, never for
		// null. Every method in this class ends with this same check.
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Registers an account created through a social login, posting to the same signUp endpoint
	 * with the same METHOD and "data" layout as signUpUser. It sends the account's access token,
	 * social id, signup type and profile URL, and sets no password key.
	 */
	public static String signUpUserWithSocialMedia(String fullName,
			String mobile, String area, String gender, String profileUrl,
			String email, String accessToken, String userIdForSocialMedia,
			String signupType) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("fullName", fullName);
			data.put("gender", gender);
			data.put("profileUrl", profileUrl);
			data.put("email", email);
			data.put("mobile", mobile);
			// Same "Area" rule as signUpUser. The blanked value is stored under "area" further
			// down, after the token keys; this placement changes nothing, because a JSON object's
			// key order has no meaning.
			if (area.equalsIgnoreCase("Area")) {
				area = "";
			}
			// JSONObject.put removes a key when given null, so a null accessToken, social id or
			// signupType simply leaves that key out of the JSON rather than failing.
			data.put("accessToken", accessToken);
			data.put("userIdForSocialMedia", userIdForSocialMedia);
			data.put("signupType", signupType);
			data.put("area", area);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_ADD));
			nameValuePairs.add(new BasicNameValuePair("data", data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_CUSTOM_SERVICES
				+ "signUp", nameValuePairs);
		Debugger.logE("Response+++++++++++ " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Changes a user's profile columns with an update_fields request on the execute endpoint. The
	 * record id goes under the user id key, and the new column values are nested under FIELDS
	 * inside the same params object.
	 */
	public static String updateUser(Context context, String userId,
			String fullName, String gender, String area, String email,
			String profileUrl, String anant_file_id) {

		// Logs the incoming URL before any checks, so an empty value still shows up in the log
		// even though it is left out of the update.
		Debugger.logE("profile image url " + profileUrl);
		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("oursurat_user_id", userId);
			JSONObject fields = new JSONObject();
			fields.put("fullName", fullName);
			fields.put("gender", gender);
			fields.put("email", email);
			// profileUrl and anant_file_id are added only when they are non-null and non-empty. A
			// blank value therefore leaves that column out of the update instead of sending "".
			if (profileUrl != null && !profileUrl.equalsIgnoreCase("")) {
				fields.put("profileUrl", profileUrl);
			}
			if (anant_file_id != null && !anant_file_id.equalsIgnoreCase("")) {
				fields.put("anant_file_id", anant_file_id);
			}
			// A null area throws at this point, after the other fields are set but before FIELDS
			// is attached and before any pair is added. The catch then leaves the pair list empty
			// for the post that follows.
			if (area.equalsIgnoreCase("Area")) {
				area = "";
			}
			fields.put("area", area);
			data.put(FIELDS, fields);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_UPDATE));
			// Like every METHOD-based request in this class, the JSON goes under PARAMS, not DATA.
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Updates one user record's password column through update_fields. The request carries only
	 * the record id and the newPassword value.
	 */
	public static String changePassword(Context context, String userId,
			String oldPassword, String newPassword) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("oursurat_user_id", userId);
			JSONObject fields = new JSONObject();
			fields.put("password", newPassword);
			// The single-column map still goes under FIELDS, so the request has the same shape as
			// the profile updates in updateUser and updateImageUrl.
			data.put(FIELDS, fields);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_UPDATE));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Posts the user id in a DATA pair to the remove-user endpoint. No METHOD pair is sent,
	 * because the endpoint address itself names the operation.
	 */
	public static String deactivateAccount(Context context, String userId) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			// This endpoint reads the id under "userId", whereas the update_fields calls put the
			// same user id under the record-id key.
			data.put("userId", userId);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_DEACTIVATE_USER,
				nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Deletes the stored file whose id is anant_file_id, using the METHOD/PARAMS layout with the
	 * "anant.file" object and a "/delete" operation. It posts to a separate file-store API, not to
	 * the city backend.
	 */
	public static String deletePreviousProfileImage(Context context,
			String anant_file_id) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("anant_file_id", anant_file_id);
			nameValuePairs.add(new BasicNameValuePair(METHOD, "anant.file"
					+ "/delete"));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file-store address is written inline here rather than held in a constant, so any
		// change of host has to edit this call as well.
		response = RequestManager.callPost(
				"http://platform.filestore.example/api/v0/", nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Sends the mobile number in a DATA pair to the send-code endpoint. Unlike most methods here,
	 * it does not log the reply.
	 */
	public static String sendVerificationCode(String mobile) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_SEND_CODE,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Builds exactly the same JSON as sendVerificationCode and posts it to URL_PREFIX_SEND_CODE,
	 * so the server receives the same request for a first send and for a resend.
	 */
	public static String reSendVerificationCode(String mobile) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_SEND_CODE,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Sends the mobile number and the entered code together in one DATA pair. The reply comes back
	 * raw, so whether the code matched is read by the caller from the response text.
	 */
	public static String checkVerificationCode(String mobile, String code) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			data.put("code", code);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_VERIFICATION_CODE,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Sends the mobile number, the reset code and the new password in one DATA pair, so checking
	 * the code and supplying the replacement password happen in a single request.
	 */
	public static String checkForgotPasswordCode(String mobile, String code,
			String newPassword) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			data.put("code", code);
			data.put("newPassword", newPassword);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_CHECK_FORGET_PASSWORD_CODE,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Requests a password-reset code for the mobile number from the get-forgot-password-code
	 * endpoint. reSendForgotPasswordCode sends exactly the same payload to the same address.
	 */
	public static String sendForgotPasswordCode(String mobile) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_GET_FORGET_PASSWORD_CODE,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same payload and endpoint as sendForgotPasswordCode, so a resend is simply a repeat of the
	 * first request.
	 */
	public static String reSendForgotPasswordCode(String mobile) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_GET_FORGET_PASSWORD_CODE,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Writes profileUrl and anant_file_id to one user record through update_fields. Unlike
	 * updateUser, both keys are always put here, although a null value still drops its key,
	 * because JSONObject.put removes a key when given null.
	 */
	public static String updateImageUrl(Context context, String userId,
			String profileUrl, String anant_file_id) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("oursurat_user_id", userId);
			JSONObject fields = new JSONObject();
			fields.put("profileUrl", profileUrl);
			fields.put("anant_file_id", anant_file_id);
			data.put(FIELDS, fields);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_UPDATE));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Adds a feedback record on the execute endpoint. It combines the user's text and rating with
	 * values from DeviceDetails, so each entry carries the app version, phone model and OS version
	 * alongside the message.
	 */
	public static String sendFeedback(Context context, String userId,
			String emailId, String title, String description, int ratings) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("userId", userId);
			data.put("emailId", emailId);
			data.put("title", title);
			data.put("description", description);
			// ratings is an int, so it is serialised as a whole number such as 4, not as 4.0.
			data.put("ratings", ratings);
			data.put("applicationVersion",
					DeviceDetails.getAppVersion(context));
			data.put("applicationClient", "Android");
			data.put("phoneModel", DeviceDetails.getPhoneModel(context));
			data.put("operatingSystem", DeviceDetails.getOsVersion(context));
			// Uses the generic add on the feedbacks object, not a named endpoint, which is why the
			// JSON goes under PARAMS.
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_FEEDBACKS
					+ METHOD_ADD));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + data.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response+++++++++++ " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Logs in by searching the users object for records whose mobile number and transformed
	 * password both match. The params JSON nests them under "criterias", giving
	 * {"criterias":{"mobile":…,"password":…}}. The raw search reply is returned, and the caller
	 * reads the match from it.
	 */
	public static String doLogin(Context context, String mobile, String password) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			// Uses the same Utils.getMD5Password step as signUpUser, so login sends the password
			// in the same form that registration sent it.
			data.put("password", Utils.getMD5Password(password));
			JSONObject criterias = new JSONObject();
			// The matching values are wrapped one level deeper, under "criterias", because the
			// search operation reads its filter from that key.
			criterias.put("criterias", data);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, criterias
					.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Looks up the user whose stored social id equals userIdForSocialMedia. The criteria hold no
	 * password and no token, only that one id.
	 */
	public static String doLoginWithSocialMedia(Context context,
			String userIdForSocialMedia) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("userIdForSocialMedia", userIdForSocialMedia);
			JSONObject criterias = new JSONObject();
			criterias.put("criterias", data);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, criterias
					.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same users search as doLogin, except that the password is sent exactly as passed, with no
	 * Utils.getMD5Password step applied.
	 */
	public static String doLoginWithMD5Password(Context context, String mobile,
			String password) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			data.put("password", password);
			JSONObject criterias = new JSONObject();
			criterias.put("criterias", data);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_USERS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, criterias
					.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Registers the push token for a user by posting it in a DATA pair, together with the id from
	 * Utils.getDeviceId and a fixed device type, to the push-registration endpoint.
	 */
	public static String registerForPushNotification(String userId,
			String deviceToken, Context context) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("userId", userId);
			// The device id is read from the context at call time, which is why this method needs
			// a Context.
			data.put("deviceId", Utils.getDeviceId(context));
			data.put("deviceToken", deviceToken);
			data.put("deviceType", "Android");
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_PUSH_NOTIFICATION,
				nameValuePairs);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Searches the areas object with an empty params object "{}". No paging, sort or criteria are
	 * sent, so the reply is whatever full result the server returns by default.
	 */
	public static String retrieveAreas(Context context) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_AREAS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Makes the same empty search as retrieveAreas, but against the modules object.
	 */
	public static String retrieveModuleConstants(Context context) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_MODULES
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Pages through, counts or keyword-searches petrol pumps. The params JSON is built in two
	 * parts: first either count flags or paging and sort keys, then optionally a "criterias"
	 * object holding an "OR" array. The array holds either a case-insensitive LIKE over address,
	 * name and area, or an IN filter on area ids. The other listing searches reuse this builder,
	 * changing only the object, the searched columns and any extra criteria keys.
	 */
	public static String retrievePetrolPumps(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			// Count mode asks only for a total: require_count is true and require_result false,
			// and no paging or sort keys are added. A caller can use it to size a list before
			// fetching pages with the same filters.
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				// -1 means "not set". startIndex 20 with count 10 sends start_index 20 and count
				// 10, while -1 for either one omits that key entirely.
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				// Rows are sorted by name ascending whenever rows are requested. Count mode skips
				// the sort because it returns no rows.
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			// A keyword search ignores areaId completely; the area filter is built only when
			// fromSearch is false.
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				// One value object is put under each column key below, so every entry shares the
				// same operator, keyword and case flag. Editing this object after the puts would
				// change all of the entries at once.
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				// Each column gets its own single-key object in the array, giving
				// [{"address":…},{"name":…},{"area":…}] under the "OR" key.
				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				// criterias is attached to data only here and in the area branch. With no keyword
				// and no usable areaId, the request carries no criterias key at all.
				data.put("criterias", criterias);
			} else {
				// A null areaId, "", "-1" and "All" (in any case) all mean no area filter, so the
				// request covers every area.
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					// areaId may hold several ids joined by commas. "3,,7," splits into "3", ""
					// and "7", because split drops the trailing empty piece, and the loop then
					// skips the empty one, leaving ["3","7"].
					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					// All the ids go into one IN condition, which is wrapped as the only entry of
					// an OR array so that it has the same shape as the keyword search.
					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD,
					OBJECT_PETROL_PUMPS + METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			// Logs criterias even when it was never attached to data, so a logged {} means no
			// filter went out.
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrievePetrolPumps, against the gardens object. A keyword search here also
	 * matches the zone column, so the OR array has four entries.
	 */
	public static String retrieveGardens(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				// With startIndex 40 and count -1, only start_index 40 is sent, so the page size
				// is left to the server.
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				// The fourth entry adds zone to the columns the keyword is compared with, reusing
				// the shared LIKE value object.
				JSONObject rangeCriteriaLowerLimitZone = new JSONObject();

				rangeCriteriaLowerLimitZone.put("zone", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitZone);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					// A single id such as "12" contains no comma and produces the one-element list
					// ["12"].
					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_GARDENS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveGardens, including the zone column in keyword search, but against
	 * the libraries object.
	 */
	public static String retrieveLibraries(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				// Count mode here also skips start_index and count even when they are not -1;
				// those values matter only when rows are requested.
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				JSONObject rangeCriteriaLowerLimitZone = new JSONObject();

				rangeCriteriaLowerLimitZone.put("zone", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitZone);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				// The comparisons ignore case, so "ALL" or "all" disables the area filter just as
				// "All" does.
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_LIBRARIES
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same three-column keyword search and area filter as retrievePetrolPumps, against the
	 * restaurants object.
	 */
	public static String retrieveRestaurants(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				// In count mode with no filter, the whole params object is
				// {"require_count":true,"require_result":false}.
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					// A leading comma yields a leading empty piece that split keeps: ",5" gives ""
					// and "5", and only "5" reaches the IN list.
					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD,
					OBJECT_RESTAURANTS + METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the cafes object.
	 */
	public static String retrieveCafes(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				// A null searchKeyword makes JSONObject.put remove the "value" key, so the LIKE
				// entries then carry only operator and case_sensitive.
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					// An areaId made only of commas, such as ",,", splits into no pieces at all,
					// so the request carries an IN condition with an empty list.
					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_CAFES
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the post offices object.
	 */
	public static String retrievePostOffices(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				// Only -1 suppresses these keys, so startIndex 0 with count 0 sends both keys with
				// the value 0.
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			// fromSearch takes priority over areaId: when it is true, any area ids passed in are
			// not sent.
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_POST_OFFICES
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the shopping malls object; keyword search
	 * covers address, name and area.
	 */
	public static String retrieveShoppingMalls(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				// The keyword is sent as given, and any LIKE wildcard handling is left to the
				// server.
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					// Pieces are not trimmed, so "3, 7" sends "3" and " 7" with its leading space.
					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD,
					OBJECT_SHOPPING_MALLS + METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the temples object.
	 */
	public static String retrieveTemples(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				// The same name-ascending sort as the other listings, so pages fetched with
				// increasing startIndex follow one stable order for unchanged data.
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				// The areaId checks run only when fromSearch is false, so a null areaId is
				// harmless in search mode.
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_TEMPLES
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the doctors object. retrieveDoctorHospitals is
	 * a separate call that fetches the hospitals linked to a doctor by id.
	 */
	public static String retrieveDoctors(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			// Keyword mode sends the three-entry OR array, while area mode sends a one-entry OR
			// array, so the server always finds criterias.OR as an array.
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_DOCTORS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the hospitals object, filtered by area or
	 * keyword.
	 */
	public static String retrieveHospitals(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_HOSPITALS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Fetches the hospital records whose hospital-id key is among hospitalArray. It sends no
	 * paging and no sort, so all matches come back in one reply, and it shares the hospitals
	 * search operation with retrieveHospitals.
	 */
	public static String retrieveDoctorHospitals(Context context,
			ArrayList<String> hospitalArray) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			JSONObject criterias = new JSONObject();
			JSONArray criteriaArray = new JSONArray();

			JSONArray areaIdJsonArray = new JSONArray();
			// Ids are copied in list order without skipping blanks, unlike the areaId loops. An
			// empty list sends IN with [], and a null list throws at size(), which leaves the
			// request with no pairs.
			for (int a = 0; a < hospitalArray.size(); a++) {
				areaIdJsonArray.put(hospitalArray.get(a));
			}
			JSONObject areaCriteriaInner = new JSONObject();
			JSONObject areaRangeInnerCriteria = new JSONObject();

			areaRangeInnerCriteria.put("operator", "IN");
			areaRangeInnerCriteria.put("value", areaIdJsonArray);
			areaCriteriaInner.put("oursurat_hospital_id",
					areaRangeInnerCriteria);

			criteriaArray.put(areaCriteriaInner);

			criterias.put("OR", criteriaArray);
			data.put("criterias", criterias);

			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_HOSPITALS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Pages through, counts or searches the ATMs of one bank. bankId is a plain key in criterias,
	 * next to any "OR" array, and it is sent in every mode, count mode included.
	 */
	public static String retrieveATMs(Context context, String bankId,
			String areaId, int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			// bankId is put before either branch, so criterias is never empty unless bankId is
			// null, in which case JSONObject.put removes the key.
			criterias.put("bankId", bankId);
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				// Unlike the listings without an extra key, the search branch does not attach
				// criterias itself; the put after the if/else does.
				criterias.put("OR", criteriaArray);
			}

			else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			// Runs in every case, so with no keyword and no area filter the request still carries
			// criterias holding only bankId.
			data.put("criterias", criterias);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_ATMS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Lists, counts or searches banks. The keyword is compared only with name and area, with no
	 * address entry, so the OR array has two items.
	 */
	public static String retrieveBanks(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				// The shared LIKE value is built without an address wrapper; it is used only for
				// the name and area entries that follow.
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_BANKS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same shape as retrieveATMs, with bankId always present in criterias, but against the bank
	 * branches object.
	 */
	public static String retrieveBankBranches(Context context, String bankId,
			String areaId, int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			// As in retrieveATMs, bankId goes into criterias before the keyword or area entries
			// are added, so both combinations carry it.
			criterias.put("bankId", bankId);
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
			}

			else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			// Attaches criterias whether or not a branch added an OR array, so bankId alone is
			// enough to send a criterias object.
			data.put("criterias", criterias);
			nameValuePairs.add(new BasicNameValuePair(METHOD,
					OBJECT_BANK_BRANCHES + METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the schools object.
	 */
	public static String retrieveSchools(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				// A filter for one area, such as "8", produces
				// {"OR":[{"area":{"operator":"IN","value":["8"]}}]} under criterias.
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_SCHOOLS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the colleges object.
	 */
	public static String retrieveColleges(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				// As in every listing, the sort keys go out only in row mode, right after the
				// optional paging keys.
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_COLLEGES
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Same builder as retrieveRestaurants, against the hotels object.
	 */
	public static String retrieveHotels(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_HOTELS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Like retrieveATMs, but the key placed in criterias before branching is zoneId. It is
	 * therefore sent in every mode, alongside any keyword or area OR array.
	 */
	public static String retrieveCivicCenters(Context context, String zoneId,
			String areaId, int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				data.put("sort_column", "name");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			// A null zoneId is removed by JSONObject.put, and criterias then holds only whatever
			// the branches add.
			criterias.put("zoneId", zoneId);
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			// The unconditional attach means that even a request with no keyword and no area ids
			// still sends {"zoneId":…} as its criterias.
			data.put("criterias", criterias);
			nameValuePairs.add(new BasicNameValuePair(METHOD,
					OBJECT_CIVIC_CENTERS + METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}
	
	/**
	 * Same builder as retrieveRestaurants, against the corporator wards object, except that rows
	 * are sorted by wardNo instead of name.
	 */
	public static String retrieveCorporatorWards(Context context, String areaId,
			int startIndex, int count, boolean isCountRequired,
			boolean fromSearch, String searchKeyword) {

		String response = "";

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			if (isCountRequired) {
				data.put("require_count", true);
				data.put("require_result", false);
			} else {
				if (startIndex != -1)
					data.put("start_index", startIndex);
				if (count != -1)
					data.put("count", count);
				// This is the only listing that sorts by a column other than name. How wardNo
				// values compare is decided by the server.
				data.put("sort_column", "wardNo");
				data.put("sort_direction", "ASC");
			}
			JSONObject criterias = new JSONObject();
			if (fromSearch) {
				JSONArray criteriaArray = new JSONArray();

				JSONObject areaCriteria = new JSONObject();
				JSONObject areaCriteriaValue = new JSONObject();
				areaCriteriaValue.put("operator", "LIKE");
				areaCriteriaValue.put("value", searchKeyword);
				areaCriteriaValue.put("case_sensitive", false);
				areaCriteria.put("address", areaCriteriaValue);

				criteriaArray.put(areaCriteria);

				JSONObject rangeCriteriaLowerLimit = new JSONObject();

				rangeCriteriaLowerLimit.put("name", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimit);

				JSONObject rangeCriteriaLowerLimitArea = new JSONObject();

				rangeCriteriaLowerLimitArea.put("area", areaCriteriaValue);

				criteriaArray.put(rangeCriteriaLowerLimitArea);

				criterias.put("OR", criteriaArray);
				data.put("criterias", criterias);
			} else {
				if (areaId != null && !areaId.equalsIgnoreCase("")
						&& !areaId.equalsIgnoreCase("-1")
						&& !areaId.equalsIgnoreCase("All")) {
					JSONArray criteriaArray = new JSONArray();

					String areaIds[] = areaId.split(",");

					JSONArray areaIdJsonArray = new JSONArray();
					for (int a = 0; a < areaIds.length; a++) {
						if (areaIds[a] != null
								&& !areaIds[a].equalsIgnoreCase("")) {
							areaIdJsonArray.put(areaIds[a]);
						}
					}
					JSONObject areaCriteriaInner = new JSONObject();
					JSONObject areaRangeInnerCriteria = new JSONObject();

					areaRangeInnerCriteria.put("operator", "IN");
					areaRangeInnerCriteria.put("value", areaIdJsonArray);
					areaCriteriaInner.put("area", areaRangeInnerCriteria);

					criteriaArray.put(areaCriteriaInner);

					criterias.put("OR", criteriaArray);
					data.put("criterias", criterias);
				}
			}
			nameValuePairs.add(new BasicNameValuePair(METHOD,
					OBJECT_CORPORATOR_WARDS + METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("data" + criterias.toString() + " ");
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Saves a rating through the named saveRating endpoint instead of the generic add. It sends
	 * the module id, object id, user id, rating, comment and title flat in one DATA JSON.
	 */
	public static String addReview(Context context, String moduleId,
			String objectId, String userId, float rating, String comment,
			String title) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("moduleId", moduleId);
			data.put("objectId", objectId);
			data.put("userId", userId);
			// The float widens to double when it is put. 3.5f stays 3.5, but 3.7f is serialised as
			// 3.700000047683716. A NaN or infinite rating makes put throw, so the request is then
			// sent with no pairs.
			data.put("rating", rating);
			data.put("comment", comment);
			data.put("title", title);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_CUSTOM_SERVICES
				+ METHOD_SAVE_RATING, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Removes one rating through the named deleteRating endpoint; the rating id is the only value
	 * sent.
	 */
	public static String deleteReview(Context context, String ratingId) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("ratingId", ratingId);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));

		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX_CUSTOM_SERVICES
				+ METHOD_DELETE_RATING, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Changes the rating and comment of an existing rating record through update_fields on the
	 * ratings object. The title is not part of this update.
	 */
	public static String updateReview(Context context, String oursurat_rating_id,
			float rating, String comment) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("oursurat_rating_id", oursurat_rating_id);
			JSONObject fields = new JSONObject();
			fields.put("rating", rating);
			fields.put("comment", comment);

			// The literal "fields" is the same key held by FIELDS, so this request has the same
			// shape as the user updates.
			data.put("fields", fields);
			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_RATINGS
					+ METHOD_UPDATE));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX,
				nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}
	
	/**
	 * Searches ratings using plain equality criteria on moduleId, objectId and userId. These are
	 * plain values, unlike the operator objects used in the listings. No paging or sort is sent,
	 * so every matching rating comes back in one reply.
	 */
	public static String retrieveCurrentUserReview(Context context, String moduleId,
			String objectId, String userId) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			JSONObject criterias = new JSONObject();
			criterias.put("moduleId", moduleId);
			criterias.put("objectId", objectId);
			criterias.put("userId", userId);
			data.put("criterias", criterias);

			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_RATINGS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX,
				nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Fetches one page of other users' reviews from the named retrieveOtherUsersReview endpoint.
	 * start_index and count go flat in DATA and are always sent, because -1 gets no special
	 * handling here.
	 */
	public static String retrieveOtherUsersReview(Context context, String moduleId,
			String objectId, String userId, int start_index, int count) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("moduleId", moduleId);
			data.put("objectId", objectId);
			data.put("userId", userId);
			data.put("start_index", start_index);
			data.put("count", count);
			nameValuePairs.add(new BasicNameValuePair(DATA, data.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The endpoint path is the custom-services prefix followed by
		// METHOD_RETRIEVE_OTHER_USERS_REVIEW, which has no slash of its own.
		response = RequestManager.callPost(URL_PREFIX_CUSTOM_SERVICES
				+ METHOD_RETRIEVE_OTHER_USERS_REVIEW, nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}

	/**
	 * Counts the ratings for one module and object whose userId differs from the given one, using
	 * the generic search in count mode. A caller can pair it with retrieveOtherUsersReview to work
	 * out how many pages exist.
	 */
	public static String retrieveOtherUsersReviewCount(Context context, String moduleId,
			String objectId, String userId) {

		String response = "";
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		try {
			JSONObject data = new JSONObject();
			data.put("require_count", true);
			data.put("require_result", false);
			JSONObject criterias = new JSONObject();
			criterias.put("moduleId", moduleId);
			criterias.put("objectId", objectId);
			JSONObject userIdJoinCriteria = new JSONObject();
			// userId is given as an operator object, {"operator":"NOT","value":userId}, instead of
			// a plain value, so this criterion excludes the given user while moduleId and objectId
			// stay plain equality matches.
			userIdJoinCriteria.put("operator", "NOT");
			userIdJoinCriteria.put("value", userId);
			criterias.put("userId", userIdJoinCriteria);
			data.put("criterias", criterias);

			nameValuePairs.add(new BasicNameValuePair(METHOD, OBJECT_RATINGS
					+ METHOD_SEARCH));
			nameValuePairs.add(new BasicNameValuePair(PARAMS, data.toString()));
			Debugger.logE("name value pair" + nameValuePairs + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		response = RequestManager.callPost(URL_PREFIX,
				nameValuePairs);
		Debugger.logE("Response " + response);
		if (response == null || response.equalsIgnoreCase("")) {
			response = "";
		}
		return response;
	}
}
