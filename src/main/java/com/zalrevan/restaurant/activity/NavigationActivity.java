/*
 * Runs the app's main screen: a side drawer, a custom title bar with menu, share and pick-place
 * buttons, and a ViewPager that pages through either the user's favorite restaurants or the
 * popular ones, both read from static lists on FavoriteRestaurantApplication. Drawer choices
 * arrive in onNavigationDrawerItemSelected, which either swaps the pager's adapter or replaces the
 * fragment_container with an about, my-favorites or search fragment pushed on the back stack, and
 * onBackPressed then restores the title bar. The share button's listener is rebound each time a
 * pager is shown, so it shares the restaurant at currentPosition from the list on screen, and the
 * chooser's result deletes the image written for it. changeLocation and returnToOldLocation run
 * AsyncTasks that recompute place locations off the UI thread and then rebuild the pager pages.
 * Lifecycle calls are also forwarded to SplashScreen.uiHelper.
 */
package com.zalrevan.restaurant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.fragments.NoFavoritesFragment;
import com.zalrevan.restaurant.fragments.NoMoreFavoriteFragment;
import com.zalrevan.restaurant.fragments.PopularSlideScreenFragment;
import com.zalrevan.restaurant.fragments.ScreenSlidePageFragment;
import com.zalrevan.restaurant.fragments.SearchFragment;
import com.zalrevan.restaurant.fragments.menu.AboutMainFragment;
import com.zalrevan.restaurant.fragments.menu.MyFavoriteFragment;
import com.zalrevan.restaurant.fragments.navigationDrawer.NavigationDrawerFragment;
import com.zalrevan.restaurant.model.AppLocation;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.properties.Constants;
import com.zalrevan.restaurant.properties.FileCache;
import com.zalrevan.restaurant.properties.ParseInformation;
import com.zalrevan.restaurant.properties.ShareIntent;
import com.parse.ParseException;

import java.io.IOException;
import java.util.List;

