/*
 * Plain unit tests, with no Android runtime or backend, for the helpers in Review, Formulas and
 * PlaceParse.
 */
package com.zalrevan.restaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrevan.restaurant.model.Review;
import com.zalrevan.restaurant.properties.Formulas;
import com.zalrevan.restaurant.properties.PlaceParse;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the jobs rest on that need no device: review text, ranking, and place details. */
public class RulesTest {

    @Test
    public void reviewTextGetsAnUpperCaseFirstLetter() {
        // Only the first letter is raised, and null comes back as an empty string.
        assertEquals("Good food", Review.makeReviewStandard("good food"));
        assertEquals("A", Review.makeReviewStandard("a"));
        assertEquals("", Review.makeReviewStandard(null));
    }

    @Test
    public void roundingAndTheRankingScore() {
        assertEquals(2.5, Formulas.round(2.45, 1), 0);
        assertEquals(12.0, Formulas.round(12.345, 1), 0);
        // Lower scores come first in the favorites list. The two comparisons set the direction:
        // more favorites lower the score, and more distance raises it.
        assertEquals(3.2814, Formulas.getNumberForOrder(0, 2), 0.00001);
        assertTrue(Formulas.getNumberForOrder(15, 2) < Formulas.getNumberForOrder(0, 2));
        assertTrue(Formulas.getNumberForOrder(0, 1) < Formulas.getNumberForOrder(0, 2));
    }

    @Test(expected = IllegalArgumentException.class)
    public void roundingToNegativePlacesIsRefused() {
        // A negative number of places is refused with IllegalArgumentException rather than
        // rounded.
        Formulas.round(1.5, -1);
    }

    @Test
    public void placeHoursServicesAndParking() throws Exception {
        JSONObject hours = new JSONObject().put("mon_1_open", "10:00").put("mon_1_close", "22:00")
                .put("sun_1_open", "12:00").put("sun_1_close", "20:00").put("tue_1_open", "10:00");
        // The list runs Monday to Sunday. A day without both an open and a close time, such as tue
        // here, reads close.
        assertEquals(Arrays.asList("10:00 - 22:00", "close", "close", "close", "close", "close", "12:00 - 20:00"),
                PlaceParse.parseHours(hours));
        assertEquals(Collections.emptyList(), PlaceParse.parseHours(null));

        JSONObject services = new JSONObject().put("takeout", 1).put("kids", 1).put("delivery", 0).put("outdoor", "1");
        // A service counts when its value is 1, as the number or the string "1", while delivery at
        // 0 is left out. The labels come out in a fixed order, not insertion order.
        assertEquals("Good for kids, Outdoor Seating, Take Out", PlaceParse.parseServices(services));
        assertEquals("", PlaceParse.parseServices(null));

        // Parking keeps only the types set to 1, listed here as lot then street.
        assertEquals("lot, street", PlaceParse.parseParking(new JSONObject().put("street", 1).put("lot", 1).put("valet", 0)));
        assertEquals("", PlaceParse.parseParking(null));
    }
}
