/*
 * Connects the profile screens to the server and to local storage. Each fetch or update builds a
 * request whose listeners pass the parsed result or the error to a DataOperationListener. Some
 * responses are also written into the profile DAO. Requests go either onto the inherited service
 * or onto RequestManager.Instance. The inherited dao holds the cached profile list, the current
 * profile, a current id, disease categories and modules. LocalDao instances keep flags and
 * per-profile settings. Profile upload is the only multipart path: it goes through Ion, and
 * ProfileUpdateCallback decides whether to run it again with one attempt fewer.
 */
package fr.sybenex.bewellconnect.profile.operator;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.LoginResponse;
import com.google.gson.Gson;
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.async.http.body.StringPart;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.profile.json.CreateProfileJsonBuilder;
import fr.sybenex.bewellconnect.network.json.JsonObjectRequest;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalType;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.ContactPOST;
import fr.sybenex.bewellconnect.profile.data.holders.ContactSystem;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseCategoryItem;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.Telecom;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.dao.ProfileDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type argument makes the inherited dao field a ProfileDao, which the methods below read and
 * write directly.
 */
public class ProfileDataOperator extends BaseDaoOperator<ProfileDao> {
	
	/**
	 * Log tag, used when fetchSimplifiedProfiles reports how many profiles it parsed.
	 */
	public static final String TAG_PROFILE = "ProfileDataOperator";
	/**
	 * Private LocalDao used only for the refresh flag; per-profile settings further down go
	 * through Dao.localDao(), and language goes through the factory's LocalDao.
	 */
	private LocalDao localDao;
	/**
	 * Key for the refresh flag, stored with the HeapDisk storage type.
	 */
	private static final String REFRESH_FLAG = "refresh_flag";
	private static final String CONTENT_TYPE_KEY = "Content-Type";
	private static final String APPLICATION_JSON_KEY = "application/json";

	private static final String LANGUAGE = "LANGUAGE";
	private static final String FIRST_TIME_IN_SETTINGS = "FIRST_TIME_IN_SETTINGS";

	/**
	 * Takes its ProfileDao from DaoFactory and creates its own LocalDao on the given context.
	 */
	public ProfileDataOperator(Context context, ExecutorService service) {
		super(context, DaoFactory.getFactory().getProfileDao(), service);
		localDao = new LocalDao(context);
	}

	/**
	 * Sends a request with method code 3 to the given URL; the listener gets true on a non-null response
	 * and false on error.
	 */
	private void sendBooleanRequest(String postUrl, final DataOperationListener<Boolean, Exception> listener) {
		JsonObjectRequest req = new JsonObjectRequest(3, postUrl, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// When the response is null, neither callback fires, so the listener hears nothing
				// for that request.
				if (response != null && listener != null) {
					listener.onDataSuccess(true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors come back through onDataSuccess(false), not onDataError, so callers must
				// check the Boolean value rather than wait for an error callback.
				if (listener != null) {
					listener.onDataSuccess(false);
				}
			}
		});

		service.addRequest(req);
	}

	public ProfileListResponse getCurrentProfile(){
		if(dao == null){
			new ProfileListResponse();
		}
		// May return null when no profile is current; updateGoals and getCurrentProfileId2 check
		// for that before use.
		return dao.getCurrent();
	}

	public void saveProfile(ProfileListResponse current) {
		dao.save(current);
	}



