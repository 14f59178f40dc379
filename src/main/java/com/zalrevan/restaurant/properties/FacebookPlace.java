/*
 * Filters Graph places from a search response down to food and drink venues, gives each kept place
 * its distance from a stored Location, and sorts the result nearest first; it also scores and
 * sorts Restaurant lists by distance and favourite count. A place is kept when its category is in
 * validCategories and either it passes every rule in checkIfWithNeedWords or its id contains one
 * of validExceptions. Distances are written as a property on the place's GraphLocation, and
 * sorting reads them back from there, so setDistanceForPlace must run on every kept place before
 * sortPlacesByDistance.
 */
package com.zalrevan.restaurant.properties;

import android.location.Location;
import android.util.Log;

import com.facebook.Response;
import com.facebook.model.GraphLocation;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlace {

	private static final String TAG = FacebookPlace.class.getName();
	/**
	 * Reference point for place distances; if it is null, setDistanceForPlace falls back to
	 * Double.MAX_VALUE.
	 */
	private Location location;

	public FacebookPlace(Location location) {
		this.location = location;
	}

	/**
	 * Returns a new list, possibly empty but never null; a null list from getResults gives an
	 * empty one.
	 */
	public List<GraphPlace> getNormPlaces(Response response) {
		List<GraphPlace> result = new ArrayList<GraphPlace>();
		List<GraphPlace> places = FacebookRequests.getResults(response);
		if (places != null) {
			for (GraphPlace place : places) {
				// A place with no category is dropped here, which also keeps the later equals
				// calls on the category from throwing.
				if (place.getCategory() != null) {
					if (checkIfValidCategory(place.getCategory())) {
						boolean ret = checkIfWithNeedWords(place);
						if (ret || checkIfIsException(place.getId())) {
							setDistanceForPlace(place);
							result.add(place);
						}
					}
				}
				// The cap is checked after every place, kept or not, and ends the scan once 200
				// places are kept; the rest of the response is ignored.
				if (result.size() >= 200) {
					break;
				}
			}
		}
		sortPlacesByDistance(result);
		return result;
	}

	/**
	 * All four rules run and each failure only clears ret, so the result is true only if every
	 * rule passes. For example, a Food/grocery place named Velocity Foods fails twice: its name
	 * has neither RESTAURANT nor FOODHALLEN, and VELOCITY contains the censored word CITY.
	 */
	private boolean checkIfWithNeedWords(GraphPlace place) {
		boolean ret = true;
		boolean isRestaurant = checkIfLocalBusiness(place);
		if (!isRestaurant) {
			ret = false;
		}
		isRestaurant = checkIfCategoryHaveMagicWords(place, Constants.CATEGORY_FOOD_BEVERAGES);
		if (!isRestaurant) {
			ret = false;
		}
		isRestaurant = checkIfCategoryHaveMagicWords(place, Constants.CATEGORY_FOOD_GROCERY);
		if (!isRestaurant) {
			ret = false;
		}

		isRestaurant = checkIfNoCensoredWords(place);
		if (!isRestaurant) {
			ret = false;
		}
		return ret;
	}

	private void sortPlacesByDistance(List<GraphPlace> result) {
		if (result != null) {
			Collections.sort(result, new Comparator<GraphPlace>() {
				@Override
				public int compare(GraphPlace lhs, GraphPlace rhs) {
					// Ascending by the stored distance, parsed from its string form on every
					// comparison; places set to Double.MAX_VALUE go last, and every place must
					// carry the distance property.
					return Double.parseDouble(lhs.getLocation().getProperty(Constants.DISTANCE_PROPERTY_OF_GRAPH_PLACE).toString()) == Double
							.parseDouble(rhs.getLocation().getProperty(Constants.DISTANCE_PROPERTY_OF_GRAPH_PLACE).toString()) ? 0 : Double
							.parseDouble(lhs.getLocation().getProperty(Constants.DISTANCE_PROPERTY_OF_GRAPH_PLACE).toString()) < Double
							.parseDouble(rhs.getLocation().getProperty(Constants.DISTANCE_PROPERTY_OF_GRAPH_PLACE).toString()) ? -1 : 1;
				}
			});
		}
	}

	/**
	 * Distance is cut to whole metres, turned into km and rounded to one place; 12345.6 m gives
	 * 12.345, which Formulas.round makes 12.0. If a location is null, the distance is set to
	 * Double.MAX_VALUE so the place sorts last; a place without a location gets an empty one to
	 * hold it.
	 */
	private void setDistanceForPlace(GraphPlace place) {

		try {
			// distanceBetween writes the distance in metres to index 0 and bearings to indexes 1
			// and 2; only index 0 is read.
			float[] results = new float[3];
			Location.distanceBetween(place.getLocation().getLatitude(), place.getLocation().getLongitude(), location
					.getLatitude(), location.getLongitude(), results);
			// The int cast drops the fraction of a metre before the division into kilometres.
			Double distance = (((int) results[0]) / 1000d);
			distance = Formulas.round(distance, 1);
			distance = results != null ? distance : 0;
			place.getLocation().setProperty(Constants.DISTANCE_PROPERTY_OF_GRAPH_PLACE, distance);
		} catch (NullPointerException e) {
			Log.e(TAG, "onPostExecute", e);
			if (place.getLocation() == null) {
				place.setLocation(GraphObject.Factory.create(GraphLocation.class));
			}
			place.getLocation().setProperty(Constants.DISTANCE_PROPERTY_OF_GRAPH_PLACE, Double.MAX_VALUE);
		}
	}

	private boolean checkIfNoCensoredWords(GraphPlace place) {
		// Matching is a substring search on the upper-cased name, so case does not matter and
		// VELOCITY is rejected for containing CITY; the name must not be null.
		String name = place.getName().toUpperCase();
		for (String word : censoredWords()) {
			if (name.indexOf(word) >= 0) {
				return false;
			}
		}
		return true;
	}

	private boolean checkIfCategoryHaveMagicWords(GraphPlace place, String nameOfCategory) {
		// Only a place whose category equals nameOfCategory exactly must contain a magic word; for
		// example, Food/grocery named Grand Restaurant becomes GRAND RESTAURANT, which contains
		// RESTAURANT and passes.
		if (place.getCategory().equals(nameOfCategory)) {
			String name = place.getName().toUpperCase();
			for (String word : magicValidWords()) {
				if (name.indexOf(word) >= 0) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private boolean checkIfIsException(String id) {
		// Ids are tested by substring rather than equality, so any id that contains an exception
		// id also matches.
		for (String word : validExceptions()) {
			if (id.indexOf(word) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * "Local business" places pass only if one entry of category_list has an id in
	 * validSubCategories(); a bad entry is skipped, and a missing list has none. Other categories
	 * pass.
	 */
	private boolean checkIfLocalBusiness(GraphPlace place) {
		if (place.getCategory().equals(Constants.CATEGORY_LOCAL_BUSINESS)) {
			JSONArray arr = (JSONArray) place.getProperty(Constants.CATEGORY_LIST);
			boolean result = false;
			for (int i = 0; arr != null && i < arr.length(); i++) {
				try {
					// Each entry must be a JSON object with an id; that id is compared as a string
					// against validSubCategories.
					String objId = ((JSONObject) arr.get(i)).get(Constants.ID).toString();

					result = checkIfValidSubCategory(objId);
					if (result) {
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return result;
		} else {
			return true;
		}
	}

	boolean checkIfValidCategory(String valueToCheck) {
		// Exact, case-sensitive lookup; the lists below are rebuilt on every call.
		return validCategories().contains(valueToCheck);
	}

	boolean checkIfValidSubCategory(String valueToCheck) {
		return validSubCategories().contains(valueToCheck);
	}

	List<String> validCategories() {
		List<String> result = Arrays.asList("Restaurant/cafe", "Bar", "Food/grocery", "Food/beverages",
				"Local business");
		return result;
	}

	List<String> validSubCategories() {
		List<String> result = Arrays.asList("165679780146824", "273819889375819", "121058704635534", "171226896258682",
				"149803325077018", "205735146122517", "174201535963762", "185855984789970", "233804719972590",
				"150534008338515", "191373750905077", "203743122984241", "113581542055311", "185459711490789",
				"192108214153222", "137670789632630", "176007949109829", "187425207958280", "135761909830871",
				"197871390225897", "154669644591265", "191232370912538", "202010786573294", "214976388519648",
				"191765907520539", "110113695730808", "174483852595760", "197227066968500", "138756772860047",
				"192804194073047", "187153754656815", "194588013912896", "167954166588517", "192661127431931",
				"205689066126145", "192831537402299", "185855984789970", "107287559351594", "167116956674095",
				"168976549819329", "150217168372274", "155358844524028", "144722595590046", "193694197335994",
				"135660879839870", "185368671504202", "129539913784760", "167749593275424", "156227661101293",
				"137463256320813", "193831710644458", "199035016778342", "150896171638138", "205628702786662",
				"171466272901863", "192242714144170", "205479252799194", "204867426208613", "198383150193535",
				"176960322351733", "199377230079198", "191073970923905", "186869748024304", "110107385737667",
				"207484765932960", "109377152477621", "137420212991446", "201159503244240", "155167537873297",
				"218693881483234", "218838724804749", "157978694256306", "191654867538088", "163300367054197",
				"142590562472824", "156757354384541", "135468489860087", "203693296307954", "143722605691025",
				"171485526232801", "199146280116687", "119869574758000", "179167895459033", "205503056146172",
				"200742186618963", "155136917876965");
		return result;
	}

	List<String> magicValidWords() {
		List<String> result = Arrays.asList("RESTAURANT", "FOODHALLEN");
		return result;
	}

	List<String> censoredWords() {
		List<String> result = Arrays.asList("SEX", "MUSEUM", "COFFEESHOP", "MC DONALDS", "SQUARE", "PLEIN", "STADHUIS",
				"CASINO", "CITY", "CENTER", "PLACE", "CONCERT", "DRUG", "OPERA", "BUILDING", "BAKKERIJ", "BEZORGING",
				"THE ICE BAR");
		return result;
	}

	List<String> validExceptions() {
		List<String> result = Arrays.asList("614358118638285", "141045855961704");
		return result;
	}

	/**
	 * Orders restaurants by ascending Formulas.getNumberForOrder score, so lower scores come first.
	 * Distances are set before sorting because the score uses them.
	 */
	public static void countDistanceAndSortPlaces(List<Restaurant> result) {
		if (result != null && !result.isEmpty()) {
			countDistance(result);
			Collections.sort(result, new Comparator<Restaurant>() {
				@Override
				public int compare(Restaurant lhs, Restaurant rhs) {
					// Example: a restaurant 1.0 km away with 15 favourites scores about 1.08, and
					// one at the same distance with none scores about 2.19, so the favoured one
					// sorts first.
					Double leftValue = Formulas.getNumberForOrder(lhs.getFavoriteCount(), lhs.getDistance());
					Double rightValue = Formulas.getNumberForOrder(rhs.getFavoriteCount(), rhs.getDistance());
					return leftValue.equals(rightValue) ? 0 : leftValue.doubleValue() < rightValue.doubleValue() ? -1
							: 1;
				}
			});
		}
	}

	public static void countDistance(List<Restaurant> result) {
		if (result != null && !result.isEmpty()) {
			// Each restaurant is measured against the position held by
			// FavoriteRestaurantApplication, not the location field, so this static method needs
			// no instance.
			for (int j = 0; j < result.size(); j++) {
				float[] results = new float[3];
				try {
					Location.distanceBetween(result.get(j).getLatitude(), result.get(j).getLongitude(),
							FavoriteRestaurantApplication.getLatitude(), FavoriteRestaurantApplication.getLongitude(),
							results);
					// The same truncate, kilometre and rounding steps as setDistanceForPlace, so
					// 2340.9 m becomes 2.34 and then 2.3.
					Double distance = (((int) results[0]) / 1000d);
					distance = Formulas.round(distance, 1);
					distance = results != null ? distance : 0;
					result.get(j).setDistance(distance);
				} catch (NullPointerException e) {
					Log.e(TAG, "onPostExecute", e);
					result.get(j).setDistance(Double.MAX_VALUE);
				}
			}
		}
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
