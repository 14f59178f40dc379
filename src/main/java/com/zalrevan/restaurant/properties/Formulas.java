/*
 * Computes the restaurant ordering score and rounds distances.
 */
package com.zalrevan.restaurant.properties;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Formulas {

	public static final double POW_FOR_FAVORITE = -0.253;
	public static final double MULTIPLIER_OF_DISTANCE_FORMULA = 1.0938;
	public static final int COUNT_OF_ALLOWS_FAVORITE = 15;

	public static double getNumberForOrder(int favorite, double distance) {
		return (1 + distance) * MULTIPLIER_OF_DISTANCE_FORMULA * Math.pow(favorite + 1, POW_FOR_FAVORITE);
	}

	/**
	 * Rounds half up to the given number of decimal places, but values of 10 or more after
	 * rounding lose their fraction: 12.34 with one place gives 12.3, then 12.0; negative places
	 * throw.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		Double dou = bd.setScale(places, RoundingMode.HALF_UP).doubleValue();
		Integer round = dou.intValue();
		if (round > 9) {
			dou = round.doubleValue();
		}
		return dou;
	}
}