	/**
	 * Uploads the profile as a multipart request. When the server answers that the session expired,
	 * the profiles are fetched again and the upload is retried after one second with one retry less.
	 * Reports an error once no retries are left.
	 */
	public void uploadProfile(final ProfileListResponse current, final DataOperationListener<ProfileListResponse, Exception> listener, final int i, List<Measurement> measures) {

		// i counts the attempts left. Each expired-session answer calls back here with i - 1, so a
		// first call with i = 3 allows three uploads and then reaches the error branch.
		if(i > 0){
			// The timestamp is taken on every call, so a retried upload sends a fresh updateDate.
			String updateDate = DateUtils2.formatDate(new Date());

			// The endpoint is whatever API.at returns for these arguments, with "profile"
			// appended.
			Builders.Any.B load = Ion.with(context).load(API.at("services/", "https://api.example/services/") + "profile");

			// The builder gathers every profile field into the single JSON object sent as the
			// "patient" part.
			CreateProfileJsonBuilder jsonBuilder = new CreateProfileJsonBuilder(context);
			jsonBuilder.setProfileId(current.getId());
			// The profile's own e-mail and phone are the first of each in its telecom list; "" when it has none.
			String email = "";
			String phone = "";
			if (current.getTelecom() != null) {
				for (Telecom telecom : current.getTelecom()) {
					if (email.isEmpty() && telecom.getSystem() == ContactSystem.EMAIL && telecom.value != null) email = telecom.value;
					if (phone.isEmpty() && telecom.getSystem() == ContactSystem.PHONE && telecom.value != null) phone = telecom.value;
				}
			}
			jsonBuilder.setEmail(email);
			jsonBuilder.setPhone(phone);
			jsonBuilder.setBirthDate(current.getBirthDay());
			jsonBuilder.setGender(current.getGenderEnum());

			jsonBuilder.setMorphology(current.getMorphologyEnum());
			// First and last name travel together in the address field, joined by ';', so "A" and
			// "B" become "A;B".
			jsonBuilder.setAddress(current.getFirstName() + ";" + current.getLastName());
			// Pseudo is sent as the note, and the medical note is sent as the comment.
			jsonBuilder.setNote(current.getPseudo());
			jsonBuilder.setComment(current.getMedicalNote());
			jsonBuilder.setMedicalHistory(current.getMedicalHistory());
			jsonBuilder.setMeasurements(measures);
			jsonBuilder.setValues(current.getDailyActivity());

			JSONObject json = jsonBuilder.build();

			// The JSON goes as a string part with an application/json content type, not as the
			// request body.
			Part part = new StringPart("patient", json.toString());
			part.setContentType(APPLICATION_JSON_KEY);
			load.addMultipartParts(part);

        // The photo file is attached only when the profile says its photo is local; it is read
        // from getPhotoPath and labelled as PNG.
        if(current.isPhotoLocaly()){
        Part photo = new FilePart("file", new File(current.getPhotoPath()));
        photo.setContentType("image/png");
        load.addMultipartParts(photo);
        }

			// The header is "token_type access_token", for example "Bearer abc". It is added only
			// when both values are non-null; otherwise the upload goes without Authorization.
			LoginResponse loginToken = Dao.auth().getLoginToken();

			String authToken = null;
			String scope = null;
			if(loginToken != null){
				authToken = loginToken.access_token;
				scope = loginToken.token_type;
			}

			if(scope != null && authToken != null) {
			load.addHeader("Authorization", scope + " " + authToken);
			}

		load.addMultipartParts(new StringPart("updateDate", updateDate));

		// The callback keeps current, i and measures so that a retry can rebuild exactly the same
		// upload.
		load.asJsonObject().setCallback(new ProfileUpdateCallback(this,listener, current, i, measures));
		}else {
			// The listener must not be null here, because it is called without a check.
			listener.onDataError(new Exception("maxim retries reached"));
		}


	}

