/*
 * Turns JSON objects describing a place's parking, services and opening hours into display text.
 * The parking and services parsers test each known key for the value 1 and join the matching
 * labels with ", " in a fixed order. The hours parser always yields seven entries, Monday first,
 * with "close" for any day lacking an open or close time; that order matches the index mapping in
 * ParseInformation.getWorkHoursFromParseObject. A null input gives an empty string or an empty
 * list.
 */
package com.zalrevan.restaurant.properties;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceParse {
	
	/**
	 * Separator placed between labels; the first label found is added without it.
	 */
	public static final String COMMA = ", ";
	public static final String EMPTY_STRING = "";
	public static final String FRI_1_CLOSE = "fri_1_close";
	public static final String FRI_1_OPEN = "fri_1_open";
	public static final String TUE_1_CLOSE = "tue_1_close";
	public static final String TUE_1_OPEN = "tue_1_open";
	// services
	public static final String KIDS = "kids";
	public static final String WALKINS = "walkins";
	public static final String CATERING = "catering";
	public static final String DELIVERY  = "delivery";
	public static final String TAKEOUT  = "takeout";
	public static final String GROUPS = "groups";
	public static final String RESERVE  = "reserve";
	public static final String WAITER = "waiter";
	public static final String OUTDOOR  = "outdoor";
	
	public static final String GOOD_FOR_KIDS = "Good for kids";
	public static final String DELIVERY_TEXT  = "Delivery";
	public static final String WALK_INS_WELCOME  = "Walk-Ins Welcome";
	public static final String CATERING_TEXT  = "Catering";
	public static final String TAKES_RESERVATIONS  = "Takes Reservations";
	public static final String GOOD_FOR_GROUPS = "Good For Groups";  
	public static final String WAITER_SERVICE  = "Waiter Service";
	public static final String OUTDOOR_SEATING  = "Outdoor Seating";
	public static final String TAKE_OUT  = "Take Out";
	//parking
	public static final String LOT_PARKING  = "lot";
	public static final String VALET_PARKING = "valet";
	public static final String STREET_PARKING = "street";

	public static final String MON_1_OPEN = "mon_1_open";
	public static final String MON_1_CLOSE = "mon_1_close";
	public static final String WED_1_OPEN = "wed_1_open";
	public static final String WED_1_CLOSE = "wed_1_close";
	public static final String THU_1_OPEN = "thu_1_open";
	public static final String THU_1_CLOSE = "thu_1_close";
	public static final String SAT_1_OPEN = "sat_1_open";
	public static final String SAT_1_CLOSE = "sat_1_close";			
	public static final String SUN_1_OPEN = "sun_1_open";
	public static final String SUN_1_CLOSE = "sun_1_close";
	/**
	 * Entry used for a day when either of its open or close keys is absent.
	 */
	public static final String CLOSE = "close";
	public static final String DASH = " - ";
	
	/**
	 * Builds the parking text in the order lot, valet, street. For example
	 * {"lot":1,"valet":0,"street":"1"} gives "lot, street"; with no flags set the result is "".
	 */
	public static String parseParking(JSONObject parkingObject) throws JSONException{
		String infoParking = EMPTY_STRING;
		if(parkingObject != null){
		// A flag counts only when its value's text parses to exactly 1; a value whose text is not
		// an integer makes Integer.parseInt throw NumberFormatException.
		if(parkingObject.has(LOT_PARKING) && Integer.parseInt(parkingObject.get(LOT_PARKING).toString())==1){
			infoParking = LOT_PARKING;
		}
		if(parkingObject.has(VALET_PARKING) && Integer.parseInt(parkingObject.get(VALET_PARKING).toString())==1){
			if(infoParking.isEmpty()){
				infoParking = VALET_PARKING;
			}else{
				infoParking = infoParking + COMMA + VALET_PARKING;
			}
		}
		if(parkingObject.has(STREET_PARKING) && Integer.parseInt(parkingObject.get(STREET_PARKING).toString())==1){
			if(infoParking.isEmpty()){
				infoParking = STREET_PARKING;
			}else{
				infoParking = infoParking + COMMA + STREET_PARKING;
			}
		}
		}
		return infoParking;
		} 

	   
	
	/**
	 * Returns seven entries for a non-null object, one per day from Monday to Sunday, each "open -
	 * close" or "close"; a null object yields an empty list.
	 */
	public static List<String> parseHours(JSONObject hoursObject) throws JSONException{
		List<String> hoursList = new ArrayList<String>();
		if(hoursObject != null){
		// For example mon_1_open "09:00" with mon_1_close "17:00" gives "09:00 - 17:00"; only the
		// first opening period of each day is read.
		if(hoursObject.has(MON_1_OPEN) && hoursObject.has(MON_1_CLOSE)){
			hoursList.add(hoursObject.get(MON_1_OPEN).toString() + DASH + hoursObject.get(MON_1_CLOSE).toString());
		}else{			
			hoursList.add(CLOSE);
		}
		if(hoursObject.has(TUE_1_OPEN) && hoursObject.has(TUE_1_CLOSE)){
			hoursList.add(hoursObject.get(TUE_1_OPEN).toString() + DASH + hoursObject.get(TUE_1_CLOSE).toString());
		}else{
			hoursList.add(CLOSE);

		}
		if(hoursObject.has(WED_1_OPEN) && hoursObject.has(WED_1_CLOSE)){
			hoursList.add(hoursObject.get(WED_1_OPEN).toString() + DASH + hoursObject.get(WED_1_CLOSE).toString());
		}else{
			hoursList.add(CLOSE);
		}
		if(hoursObject.has(THU_1_OPEN) && hoursObject.has(THU_1_CLOSE)){
			hoursList.add(hoursObject.get(THU_1_OPEN).toString() + DASH + hoursObject.get(THU_1_CLOSE).toString());
		}else{
			hoursList.add(CLOSE);

		}
		if(hoursObject.has(FRI_1_OPEN) && hoursObject.has(FRI_1_CLOSE)){
			hoursList.add(hoursObject.get(FRI_1_OPEN).toString() + DASH + hoursObject.get(FRI_1_CLOSE).toString());
		}else{
			hoursList.add(CLOSE);
		}
		if(hoursObject.has(SAT_1_OPEN) && hoursObject.has(SAT_1_CLOSE)){
			hoursList.add(hoursObject.get(SAT_1_OPEN).toString() + DASH + hoursObject.get(SAT_1_CLOSE).toString());
		}else{
			hoursList.add(CLOSE);
		}
		if(hoursObject.has(SUN_1_OPEN) && hoursObject.has(SUN_1_CLOSE)){
			hoursList.add(hoursObject.get(SUN_1_OPEN).toString() + DASH + hoursObject.get(SUN_1_CLOSE).toString());
		}else{
			hoursList.add(CLOSE);
		}
		}
	return hoursList;	
	}
	
	/**
	 * Builds a comma-separated services text; output order follows the checks below, not the
	 * declaration order of the keys. For example {"kids":1,"takeout":1,"delivery":"0"} gives "Good
	 * for kids, Take Out".
	 */
	public static String parseServices(JSONObject serviceObject) throws JSONException {
		String infoService = EMPTY_STRING;
		if (serviceObject != null) {
			// Each flag is read through its text and parsed as an integer, so both 1 and "1"
			// count, and non-numeric text throws NumberFormatException.
			if (serviceObject.has(KIDS)
					&& Integer.parseInt(serviceObject.get(KIDS).toString()) == 1) {
				infoService = GOOD_FOR_KIDS;
			}
			if (serviceObject.has(DELIVERY)
					&& Integer.parseInt(serviceObject.get(DELIVERY).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = DELIVERY_TEXT;
				} else {
					infoService = infoService + COMMA + DELIVERY_TEXT;
				}
			}
			if (serviceObject.has(WALKINS)
					&& Integer.parseInt(serviceObject.get(WALKINS).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = WALK_INS_WELCOME;
				} else {
					infoService = infoService + COMMA + WALK_INS_WELCOME;
				}
			}
			if (serviceObject.has(CATERING)
					&& Integer.parseInt(serviceObject.get(CATERING).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = CATERING_TEXT;
				} else {
					infoService = infoService + COMMA + CATERING_TEXT;
				}
			}
			if (serviceObject.has(RESERVE)
					&& Integer.parseInt(serviceObject.get(RESERVE).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = TAKES_RESERVATIONS;
				} else {
					infoService = infoService + COMMA + TAKES_RESERVATIONS;
				}
			}
			if (serviceObject.has(GROUPS)
					&& Integer.parseInt(serviceObject.get(GROUPS).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = GOOD_FOR_GROUPS;
				} else {
					infoService = infoService + COMMA +GOOD_FOR_GROUPS;
				}
			}
			if (serviceObject.has(WAITER)
					&& Integer.parseInt(serviceObject.get(WAITER).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = WAITER_SERVICE;
				} else {
					infoService = infoService + COMMA + WAITER_SERVICE;
				}
			}
			if (serviceObject.has(OUTDOOR)
					&& Integer.parseInt(serviceObject.get(OUTDOOR).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = OUTDOOR_SEATING;
				} else {
					infoService = infoService + COMMA + OUTDOOR_SEATING;
				}
			}
			if (serviceObject.has(TAKEOUT)
					&& Integer.parseInt(serviceObject.get(TAKEOUT).toString()) == 1) {
				if (infoService.isEmpty()) {
					infoService = TAKE_OUT;
				} else {
					infoService = infoService + COMMA + TAKE_OUT;
				}
			}
		}
		return infoService;
	}
}
