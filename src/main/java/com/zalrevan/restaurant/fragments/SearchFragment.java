/*
 * Lets the user search places near a location, see them listed as they type, and pick one to add
 * to their favourites. Each text change hides the list behind a progress bar and sends an
 * asynchronous places request for the static location and the current search text. Its callback
 * fills the list with a capped number of places and shows the list again. Picking a place does one
 * of two things. If it is already liked, the user is offered a jump to it in the activity's pager.
 * Otherwise the per-city count is checked in the background, a review is asked for, and an upload
 * task writes the shared favoriteRestaurants row and reloads the data. The search text, the review
 * text and the place list are fields shared between these steps.
 */
package com.zalrevan.restaurant.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphPlace;
import com.facebook.widget.PlacePickerFragment;
import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.adapter.CustomPlaceAdapter;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.properties.Constants;
import com.zalrevan.restaurant.properties.FacebookPlace;
import com.zalrevan.restaurant.properties.FacebookRequests;
import com.zalrevan.restaurant.properties.Formulas;
import com.zalrevan.restaurant.properties.ParseInformation;
import com.zalrevan.restaurant.properties.PlaceParse;
import com.zalrevan.restaurant.task.DataTask;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Hosted by NavigationActivity; the code casts getActivity() to it to show or hide the pager,
 * menu, pick button and side arrows.
 */
public class SearchFragment extends Fragment {

