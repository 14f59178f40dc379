/*
 * Shows one restaurant's detail page and lets the user call it, navigate to it, open its website,
 * read reviews and add or remove it as a favorite. The host must pass the restaurant, the user and
 * an activity context through the setters before the view is built. onCreateView then fills the
 * views, hides the ones with no data, and routes clicks to confirmation dialogs, intents or
 * background tasks. Favoriting goes from likePress to a dialog to LikeTask, whose result updates
 * this page's restaurant and the matching entry in the shared popular list; updateFavoriteButton
 * then redraws the count and the friend picture. Image size and arrow position are shared through
 * FavoriteRestaurantApplication so pages lay out alike, and reviews reach ReviewFragment through
 * its static fields.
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
import java.util.List;

/**
 * All state arrives through setters rather than arguments. The context is cast to
 * NavigationActivity and FragmentActivity further down, so it must be the hosting activity.
 */
public  class ScreenSlidePageFragment extends Fragment
{
	private static final String TAG = "ScreenSlidePageFragment";
    /**
     * Read by onCreateView to choose between building the page and the restart branch; nothing but
     * setRestaurant assigns it.
     */
    private Restaurant restaurant;
    private UserFacebook user;
    /**
     * Used for dialogs, string lookups, image loading and the activity casts; it is set through
     * setContext rather than taken from getActivity, so it must be set before onCreateView runs.
     */
    private Context context;
    /**
     * These views are fields, not locals, because likePress, LikeTask, changeLikes and the layout
     * listener reach them after onCreateView returns.
     */
    ImageView photo;
    ImageView imageFavorite;
    TextView likes;
    TextView plusTV;
    TextView favoriteTV;
    Button like;

    /**
     * When the framework re-creates the fragment through this constructor, none of the setters
     * run, so restaurant is null and onCreateView takes its restart branch.
     */
    public ScreenSlidePageFragment()
    {

    }