	/**
	 * When there is no current profile, no request is made and the listener is never called.
	 */
	public void fetchContacts(final DataOperationListener<Contact[], Exception> listener) {
		String concatenatedId = null;

		if(Dao.profile().getCurrentProfile() != null) {
			concatenatedId = Dao.profile().getCurrentProfile().getId();

			// The contacts URL is built from the current profile's id, not from an argument.
			String url = API.GET_CONTACTS.buildUrl(concatenatedId);
			GsonRequest request = new GsonRequest.GsonRequestBuilder<Contact[]>(url,
					API.GET_CONTACTS.method).setClass(Contact[].class)
					.setListener(new Response.Listener<Contact[]>() {
						@Override
						public void onResponse(Contact[] response) {
							listener.onDataSuccess(response);
						}
					}).setErrorListener(new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.onDataError(error);
						}
					}).build();
			service.addRequest(request);
		}
	}

	public void fetchSimplifiedProfiles(final DataOperationListener<ProfileListResponse[], Exception> listener, Object... extras) {
		// Queued on RequestManager.Instance rather than on the inherited service. The listener may
		// be null; ProfileUpdateCallback calls this with null only to trigger the fetch.
		RequestManager.Instance.addRequest(new GsonRequest<ProfileListResponse[]>(API.SIMPLIFIED_PROFILE.buildUrl(), ProfileListResponse[].class, new Response.Listener<ProfileListResponse[]>() {
			@Override
			public void onResponse(ProfileListResponse[] response) {
				if(response != null) Logs.e(TAG_PROFILE,"Profiles parsed: " + response.length);
				// The response is handed to saveProfiles before the listener is told, and this
				// happens even when the response is null.
				dao.saveProfiles(response);
				if(listener != null) listener.onDataSuccess(response);
			}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Logs.e(error);
					if(listener != null) listener.onDataError(error);
				}
			}));
	}

	/**
	 * Clears only the current profile in the DAO; clearProfiles clears the cache.
	 */
	public void resetCache() {
		dao.clearCurrent();
	}

	public void saveLanguage(String language) {
		DaoFactory.getFactory().getLocalDao().saveLanguage(language);
	}

	/**
	 * The id is appended directly to the base URL, with method code 0, and the result is parsed as
	 * a MedicalHistoryInfo array.
	 */
	public void fetchMedicalHistory(final String id, final DataOperationListener<MedicalHistoryInfo[], Exception> listener) {
		GsonRequest.GsonRequestBuilder<MedicalHistoryInfo[]> builder = new GsonRequest.GsonRequestBuilder<MedicalHistoryInfo[]>(API.GET_MEDICAL_HISTORY.buildUrl() + id, 0);

		builder.setListener(new Response.Listener<MedicalHistoryInfo[]>() {
			@Override
			public void onResponse(MedicalHistoryInfo[] response) {
				listener.onDataSuccess(response);
			}
		});

		builder.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onDataError(error);
			}
		});

		builder.setClass(MedicalHistoryInfo[].class);

		service.addRequest(builder.build());
	}

	public void sendProfileUid(String profileSystemId, String uid, Date expireDate, final DataOperationListener<UidResponse, VolleyError> listener) {
		// A null expireDate is sent as 0 milliseconds.
		UidResponse response = new UidResponse(uid, profileSystemId, expireDate != null?expireDate.getTime():0);
		String postData = new Gson().toJson(response);

		// The UidResponse serialized by Gson is posted with method code 1, and the answer is
		// parsed back into a UidResponse.
		GsonRequest.GsonRequestBuilder<UidResponse> builder = new GsonRequest.GsonRequestBuilder<UidResponse>(API.SEND_PROFILE_UID.buildUrl(), 1);

		builder.setPostData(postData);
		System.out.println("sendUid postData="+postData);

		builder.setListener(new Response.Listener<UidResponse>() {
			@Override
			public void onResponse(UidResponse response) {
				listener.onDataSuccess(response);
			}
		}).setClass(UidResponse.class).setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onDataError(error);
			}
		});
		service.addRequest(builder.build());
	}

	public void updateGoals(String currentProfileId, Goal[] currentGoals, final DataOperationListener dataOperationListener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put(CONTENT_TYPE_KEY, APPLICATION_JSON_KEY);

		// The goals array is sent as JSON to the goal URL for this profile id, with an explicit
		// JSON content type.
		GsonRequest request = new GsonRequest<Goal[]>(API.GOAL.buildUrl(currentProfileId), API.GOAL.method, Goal.toJsonArray(currentGoals),headers,  Goal[].class, new Response.Listener<Goal[]>() {
			@Override
			public void onResponse(Goal[] response) {
				// On success, the server's goals replace those of the current profile before it is
				// saved. With no current profile, saveNonNullProfile stores nothing, but the
				// listener is still told.
				ProfileListResponse profile = getCurrentProfile();
				if (profile != null) profile.setNewGoals(response);
				saveNonNullProfile(profile);
				dataOperationListener.onDataSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dataOperationListener.onDataError(error);
			}
		});

		service.addRequest(request);
	}

	/**
	 * Ids are joined with commas, so ["a","b","c"] becomes "contactIds=a,b,c"; an empty list
	 * leaves the parameter empty.
	 */
	public void deleteContacts(List<String> selectedIds, final DataOperationListener<Boolean, Exception> dataOperationListener) {
		String path = API.PROFILE_DELETE_CONTACTS.buildUrl();
		String concatenatedId = "";
		for (int i = 0; i < selectedIds.size(); i++) {
			concatenatedId += i != selectedIds.size() - 1 ? selectedIds.get(i) + "," : selectedIds.get(i);
		}
		path += "?contactIds=" + concatenatedId;

		// Goes through sendBooleanRequest, so the listener sees only true or false.
		sendBooleanRequest(path, dataOperationListener);
	}

	public void updateContacts(List<ContactPOST> contactItems, String currentProfileId, final DataOperationListener<ContactPOST[], Exception> dataOperationListener) {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put(CONTENT_TYPE_KEY, APPLICATION_JSON_KEY);

		// Contacts are serialized by Gson and then reparsed into a JSONArray for the request body.
		// A parse failure is only logged.
		Gson gson = new Gson();
		String json = gson.toJson(contactItems);
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(json);
		} catch (JSONException e) {
			Logs.e(e);
		}

		GsonRequest request = new GsonRequest<ContactPOST[]>(API.PROFILE_CONTACTS.buildUrl(currentProfileId), API.PROFILE_CONTACTS.method, jsonArray, headers, ContactPOST[].class, new Response.Listener<ContactPOST[]>() {
			@Override
			public void onResponse(ContactPOST[] response) {
				dataOperationListener.onDataSuccess(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors reach the listener as onDataSuccess(null), so callers tell failure apart
				// by the null array.
				dataOperationListener.onDataSuccess(null);
			}
		});

		RequestManager.Instance.addRequest(request);
	}

	/**
	 * Reads the same DAO currentId that setDiseaseCategoriesLanguage writes and
	 * getDiseaseCategoriesLanguage returns.
	 */
	public String getSessionKey() {
		return dao.getCurrentId();
	}

	public Language getLanguage() {
		return DaoFactory.getFactory().getLocalDao().getLanguage();
	}

	public void saveRefreshFlag(boolean refreshFlag) {
		localDao.save(REFRESH_FLAG, Boolean.valueOf(refreshFlag), LocalDao.StorageType.HeapDisk);
	}

	public boolean isRefreshFlagSet() {
		Boolean savedFlag = (Boolean) localDao.load(REFRESH_FLAG, LocalDao.StorageType.HeapDisk);
		// A flag that was never saved reads as false.
		return savedFlag != null ? savedFlag.booleanValue() : false;
	}

	/**
	 * Replaces the cached profile list, whereas fetchSimplifiedProfiles stores its result through
	 * saveProfiles.
	 */
	public void cacheProfiles(ProfileListResponse[] simplifiedProfiles) {
		dao.replaceProfiles(simplifiedProfiles);
	}

	public boolean isModuleActive(Module module){
		return dao.hasModule(module);
	}

	/**
	 * Acts only when the DAO holds a current profile; it then passes
	 * Dao.profile().getCurrentProfile() to setActive.
	 */
	public void removeCurrentProfile() {
		ProfileListResponse current = dao.getCurrent();
		if(current != null) dao.setActive(Dao.profile().getCurrentProfile());
	}

	@Override
	public void cleanUp() {
		// Does the same as removeCurrentProfile before the base class cleanup runs.
		ProfileListResponse current = dao.getCurrent();
		if(current != null) dao.setActive(Dao.profile().getCurrentProfile());
		super.cleanUp();
	}

	public void saveModule(Module devAdapter) {
		dao.saveModule(devAdapter);
	}

	/**
	 * A null profile is skipped silently; updateGoals and ProfileUpdateCallback rely on this.
	 */
	public void saveNonNullProfile(ProfileListResponse current2) {
		if(current2 != null) 	dao.save(current2);
	}

	public void setDiseaseCategoriesLanguage(String currentId) {
		// A null or empty id leaves the stored currentId unchanged.
		if(currentId != null && !"".equals(currentId)){
			dao.setCurrentId(currentId);
		}
	}

	public String getDiseaseCategoriesLanguage() {
		return dao.getCurrentId();
	}

	public void fetchMedicalHistoryList(final String id, final DataOperationListener<MedicalListResponse, Exception> listener) {

		// The id is upper-cased before it is placed in the URL, so a null id throws here before
		// any request is made.
		String uppercase = id.toUpperCase();
		GsonRequest.GsonRequestBuilder<MedicalListResponse> builder = new GsonRequest.GsonRequestBuilder<MedicalListResponse>(API.MEDICAL_HISTORY_LIST.buildUrl(null, uppercase, null), 0);

		builder.setListener(new Response.Listener<MedicalListResponse>() {
			@Override
			public void onResponse(MedicalListResponse response) {
				listener.onDataSuccess(response);
			}
		}).setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onDataError(error);
			}
		}).setClass(MedicalListResponse.class);

		service.addRequest(builder.build());
	}

	public void saveDiseaseCategories(List<DiseaseCategoryItem> categories) {
		// A null or empty list leaves the stored categories unchanged.
		if (categories != null && !categories.isEmpty()) {
			dao.saveCategories(categories);
		}
	}

	public List<DiseaseCategoryItem> getDiseaseCategories() {
		return dao.getCategories();
	}

	/**
	 * Returns null when no profile is current.
	 */
	public String getCurrentProfileId2(){
		String currentId = null;
		ProfileListResponse current = dao.getCurrent();
		if(current != null) {
			currentId= current.getId();
		}
		return currentId;
	}

	/**
	 * Ids are joined the same way as in deleteContacts, under "idList", and the listener gets only
	 * true or false.
	 */
	public void fetchProfilesByIds(List<String> ids, final DataOperationListener<Boolean, Exception> listener) {
		String url = API.PROFILE.buildUrl();
		String concatenatedId = "";
		for(int i = 0; i < ids.size(); i++){
			concatenatedId += (i != ids.size() - 1 ) ? ids.get(i) + "," : ids.get(i);
		}
		url += "?idList=" + concatenatedId;

		sendBooleanRequest(url, listener);
	}

	public void clearProfiles() {
		dao.clearCache();
	}

	public void fetchProfile(String id, final DataOperationListener<ProfileListResponse, Exception> listener) {
		RequestManager.Instance.addRequest(new GsonRequest<ProfileListResponse[]>(API.PROFILE.buildUrl(id), ProfileListResponse[].class, new Response.Listener<ProfileListResponse[]>() {
			@Override
			public void onResponse(ProfileListResponse[] response) {
				// The first profile is saved and reported only when a listener is present. With a
				// null listener, nothing is stored.
				if(listener != null){
					if(response.length >= 1) {
						dao.save(response[0]);
						listener.onDataSuccess(response[0]);
					} else if(response.length == 0){
						// An empty array is reported as onDataError with a null exception.
						listener.onDataError(null);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logs.e(error);
				if(listener != null) listener.onDataError(error);
			}
		}));
	}

	/**
	 * Same as fetchProfile, except the returned profile is not saved to the DAO.
	 */
	public void fetchProfileNoCache(String id, final DataOperationListener<ProfileListResponse, Exception> listener) {
		RequestManager.Instance.addRequest(new GsonRequest<ProfileListResponse[]>(API.PROFILE.buildUrl(id), ProfileListResponse[].class, new Response.Listener<ProfileListResponse[]>() {
			@Override
			public void onResponse(ProfileListResponse[] response) {
				if(listener != null){
					if(response.length >= 1) {
						listener.onDataSuccess(response[0]);
					} else if(response.length == 0){
						listener.onDataError(null);
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logs.e(error);
				if(listener != null) listener.onDataError(error);
			}
		}));
	}

	public void fetchProfileUid(String id, final DataOperationListener<UidResponse, Exception> listener) {
		// Queued on RequestManager.Instance; a null listener makes both outcomes no-ops apart from
		// logging the error.
		RequestManager.Instance.addRequest(new GsonRequest<UidResponse>(API.PROFILE_UID.buildUrl(id), UidResponse.class, new Response.Listener<UidResponse>() {
			@Override
			public void onResponse(UidResponse response) {
				if (listener != null) {
					listener.onDataSuccess(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logs.e(error);
				if (listener != null) {
					listener.onDataError(error);
				}
			}
		}));
		}

		public ProfileListResponse[] getCachedProfiles() {
			return dao.getProfiles();

		}

	public String getSavedLanguage() {
		return DaoFactory.getFactory().getLocalDao().getSavedLanguage();
	}

	public boolean isDailyActivityConfirmed() {
		// The key is scoped by the current profile id, so id "42" reads
		// "42.CONFIRMED_DAILY_ACTIVITY". It defaults to false and needs a current profile.
		String key = Dao.profile().getCurrentProfile().getId() + ".CONFIRMED_DAILY_ACTIVITY";
		return Dao.localDao().load(key, false);
	}

	public void markDailyActivityConfirmed() {
			String key = Dao.profile().getCurrentProfile().getId() + ".CONFIRMED_DAILY_ACTIVITY";
			// Stored with the Sp storage type under the same per-profile key that
			// isDailyActivityConfirmed reads.
			Dao.localDao().save(key, true, LocalDao.StorageType.Sp);
	}

	public WeightGoalType getWeightGoalType() {
		String key = Dao.profile().getCurrentProfile().getId() + ".WEIGHT_GOAL_TYPE";
		// A profile with no saved goal type falls back to the KEEP code before it is mapped back
		// by getByCode.
		int stored = Dao.localDao().load(key, WeightGoalType.KEEP.code);
		return WeightGoalType.getByCode(stored);
	}

	public void saveWeightGoalType(WeightGoalType goalType) {
		String key = Dao.profile().getCurrentProfile().getId() + ".WEIGHT_GOAL_TYPE";
		// Only the enum's code is stored, under a key scoped to the current profile.
		Dao.localDao().save(key, goalType.code, LocalDao.StorageType.Sp);
	}

	public List<DiseaseItem> getMatchingDiseases(List<String> diseaseCodes) {


		// Walks the disease categories in their stored order and keeps each disease whose code is
		// in diseaseCodes. The contains check drops repeats across categories. No categories gives
		// an empty list, and diseaseCodes must not be null.
		List<DiseaseCategoryItem> categories = Dao.profile().getDiseaseCategories();
		List<DiseaseItem> result = new ArrayList<DiseaseItem>();

		if(categories != null && !categories.isEmpty()) {
			for(DiseaseCategoryItem category: categories){
				if(category.getDiseases() != null && !category.getDiseases().isEmpty()){
					for(DiseaseItem disease: category.getDiseases()){
						if(diseaseCodes.contains(disease.getCode()) && !result.contains(disease)){
						result.add(disease);
						}
					}
				}
			}
		}
		return result;
	}
}
