/*
 * Holds shared constants for the restaurant code: JSON field names, Graph picture URL pieces,
 * place category names, search and display limits, string separators, and dialog and intent
 * strings.
 */
package com.zalrevan.restaurant.properties;

public class Constants {

	public static final String APPLICATION_ID_BASE = "YOUR_APPLICATION_ID_BASE";
	public static final String CLIENT_KEY_BASE = "YOUR_CLIENT_KEY_BASE";

	public static final String APPLICATION_ID_COPY = "YOUR_APPLICATION_ID_COPY";
	public static final String CLIENT_KEY_COPY = "YOUR_CLIENT_KEY_COPY";

	public static final String TAG = "PlacePickerFragment";

	public static final String USER_FRIENDS = "user_friends";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	
	public static final String PACKAGE_NAME = "com.zalrevan.restaurant";
	
	/**
	 * Concatenated as a PART1, a Graph object id and the matching PART2, these form a picture URL;
	 * the three PART1 values are equal, so only the type parameter in PART2 differs.
	 */
	public static final String URL_FACEBOOK_NORMAL_IMAGE_PART1 = Constants.HTTPS + "graph.facebook.com/";
	public static final String URL_FACEBOOK_SMALL_IMAGE_PART1 = Constants.HTTPS + "graph.facebook.com/";
	public static final String URL_FACEBOOK_SQUARE_IMAGE_PART1 = Constants.HTTPS + "graph.facebook.com/";
	
	public static final String URL_FACEBOOK_NORMAL_IMAGE_PART2 = "/picture?type=normal";
	public static final String URL_FACEBOOK_SMALL_IMAGE_PART2 = "/picture?type=small";
	public static final String URL_FACEBOOK_SQUARE_IMAGE_PART2 = "/picture?type=square";
	
	/**
	 * These five names are the same strings FacebookPlace.validCategories accepts, and they are
	 * matched there by exact, case-sensitive equality.
	 */
	public static final String CATEGORY_RESTAURANT_CAFE = "Restaurant/cafe";
	public static final String CATEGORY_BAR = "Bar";
	public static final String CATEGORY_FOOD_GROCERY = "Food/grocery";
	public static final String CATEGORY_FOOD_BEVERAGES = "Food/beverages";
	public static final String CATEGORY_LOCAL_BUSINESS = "Local business";

	/**
	 * Keys for fields of a place object; ID is also read from each entry of category_list in
	 * FacebookPlace.
	 */
	public static final String PHONE = "phone";
	public static final String NAME = "name";
	public static final String PRICE = "price_range";
	public static final String LOCATION = "location";
	public static final String DISTANCE = "distance";
	public static final String CATEGORY = "category";
	public static final String WEBSITE = "website";
	public static final String ID = "id";
	public static final String PARKING = "parking";
	public static final String HOURS = "hours";
	
	public static final String FIELDS_PARAMETER_FACEBOOK = "fields";

	public static final String EMPTY_STRING = "";
	public static final String COMMA = ",";
	public static final String GAP = " ";
	public static final String HYPHEN = "-";
	public static final String PLUS = "+";
	
	/**
	 * FacebookPlace stores each computed distance in kilometres under this key on a place's
	 * location, then sorts by parsing the value back.
	 */
	public static final String DISTANCE_PROPERTY_OF_GRAPH_PLACE = "distance";
	public static final String CATEGORY_LIST = "category_list";
	
	public static final String KM = "km";
	public static final String MY_FAVORITE = "My Favorite";

	public static final int SEARCH_RESULT_LIMIT = 500;
	public static final int SEARCH_RADIUS_METERS = 0;
	public static final int LIMIT_OF_REQUEST_FOR_POPULAR = 300;
	public static final int LIMIT_OF_POPULAR = 30;

	public static final int ZERO = 0;

	public static final int REQUEST_CODE_FOR_IMAGE = 1001;

	/**
	 * Prefix of a tel: URI; a phone number is appended to it.
	 */
	public static final String TEL = "tel:";
	public static final String NEW_ROW = "\n";

	public static final String PENDING_ACTION_BUNDLE_KEY = "com.zalrevan.restaurant:PendingAction";

	public static final String YOU_HAVE_NO_FAVORITE_RESTAURANTS = "You have no Favorite restaurants yet. Be the fist one to add Favorite restaurants so your friends can see them.";
	public static final String OK = "OK";
	/**
	 * One string whose entries are separated by a comma and a space, not a list.
	 */
	public static final String MY_FAVORITE_CATEGORIES = "Restaurant/cafe, Sports Bar, Bar, Restaurant, Cafe, Lounge, Steakhouse, Food & Restaurant, Wine Bar, Winery/Vineyard, Food/Grocery, Food/beverages, Local business";
	public static final String SHA = "SHA";

	public static final float RADIUS_OF_CORNERS = 10;

	public static final String SERVICES = "restaurant_services";
	public static final String SPECIALTIES = "restaurant_specialties";

	/**
	 * Followed by a search text, this forms a geo: URI for a map search query.
	 */
	public static final String REQUEST_FOR_MAP = "geo:0,0?q=";
	public static final String QUESTION_MARK = "?";

	public static final int COUNT_OF_SHOW_RESTAURANTS = 20;
}
