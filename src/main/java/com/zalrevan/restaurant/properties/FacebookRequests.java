/*
 * Builds a Graph places search around a location and asks for the fixed place fields plus any
 * extra ones as a single comma-joined fields parameter. getResults then unwraps the answer into a
 * list of GraphPlace, or null. The two methods share only the field names in Constants.
 */
package com.zalrevan.restaurant.properties;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphPlace;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds the Graph place search and reads its answer.
 */
public class FacebookRequests {

	/**
	 * These fields are requested on every search, whatever the caller adds.
	 */
	private static final List<String> PLACE_FIELDS = Arrays.asList(Constants.ID, Constants.NAME,
			Constants.LOCATION, Constants.CATEGORY, Constants.CATEGORY_LIST, Constants.PHONE, Constants.WEBSITE,
			Constants.HOURS, Constants.PARKING, Constants.PRICE, Constants.SERVICES, Constants.SPECIALTIES);

	public static Request createRequestForPlace(Location location, int radiusInMeters, int resultsLimit,
			String searchText, Set<String> extraFields, Session session) {
		// No callback is attached; the caller executes the request and reads the Response, for
		// example with getResults.
		Request request = Request.newPlacesSearchRequest(session, location, radiusInMeters, resultsLimit,
				searchText, null);
		// Copying into a new HashSet leaves the caller's set unchanged and merges duplicates.
		// Extra fields {"picture", Constants.NAME} give Constants.NAME only once. extraFields must
		// not be null, so pass an empty set when there is nothing to add. The join order follows
		// the HashSet and is not fixed.
		Set<String> fields = new HashSet<String>(extraFields);
		fields.addAll(PLACE_FIELDS);
		Bundle parameters = request.getParameters();
		parameters.putString(Constants.FIELDS_PARAMETER_FACEBOOK, TextUtils.join(Constants.COMMA, fields));
		// The bundle is set back so the new fields parameter holds whether or not getParameters
		// returned a copy.
		request.setParameters(parameters);
		return request;
	}

	/**
	 * The places of a search response, or null when it holds none.
	 */
	public static List<GraphPlace> getResults(Response response) {
		GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
		// Null when the response carries no graph object, as on an error.
		if (multiResult == null) {
			return null;
		}
		GraphObjectList<com.facebook.model.GraphObject> data = multiResult.getData();
		return data == null ? null : data.castToListOf(GraphPlace.class);
	}
}
