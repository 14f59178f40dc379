/*
 * Shows one restaurant as a page of a popular-restaurants slider. It fills in the restaurant's
 * details, hides rows whose data is empty, and turns taps into dialogs for calling, navigating,
 * reading reviews and toggling the current user's favorite. setRestaurant, setNumberOfPopular and
 * setContext must be called before the view is created; a missing restaurant sends the app back to
 * the splash screen once, and after that only finishes the activity. Favoriting goes from
 * likePress through a confirmation, limit or review dialog into LikeTask, which updates the Parse
 * "favoriteRestaurants" row in the background and then mirrors the change into this restaurant and
 * the app-wide restaurant list. Shared state lives in static members of
 * FavoriteRestaurantApplication (photo size, arrow margin, restaurant list, restart flag) and of
 * ReviewFragment (the reviews handed to the next screen), so pages and screens see each other's
 * values.
 */
package com.zalrevan.restaurant.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevan.restaurant.R;
import com.zalrevan.restaurant.activity.NavigationActivity;
import com.zalrevan.restaurant.activity.SplashScreen;
import com.zalrevan.restaurant.adapter.CustomFriendAdapter;
import com.zalrevan.restaurant.fragments.menu.ReviewFragment;
import com.zalrevan.restaurant.model.FavoriteRestaurantApplication;
import com.zalrevan.restaurant.model.Restaurant;
import com.zalrevan.restaurant.model.Review;
import com.zalrevan.restaurant.model.UserFacebook;
import com.zalrevan.restaurant.properties.Formulas;
import com.zalrevan.restaurant.properties.ImageLoader;
import com.zalrevan.restaurant.properties.ParseInformation;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The context passed to setContext is cast to NavigationActivity in the layout listener and to
 * FragmentActivity in ReviewDataTask, so the page only works inside a host of that kind.
 */
public class PopularSlideScreenFragment extends Fragment {

    /**
     * Set through setRestaurant before onCreateView runs; LikeTask changes its like flag, friend
     * list and favorite count in place, so other holders of the same object see the change.
     */
    private Restaurant restaurant;
    /**
     * Rank printed before the name; for example, 3 and "Cafe" give "3. Cafe".
     */
    private int numberOfPopular;

    /**
     * Kept as fields instead of locals because likePress, the dialogs, LikeTask and the favorite
     * helpers update these views after onCreateView has returned.
     */
    Button like;
    ImageView photo;
    TextView plusTV;
    ImageView imageFavorite;
    TextView likes;
    TextView favoriteTV;
    private static final String TAG =PopularSlideScreenFragment.class.getName();

    /**
     * Used instead of getActivity for the dialogs, inflaters, image loader and activity casts, so
     * it must be set before the view is built or those calls fail.
     */
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