public class NavigationActivity extends FragmentActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * Tag under which the favorites fragment is added, so myFavoriteShow can find and reuse an
     * instance the support manager already holds.
     */
    public static final String MY_FAVORITE_TAG = "MY_FAVORITE_TAG";
    /**
     * Assigned in onCreate before the pager is set up, and used by the dialog builders and the
     * feed dialog; it is null before that point.
     */
    protected Context context;
    /**
     * Tag under which the about fragment is added, so aboutShow can find and reuse it.
     */
    private static final String ABOUT_TAG = "ABOUT TAG";
    private static final String TAG = NavigationActivity.class.getName();
    private NavigationDrawerFragment mNavigationDrawerFragment;

    private Button menuShow;
    private TextView titleActionBar;
    private ImageView left;
    private ImageView right;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Uri of the image written by the latest share; it goes into the saved state so
     * onActivityResult can delete it even after the activity is recreated.
     */
    private Uri imageLastUri;
    /**
     * Replaced by each showProgressDialog call; the location tasks cancel whichever instance is
     * current when they finish.
     */
    private ProgressDialog mProgressDialog;
    private DrawerLayout drawerLayout;
    private Button shareButton;
    private Button pickPlaceButton;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the two must match
     * exactly for restore to find the values.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.zalrevan.restaurant:PendingAction";
    private final String IMAGE_LAST_URI_BUNDLE_KEY = "com.zalrevan.restaurant:ImageLastUri";
    /**
     * Set only from the onPageScrolled listeners, and used as the index into the favorites or
     * popular list when the share button is pressed.
     */
    private Integer currentPosition;
    /**
     * Round-trips through the saved state by enum name; see onSaveInstanceState and the restore
     * block in onCreate.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * When set before showScreenSlideFragments runs, the favorites pager opens on this restaurant;
     * it is then cleared so the jump happens only once.
     */
    public static Restaurant restaurantToShow = null;

    /**
     * setContentView must run before every findViewById below. The drawer fragment is looked up
     * through the platform fragment manager, while the pager and fragment_container use the
     * support manager.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        FileCache.ActionBarProperties.setActionBarStandard(getActionBar());

        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Connects the drawer fragment to the DrawerLayout; item taps come back through
        // onNavigationDrawerItemSelected.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        menuShow = (Button)findViewById(R.id.title_bar_menu);
        shareButton = (Button)findViewById(R.id.share_tb_button);
        titleActionBar = (TextView)findViewById(R.id.title_bar_title);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        left = (ImageView)findViewById(R.id.left);
        right = (ImageView)findViewById(R.id.right);
        pickPlaceButton = (Button)findViewById(R.id.plus_tb_button);

        // The title-bar menu button toggles the drawer open or closed.
        menuShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menuShowOnClick();
            }
        });
        // Starts with the drawer closed. Any exception from closeDrawer is printed and ignored so
        // the rest of onCreate still runs.
        try{
            drawerLayout.closeDrawer(Gravity.START);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        // Restores the pending action and the shared image saved in onSaveInstanceState. valueOf
        // throws if the stored name is null or not a constant, so the key must always be written
        // together with a valid enum name.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
            imageLastUri = savedInstanceState.getParcelable(IMAGE_LAST_URI_BUNDLE_KEY);
        }

        // Closes the drawer first if it is open, so the search fragment is not hidden behind it.
        pickPlaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((drawerLayout != null) && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.START);
                }
                onClickPickPlace();
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);
        // Set before setMPagerSettings, which can reach dialogs that build on this context.
        context = this;
        // The pager is set up only when at least one of the two lists is non-null and non-empty.
        // Otherwise it keeps no adapter and the share button gets no listener.
        if (((FavoriteRestaurantApplication.getRestaurantList() != null) && (FavoriteRestaurantApplication.getCountOfRestaurants() != 0)) ||
                ((FavoriteRestaurantApplication.getPopularRestaurantList() != null) && (FavoriteRestaurantApplication.getCountOfPopular() != 0)) ) {
            Log.i(TAG, "count " + FavoriteRestaurantApplication.getCountOfRestaurants());
            try {
                // A ParseException from the friends check is printed and the pager stays without
                // an adapter.
                setMPagerSettings();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the favorite at currentPosition. ShareIntent writes a shareable image and returns its
     * Uri, which is kept so it can be deleted later, and the mail intent plus the other intents
     * are merged into one chooser. Every exception in the body is caught and logged here.
     */
    private void shareFavoriteOnClick() throws IOException {
        try{
        ShareIntent shareIntent = new ShareIntent(this, FavoriteRestaurantApplication.getRestaurantList().get(currentPosition));
        imageLastUri = shareIntent.shareImage();
        List<Intent> listOfIntents = shareIntent.createListOfIntents(imageLastUri);
        Intent mailIntent = shareIntent.createMailIntent(imageLastUri);
        Intent chooser = shareIntent.createChooserIntent(mailIntent, listOfIntents);
        // The request code is what onActivityResult matches to delete the shared image
        // afterwards.
        startActivityForResult(chooser, Constants.REQUEST_CODE_FOR_IMAGE);}
        catch (Exception e){Log.e(TAG, e.toString());}
    }

    /**
     * Same flow as shareFavoriteOnClick, but indexes the popular list, since showPopularFragments
     * binds the share button to this method.
     */
    private void sharePopularOnClick() throws IOException {
        try{
        ShareIntent shareIntent = new ShareIntent(this, FavoriteRestaurantApplication.getPopularRestaurantList().get(currentPosition));
        imageLastUri = shareIntent.shareImage();
        List<Intent> listOfIntents = shareIntent.createListOfIntents(imageLastUri);
        Intent mailIntent = shareIntent.createMailIntent(imageLastUri);
        Intent chooser = shareIntent.createChooserIntent(mailIntent, listOfIntents);
        startActivityForResult(chooser, Constants.REQUEST_CODE_FOR_IMAGE);}
        catch (Exception e){Log.e(TAG, e.toString());}
    }



    /**
     * Toggles the drawer: opens it when closed, otherwise closes it.
     */
    private void menuShowOnClick() {
        if(!drawerLayout.isDrawerOpen(Gravity.LEFT)){
            drawerLayout.openDrawer(Gravity.LEFT);
        }
        else{
            drawerLayout.closeDrawer(Gravity.START);
        }

    }

    /**
     * Picks the first screen. If ParseInformation reports places for the friend ids, the favorites
     * pager is shown. Otherwise the popular pager is shown with NoFavoritesFragment placed over
     * the container.
     */
    private void setMPagerSettings() throws ParseException {

        if (ParseInformation.isUserWithPlaces(FavoriteRestaurantApplication.getFriendsIds())) {
            showScreenSlideFragments();
        } else {
            titleActionBar.setText(getString(R.string.title_ab_popular));
            showPopularFragments();

            // Must come after showPopularFragments, because that call runs cleanAllFragments,
            // which would remove the fragment if it were added first. The back-stack entry lets
            // Back remove it.
            FragmentManager fm = getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.fragment_container, new NoFavoritesFragment()).addToBackStack(null).commit();
        }
    }


    /**
     * Switches the pager to the favorites list. It points the share button at the favorites list,
     * clears the container, installs a fresh adapter and attaches a listener that tracks the
     * position and arrow visibility.
     */
    public void showScreenSlideFragments() {
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    shareFavoriteOnClick();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        cleanAllFragments();
        // A new adapter is created on each call, so setAdapter rebuilds every page from the
        // current favorites list.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), this);
        titleActionBar.setText(R.string.title_ab_main);
        mPager.setAdapter(mPagerAdapter);
        // indexOf returns -1 when the restaurant is not in the list, and ViewPager clamps that to
        // the first page. SplashScreen.placeIdToShowFirst is reset along with the field.
        if (restaurantToShow != null){
            mPager.setCurrentItem(FavoriteRestaurantApplication.getRestaurantList().indexOf(restaurantToShow));
            SplashScreen.placeIdToShowFirst = "";
            restaurantToShow = null;
        }
        // Uses the restaurant count, not the adapter count, which can include an extra trailing
        // page. With 0 or 1 favorite, both arrows are hidden before any scroll.
        if (FavoriteRestaurantApplication.getCountOfRestaurants() < 2) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
        Log.i(TAG, "count of rest " + FavoriteRestaurantApplication.getCountOfRestaurants());
        mPager.addView(new Button(this));
        // onPageScrolled fires during and after every scroll, so it keeps currentPosition and the
        // arrows in step. Example with 5 favorites: at position 0 only the right arrow shows, at 4
        // only the left, and at 2 both.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                Log.i(TAG, position + "");
                if (FavoriteRestaurantApplication.getCountOfRestaurants() < 2) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                } else if (position == 0) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                } else if (position == FavoriteRestaurantApplication.getCountOfRestaurants() - 1) {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                } else {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    /**
     * Removes whatever fragment sits in fragment_container. The removal goes on the back stack, so
     * Back can bring that fragment back.
     */
    private void cleanAllFragments() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) != null) {
            fm.beginTransaction().remove(fm.findFragmentById(R.id.fragment_container)).addToBackStack(null).commit();
        }
    }

    /**
     * Switches the pager to the popular list. It mirrors showScreenSlideFragments, but the share
     * button uses sharePopularOnClick and the counts come from getCountOfPopular.
     */
    public void showPopularFragments() {
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    sharePopularOnClick();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        cleanAllFragments();
        mPagerAdapter = new PopularPagerAdapter(getSupportFragmentManager(), this);
        titleActionBar.setText(R.string.title_ab_popular);
        mPager.setAdapter(mPagerAdapter);
        if (FavoriteRestaurantApplication.getCountOfPopular() < 2) {
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
        }
        Log.i(TAG, "count of rest " + FavoriteRestaurantApplication.getCountOfPopular());
        // Arrow rules as in the favorites listener, against the popular count. Example with 3
        // popular places: position 0 shows only the right arrow, 1 shows both, and 2 shows only
        // the left.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                if (FavoriteRestaurantApplication.getCountOfPopular() < 2) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.GONE);
                } else if (position == 0) {
                    left.setVisibility(View.GONE);
                    right.setVisibility(View.VISIBLE);
                } else if (position == FavoriteRestaurantApplication.getCountOfPopular() - 1) {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.GONE);
                } else {
                    left.setVisibility(View.VISIBLE);
                    right.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    public Button getMenuShow() {
        return menuShow;
    }

    /**
     * Moves one page back and does nothing on the first page.
     */
    public void leftPress(View view) {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    public ImageView getLeft() {
        return left;
    }

    public void setLeft(ImageView left) {
        this.left = left;
    }

    public ImageView getRight() {
        return right;
    }

    public ViewPager getmPager() {
        return mPager;
    }

    public Button getPickPlaceButton() {return pickPlaceButton;}

    /**
     * Example: with 3 favorites and 10 or fewer places, the adapter has 4 pages, but the arrow
     * stops at item 2, so the trailing page is reached only by swiping.
     */
    public void rightPress(View view) {
        // Stops at the last page of the list on screen: the last favorite, or the last popular place.
        int count = (mPagerAdapter instanceof PopularPagerAdapter) ? FavoriteRestaurantApplication.getCountOfPopular() : FavoriteRestaurantApplication.getCountOfRestaurants();
        if (mPager.getCurrentItem() < count - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
    }

    /**
     * Drawer positions: 0 is favorites, which also restores the start location if it was changed,
     * 1 is my favorites, 2 is popular, 3 is about, 4 is feedback mail and 5 restarts through the
     * splash screen. Cases 4 and 5 leave the button visibility as it is.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        Log.i(TAG, "onNavigationDrawerItemSelected item selected: " + position);

        switch (position) {
            case 0:
                setVisibilityForShareAndPickPlaceButtons(View.VISIBLE);
                showScreenSlideFragments();
                // Runs after the favorites adapter is installed, so the task's
                // notifyDataSetChanged refreshes that adapter.
                returnToOldLocation();
                break;
            case 1:
                setVisibilityForShareAndPickPlaceButtons(View.GONE);
                myFavoriteShow();
                break;
            case 2:
                setVisibilityForShareAndPickPlaceButtons(View.VISIBLE);
                showPopularFragments();
                break;
            case 3:
                setVisibilityForShareAndPickPlaceButtons(View.GONE);
                aboutShow();
                break;
            case 4:
                feedbackShow();
                break;
            case 5:
                updateStart();
            default:
                break;
        }
    }

    /**
     * The share and pick-place buttons are shown or hidden together, because both belong only to
     * the pager screens.
     */
    public void setVisibilityForShareAndPickPlaceButtons(int visibility){
        shareButton.setVisibility(visibility);
        pickPlaceButton.setVisibility(visibility);
    }

    /**
     * Shows the favorites pager when that list has entries. Otherwise it offers the popular list
     * through a dialog.
     */
    private void showAllList() {
        if (FavoriteRestaurantApplication.getRestaurantList() != null && !FavoriteRestaurantApplication.getRestaurantList().isEmpty()) {
            showScreenSlideFragments();
        } else {
            showPopularDialog();
        }

    }

    /**
     * The only button switches to the popular pager and closes the dialog. Dismissing it any other
     * way leaves the screen unchanged.
     */
    private void showPopularDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("You have no favorite places");
        builder.setMessage("Please add some or see popular")
                .setPositiveButton("Go to popular", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showPopularFragments();
                        dialog.dismiss();
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Reuses the about fragment found by ABOUT_TAG, or creates one. The replace goes on the back
     * stack, so Back returns to the previous content.
     */
    private void aboutShow() {
        AboutMainFragment aboutFragment = (AboutMainFragment) getSupportFragmentManager().findFragmentByTag(ABOUT_TAG);
        if (aboutFragment == null) {
            aboutFragment = new AboutMainFragment();
        }
        // A kept fragment is off the screen after another drawer entry, so it is put back the
        // same way as a new one.
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, aboutFragment, ABOUT_TAG).addToBackStack(null).commit();
    }

    /**
     * Opens a feed dialog on the active session with fixed name, caption, description and link.
     * The outcome is shown as a toast: an id means posted, a missing id or a cancel exception
     * means cancelled, and any other error means failure.
     */
    private void shareStart() {
        Bundle params = new Bundle();
        params.putString("name", "My Favorite app");
        params.putString("caption", "Great application");
        params.putString("description", "It helps me to choose the place");
        params.putString("link", "https://dining-app.example/page");

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(context,
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            // When the story is posted, echo the success
                            // and the post Id.
                            final String postId = values.getString("post_id");
                            if (postId != null) {
                                Toast.makeText(context,
                                        "Posted story, id: " + postId,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // User clicked the Cancel button
                                Toast.makeText(context.getApplicationContext(),
                                        "Publish cancelled",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            Toast.makeText(context.getApplicationContext(),
                                    "Publish cancelled",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Generic, ex: network error
                            Toast.makeText(context.getApplicationContext(),
                                    "Error posting story",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                })

                .build();

        feedDialog.show();
    }

    /**
     * A newly created fragment gets the user's favorites and the full restaurant list. A reused
     * one keeps the lists it was given when it was created.
     */
    private void myFavoriteShow() {
        MyFavoriteFragment myFavoriteFragment = (MyFavoriteFragment) getSupportFragmentManager().findFragmentByTag(MY_FAVORITE_TAG);


        if (myFavoriteFragment == null) {
            myFavoriteFragment = new MyFavoriteFragment();
            myFavoriteFragment.setInfo(FavoriteRestaurantApplication.getUserFavoritesList());
            myFavoriteFragment.setAllList(FavoriteRestaurantApplication.getRestaurantList());
        }
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().replace(R.id.fragment_container, myFavoriteFragment, MY_FAVORITE_TAG).addToBackStack(null).commit();

    }

    /**
     * Starts SplashScreen again and finishes this activity, so the app's data loads from the
     * start.
     */
    private void updateStart() {
        startActivity(new Intent(this, SplashScreen.class));
        finish();
    }

    /**
     * Builds a mail intent to the feedback address with the app's versionName in the body. If the
     * package lookup fails or the name is null, the body shows an empty version: "app version ()".
     */
    private void feedbackShow() {
        PackageInfo pInfo = null;

        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String version = "";

        if ((pInfo != null) && (pInfo.versionName != null)) {
            version = pInfo.versionName;
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                "feedback@dining-app.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Feedback My Favorite");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "app version ("
                + version + ")");

        try {

            // If no app can handle the chooser, the ActivityNotFoundException is logged and the
            // user sees a toast.
            startActivity(Intent.createChooser(emailIntent,
                    "Send mail..."));

        } catch (ActivityNotFoundException ex) {

            Log.e(TAG, "ActivityNotFoundException", ex);

            Toast.makeText(this,
                    "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Called by PlaceholderFragment.onAttach. It only logs the number, since the switch has no
     * cases.
     */
    public void onSectionAttached(int number) {
        Log.i(TAG, "onSectionAttached " + number);
        switch (number) {
        }
    }

    /**
     * Forwards resume to the shared UI helper, logs app activation, and refreshes the pick-place
     * button for the current session state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SplashScreen.uiHelper.onResume();

        // Log the app activation event
        AppEventsLogger.activateApp(this);

        updateUI();
    }



    /**
     * Writes exactly the two keys that onCreate reads back, after the UI helper saves its own
     * state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SplashScreen.uiHelper.onSaveInstanceState(outState);

        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
        outState.putParcelable(IMAGE_LAST_URI_BUNDLE_KEY, imageLastUri);
    }


    /**
     * Handles the share chooser's request code and passes every result to super afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == Constants.REQUEST_CODE_FOR_IMAGE){

            Log.i(TAG, "on Activity Result " +
                    requestCode + " "
                    +  resultCode + " "
                    + data);

            // This request code is the share chooser. The image written for sharing is deleted
            // once the chooser returns, whatever the result code, so imageLastUri must have been
            // set by the share that started it, or kept in the saved state if the activity was
            // recreated meanwhile.
            getContentResolver().delete(imageLastUri, null, null);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPause() {
        super.onPause();
        SplashScreen.uiHelper.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SplashScreen.uiHelper.onDestroy();
    }

    /**
     * A platform fragment whose section number is stored in its arguments by newInstance. onAttach
     * casts its host to NavigationActivity, so it can only be attached to this activity.
     */
    public static class PlaceholderFragment extends android.app.Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_my, container, false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            ((NavigationActivity) activity).onSectionAttached(
                    getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    /**
     * After the back stack pops, shows the pager and all title-bar buttons again and sets the main
     * title, whichever list the pager is showing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mPager.setVisibility(View.VISIBLE);
        menuShow.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        pickPlaceButton.setVisibility(View.VISIBLE);
        titleActionBar.setText(getString(R.string.title_ab_main));
    }

    /**
     * True when the favorites list has 10 or fewer entries, with null counted as 0. For example,
     * 10 gives true and 11 gives false.
     */
    private boolean isNotEnoughPlaces(){
        int count = (
                FavoriteRestaurantApplication.getRestaurantList() == null) ? 0 : FavoriteRestaurantApplication.getRestaurantList().size();
        return count <= 10;
    }

    /**
     * Pages over the favorites list. When isNotEnoughPlaces is true, it adds one trailing
     * NoMoreFavoriteFragment page. For example, 3 favorites give pages 0-2 as restaurants and page
     * 3 as the extra page, and 0 favorites give just that one page.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        Context mContext;

        public ScreenSlidePagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }
        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, which is how
         * the location tasks show the recalculated places.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // The last position is the extra page only while the list is short. Every other
            // position indexes the favorites list directly.
            if (isNotEnoughPlaces() && position == getCount() - 1){
                fragment = new NoMoreFavoriteFragment();
            }
            else{
                ScreenSlidePageFragment screenSlideFragment = new ScreenSlidePageFragment();
                fragment = screenSlideFragment;
            screenSlideFragment.setContext(mContext);
            screenSlideFragment.setUser(FavoriteRestaurantApplication.getCurrentUser());
            Log.i(TAG, "Fragment getItem show to " + position + String.valueOf(FavoriteRestaurantApplication.getRestaurantList().get(position)));
            screenSlideFragment.setRestaurant(FavoriteRestaurantApplication.getRestaurantList().get(position));}


            return fragment;
        }

        @Override
        public int getCount() {
            int count = (FavoriteRestaurantApplication.getRestaurantList() == null) ? 0 : FavoriteRestaurantApplication.getRestaurantList().size();
            return (isNotEnoughPlaces()) ? count + 1 : count;
        }

    }

    /**
     * Pages over the popular list with one page per entry, and no extra page.
     */
    private class PopularPagerAdapter extends FragmentStatePagerAdapter {
        Context mContext;

        public PopularPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The rank passed to the fragment is position + 1, so the first page shows rank 1.
         */
        @Override
        public Fragment getItem(int position) {
            PopularSlideScreenFragment screenSlideFragment = new PopularSlideScreenFragment();
            screenSlideFragment.setContext(mContext);
            screenSlideFragment.setNumberOfPopular(position + 1);
            Log.i(TAG, "Fragment getItem show to " + position + String.valueOf(FavoriteRestaurantApplication.getPopularRestaurantList().get(position)));
            screenSlideFragment.setRestaurant(FavoriteRestaurantApplication.getPopularRestaurantList().get(position));
            return screenSlideFragment;
        }

        @Override
        public int getCount() {
            return (FavoriteRestaurantApplication.getPopularRestaurantList() == null) ? 0 : FavoriteRestaurantApplication.getPopularRestaurantList().size();
        }

    }

    /**
     * Stored by name in the saved state and rebuilt with valueOf, so renaming a constant breaks
     * restoring older saved states.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE
    }

    /**
     * The pick-place button is enabled only while there is an active, opened session. It is
     * checked on each resume.
     */
    private void updateUI() {
        Session session = Session.getActiveSession();
        boolean isSessionOpened = (session != null && session.isOpened());
        pickPlaceButton.setEnabled(isSessionOpened);


    }

    /**
     * Hides the share, pick-place and menu buttons, and sets the static SearchFragment.location
     * before the fragment is created. Back restores the buttons through onBackPressed.
     */
    private void onClickPickPlace() {
        setVisibilityForShareAndPickPlaceButtons(View.GONE);
        menuShow.setVisibility(View.GONE);
        SearchFragment.location = FavoriteRestaurantApplication.getLocation();
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.fragment_container, new SearchFragment()).addToBackStack(null).commit();

    }

    /**
     * Geocodes the given address off the UI thread and, if it is found, recalculates the favorites
     * against it.
     */
    public void changeLocation(String address) {
        new ChangeDistanceByAddressTask(address).execute();
    }

    /**
     * Starts the restore task only when the app location differs from the start location by
     * equals.
     */
    public void returnToOldLocation(){
        if (isChangedLocation()){
            new ReturnToOldDistanceTask().execute();
        }
    }

    public boolean isChangedLocation(){
        return !FavoriteRestaurantApplication.getAppLocation().equals(FavoriteRestaurantApplication.getStartLocation());
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * The result is true only when the address resolved to a location and the favorites list was
     * updated with it.
     */
    private class ChangeDistanceByAddressTask extends AsyncTask<Void, Void, Boolean> {
        String address;

        public ChangeDistanceByAddressTask(String s) {
            address = s;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.title_my_favorite, R.string.text_setting_new_location);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            AppLocation resultLoc = AppLocation.getLocationFromAddress(address, NavigationActivity.this);
            boolean isFound;
            if (resultLoc != null) {
                AppLocation.changePlacesLocation(resultLoc,FavoriteRestaurantApplication.getRestaurantList());
                isFound = true;
            } else {
                isFound = false;
            }
            return isFound;
        }

        @Override
        protected void onPostExecute(final Boolean isSaved) {
            super.onPostExecute(isSaved);
            mProgressDialog.cancel();

            // When the pager was hidden under a fragment, that fragment is removed without a
            // back-stack entry and the pager is shown. The adapter is then rebuilt and the pager
            // goes to the first page. A failed lookup shows the not-found dialog instead.
            if (isSaved) {
                if (mPager.getVisibility() != View.VISIBLE) {
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();
                    mPager.setVisibility(View.VISIBLE);
                }
                mPagerAdapter.notifyDataSetChanged();
                mPager.setCurrentItem(0);
            } else {
                notFindLocation();
            }
        }
    }


    /**
     * Recalculates the favorites against the start location in the background, then refreshes the
     * pager the same way as a successful address change.
     */
    private class ReturnToOldDistanceTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(R.string.title_my_favorite, R.string.text_return_to_old_location);

        }

        @Override
        protected Void doInBackground(Void... params) {
            AppLocation.changePlacesLocation(FavoriteRestaurantApplication.getStartLocation(), FavoriteRestaurantApplication.getRestaurantList());

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.cancel();
            // Same refresh steps as in ChangeDistanceByAddressTask: uncover the pager if a
            // fragment hid it, rebuild the pages and return to page 0.
            if (mPager.getVisibility() != View.VISIBLE) {
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.fragment_container)).commit();

                mPager.setVisibility(View.VISIBLE);
            }

            mPagerAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(0);

        }
    }
    /**
     * Creates a new dialog on each call and stores it in mProgressDialog for the task to cancel. A
     * touch outside does not close it.
     */
    private void showProgressDialog(int title, int message) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(getString(message));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.show();
    }

    /**
     * Tells the user the address was not found. OK only dismisses the dialog, and the current
     * locations stay as they were.
     */
    private void notFindLocation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_not_found_address);
        builder.setMessage(getString(R.string.text_check_your_address))
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create();
        builder.show();
    }
}