  private static final String TAG = SearchFragment.class.getName();
  private ProgressDialog mProgressDialog;
  /**
   * Public and static, and never assigned in this class; each request and each FacebookPlace reads
   * whatever value it holds at that moment.
   */
  public static Location location;
  /**
   * Full result of the latest accepted response; list positions index straight into it because the
   * adapter shows a prefix that starts at 0.
   */
  private List<GraphPlace> allList;
  private ListView listView;
  private Context myContext;
  /**
   * Text of the newest query. It starts empty, so the first load in onActivityCreated asks with an
   * empty string; the request callback compares against it to drop stale answers.
   */
  private String search = "";
  private LinearLayout progressBar;
  /**
   * Set by the review dialog's Add button before the upload task starts, and read later by
   * doInBackground when it saves the review.
   */
  private String review;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for the adapter and for DataTask, which are built inside callbacks rather than directly
    // in a lifecycle method.
    myContext = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_search, container, false);

    listView = (ListView) viewGroup.findViewById(R.id.list);

    progressBar = (LinearLayout) viewGroup.findViewById(R.id.progressLL);

    SearchView searchView = (SearchView) viewGroup.findViewById(R.id.searchSV);

    TextView tView = (TextView) getActivity().findViewById(R.id.title_bar_title);
    tView.setText(getString(R.string.title_ab_add_favorite));
    // The SearchView's inner text field has no public id, so it is looked up by the platform
    // resource name to recolour it, set its hint and listen to it.
    int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
    TextView textView = (TextView) searchView.findViewById(id);
    textView.setTextColor(Color.BLACK);
    textView.setHint(R.string.search_hint);

    textView.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i(TAG, "onTextChange");
        // Every keystroke hides the list and sends a new request. Answers for older text are
        // dropped in showRestaurants without calling stopLoad, so the progress bar stays until the
        // newest text is answered.
        startLoad();
        search = textView.getText().toString();
        showRestaurants();
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps directly into allList because the adapter is given allList.subList(0,
        // size).
        pickPlace(position);
      }
    });

    return viewGroup;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The first load runs with the empty search text; after that, onTextChanged triggers each
    // reload.
    startLoad();

    showRestaurants();
  }

  @Override public void onStart() {
    super.onStart();
  }

  /**
   * startLoad and stopLoad swap which of the list and the progress bar is visible; a load shows
   * the bar, and a finished answer shows the list.
   */
  public void startLoad() {
    listView.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
  }

  public void stopLoad() {
    listView.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
  }

  public void showRestaurants() {

    // Created only to supply its extra-field list to the request; it is never added to a layout
    // here.
    final PlacePickerFragment fragment = new PlacePickerFragment();
    Log.i(TAG, "search text " + search);
    Request placesRequest =
        FacebookRequests.createRequestForPlace(location, Constants.SEARCH_RADIUS_METERS, Constants.SEARCH_RESULT_LIMIT, search, fragment.getExtraFields(), Session.getActiveSession());
    // Snapshot of the text this request was made for. The callback compares it with the field's
    // value at the time the answer arrives.
    final String searchText = search;

    placesRequest.setCallback(new Request.Callback() {
      @Override
      public void onCompleted(Response response) {
        // An answer for an older text is dropped, so only the newest request fills the list.
        if (!TextUtils.equals(searchText, search)) {
          return;
        }
        FacebookPlace facebookPlace = new FacebookPlace(location);
        allList = facebookPlace.getNormPlaces(response);
        // Caps the rows shown. For example, with a cap of 10 and 4 places, size becomes 4 and
        // subList(0, 4) shows all of them; with 25 places only the first 10 are shown.
        int size = Constants.COUNT_OF_SHOW_RESTAURANTS;
        if (allList.size() < size) {
          size = allList.size();
        }
        if (allList != null) {
          listView.setAdapter(new CustomPlaceAdapter(myContext, allList.subList(0, size)));
        }
        stopLoad();
      }
    });
    placesRequest.executeAsync();
  }

  private void pickPlace(int position) {

    final GraphPlace place = allList.get(position);
    // Index of the place in the shared restaurant list, or -1. A found index is reused as the
    // pager page to open.
    final int posit = isRestaurantInList(place.getId());
    if (posit >= 0) {
      //Already in list
      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setTitle(R.string.title_restaurant_is_already_your_favorite);

      builder.setPositiveButton(R.string.button_direct_to, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          ((NavigationActivity) getActivity()).showScreenSlideFragments();
          ((NavigationActivity) getActivity()).getmPager().setCurrentItem(posit);
          dialog.dismiss();
          // Removes this fragment, then shows the pager, menu and pick button again so the chosen
          // favourite page is visible.
          getActivity().getSupportFragmentManager().beginTransaction().remove(SearchFragment.this).commit();
          ((NavigationActivity) getActivity()).getMenuShow().setVisibility(View.VISIBLE);
          ((NavigationActivity) getActivity()).getmPager().setVisibility(View.VISIBLE);
          ((NavigationActivity) getActivity()).getPickPlaceButton().setVisibility(View.VISIBLE);
        }
      });

      builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.dismiss();
        }
      });

      AlertDialog alertDialog = builder.create();

      alertDialog.show();
    } else {
      // The count is read in the background; its answer is shown on the UI thread.
      new AsyncTask<Void, Void, Integer>() {
        // The count is a network query, so it runs off the UI thread. A ParseException becomes
        // null, which onPostExecute reports to the user.
        @Override protected Integer doInBackground(Void... voids) {
          try {
            return ParseInformation.countRestaurantsInCity(place.getLocation().getCity(), FavoriteRestaurantApplication.getCurrentUser().getId());
          } catch (ParseException e) {
            Log.e(TAG, "Exception", e);
            return null;
          }
        }

        @Override protected void onPostExecute(Integer countRestaurants) {
          // The fragment may be removed while the count runs. Without this check, getActivity()
          // would be null when the dialogs below are built.
          if (!isAdded()) {
            return;
          }
          // A failed count is told to the user. A user may have at most 15 restaurants per city;
          // at 15 or more, adding is refused.
          if (countRestaurants == null) {
            showAlert("Error", "Unable to count your favorites");
          } else if (countRestaurants >= Formulas.COUNT_OF_ALLOWS_FAVORITE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_you_cant_have_more_restaurants);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
          } else {
            // Below the limit, the user is asked for a review; the upload starts only from that
            // dialog's Add button.
            showReviewDialog(place);
          }
        }
      }.execute();
    }
  }

  /**
   * Linear scan. A matching Facebook id counts only when the entry is liked by the user, so an
   * entry that is present but not liked gives -1. A null or empty list also gives -1, and the
   * first match wins if ids repeat.
   */
  public int isRestaurantInList(String id) {
    if (FavoriteRestaurantApplication.getRestaurantList() != null && !FavoriteRestaurantApplication.getRestaurantList().isEmpty()) {

      for (int i = 0; i < FavoriteRestaurantApplication.getRestaurantList().size(); i++) {
        if (id.equals(FavoriteRestaurantApplication.getRestaurantList().get(i).getFacebookId())
            && FavoriteRestaurantApplication.getRestaurantList().get(i).isUserLike()) {
          return i;
        }
      }
    }
    return -1;
  }

  private void showReviewDialog(final GraphPlace place) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

    LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    final View view = li.inflate(R.layout.review_dialog, null);

    builder.setTitle(getString(R.string.title_review) + " " + place.getName());

    builder.setView(view);
    builder.setPositiveButton(R.string.button_add, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {

        EditText reviewET = (EditText) view.findViewById(R.id.reviewET);
        // Stored in a field rather than passed on, because the upload task reads it from its
        // background thread.
        review = reviewET.getText().toString();

        ((NavigationActivity) getActivity()).getRight().setVisibility(View.GONE);
        ((NavigationActivity) getActivity()).getLeft().setVisibility(View.GONE);

        // The side arrows are hidden before the upload starts.
        onPlacePickerDone(place);
      }
    });

    builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });

    AlertDialog alertDialog = builder.create();

    alertDialog.show();
  }

  private void onPlacePickerDone(GraphPlace selection) {

    if (selection != null) {
      // A new task is built for each pick, since an AsyncTask instance can be executed only once.
      new UploadDataTask(selection).execute();
    }
  }

  /**
   * Adds the picked place to the shared favouriteRestaurants table, or adds or removes the current
   * user on an existing row. A new row, or an existing one with the user added, is returned for
   * onPostExecute to save; the removal finishes in its own callback and returns null. A failure
   * returns null too, and is told to the user.
   */
  private class UploadDataTask extends AsyncTask<Void, Void, ParseObject> {

    /**
     * Stays empty unless the place has an id. After a successful save it is copied into
     * SplashScreen.placeIdToShowFirst.
     */
    String placeId = "";
    GraphPlace place;
    /**
     * Set only by the catch in doInBackground. onPostExecute needs it because a null result also
     * means the removal path, which is not a failure.
     */
    boolean failed = false;

    private UploadDataTask(GraphPlace selection) {
      place = selection;
    }

    @Override protected void onPreExecute() {
      super.onPreExecute();

      // The dialog is held in the fragment's field so that the removal callback and DataTask can
      // update or dismiss it later.
      mProgressDialog = new ProgressDialog(getActivity());
      mProgressDialog.setTitle(R.string.title_my_favorite);
      mProgressDialog.setMessage(getString(R.string.text_adding_data));
      mProgressDialog.setCanceledOnTouchOutside(false);
      mProgressDialog.setIndeterminate(false);
      mProgressDialog.show();
    }

    @Override protected ParseObject doInBackground(Void... voids) {

      if (place.getId() != null) {
        // placeId stays empty when the place has no id.
        placeId = place.getId();
      }

      // Looks for an existing row with the same name and street. A matching row is shared among
      // users through its addBy list instead of being duplicated.
      ParseQuery<ParseObject> toCheck = ParseQuery.getQuery("favoriteRestaurants");
      toCheck.whereEqualTo("Name", place.getName());
      List<ParseObject> l = null;
      try {
        // whereEqualTo changes toCheck itself, so later uses of toCheck keep both conditions. If
        // find fails, l stays null and the place is treated as new.
        l = toCheck.whereEqualTo("Street", place.getLocation().getStreet()).find();
      } catch (ParseException e) {
        Log.e(TAG, "parse", e);
      }

      ParseObject obj = null;
      try {
        if (l == null || l.size() == 0) {
          ParseInformation.saveReviewInTable(FavoriteRestaurantApplication.getCurrentUser(), place.getId(), review);

          obj = new ParseObject("favoriteRestaurants");

          // Reads the place's large picture from the Graph API into memory, up to 1024 bytes per
          // read, to store as a file on the new row.
          URL imageURL = new URL("https://graph.facebook.com/" + place.getId() + "/picture?type=large");
          InputStream in = imageURL.openStream();
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          byte[] buffer = new byte[1024];
          int len;
          try {
            while ((len = in.read(buffer)) != -1) {
              out.write(buffer, 0, len);
            }
          } finally {
            in.close();
          }
          ParseFile file = new ParseFile(place.getId().concat("_photo.png"), out.toByteArray());

          // Missing text values are stored as empty strings, so the row always has these keys.
          if (place.getId() != null) {
            obj.put("placeId", place.getId());
          } else {
            obj.put("placeId", "");
          }
          if (place.getLocation().getCity() != null) {
            obj.put("City", place.getLocation().getCity());
          } else {
            obj.put("City", "");
          }

          if (place.getName() != null) {
            obj.put("Name", place.getName());
          } else {
            obj.put("Name", "");
          }
          if (place.getLocation().getStreet() != null) {
            obj.put("Street", place.getLocation().getStreet());
          } else {
            obj.put("Street", "");
          }

          obj.put("image", file);

          if (place.getProperty("phone") != null) {
            obj.put("phoneNumber", place.getProperty("phone").toString());
          }
          if (place.getProperty("website") != null) {
            obj.put("website", place.getProperty("website").toString());
          }
          // Joins the flags equal to 1 in a fixed order with " - ". For example, dinner 0, lunch
          // 1, drinks 1, breakfast 0 and coffee 1 give "lunch - drinks - coffee". With no
          // specialties object, the saved value is empty.
          String special = "";
          JSONObject spec = ((JSONObject) place.getProperty("restaurant_specialties"));
          if (spec != null) {
            if (Integer.parseInt(spec.get("dinner").toString()) == 1) {
              special += "dinner";
            }
            if (Integer.parseInt(spec.get("lunch").toString()) == 1) {
              if (special.equals("")) {
                special += "lunch";
              } else {
                special += " - lunch";
              }
            }
            if (Integer.parseInt(spec.get("drinks").toString()) == 1) {
              if (special.equals("")) {
                special += "drinks";
              } else {
                special += " - drinks";
              }
            }
            if (Integer.parseInt(spec.get("breakfast").toString()) == 1) {
              if (special.equals("")) {
                special += "breakfast";
              } else {
                special += " - breakfast";
              }
            }
            if (Integer.parseInt(spec.get("coffee").toString()) == 1) {
              if (special.equals("")) {
                special += "coffee";
              } else {
                special += " - coffee";
              }
            }
          }

          obj.put("specialties", special);

          String services = PlaceParse.parseServices((JSONObject) place.getProperty("restaurant_services"));
          obj.put("service", services);

          String parking = PlaceParse.parseParking((JSONObject) place.getProperty("parking"));
          obj.put("parking", parking);

          if (place.getProperty("price_range") != null) {
            obj.put("payment", place.getProperty("price_range").toString());
          }
          List<String> hoursList = PlaceParse.parseHours((JSONObject) place.getProperty("hours"));
          obj.put("hours", hoursList);

          obj.put("point", new ParseGeoPoint(place.getLocation().getLatitude(), place.getLocation().getLongitude()));
          // addBy starts as a one-element list holding the current user; other users are later
          // added to it or removed from it.
          obj.put("addBy", Arrays.asList(FavoriteRestaurantApplication.getCurrentUser().getId()));

          return obj;
        } else {

          // getFirst runs the name-and-street query again to get the row's object id for the
          // fetches below.
          String objId = toCheck.getFirst().getObjectId();
          ParseQuery<ParseObject> partToChange;

          // Adds a containment filter to toCheck, so it matches only if this user is already in
          // addBy. An empty result means the user is added; otherwise the pick removes them.
          List<ParseObject> restaurantsFromList =
              toCheck.whereContainedIn("addBy", Arrays.asList(FavoriteRestaurantApplication.getCurrentUser().getId())).find();

          if (restaurantsFromList.size() == 0) {
            ParseInformation.saveReviewInTable(FavoriteRestaurantApplication.getCurrentUser(), place.getId(), review);
            partToChange = ParseQuery.getQuery("favoriteRestaurants");
            // Fetched here in the background and returned, so onPostExecute saves it and reloads
            // only once the row is saved, with the new favourite in it.
            ParseObject objToChange = partToChange.get(objId);
            objToChange.add("addBy", FavoriteRestaurantApplication.getCurrentUser().getId());
            return objToChange;
          } else {
            // Removal path. The user's review is deleted first, then the row is fetched
            // asynchronously and the rest happens in the callback.
            ParseInformation.deleteReview(FavoriteRestaurantApplication.getCurrentUser().getId(), place.getId());
            partToChange = ParseQuery.getQuery("favoriteRestaurants");
            partToChange.getInBackground(objId, new GetCallback<ParseObject>() {
              public void done(ParseObject objToChange, ParseException e) {
                if (e == null) {
                  // On success, the user is removed from addBy and the save is started. The app
                  // then restarts at SplashScreen to reload, without waiting for the save to
                  // finish.
                  objToChange.removeAll("addBy", Arrays.asList(FavoriteRestaurantApplication.getCurrentUser().getId()));
                  objToChange.saveInBackground();
                  mProgressDialog.dismiss();
                  getActivity().startActivity(new Intent(getActivity(), SplashScreen.class));
                  getActivity().finish();
                } else {
                  mProgressDialog.dismiss();
                  showAlert("Error", "Unable to upload place");
                }
              }
            });
          }
          // Returns null so onPostExecute skips the save; the callback above does the work.
          return null;
        }
      } catch (Exception e) {
        // Covers query, network and JSON errors from both branches, including a specialties object
        // that lacks one of the five keys read above.
        Log.e(TAG, "Exception", e);
        failed = true;
      }

      return null;
    }

    /**
     * After the returned row saves, the data is reloaded with the dialog still showing. A failure
     * closes the dialog and says so.
     */
    @Override protected void onPostExecute(ParseObject parseObject) {
      super.onPostExecute(parseObject);
      // A failure leaves parseObject null, so the save below is skipped and only the alert is
      // shown.
      if (failed) {
        mProgressDialog.dismiss();
        showAlert("Error", "Unable to upload place");
      }
      if (parseObject != null) {
        parseObject.saveInBackground(new SaveCallback() {
          @Override public void done(ParseException e) {
            if (e == null) {
              mProgressDialog.setMessage(getString(R.string.text_getting_data));
              // Tells the splash screen which place to show first after the reload; the value is
              // empty when the place had no id.
              SplashScreen.placeIdToShowFirst = placeId;
              // DataTask receives the still-open progress dialog, so the "getting data" message
              // stays on screen while it runs.
              DataTask dataTask = new DataTask(myContext, FavoriteRestaurantApplication.getFriendsIds(), mProgressDialog);
              dataTask.execute();
            } else {
              mProgressDialog.dismiss();
              showAlert("Error", "Unable to upload place");
              Log.e("PARSE_ERROR_WHILE_ADDING", e.getMessage());
            }
          }
        });
      }
    }
  }

  /**
   * Builds and shows a one-button alert on the current activity; pressing OK just closes it.
   */
  private void showAlert(String title, String message) {
    new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setPositiveButton(R.string.button_ok, null).show();
  }
}