       // Inflated without attaching to the container, as a fragment's view must be; the returned
       // view is attached by the caller.
       final ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.single_layout, container, false);

        ImageView backImV = (ImageView) rootView.findViewById(R.id.backImg);
        photo = (ImageView) rootView.findViewById(R.id.photoImageView);
        ImageView call= (ImageView) rootView.findViewById(R.id.imageCall);
        ImageView map= (ImageView) rootView.findViewById(R.id.imageMap);
        TextView name = (TextView) rootView.findViewById(R.id.nameTextView);
        TextView location= (TextView) rootView.findViewById(R.id.locationTextView);
        TextView phone= (TextView) rootView.findViewById(R.id.phoneTextView);
        TextView eat= (TextView) rootView.findViewById(R.id.eat);
        TextView website= (TextView) rootView.findViewById(R.id.website);
        TextView time= (TextView) rootView.findViewById(R.id.time);
        likes=(TextView)rootView.findViewById(R.id.likesTV);
        plusTV=(TextView)rootView.findViewById(R.id.plusTV);
        favoriteTV=(TextView)rootView.findViewById(R.id.favoriteTV);
        LinearLayout websiteLL=(LinearLayout)rootView.findViewById(R.id.websiteLL);
        LinearLayout hoursLL=(LinearLayout)rootView.findViewById(R.id.hoursLL);
        final RelativeLayout reviewButton=(RelativeLayout)rootView.findViewById(R.id.reviewBt);

        Button about=(Button) rootView.findViewById(R.id.infoButton);
        like=(Button)rootView.findViewById(R.id.likeButton);
        Button mapButton=(Button)rootView.findViewById(R.id.mapButton);
        final LinearLayout buttonLin=(LinearLayout)rootView.findViewById(R.id.buttonsGrid);
        final LinearLayout aboutInfo=(LinearLayout)rootView.findViewById(R.id.aboutText);
        final RelativeLayout infoRl=(RelativeLayout)rootView.findViewById(R.id.infoRL);
        final View separatorV=rootView.findViewById(R.id.separatorV);
        imageFavorite=(ImageView)rootView.findViewById(R.id.profile_user_picture);

        // Every view wiring below needs the restaurant; without one, the else branch leaves the
        // page.
        if(restaurant!=null) {
            // The details panel is filled when at least one of specialties, website, today's hours
            // or phone has text; inside it, only the icons of the empty rows are hidden, and
            // INVISIBLE keeps their space so the layout does not shift.
            if ((restaurant.getSpecialties() != null && !restaurant.getSpecialties().isEmpty()) ||
                    (restaurant.getWebsite() != null && !restaurant.getWebsite().isEmpty()) |
                            (restaurant.getWorkHoursToday() != null && !restaurant.getWorkHoursToday().isEmpty()) |
                            (restaurant.getPhoneNumber() != null && !restaurant.getPhoneNumber().isEmpty())) {
                if (restaurant.getWebsite() == null || restaurant.getWebsite().isEmpty()) {
                    ImageView house = (ImageView) rootView.findViewById(R.id.imgHouse);
                    house.setVisibility(View.INVISIBLE);
                }

                if (restaurant.getWorkHoursToday() == null || restaurant.getWorkHoursToday().isEmpty()) {
                    ImageView clockImg = (ImageView) rootView.findViewById(R.id.imgClock);
                    clockImg.setVisibility(View.INVISIBLE);
                }

                if (restaurant.getPhoneNumber() == null || restaurant.getPhoneNumber().isEmpty()) {
                    call.setVisibility(View.INVISIBLE);
                }

                eat.setText(restaurant.getSpecialties());
                website.setText(restaurant.getWebsite());
                time.setText(restaurant.getWorkHoursToday());
                phone.setText(restaurant.getPhoneNumber());
                // The call icon and the number text both lead to the same confirmation dialog in
                // callTo.
                call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callTo();
                    }
                });
                phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callTo();
                    }
                });
            }else {
                // With no detail at all, the specialties line carries a fixed message, and the
                // website, hours and call views are hidden.
                eat.setText("No additional information");
                ImageView house = (ImageView) rootView.findViewById(R.id.imgHouse);
                house.setVisibility(View.INVISIBLE);

                ImageView clockImg = (ImageView) rootView.findViewById(R.id.imgClock);
                clockImg.setVisibility(View.INVISIBLE);

                website.setVisibility(View.INVISIBLE);
                time.setVisibility(View.INVISIBLE);
                call.setVisibility(View.INVISIBLE);
            }
            name.setText(numberOfPopular+". "+restaurant.getName());
            // The address starts from the city. The street is appended after ", ", or stands alone
            // when there is no city; with neither, the location and map are hidden.
            String address="";
            if(restaurant.getCity()!=null && !restaurant.getCity().isEmpty()){
                address=restaurant.getCity();
            }

            if(restaurant.getStreet()!=null && !restaurant.getStreet().isEmpty()){
                address+=(address.isEmpty() ? "" : ", ")+restaurant.getStreet();
            }

            // GONE rather than INVISIBLE, so the location line and the map icon take no space when
            // neither city nor street is known.
            if(address.isEmpty()){
                location.setVisibility(View.GONE);
                map.setVisibility(View.GONE);
            }else {
                location.setText(address);
                // The map icon, the address text and the distance button each open the same
                // navigation dialog; none of them gets a listener when the address is empty.
                map.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });
                location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });
                mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showMap();
                    }
                });

            }

            // Shows the stored favorite count and the default profile icon before any favorite
            // change happens.
            updateFavoriteButton();

            // A NullPointerException while building the loader or loading the image is only
            // printed, so the page still appears without the restaurant's photo.
            try {
                ImageLoader imageLoader = new ImageLoader(context);
                imageLoader.DisplayImage(restaurant.getImage(), photo);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The distance is printed with at most two decimals and no trailing zeros: 3.456
            // becomes "3.46 KM" and 2.0 becomes "2 KM". A null distance keeps the button's layout
            // text.
            Double d = restaurant.getDistance();
            if (d != null) {
                DecimalFormat df = new DecimalFormat("#.##");
                mapButton.setText(df.format(d) + " KM");
                mapButton.setTypeface(null, Typeface.BOLD);

            }

            // Reviews are fetched only when this row is tapped, through a new ReviewDataTask.
            reviewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReviews();
                }
            });


            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    likePress();
                }
            });
            // The about button swaps the button grid for the about panel; the back image set up
            // below swaps them back.
            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buttonLin.setVisibility(View.GONE);
                    aboutInfo.setVisibility(View.VISIBLE);
                }
            });
            // Only the liked state is set here; an unliked page keeps the layout's like background
            // until LikeTask changes it.
            if (restaurant.isUserLike()) {
                like.setBackgroundResource(R.drawable.like_yes_xml);
            }
            backImV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aboutInfo.setVisibility(View.GONE);
                    buttonLin.setVisibility(View.VISIBLE);
                }
            });

            websiteLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = restaurant.getWebsite();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });

            // Tapping the hours row opens the restaurant's website in the same way as the website
            // row.
            hoursLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = restaurant.getWebsite();
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
            // The listener runs after layout, when the photo has its real width and height, and
            // makes the photo and its neighbours fit a square.
            ViewTreeObserver vto = photo.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // A stored size of 0 means no page has been measured yet. The first page takes
                    // the smaller side of its photo, so a 720 by 540 photo gives 540, and that
                    // value becomes the square side for every later page.
                    if (FavoriteRestaurantApplication.getSizeOfImage() == 0) {
                        if (photo.getWidth() > photo.getHeight()) {
                            FavoriteRestaurantApplication.setSizeOfImage(photo.getHeight());
                        } else {
                            FavoriteRestaurantApplication.setSizeOfImage(photo.getWidth());
                        }

                        // The separator and the info panel get the same width as the square photo.
                        photo.getLayoutParams().height = FavoriteRestaurantApplication.getSizeOfImage();
                        photo.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();


                        separatorV.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();
                        infoRl.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();

                        ImageView leftArrow = ((NavigationActivity) context).getLeft();
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) leftArrow.getLayoutParams();
                        // The arrows sit 30 pixels below the photo's middle. A photo top of 100
                        // and a side of 540 give 100 + 270 + 30 = 400, which is stored for pages
                        // laid out later.
                        par.topMargin = photo.getTop() + FavoriteRestaurantApplication.getSizeOfImage() / 2 + 30;
                        leftArrow.setLayoutParams(par);
                        FavoriteRestaurantApplication.setTopOfArrow(par.topMargin);

                        ImageView rightArrow = ((NavigationActivity) context).getRight();
                        RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
                        par1.topMargin = photo.getTop() + FavoriteRestaurantApplication.getSizeOfImage() / 2 + 30;
                        rightArrow.setLayoutParams(par1);
                    } else {
                        // Later pages reuse the stored side and arrow margin without measuring, so
                        // every page and both arrows keep the first page's geometry.
                        photo.getLayoutParams().height = FavoriteRestaurantApplication.getSizeOfImage();
                        photo.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();


                        ImageView leftArrow = ((NavigationActivity) context).getLeft();
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) leftArrow.getLayoutParams();
                        par.topMargin = FavoriteRestaurantApplication.getTopOfArrow();
                        leftArrow.setLayoutParams(par);

                        ImageView rightArrow = ((NavigationActivity) context).getRight();
                        RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams) rightArrow.getLayoutParams();
                        par1.topMargin = FavoriteRestaurantApplication.getTopOfArrow();
                        rightArrow.setLayoutParams(par1);

                        separatorV.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();
                        infoRl.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();
                    }
                    // Measured once: the arrows' new layout params ask for another layout, so a
                    // listener left in place would lay the window out again on every frame. The
                    // window's observer is reached through the arrow, which stays attached when
                    // this page is gone.
                    ((NavigationActivity) context).getLeft().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });
        } else{
            // The first page that finds no restaurant sets the shared flag and restarts from the
            // splash screen. Once the flag is set, such a page only finishes the activity, so the
            // restart does not repeat.
            if(!FavoriteRestaurantApplication.isIsBadFragmentRun()){
                FavoriteRestaurantApplication.setIsBadFragmentRun(true);
                Log.e(TAG,"restart");
                Intent splashScreen = new Intent(getActivity(), SplashScreen.class);
                startActivity(splashScreen);
                getActivity().finish();
            }else {
                getActivity().finish();
            }

        }


        return rootView;
    }

    @Override
    public void onStart(){
        super.onStart();

    }

    public Restaurant getRestaurant() {
        return restaurant;
    }
    public void setRestaurant(Restaurant restaurant) {
        this.restaurant = restaurant;
    }
    public void setContext(Context context){
        this.context=context;
    }

    public int getNumberOfPopular() {
        return numberOfPopular;
    }

    public void setNumberOfPopular(int numberOfPopular) {
        this.numberOfPopular = numberOfPopular;
    }

    /**
     * Disables the like button while the choice is made, so a second tap cannot start another
     * flow; every path below enables it again, either at once or from the dialog that follows.
     */
    public void likePress(){
        like.setEnabled(false);
        try {
            // Already a favorite: the dialog asks for confirmation, and Yes starts LikeTask, which
            // removes the favorite because the like flag is still true.
            if (restaurant.isUserLike()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Get the layout inflater
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.unfavorite_dialog, null);
                builder.setTitle(R.string.title_unfavorite);
                builder.setView(view);
                builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                        like.setEnabled(true);
                    }
                }).setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new LikeTask().execute();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                // The button is enabled as soon as the dialog is shown, not when the dialog
                // closes.
                like.setEnabled(true);

            } else {
                // The count query is called directly on the click's thread and may throw
                // ParseException. With a limit of L in Formulas.COUNT_OF_ALLOWS_FAVORITE, a user
                // who already has L favorites in this city only gets the explanation dialog.
                if (ParseInformation.countRestaurantsInCity(restaurant.getCity(), FavoriteRestaurantApplication.getCurrentUser().getId()) >= Formulas.COUNT_OF_ALLOWS_FAVORITE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.title_you_cant_have_more_restaurants);
                    builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                    like.setEnabled(true);
                } else {
                    showReviewDialog();
                }
            }
        } catch (ParseException e) {
            // A failing count leaves the favorite unchanged and only enables the button again.
            e.printStackTrace();
            like.setEnabled(true);
        }
    }

    /**
     * Asks for a review before adding a favorite. Add passes the typed text, empty included, to
     * saveReviewInTable before LikeTask starts; Cancel and Back only enable the like button again.
     */
    private void showReviewDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view= inflater.inflate(R.layout.review_dialog,null);
        builder.setTitle(getString(R.string.title_review)+ " "+restaurant.getName() );
        builder.setView(view);
        builder.setPositiveButton(R.string.button_add, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                EditText reviewET=(EditText)view.findViewById(R.id.reviewET);
                // The review is keyed by the current user and the restaurant's facebookId, the
                // same pair LikeTask uses to delete it when the favorite is removed.
                ParseInformation.saveReviewInTable(FavoriteRestaurantApplication.getCurrentUser(), restaurant.getFacebookId(),reviewET.getText().toString());
                new LikeTask().execute();
                like.setEnabled(true);
            }
        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
                like.setEnabled(true);
            }
        });

        AlertDialog alertDialog = builder.create();
        // Back cancels the dialog like its Cancel button, so the like button is enabled again.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                like.setEnabled(true);
            }
        });
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }
    /**
     * Confirms before leaving the app; Go sends a geo: intent so a maps app can search for the
     * street, city and name.
     */
    public void showMap(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view= inflater.inflate(R.layout.reservation_dialog,null);
        TextView text=(TextView)view.findViewById(R.id.reservation);
        text.setText(context.getString(R.string.text_lead_user_to)+" "+restaurant.getName()+" ?");
        builder.setTitle(context.getString(R.string.title_navigate));
        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.button_go), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // A null city or street stays an empty string here.
                String city="";
                String street="";

                if(restaurant.getCity()!=null) {
                    city = Uri.encode(restaurant.getCity(), " ").replace(" ", "+");
                }
                if (restaurant.getStreet()!=null) {
                    street = Uri.encode(restaurant.getStreet(), " ").replace(" ", "+");
                }

                // Spaces become "+" for the geo query and other reserved characters such as "&"
                // or "#" are percent-encoded. For example, street "A B", city "C", and name "D E"
                // give "geo:0,0?q=A+B,+C,+D+E". A missing city or street leaves an empty slot in
                // the query.
                String name = Uri.encode(restaurant.getName(), " ").replace(" ", "+");
                startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + street + ",+" + city + ",+" + name)));

            }
        })
                .setNegativeButton(context.getString(R.string.button_not_now), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }
    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so the user still places the
     * call and no call permission is needed.
     */
    public void callTo(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view= inflater.inflate(R.layout.reservation_dialog,null);
        TextView text=(TextView)view.findViewById(R.id.reservation);
        text.setText(context.getString(R.string.text_want_to_call)+" "+restaurant.getName()+" ?");
        builder.setTitle(R.string.title_reservation);

        builder.setView(view);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                String uri = "tel:" + restaurant.getPhoneNumber();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(uri));
                startActivity(intent);


            }
        });

        builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();

    }
    /**
     * Shows the restaurant's friend list through CustomFriendAdapter in a dialog built around a
     * plain ListView.
     */
    private void showFriends(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        ListView list = new ListView(context);
        list.setAdapter(new CustomFriendAdapter(context, restaurant.getFriendsAllInfo()));
        builder.setTitle(R.string.title_favorite_by);
        builder.setView(list);
        builder.create();
        builder.show();
    }

    /**
     * Fixed-text dialog whose OK button only dismisses it.
     */
    private void showDialogNoFriends() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("My Favorite")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage("You have no Favorite restaurants yet. Be the fist one to add Favorite restaurants so your friends can see them.");
        builder.create();
        builder.show();
    }
    /**
     * Each tap starts a new ReviewDataTask, since an AsyncTask instance can be executed only once.
     */
    public void showReviews(){
        new ReviewDataTask().execute();

    }
    /**
     * Shows a progress dialog on the UI thread and loads the friends' reviews of this restaurant
     * on a background thread. It then hands the list, the restaurant's name and its id to
     * ReviewFragment through static fields, and replaces the container with a new ReviewFragment.
     */
    private class ReviewDataTask extends AsyncTask<Void, Void,List<Review>>{
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog= new ProgressDialog(context);
            mProgressDialog.setTitle(R.string.title_my_favorite);
            mProgressDialog.setMessage(context.getString(R.string.text_getting_reviews));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }

        @Override
        protected List<Review> doInBackground(Void... voids) {
            // Reviews are looked up by the restaurant's facebookId together with the friend list
            // held by the restaurant.
            return ParseInformation.getReviews(restaurant.getFriendsAllInfo(),restaurant.getFacebookId());
        }

        @Override
        protected void onPostExecute(List<Review> reviews) {
            super.onPostExecute(reviews);
            // The static fields are written before the new ReviewFragment is created, since that
            // fragment is built without arguments of its own.
            ReviewFragment.reviewsList=reviews;
            ReviewFragment.restaurantName=restaurant.getName();
            ReviewFragment.restaurantId=restaurant.getFacebookId();
            try {
                // Dismissal errors, such as IllegalArgumentException when the dialog's window is
                // no longer attached, are swallowed so the screen change still happens; the dialog
                // reference is dropped either way.
                if (mProgressDialog!=null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (final IllegalArgumentException e) {

            } catch (final Exception e) {

            } finally {
                mProgressDialog=null;
            }

            // Replace the contents of the container with the new fragment
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            // Added to the back stack, so Back returns from the reviews to this page.
            fm.beginTransaction().replace(R.id.fragment_container, new ReviewFragment()).addToBackStack(null).commit();
        }
    }
    /**
     * Picks a random id from the restaurant's friend list, or returns "" when the list is null or
     * empty; nextInt(size) gives an index from 0 to size - 1.
     */
    public String getRandomFriendId(){
        String id = "";
        try {

            List<UserFacebook> list = restaurant.getFriendsAllInfo();
            if (list != null && !list.isEmpty()) {
                if (!restaurant.isUserLike()) {
                    id = list.get(new Random().nextInt(list.size())).getId();
                } else {
                    //choose a friend different from the current user
                    if (list.size() == 1) {
                        // A single entry is returned as it is, even when it may be the current
                        // user.
                        id = list.get(0).getId();
                    } else {
                        // Every entry with the current user's id is removed, one id is drawn from
                        // the rest, and the current user is appended, so the shared list itself is
                        // reordered. For example, [user, A, B] draws from [A, B] and ends as [A,
                        // B, user].
                        Iterator<UserFacebook> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            if (TextUtils.equals(iterator.next().getId(), FavoriteRestaurantApplication.getCurrentUser().getId())) {
                                iterator.remove();
                            }
                        }
                        id = list.get(new Random().nextInt(list.size())).getId();
                        list.add(FavoriteRestaurantApplication.getCurrentUser());
                    }
                }

            }
        }catch (Exception e){
            // Any exception, such as a missing current user, is handled like a missing restaurant
            // in onCreateView: restart from the splash screen once, then only finish; the id falls
            // back to "".
            if(!FavoriteRestaurantApplication.isIsBadFragmentRun()){
                FavoriteRestaurantApplication.setIsBadFragmentRun(true);
                Log.e(TAG,"restart");
                Intent splashScreen = new Intent(getActivity(), SplashScreen.class);
                startActivity(splashScreen);
                getActivity().finish();
            }else {
                getActivity().finish();
            }
            id = "";
        }

        return id  ;
    }

    /**
     * doInBackground decides the direction from the like flag and starts the Parse updates. The
     * row is fetched and saved asynchronously, so the task returns 1 (added) or -1 (removed)
     * before the server is updated. onPostExecute then applies the same change to this restaurant
     * and to the app-wide list on the UI thread.
     */
    class LikeTask extends AsyncTask<Void,Void,Integer> {

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(integer==1) {
                like.setBackgroundResource(R.drawable.like_yes_xml);
                // This restaurant gains the current user as a friend, the like flag, and one more
                // favorite in its count.
                restaurant.addFriend(FavoriteRestaurantApplication.getCurrentUser());
                restaurant.setUserLike(true);
                restaurant.setFavoriteCount(restaurant.getFavoriteCount() + 1);

                boolean isInList = false;
                // The change is mirrored into the app-wide list, matched by facebookId. If no
                // entry matches, this restaurant object itself is added; once it is the entry, it
                // is not changed a second time.
                for (Restaurant place : FavoriteRestaurantApplication.getRestaurantList()) {
                    if (place.getFacebookId().equals(restaurant.getFacebookId())) {
                        if (place != restaurant) {
                            place.setUserLike(true);
                            place.addFriend(FavoriteRestaurantApplication.getCurrentUser());
                            place.setFavoriteCount(place.getFavoriteCount() + 1);
                        }
                        isInList = true;
                        break;
                    }
                }
                if (!isInList) {
                    FavoriteRestaurantApplication.getRestaurantList().add(restaurant);
                }
                // Refreshes the count shown on the page after both the restaurant and the shared
                // list are updated.
                updateFavoriteButton();
            }
            // Reverses the add path: the user leaves the friend list, the flag is cleared and the
            // count drops by one before the shared list is updated.
            if(integer==-1) {
                like.setBackgroundResource(R.drawable.like);
                restaurant.deleteFriend(FavoriteRestaurantApplication.getCurrentUser());
                restaurant.setUserLike(false);
                restaurant.setFavoriteCount(restaurant.getFavoriteCount() - 1);
                updateFavoriteButton();
                for (Restaurant place : FavoriteRestaurantApplication.getRestaurantList()) {
                    if (place.getFacebookId().equals(restaurant.getFacebookId())) {
                        // A count of 1 means the current user was the only one favoring the place,
                        // so the entry is removed instead of being decremented. When the entry is
                        // this restaurant object itself, it is already decremented above, so that
                        // count is 0 and nothing else changes. The break right after the removal
                        // keeps the for-each loop from continuing over the changed list.
                        if (place.getFavoriteCount() == (place == restaurant ? 0 : 1)) {
                            FavoriteRestaurantApplication.getRestaurantList().remove(place);
                        } else if (place != restaurant) {
                            place.setUserLike(false);
                            place.deleteFriend(FavoriteRestaurantApplication.getCurrentUser());
                            place.setFavoriteCount(place.getFavoriteCount() - 1);
                        }
                        break;
                    }
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int result=0;
            if(!restaurant.isUserLike() ){
                // Adding: once the row with the restaurant's objectId is fetched, the user's id is
                // appended to its addBy array and the row is saved in the background.
                ParseQuery<ParseObject> partToChange = ParseQuery.getQuery("favoriteRestaurants");
                partToChange.getInBackground(restaurant.getObjectId(),new GetCallback<ParseObject>() {
                    public void done(ParseObject objToChange, ParseException e) {
                        if (e == null) {
                            objToChange.add("addBy", FavoriteRestaurantApplication.getCurrentUser().getId());
                            objToChange.saveInBackground();
                        }
                    }
                });
                // The like flag is set here, before the Parse save has finished.
                restaurant.setUserLike(true);
                result=1;
            }
            else {
                // Removing: the user's review of this restaurant is deleted first, then every copy
                // of the user's id is taken out of addBy.
                ParseInformation.deleteReview(FavoriteRestaurantApplication.getCurrentUser().getId(), restaurant.getFacebookId());
                ParseQuery<ParseObject> partToChange = ParseQuery.getQuery("favoriteRestaurants");
                partToChange.getInBackground(restaurant.getObjectId(), new GetCallback<ParseObject>() {
                    public void done(ParseObject objToChange, ParseException e) {
                        if (e == null) {
                            objToChange.removeAll("addBy", Arrays.asList(FavoriteRestaurantApplication.getCurrentUser().getId()));
                            objToChange.saveInBackground();
                        }
                    }
                });
                result=-1;
                restaurant.setUserLike(false);
            }
            return result;
        }
    }
    /**
     * Refreshes the count text and makes the favorite image visible with the default profile icon.
     */
    void updateFavoriteButton() {
        changeLikes();
        imageFavorite.setVisibility(View.VISIBLE);
        imageFavorite.setImageResource(R.drawable.com_facebook_profile_default_icon);
    }
    /**
     * Shows the favorite count as plain digits, so 12 becomes "12", next to the publices label.
     */
    void changeLikes() {
        likes.setText(""+restaurant.getFavoriteCount());
        favoriteTV.setText(getResources().getText(R.string.publices));
    }
    /**
     * Loads the user's square profile picture from the Facebook Graph into the favorite image,
     * building a new ImageLoader on each call.
     */
    void changeProfileFavoritePicture(String userId) {
        if (userId == "") {
            imageFavorite.setVisibility(View.INVISIBLE);
        } else {
            imageFavorite.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.DisplayImage("https://graph.facebook.com/" + userId + "/picture?type=square", imageFavorite);
        }
    }
}