    /**
     * Inflates the page, then either fills it from restaurant or, when restaurant is null,
     * restarts or closes the activity. The view is returned in both cases.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.single_layout, container, false);

        ImageView backImV;
        ImageView call;
        ImageView map;
        TextView name;
        TextView time;
        TextView location;
        TextView phone;
        TextView eat;
        TextView website;
        ImageView house;
        ImageView clockImg;
        LinearLayout websiteLL;
        LinearLayout hoursLL;
        RelativeLayout reviewButton;
        Button about;
        Button mapButton;
        LinearLayout buttonLin;
        LinearLayout aboutInfo;
        RelativeLayout infoRl;
        View separatorV;

        backImV = (ImageView) rootView.findViewById(R.id.backImg);
        photo = (ImageView) rootView.findViewById(R.id.photoImageView);
        call = (ImageView) rootView.findViewById(R.id.imageCall);
        map = (ImageView) rootView.findViewById(R.id.imageMap);
        name = (TextView) rootView.findViewById(R.id.nameTextView);
        location = (TextView) rootView.findViewById(R.id.locationTextView);
        phone = (TextView) rootView.findViewById(R.id.phoneTextView);
        eat = (TextView) rootView.findViewById(R.id.eat);
        website = (TextView) rootView.findViewById(R.id.website);
        time = (TextView) rootView.findViewById(R.id.time);
        likes = (TextView)  rootView.findViewById(R.id.likesTV);
        plusTV=(TextView)  rootView.findViewById(R.id.plusTV);
        favoriteTV=(TextView)  rootView.findViewById(R.id.favoriteTV);
        websiteLL = (LinearLayout) rootView.findViewById(R.id.websiteLL);
        hoursLL = (LinearLayout) rootView.findViewById(R.id.hoursLL);
        reviewButton = (RelativeLayout) rootView.findViewById(R.id.reviewBt);
        about = (Button) rootView.findViewById(R.id.infoButton);
        like = (Button) rootView.findViewById(R.id.likeButton);
        mapButton = (Button) rootView.findViewById(R.id.mapButton);
        buttonLin = (LinearLayout) rootView.findViewById(R.id.buttonsGrid);
        aboutInfo = (LinearLayout) rootView.findViewById(R.id.aboutText);
        infoRl = (RelativeLayout) rootView.findViewById(R.id.infoRL);
        separatorV=  rootView.findViewById(R.id.separatorV);
        imageFavorite = (ImageView) rootView.findViewById(R.id.profile_user_picture);
        // Inside, the details block is filled when at least one of specialties, website, today's
        // hours or phone is non-empty. Otherwise the else branch shows the no-more-info text and
        // hides the website, hours and call views.
        if (null != restaurant)
        {
            // check for additional data
            if( (null != restaurant.getSpecialties() && !restaurant.getSpecialties().isEmpty() )
                    || (null != restaurant.getWebsite() && !restaurant.getWebsite().isEmpty() )
                    || (null != restaurant.getWorkHoursToday() && !restaurant.getWorkHoursToday().isEmpty()) || (null != restaurant.getPhoneNumber() && !restaurant.getPhoneNumber().isEmpty()) )
            {
                // remove empty unnecessary views
                if ((null == restaurant.getWebsite() || restaurant.getWebsite().isEmpty()))
                {
                    // INVISIBLE rather than GONE keeps each icon's space, so the rows keep their
                    // alignment when only some details exist.
                    house = (ImageView) rootView.findViewById(R.id.imgHouse);
                    house.setVisibility(View.INVISIBLE);
                }
                if ((null == restaurant.getWorkHoursToday() || restaurant.getWorkHoursToday().isEmpty()))
                {
                    clockImg = (ImageView) rootView.findViewById(R.id.imgClock);
                    clockImg.setVisibility(View.INVISIBLE);
                }
                // Only the call icon is hidden here; the phone text is still set below and stays
                // clickable.
                if((null == restaurant.getPhoneNumber()
                        || restaurant.getPhoneNumber().isEmpty()))
                {
                    call.setVisibility(View.INVISIBLE);
                }
                // set data
                eat.setText(restaurant.getSpecialties());

                website.setText(restaurant.getWebsite());
                time.setText(restaurant.getWorkHoursToday());
                phone.setText(restaurant.getPhoneNumber());

                // The call icon and the phone number both open the same confirmation dialog in
                // callTo.
                call.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        callTo();
                    }
                });

                phone.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        callTo();
                    }
                });
            }
            else
            {
                // Reached only when specialties, website, hours and phone are all null or empty.
                eat.setText(context.getString(R.string.no_more_info));
                house = (ImageView) rootView.findViewById(R.id.imgHouse);
                house.setVisibility(View.INVISIBLE);
                clockImg = (ImageView) rootView.findViewById(R.id.imgClock);
                clockImg.setVisibility(View.INVISIBLE);
                website.setVisibility(View.INVISIBLE);
                time.setVisibility(View.INVISIBLE);
                call.setVisibility(View.INVISIBLE);

            }
            name.setText(restaurant.getName());
            // set address
            String address = "";
            // Builds the address from city and street. City "Rome" and street "Via Roma" give
            // "Rome, Via Roma"; a street alone gives just "Via Roma" with no leading comma.
            if (null != restaurant.getCity() && !restaurant.getCity().isEmpty())
            {
                address = restaurant.getCity();
            }

            if (null != restaurant.getStreet() && !restaurant.getStreet().isEmpty())
            {
                // The separator is added only when a city was already put in, which is what keeps
                // a street-only address free of a leading comma.
                address = address + (address.isEmpty() ? "" : ", ") + restaurant.getStreet();
            }

            // With neither city nor street, the address text and map icon are removed with GONE
            // and no map listeners are attached. mapButton still shows the distance if there is
            // one.
            if (address.isEmpty())
            {
                location.setVisibility(View.GONE);
                map.setVisibility(View.GONE);
            }
            else
            {
                location.setText(address);

                // The map icon, the address text and the distance button all lead to the same
                // navigation dialog in showMap.
                map.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        showMap();
                    }
                });
                location.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        showMap();
                    }
                });
                mapButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View arg0)
                    {
                        showMap();
                    }
                });
            }

            // Runs after the likes, plusTV, favoriteTV and imageFavorite fields were found above,
            // because it writes to all four.
            updateFavoriteButton(); // update info in textView

            // load picture
            try
            {
                // A NullPointerException from loading is caught and printed, so a missing image
                // does not stop the listeners below from being attached.
                ImageLoader imageLoader = new ImageLoader(context);
                imageLoader.DisplayImage(
                        restaurant.getImage(), photo);

            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }

            // check for distance
            Double d = restaurant.getDistance();
            if (null != d)
            {
                // The pattern keeps at most two decimals and drops trailing zeros: 1.2345 shows as
                // "1.23" and 2.0 as "2", followed by the km string.
                DecimalFormat df = new DecimalFormat("#.##");
                mapButton.setText(df.format(d) + context.getString(R.string.km));
                mapButton.setTypeface(null, Typeface.BOLD);
            }

            reviewButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    showReviews();
                }
            });
            like.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    likePress();
                }
            });
            // The about button and the back image swap between the button grid and the about text
            // by toggling both visibilities.
            about.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    buttonLin.setVisibility(View.GONE);
                    aboutInfo.setVisibility(View.VISIBLE);
                }
            });
            // Only the liked state is set here; the unliked background comes from the layout.
            // Later toggles are applied in LikeTask.onPostExecute.
            if (restaurant.isUserLike())
            {
                like.setBackgroundResource(R.drawable.like_yes_xml);
            }
            backImV.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    aboutInfo.setVisibility(View.GONE);
                    buttonLin.setVisibility(View.VISIBLE);
                }
            });
            // The website row and the hours row both open the restaurant's website.
            websiteLL.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    websiteOpen();
                }
            });
            hoursLL.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    websiteOpen();
                }
            });

            // Runs after layout, when the photo has a real size. The first page measured stores a
            // square side in shared state; later pages reuse it so every page has the same photo
            // size and arrow position.
            ViewTreeObserver vto = photo.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // A stored size of 0 means no page has measured yet. The smaller side is used,
                    // so a 720x540 photo gives 540 and the photo becomes 540x540.
                    if(FavoriteRestaurantApplication.getSizeOfImage()==0)
                    {
                        if(photo.getWidth()>photo.getHeight())
                            FavoriteRestaurantApplication.setSizeOfImage(photo.getHeight());
                        else
                            FavoriteRestaurantApplication.setSizeOfImage(photo.getWidth());

                        photo.getLayoutParams().height = FavoriteRestaurantApplication.getSizeOfImage();
                        photo.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();

                        separatorV.getLayoutParams().width=FavoriteRestaurantApplication.getSizeOfImage();
                        infoRl.getLayoutParams().width=FavoriteRestaurantApplication.getSizeOfImage();

                        // set arrows
                        ImageView leftArrow = ((NavigationActivity)context).getLeft();
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)leftArrow.getLayoutParams();
                        // The arrows sit 30 pixels below the photo's vertical middle. With the
                        // photo's top at 100 and a size of 540, the margin is 100 + 270 + 30 =
                        // 400.
                        par.topMargin=photo.getTop() + FavoriteRestaurantApplication.getSizeOfImage()/2 + 30;
                        leftArrow.setLayoutParams(par);
                        // Only the left arrow's margin is stored; the right arrow gets the same
                        // value, so one stored number serves both.
                        FavoriteRestaurantApplication.setTopOfArrow(par.topMargin);
                        ImageView rightArrow = ((NavigationActivity)context).getRight();
                        RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams)rightArrow.getLayoutParams();
                        par1.topMargin=photo.getTop() + FavoriteRestaurantApplication.getSizeOfImage()/2 + 30;
                        rightArrow.setLayoutParams(par1);
                    }
                    else
                    {
                        // Later pages skip measuring and apply the stored size and arrow margin as
                        // they are.
                        photo.getLayoutParams().height = FavoriteRestaurantApplication.getSizeOfImage();
                        photo.getLayoutParams().width = FavoriteRestaurantApplication.getSizeOfImage();
                        // set arrows
                        ImageView leftArrow = ((NavigationActivity)context).getLeft();
                        RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams)leftArrow.getLayoutParams();
                        par.topMargin=FavoriteRestaurantApplication.getTopOfArrow();
                        leftArrow.setLayoutParams(par);
                        ImageView rightArrow = ((NavigationActivity)context).getRight();
                        RelativeLayout.LayoutParams par1 = (RelativeLayout.LayoutParams)rightArrow.getLayoutParams();
                        par1.topMargin=FavoriteRestaurantApplication.getTopOfArrow();
                        rightArrow.setLayoutParams(par1);
                        separatorV.getLayoutParams().width=FavoriteRestaurantApplication.getSizeOfImage();
                        infoRl.getLayoutParams().width=FavoriteRestaurantApplication.getSizeOfImage();

                    }

                    // Measured once: the arrows' new layout params ask for another layout, so a
                    // listener left in place would lay the window out again on every frame. The
                    // window's observer is reached through the arrow, which stays attached when
                    // this page is gone.
                    ((NavigationActivity) context).getLeft().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                }
            });

        }
        else
        {
            // The flag in shared application state limits the restart to one attempt. The first
            // failure opens SplashScreen and closes this activity, and any later failure only
            // closes it, so a failing page cannot restart the app in a loop.
            if(!FavoriteRestaurantApplication.isIsBadFragmentRun())
            {
                FavoriteRestaurantApplication.setIsBadFragmentRun(true);
                Log.e(TAG,"restart");
                Intent splashScreen = new Intent(getActivity(),SplashScreen.class);
                startActivity(splashScreen);
                getActivity().finish();
            }
            else
            {
                getActivity().finish();

            }
        }

        return rootView;
    }
    private void websiteOpen()
    {
        String url = restaurant.getWebsite();
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
    }
    @Override
    public void onStart()
    {
        super.onStart();

    }

    public Restaurant getRestaurant()
    {
        return restaurant;
    }

    /**
     * Must be called before the view is created, because onCreateView reads it once to build the
     * page.
     */
    public void setRestaurant(Restaurant restaurant)
    {

        this.restaurant = restaurant;
    }

