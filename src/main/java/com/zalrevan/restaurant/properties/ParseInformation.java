/*
 * Reads and writes a restaurant app's data in Parse tables: reviews, a log of every review ever
 * saved, and a favourites table whose rows carry location, details and the list of users who added
 * each place. Review saving runs through saveReviewInTable, which replaces the user's current
 * review and appends to the log in the background. Restaurant lists come from blocking queries (by
 * friends' ids, or by widening distance for popular places) and are converted row by row into
 * Restaurant objects. That conversion also writes the static NavigationActivity.restaurantToShow
 * when a row matches SplashScreen.placeIdToShowFirst.
 */
package com.zalrevan.restaurant.properties;

import android.util.Log;

import com.facebook.model.GraphUser;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.model.AboutInfo;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.model.Review;
import com.zalrevan.restaurant.model.UserFacebook;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ParseInformation {

	private static final String TAG = "ParseInformation";
	// Name of the Parse database table to which we will write our messages
	public static final String TABLE_NAME_REVIEW = "review";
	/**
	 * These column names are shared by the review and saveReviews tables, so both methods that
	 * write reviews fill the same four fields.
	 */
	public static final String COLUMN_USER_ID = "userId";
	public static final String COLUMN_USER_NAME = "userName";
	public static final String COLUMN_RESTAURANT_ID = "restaurantId";
	public static final String COLUMN_REVIEW = "review";
	public static final String COLUMN_CREATE_AT = "createdAt";
	
	// Name of the Parse database table to which we will write our messages
	public static final String TABLE_NAME_SAVE_REVIEWS = "saveReviews";
	
	/**
	 * Favourites table; its addBy column is read as a list of user ids, and membership in it is
	 * what marks a place as added by a user.
	 */
	public static final String TABLE_NAME_FAVORITE = "favoriteRestaurants";
	public static final String COLUMN_CREATED_AT = "createdAt";
	public static final String COLUMN_STREET = "Street";
	public static final String COLUMN_CITY = "City";
	public static final String COLUMN_NAME = "Name";
	public static final String COLUMN_SPECIALTIES = "specialties";
	public static final String COLUMN_POINT = "point";
	public static final String COLUMN_SERVICE = "service";
	public static final String COLUMN_PAYMENT = "payment";
	public static final String COLUMN_PARKING = "parking";
	public static final String COLUMN_PHONE = "phoneNumber";
	public static final String COLUMN_WEBSITE = "website";
	public static final String COLUMN_IMAGE = "image";
	/**
	 * Holds a list of per-day hour strings, read by index in getWorkHoursFromParseObject.
	 */
	public static final String COLUMN_HOURS = "hours";
	public static final String COLUMN_ADD_BY = "addBy";
	public static final String COLUMN_PLACE_ID = "placeId";
	
	//image urls
	public static final String DEFAULT_URL_FOR_IMAGE = "http://graph.facebook.com/100000000000000/picture?height=400&type=square&width=400";
	public static final String FIRST_PART_FOR_URL = "https://graph.facebook.com/";
	public static final String SECOND_PART_FOR_URL_LARGE = "/picture?height=400&type=large&width=400";
	public static final String SECOND_PART_FOR_URL_SQUARE = "/picture?type=square";
	
	
	/**
	 * Normalises the text once through Review.makeReviewStandard so both tables store the
	 * identical string.
	 */
	public static void saveReviewInTable(UserFacebook user, String placeId, String review){
		String s = Review.makeReviewStandard(review);
		addReview(user, placeId, s);
		addReviewForSave(user, placeId, s);
	}


	/**
	 * Keeps at most one row per user and place in the review table by deleting the earlier row
	 * before saving the new one.
	 */
	private static void addReview(UserFacebook user, String placeId,String review) {
		
		// Blocks on the lookup, so callers on the main thread wait for the network here even
		// though the save below is asynchronous.
		deleteReview(user.getId(),placeId);
		ParseObject parseObject = new ParseObject(TABLE_NAME_REVIEW);

		parseObject.put(COLUMN_USER_ID, user.getId());
		parseObject.put(COLUMN_USER_NAME, user.getName());
		parseObject.put(COLUMN_RESTAURANT_ID, placeId);
		parseObject.put(COLUMN_REVIEW, review);

		// saves asynchronously
		parseObject.saveInBackground();
	}
	
	/**
	 * Appends to saveReviews without deleting anything, so this table keeps every version a user
	 * has written.
	 */
	private static void addReviewForSave(UserFacebook user, String placeId, String review){
		ParseObject parseObject = new ParseObject(TABLE_NAME_SAVE_REVIEWS);

		parseObject.put(COLUMN_USER_ID, user.getId());
		parseObject.put(COLUMN_USER_NAME, user.getName());
		parseObject.put(COLUMN_RESTAURANT_ID, placeId);
		parseObject.put(COLUMN_REVIEW, review);

		// saves asynchronously
		parseObject.saveInBackground();
		
	}
	
	/**
	 * Blocks on getFirst. When no row matches, Parse throws a ParseException, which is printed and
	 * ignored, so a first review for a place simply adds a row. Both ids must match exactly.
	 */
	public static void deleteReview(String userId, String placeId) {
		ParseQuery<ParseObject> partToChange = ParseQuery
				.getQuery(TABLE_NAME_REVIEW);
		partToChange.whereEqualTo(COLUMN_USER_ID, userId);
		partToChange.whereEqualTo(COLUMN_RESTAURANT_ID, placeId);
		if (partToChange != null) {
			try {
				ParseObject parseObject = partToChange.getFirst();
				parseObject.deleteInBackground();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Blocking query for the reviews of one restaurant written by the given users, newest first.
	 * On a ParseException the trace is printed and whatever was collected, usually an empty list,
	 * is returned; rows that fail conversion are skipped.
	 */
	public static List<Review> getReviews(List<UserFacebook> users, String restaurantId) {
		Log.e("get rev", "get rev");
		List<Review> reviews = new ArrayList<Review>();
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_NAME_REVIEW);
		// Restricts to the ids of the given users, so reviews by anyone outside the list are never
		// returned.
		query.whereContainedIn(COLUMN_USER_ID, getIds(users));
		query.whereEqualTo(COLUMN_RESTAURANT_ID, restaurantId);
		query.orderByDescending(COLUMN_CREATED_AT);
		try {
			List<ParseObject> allInfoReviews = query.find();
			for (ParseObject parseObject : allInfoReviews) {
				Review r = getReviewFromParseObject(parseObject);
				if (r != null) {
					reviews.add(r);
				}
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		return reviews;
	}

	/**
	 * Maps users to their ids in the same order; an empty input gives an empty list.
	 */
	private static List<String> getIds(List<UserFacebook> listUF) {
		List<String>list = new ArrayList<String>();
		for(UserFacebook uf : listUF){
			list.add(uf.getId());
		}
		return list;
	}


	/**
	 * Builds a Review with the creation date formatted as day-month-year, two digits for day and
	 * month. Returns null for a null row, or when a NullPointerException is raised while reading
	 * or formatting, for example a row with no creation date.
	 */
	private static Review getReviewFromParseObject(ParseObject parseObject){
		Review review = null;
		if(parseObject != null){
			try{
			DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
			String r = parseObject.getString(COLUMN_REVIEW);
			Date d = parseObject.getCreatedAt();
			String userId = parseObject.getString(COLUMN_USER_ID);
			String userName = parseObject.getString(COLUMN_USER_NAME);
			String date = df.format(d);
			UserFacebook uf = new UserFacebook(userId, userName);
			review = new Review(uf, date, r);
			}catch(NullPointerException e){
				return review;
			}
		}
		return review;
	}

	/**
	 * Counts favourites rows in the given city whose addBy list contains this user, by fetching
	 * them and taking the list size; query failures propagate to the caller.
	 */
	public static int countRestaurantsInCity(String city, String userId) throws ParseException{

    	ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_NAME_FAVORITE);
		query.whereEqualTo(COLUMN_CITY, city);
		List<String> userInList = new ArrayList<String>();
		userInList.add(userId);
		query.whereContainedIn(COLUMN_ADD_BY, userInList);
		List<ParseObject> parseObjects = query.find();
		return parseObjects.size();
    
	}
	
	/**
	 * Returns today's hours from the stored list, or "" when the row is null or has no hours. The
	 * list is Monday-first while Calendar numbers days from Sunday, hence the switch: on a
	 * Wednesday index 2 is used, on a Sunday index 6.
	 */
	public static String getWorkHoursFromParseObject(ParseObject parseObject){
		String workHours="";
		if(parseObject!=null){
			List<String> hoursAll = parseObject.getList(COLUMN_HOURS);
			Calendar calendar = Calendar.getInstance();
	        int day = calendar.get(Calendar.DAY_OF_WEEK);
	        if(hoursAll!=null && !hoursAll.isEmpty()){
	        try {
	            // stored hours start on Monday
	            switch (day) {
	                case Calendar.SUNDAY:
	                   workHours = hoursAll.get(6);
	                    break;
	                case Calendar.MONDAY:
	                	workHours = hoursAll.get(0);
	                	break;
	                case Calendar.TUESDAY:
	                	workHours = hoursAll.get(1);
	                	break;
	                case Calendar.WEDNESDAY:
	                	workHours = hoursAll.get(2);
	                	break;
	                case Calendar.THURSDAY:
	                	workHours = hoursAll.get(3);
	                	break;
	                case Calendar.FRIDAY:
	                	workHours = hoursAll.get(4);
	                	break;
	                case Calendar.SATURDAY:
	                	workHours = hoursAll.get(5);
	                	break;
	            }
	        } catch (NullPointerException e) {
	             Log.i(TAG, "NullpointerException", e);
	        }
	        }		
		}
		return workHours;
	}
	
	/**
	 * Never returns null: a missing website becomes "".
	 */
	public static String getWebsite(ParseObject parseObject) {
		String website = "";
		if(parseObject.getString(COLUMN_WEBSITE)!=null){
			  website = parseObject.getString(COLUMN_WEBSITE);
		  }
		return website;
	}
	
	/**
	 * The stored file is only checked for presence; the URL is always a Graph picture URL built
	 * from the given id, or the default picture URL when no file is stored.
	 */
	public static String getImage(ParseObject parseObject, String id){
		String url;
		ParseFile image = (ParseFile) parseObject.get(COLUMN_IMAGE);
		if(image!=null){
			url = FIRST_PART_FOR_URL + id + SECOND_PART_FOR_URL_LARGE;
		  }
		 else{
			 url = DEFAULT_URL_FOR_IMAGE;
		 }
		return url;
	}

	/**
	 * Popular search starts at a 7 km radius; the resulting list is passed to
	 * FacebookPlace.countDistance before being returned.
	 */
	public static List<Restaurant> getMostPopularRestaurants(UserFacebook user, List<GraphUser> friendsList)
			throws ParseException {
		List<Restaurant> list = getRestaurantsListFromParseList(getMostPopularQueryList(7.0), user, friendsList, true);
		FacebookPlace.countDistance(list);
		return list;
	}

	/**
	 * Adds the user's own id to the caller's friends list, so the passed list is modified and
	 * repeated calls with the same list add the id again.
	 */
	public static List<Restaurant> getUsersRestaurants(List<String> friends, UserFacebook user,
			List<GraphUser> friendsList)
			throws ParseException {
		friends.add(user.getId());
		return getRestaurantsListFromParseList(getRestaurantQueryList(friends), user, friendsList, false);
	}

	// widens the search radius until at least 30 restaurants are found, or until there is nothing
	// left to widen: no location, or a radius past half the earth's circumference (radius 6371 km)
	private static List<ParseObject> getMostPopularQueryList(double kilometers) throws ParseException {
		// Without an app location no distance filter is applied, so the query covers the whole
		// table.
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_NAME_FAVORITE);
		if(FavoriteRestaurantApplication.getAppLocation()!=null){
			query.whereWithinKilometers(COLUMN_POINT, new ParseGeoPoint(FavoriteRestaurantApplication.getLatitude(), FavoriteRestaurantApplication.getLongitude()), kilometers);
		}
		List<ParseObject> parseObjectList = query.find();
		// π × 6371 ≈ 20015 km. Starting at 7 km and multiplying by 1.5, the radius passes that
		// after 20 widenings (7 × 1.5^20 ≈ 23277 km), so at most 21 queries run before the result
		// is accepted.
		boolean widest = FavoriteRestaurantApplication.getAppLocation() == null || kilometers > Math.PI * 6371;
		if (parseObjectList != null && (parseObjectList.size()>=Constants.LIMIT_OF_POPULAR || widest)) {
			// Truncates to the limit first and then sorts, so the order comes from the rows the
			// query returned first, not from the whole matching set.
			parseObjectList = parseObjectList.subList(0, Math.min(parseObjectList.size(), Constants.LIMIT_OF_POPULAR));
			Collections.sort(parseObjectList, new Comparator<ParseObject>() {
			    @Override
			    public int compare(ParseObject lhs, ParseObject rhs) {
			        int size1 = lhs.getList(COLUMN_ADD_BY).size();
			        int size2 = rhs.getList(COLUMN_ADD_BY).size();
			        // Descending by the size of addBy: a place added by 5 users sorts before one
			        // added by 2; equal sizes keep their relative order.
			        return size1 == size2 ? 0 : size1 > size2 ? -1 : 1;
			    }
			});
		}else{
			// Too few results at this radius: retries with a radius 1.5 times larger, for example
			// 7 km, then 10.5, then 15.75.
			parseObjectList = getMostPopularQueryList(kilometers*1.5);
		}
		return parseObjectList;
	}


	private static List<ParseObject> getRestaurantQueryList(List<String> list) throws ParseException {
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_NAME_FAVORITE);
		query.whereContainedIn(COLUMN_ADD_BY, list);
		// Raises the result cap so up to 1000 rows come back in one call.
		query.setLimit(1000);
		return query.find();
	}

	/**
	 * Converts rows in their given order. A row whose place id equals
	 * SplashScreen.placeIdToShowFirst is also stored in NavigationActivity.restaurantToShow; with
	 * several matches the last one wins.
	 */
	private static List<Restaurant> getRestaurantsListFromParseList(List<ParseObject> parseList, UserFacebook user,
			List<GraphUser> friendsList, boolean ifPopular) {
		List<Restaurant> restaurantList = new ArrayList<Restaurant>();
		for (ParseObject parseObject : parseList) {
			restaurantList.add(getRestaurantFromParseObject(parseObject, user, friendsList, ifPopular));
			// The "" check keeps rows without a place id (whose facebookId is set to "") from
			// matching when no place is requested.
			if(!"".equals(SplashScreen.placeIdToShowFirst) && restaurantList!=null && restaurantList.get(restaurantList.size()-1)!=null 
			&&  SplashScreen.placeIdToShowFirst.equals(restaurantList.get(restaurantList.size()-1).getFacebookId())){
				NavigationActivity.restaurantToShow = restaurantList.get(restaurantList.size()-1);
			}
		}
		return restaurantList;
	}

	/**
	 * Copies fields into a Restaurant and collects labelled AboutInfo entries only for values that
	 * are present. favoriteCount counts the friends in friendsList who added the place, or, for
	 * popular lists, all users who added it.
	 */
	private static Restaurant getRestaurantFromParseObject(ParseObject parseObject, UserFacebook user,
			List<GraphUser> friendsList, boolean ifPopular) {
		Restaurant restaurant = new Restaurant();
		List<AboutInfo> aboutInfos = new ArrayList<AboutInfo>();
		restaurant.setObjectId(parseObject.getObjectId());
		restaurant.setCity(parseObject.getString(COLUMN_CITY));
		restaurant.setName(parseObject.getString(COLUMN_NAME));
		restaurant.setStreet(parseObject.getString(COLUMN_STREET));
		if(parseObject.getString(COLUMN_SPECIALTIES) != null && !parseObject.getString(COLUMN_SPECIALTIES).isEmpty()){
			restaurant.setSpecialties(parseObject.getString(COLUMN_SPECIALTIES));
			aboutInfos.add(new AboutInfo("Today work:", restaurant.getSpecialties()));
		}else{
			restaurant.setSpecialties("");
		}
		if(parseObject.getString(COLUMN_SERVICE) != null){
			aboutInfos.add(new AboutInfo("Service:", parseObject.getString(COLUMN_SERVICE)));
		}
		if(parseObject.getString(COLUMN_PAYMENT)!=null){
			aboutInfos.add(new AboutInfo("Price:", parseObject.getString(COLUMN_PAYMENT)));
		}
		if(parseObject.getString(COLUMN_PARKING)!=null){
			aboutInfos.add(new AboutInfo("Parking:", parseObject.getString(COLUMN_PARKING)));
		}
		// Missing place id becomes "" so later equality checks and the image URL never see null.
		if(parseObject.getString(COLUMN_PLACE_ID) != null){
			restaurant.setFacebookId(parseObject.getString(COLUMN_PLACE_ID));
		}else{
			restaurant.setFacebookId("");
		}
		restaurant.setWebsite(getWebsite(parseObject));
		String workHours = getWorkHoursFromParseObject(parseObject);
		restaurant.setWorkHoursToday(workHours);
		if(!"".equals(workHours)){
			aboutInfos.add(new AboutInfo("Today work:", workHours));
		}
		restaurant.setPhoneNumber(parseObject.getString(COLUMN_PHONE));
		// Must run after setFacebookId, because the image URL is built from that id.
		restaurant.setImage(getImage(parseObject, restaurant.getFacebookId()));
		ParseGeoPoint parseGeoPoint = parseObject.getParseGeoPoint(COLUMN_POINT);
		if(parseGeoPoint!=null){
			restaurant.setLatitude(parseGeoPoint.getLatitude());
			restaurant.setLongitude(parseGeoPoint.getLongitude());
		}
		List<String> likes = parseObject.getList(COLUMN_ADD_BY); 
		List<UserFacebook> users = new ArrayList<UserFacebook>();
		// With likes [a, b, c] and friends a and b, friendsAllInfo holds a and b and favoriteCount
		// is 2; userLike is true only if the current user's id is in likes.
		if(likes!=null){
			for(GraphUser userGraph : friendsList){
				if(likes.contains(userGraph.getId())){
					users.add(new UserFacebook(userGraph.getId(), userGraph.getName()));
				}
			}
			if(likes.contains(user.getId())){
				restaurant.setUserLike(true);
			}else{
				restaurant.setUserLike(false);
			}
			restaurant.setFavoriteCount(users.size());
		}else{
			restaurant.setUserLike(false);
			restaurant.setFavoriteCount(0);
		}
		// For popular lists the count is replaced by all adders: the example above gives 3 instead
		// of 2.
		if(ifPopular && likes!=null){
			restaurant.setFavoriteCount(likes.size());
		}
		restaurant.setFriendsAllInfo(users);		
		restaurant.setAboutList(aboutInfos);
		return restaurant;
	}

	/**
	 * True when at least one favourites row was added by any of the given ids; a query failure
	 * propagates as ParseException.
	 */
	public static  boolean isUserWithPlaces(List<String> friends) throws ParseException{
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(TABLE_NAME_FAVORITE);
		query.whereContainedIn(COLUMN_ADD_BY, friends);
		query.setLimit(1000);
		return query.count()!=0;
	}
}