    /**
     * Must be the hosting NavigationActivity, which the layout listener and ReviewDataTask cast it
     * to.
     */
    public void setContext(Context mContext)
    {
        context = mContext;
    }

    public UserFacebook getUser() {
        return user;
    }

    /**
     * The user's id is what is counted, added to and removed from the server records in
     * isEnoughPlaces and LikeTask, and this user is added to or removed from the restaurant's
     * friend list.
     */
    public void setUser(UserFacebook user) {
        this.user = user;
    }
    /**
     * Handles a tap on the like button. A liked restaurant goes to the unfavorite confirmation; an
     * unliked one either hits the per-city limit dialog or goes to the review dialog, whose Add
     * button runs LikeTask.
     */
    public void likePress()
    {
        // The button is disabled first so a second tap cannot open another dialog; each path below
        // enables it again.
        like.setEnabled(false);
        if(restaurant.isUserLike())
        {
            unfavoritePlace();
        }
        else
        {
            // At the limit no task runs, so the button is enabled again here right away.
            if (isEnoughPlaces())
            {
                showDialogEnoughPlaces();
                like.setEnabled(true);
            }
            else
            {
                showDialogAddReview(); // execute like in it
            }
        }
    }
    /**
     * Asks before removing the favorite. Yes runs LikeTask, which takes its removal branch because
     * isUserLike is still true at that point.
     */
    private void unfavoritePlace()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.unfavorite_dialog, null);
        builder.setTitle(R.string.title_unfavorite);
        builder.setView(view);
        builder.setNegativeButton(R.string.button_no,
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        like.setEnabled(true);
                    }
                })
                .setPositiveButton(R.string.button_yes,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface,
                                                int which)
                            {
                                // Unlike the review dialog, no review is saved here; LikeTask's
                                // removal branch deletes the user's review instead.
                                new LikeTask().execute();  // don't add to server review
                            }

                        });
        AlertDialog a = builder.create();
        a.setCanceledOnTouchOutside(false);
        a.show();
        // show returns without waiting for an answer, so the button is enabled again as soon as
        // the dialog appears.
        like.setEnabled(true);
    }
    /** Whether the user already has the maximum number of favorite restaurants in this city **/
    private boolean isEnoughPlaces()
    {

        // Starts as true, so if the count throws ParseException the method reports the limit as
        // reached and likePress shows the limit dialog. A count equal to COUNT_OF_ALLOWS_FAVORITE
        // already counts as full.
        boolean isEnoughAllowsPlaces = true;
        try
        {
            // Counts favorites for the restaurant's city and this user's id; it needs user to be
            // set and runs on whatever thread likePress runs on.
            if (ParseInformation.countRestaurantsInCity(
                    restaurant.getCity(), user.getId()) >= Formulas.COUNT_OF_ALLOWS_FAVORITE)
                isEnoughAllowsPlaces=true;
            else
                isEnoughAllowsPlaces=false;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return isEnoughAllowsPlaces;

    }
    /**
     * Informational dialog with only an OK button; likePress enables the like button again itself.
     */
    private void showDialogEnoughPlaces()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.title_you_cant_have_more_restaurants);
        builder.setPositiveButton(R.string.button_ok,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        AlertDialog a = builder.create();
        a.setCanceledOnTouchOutside(false);
        a.show();

    }
    /**
     * Collects a review before adding the favorite. Add saves the text, even if empty, and then
     * runs LikeTask. Cancel and Back only enable the like button again.
     */
    private void showDialogAddReview()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.review_dialog, null);
        builder.setTitle(getString(R.string.title_review) + " " + restaurant.getName());
        builder.setView(view);
        builder.setPositiveButton(R.string.button_add,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The EditText is looked up in the inflated dialog view, not in the page,
                        // because it belongs to the review_dialog layout.
                        EditText reviewET = (EditText)view.findViewById(R.id.reviewET);
                        // add review to server
                        ParseInformation.saveReviewInTable(user,restaurant.getFacebookId(), reviewET.getText().toString());
                        // LikeTask takes its add branch here because likePress only reaches this
                        // dialog when isUserLike is false.
                        new LikeTask().execute(); // add to server like
                        like.setEnabled(true);
                    }
                }).setNegativeButton(R.string.button_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        like.setEnabled(true);
                    }
                });

        AlertDialog a = builder.create();
        // Back cancels the dialog like its Cancel button, so the like button is enabled again.
        a.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                like.setEnabled(true);
            }
        });
        a.show();
        a.setCanceledOnTouchOutside(false);
    }

    /**
     * Confirms before navigating. Go opens a geo: URI whose query is street, city and name in that
     * order, so a maps app searches for that text.
     */
    public void showMap()
    {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.reservation_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.reservation);
        text.setText(context.getString(R.string.text_lead_user_to) +" " + restaurant.getName() + " ?");
        builder.setTitle(context.getString(R.string.title_navigate));
        builder.setView(view);
        builder.setPositiveButton(context.getString(R.string.button_go),
                new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        String city = "";
                        String street = "";
                        if(restaurant.getCity() != null)
                        {
                            // Spaces become '+' inside the query, so "Main St" is sent as
                            // "Main+St"; other reserved characters such as '&' or '#' are
                            // percent-encoded. A missing city or street leaves an empty part
                            // between the commas.
                            city = Uri.encode(restaurant.getCity(), " ").replace(" ", "+");
                        }
                        if(restaurant.getStreet() != null)
                        {
                            street = Uri.encode(restaurant.getStreet(), " ").replace(" ", "+");
                        }
                        String name = Uri.encode(restaurant.getName(), " ").replace(" ", "+");

                        // Street "Oak Lane", city "Rome" and name "Blue Cafe" give
                        // "geo:0,0?q=Oak+Lane,+Rome,+Blue+Cafe".
                        startActivity(new Intent(
                                android.content.Intent.ACTION_VIEW,
                                Uri.parse("geo:0,0?q=" + street + ",+" + city + ",+" + name)));
                    }
                })
                .setNegativeButton(context.getString(R.string.button_not_now),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        final AlertDialog a = builder.create();
        a.show();

    }

    /**
     * Confirms before opening the dialer with the restaurant's number.
     */
    public void callTo() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.reservation_dialog, null);
        TextView text = (TextView) view.findViewById(R.id.reservation);
        text.setText(context.getString(R.string.text_want_to_call) +" " + restaurant.getName() + " ?");
        builder.setTitle(R.string.title_reservation);
        builder.setView(view);
        builder.setPositiveButton(R.string.button_yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String uri = "tel:" + restaurant.getPhoneNumber();
                        // ACTION_DIAL only fills in the number in the dialer, so the user still
                        // places the call and no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.button_no,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        final AlertDialog a = builder.create();
        a.show();

    }

    /**
     * Lists the friends who favorited this restaurant in a dialog, with rows built by
     * CustomFriendAdapter from getFriendsAllInfo.
     */
    private void showFriends() {

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        ListView listview = new ListView(context);
        CustomFriendAdapter adap = new CustomFriendAdapter(context, restaurant.getFriendsAllInfo());
        listview.setAdapter(adap);
        builder.setTitle(R.string.title_favorite_by);
        builder.setView(listview);

        builder.create();

        builder.show();

    }

    /**
     * Shows a fixed message, with literal English strings rather than resources.
     */
    private void showDialogNoFriends() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("My Favorite").setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setMessage("You have no Favorite restaurants yet. Be the fist one to add Favorite restaurants so your friends can see them.");
        builder.create();
        builder.show();
    }

    /**
     * Loads the reviews off the main thread and then opens ReviewFragment.
     */
    public void showReviews()
    {
        new ReviewDataTask().execute();
    }

    /**
     * onPreExecute hides the activity's share and pick-place buttons and shows a progress dialog.
     * doInBackground fetches the reviews, and onPostExecute hands them to ReviewFragment and swaps
     * the fragment in.
     */
    private class ReviewDataTask extends
            AsyncTask<Void, Void, List<Review>> {
        private ProgressDialog mProgressDialog;

        /**
         * Runs on the main thread before the fetch; getActivity must be a NavigationActivity for
         * the cast to hold.
         */
        protected void onPreExecute()
        {
            super.onPreExecute();
            ((NavigationActivity)getActivity()).setVisibilityForShareAndPickPlaceButtons(View.GONE);
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setTitle(R.string.title_my_favorite);
            mProgressDialog.setMessage(context.getString(R.string.text_getting_reviews));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.show();
        }
        /**
         * Fetches the reviews by the restaurant's friends list and its facebook id.
         */
        @Override
        protected List<Review> doInBackground(Void... params) {
            return ParseInformation.getReviews(restaurant.getFriendsAllInfo(), restaurant.getFacebookId());
        }

        @Override
        protected void onPostExecute(List<Review> reviews)
        {
            super.onPostExecute(reviews);

            // ReviewFragment reads its data from static fields, so they must be assigned before
            // the new fragment is created and committed below.
            ReviewFragment.reviewsList = reviews; //send list with review
            ReviewFragment.restaurantName = restaurant.getName();
            ReviewFragment.restaurantId = restaurant.getFacebookId();
            // close progress dialog
            try
            {
                // The dismiss is guarded and any exception is ignored so a failed dismiss cannot
                // stop the navigation below; finally drops the reference either way.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                mProgressDialog = null;
            }
            // next fragment
            FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
            // addToBackStack lets Back return to this page instead of leaving the activity.
            fm.beginTransaction().replace(R.id.fragment_container, new ReviewFragment()).addToBackStack(null).commit();

        }
    }
    /**
     * Toggles the favorite based on the current isUserLike and returns 1 for added or -1 for
     * removed. onPostExecute then applies that result to the button, the local restaurant and the
     * shared popular list.
     */
    class LikeTask extends AsyncTask<Void, Void, Integer>
    {

        @Override
        protected Integer doInBackground(Void... arg)
        {
            Integer i = 1;
            // The Parse fetch below is asynchronous, so the return value reports the change that
            // was requested, not whether the server save worked.
            if (!restaurant.isUserLike())
            {
                final ParseQuery<ParseObject> partToChange = ParseQuery.getQuery("favoriteRestaurants");
                // Fetches the "favoriteRestaurants" row by object id and, if that succeeds,
                // appends the user's id to its "addBy" array and saves in the background.
                partToChange.getInBackground(restaurant.getObjectId(),
                        new GetCallback<ParseObject>()
                        {
                            @Override
                            public void done(ParseObject objToChange, ParseException e)
                            {
                                if (e == null)
                                {
                                    objToChange.add("addBy", user.getId());
                                    objToChange.saveInBackground();
                                }
                            }
                        });

                // The flag flips here already, so a second LikeTask started before this one
                // finishes would take the opposite branch.
                restaurant.setUserLike(true);
                i = 1;
            }
            else
            {
                // Removing a favorite also deletes the user's review for this restaurant, matching
                // the review that adding one required.
                ParseInformation.deleteReview(user.getId(), restaurant.getFacebookId()); // delete review from server
                // unFavorite restaurant in Parse
                final ParseQuery<ParseObject> partToChange = ParseQuery.getQuery("favoriteRestaurants");
                partToChange.getInBackground(restaurant.getObjectId(),
                        new GetCallback<ParseObject>()
                        {
                            @Override
                            public void done(ParseObject objToChange, ParseException e)
                            {
                                if (e == null)
                                {
                                    // removeAll takes a collection and removes every occurrence of
                                    // the user's id from "addBy".
                                    objToChange.removeAll("addBy", Arrays.asList(user.getId()));
                                    objToChange.saveInBackground();
                                }
                            }
                        });

                restaurant.setUserLike(false);
                i = -1;
            }

            return i;
        }

        /**
         * Runs on the main thread, so the view and list changes here are made on the UI thread.
         */
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            if (result == -1)
            {
                like.setBackgroundResource(R.drawable.like);
                restaurant.deleteFriend(user);
                restaurant.setUserLike(false);
                restaurant.setFavoriteCount(restaurant.getFavoriteCount() - 1);
                updateFavoriteButton();
               // The shared popular list holds separate Restaurant objects, so the match by
               // facebook id is updated as well; only the first match is changed.
               for (Restaurant place: FavoriteRestaurantApplication.getPopularRestaurantList())
               {
                   if(place.getFacebookId().equals(restaurant.getFacebookId()))
                   {
                       place.setUserLike(false);
                       place.deleteFriend(user);
                       place.setFavoriteCount(place.getFavoriteCount()-1);
                       break;
                   }
               }


            }
            if (result == 1)
            {
                like.setBackgroundResource(R.drawable.like_yes_xml);
                restaurant.addFriend(user);
                restaurant.setUserLike(true);
                restaurant.setFavoriteCount(restaurant.getFavoriteCount() + 1);
                updateFavoriteButton();
                // change status in mainList
                Restaurant place;
                // Same mirroring for an add: the first popular-list entry with the same facebook
                // id gets the like, the friend and a count one higher.
                for(int i =0; i < FavoriteRestaurantApplication.getPopularRestaurantList().size(); i++)
                {
                    if(FavoriteRestaurantApplication.getPopularRestaurantList().get(i).getFacebookId().equals(restaurant.getFacebookId()))
                    {
                        place = FavoriteRestaurantApplication.getPopularRestaurantList().get(i);
                        place.setUserLike(true);
                        place.addFriend(user);
                        place.setFavoriteCount(place.getFavoriteCount() + 1);
                        break;
                    }
                }
            }
        }
    }
    /**
     * Get id of last friend, who likes this restaurant
     */
    public String getLastFriendId()
    {
        // Picks whose picture to show next to the count. If the user doesn't like the place, it is
        // the last friend in the list. If the user does, the last entry is skipped when it is the
        // current user: [A, B, me] gives B, while a single-entry list returns that entry.
        String lastFriendId;
        try
        {

            List<UserFacebook> list = restaurant.getFriendsAllInfo();
            if (null == list || list.isEmpty() || list.size() < 1)
                lastFriendId = "";
            else
            {
                // In this branch the current user is not expected among the friends, so the last
                // entry is used as is.
                if (!restaurant.isUserLike())
                {
                    lastFriendId = list.get(list.size()-1).getId();
                }
                else
                {
                    // With exactly one entry it is returned even if it is the current user.
                    if (list.size() == 1)
                        lastFriendId = list.get(0).getId();
                    else if (!TextUtils.equals(list.get(list.size()-1).getId(), FavoriteRestaurantApplication.getCurrentUser().getId()))
                        lastFriendId = list.get(list.size()-1).getId();
                    else
                        lastFriendId = list.get(list.size()-2).getId();
                }
            }
        }
        catch(Exception e)
        {
            // Any failure above, such as a missing restaurant or current user, takes the same
            // restart-once path as onCreateView.
            if(!FavoriteRestaurantApplication.isIsBadFragmentRun())
            {
                FavoriteRestaurantApplication.setIsBadFragmentRun(true);
                Log.e(TAG,"restart");
                Intent splashScreen = new Intent(getActivity(),SplashScreen.class);
                startActivity(splashScreen);
                getActivity().finish();
            }
            else
            {
                getActivity().finish();

            }
            // An empty id makes changeProfileFavoritePicture hide the picture.
            lastFriendId="";
        }
        return lastFriendId;
    }
    /**
     * Redraws the count text first and then the friend picture; it is called after the view is
     * built and after each like toggle.
     */
    void updateFavoriteButton()
    {
        changeLikes();
        changeProfileFavoritePicture(getLastFriendId());
    }
    /**
     * One friend is shown by picture, so the number counts the others. A count of 0 or 1 shows
     * that number with no "+"; a count of 5 shows "+4".
     */
    void changeLikes()
    {
        if(restaurant.getFavoriteCount()-1<=0)
        {
            plusTV.setVisibility(View.INVISIBLE);
            likes.setText(restaurant.getFavoriteCount() + "");
            favoriteTV.setText(getResources().getText(R.string.favorite));
        }
        else
        {
            // A count of 2 means one other person, so the singular string is used; 3 or more use
            // the plural.
            if(restaurant.getFavoriteCount()==2)
                favoriteTV.setText(getResources().getText(R.string.favorite));
            else
                favoriteTV.setText(getResources().getText(R.string.favorites));

            plusTV.setVisibility(View.VISIBLE);
            likes.setText((restaurant.getFavoriteCount()-1) + "");
        }
    }
    /**
     * An empty id hides the picture. Any other id loads that account's square profile picture from
     * the public Graph API into imageFavorite.
     */
    void changeProfileFavoritePicture(String id)
    {
        if(id=="")
            imageFavorite.setVisibility(View.INVISIBLE);
        else
        {
            imageFavorite.setVisibility(View.VISIBLE);
            // A new ImageLoader is made on each call, the same way onCreateView loads the main
            // photo.
            ImageLoader imageLoader = new ImageLoader(context);
            imageLoader.DisplayImage(
                    "https://graph.facebook.com/" + id + "/picture?type=square", imageFavorite);
        }
    }

}
