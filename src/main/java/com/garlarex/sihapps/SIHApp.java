/*
 * Runs as the app's process-wide object: onCreate stores it in mInstance, sets the database path
 * and starts GetAppVersionService, and the static getters then hand it to code that has no
 * Context. One Volley RequestQueue is created on first use and shared by addToRequestQueue and the
 * ImageLoader, whose bitmaps sit in a kilobyte-sized LruCache. The location helpers take the
 * freshest last-known fix over the enabled providers and can geocode it to a state name.
 * getAllNotificationsWRTUser posts the user and role through VollyServices, writes the returned
 * rows with NotificationDAO and then broadcasts. coutriesMap is built from the pipe-separated
 * COUNTRIES text.
 */
package com.garlarex.sihapps;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garlarex.sihapps.api.IVolleyCallback;
import com.garlarex.sihapps.api.VollyServices;
import com.garlarex.sihapps.constants.Constants;
import com.garlarex.sihapps.dao.NotificationDAO;
import com.garlarex.sihapps.models.NotificationDTO;
import com.garlarex.sihapps.models.VolleyRequest;
import com.garlarex.sihapps.models.VolleyResponse;
import com.garlarex.sihapps.service.GetAppVersionService;
import com.garlarex.sihapps.utils.DBHelper;
import com.garlarex.sihapps.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The application: holds the one Volley queue and image loader, device metrics, the last known
 * location, and the country/state lists used by the register and profile screens.
 */
public class SIHApp extends Application {

    /**
     * Default tag for queued requests, used whenever a caller passes no tag or an empty one.
     */
    public static final String TAG = SIHApp.class.getSimpleName();

    /**
     * Null until onCreate runs, so getInstance and getAppContext return null before then.
     */
    public static SIHApp mInstance;

    /**
     * Country name -> state names, in spinner order. Filled once by initializeCountry(); the
     * screens select index 104 for "India" and state index 20 by default.
     */
    public static Map<String, String[]> coutriesMap = new LinkedHashMap<String, String[]>();

    /**
     * Split on "|" by initializeCountry, so the order here becomes the key order of the
     * LinkedHashMap and so the spinner positions. Two equal names would merge into one key and
     * shift every later position down by one.
     */
    public static final String COUNTRIES =
            "Afghanistan|Aland Islands|Albania|Algeria|American Samoa|Andorra|Angola|Anguilla|"
            + "Antarctica|Antigua and Barbuda|Argentina|Armenia|Aruba|Ascension Island|Australia|"
            + "Austria|Azerbaijan|Bahamas|Bahrain|Bangladesh|Barbados|Belarus|Belgium|Belize|Benin|"
            + "Bermuda|Bhutan|Bolivia|Bosnia and Herzegovina|Botswana|Bouvet Island|Brazil|"
            + "British Indian Ocean Territory|British Virgin Islands|Brunei|Bulgaria|Burkina Faso|"
            + "Burundi|Cambodia|Cameroon|Canada|Cape Verde|Caribbean Netherlands|Cayman Islands|"
            + "Central African Republic|Chad|Chile|China|Christmas Island|Cocos (Keeling) Islands|"
            + "Colombia|Comoros|Congo - Brazzaville|Congo - Kinshasa|Cook Islands|Costa Rica|"
            + "Cote d'Ivoire|Croatia|Cuba|Curacao|Cyprus|Czechia|Denmark|Djibouti|Dominica|"
            + "Dominican Republic|Ecuador|Egypt|El Salvador|Equatorial Guinea|Eritrea|Estonia|Eswatini|"
            + "Ethiopia|Falkland Islands|Faroe Islands|Fiji|Finland|France|French Guiana|"
            + "French Polynesia|French Southern Territories|Gabon|Gambia|Georgia|Germany|Ghana|"
            + "Gibraltar|Greece|Greenland|Grenada|Guadeloupe|Guam|Guatemala|Guernsey|Guinea|"
            + "Guinea-Bissau|Guyana|Haiti|Heard and McDonald Islands|Honduras|Hong Kong|Hungary|"
            + "Iceland|India|Indonesia|Iran|Iraq|Ireland|Isle of Man|Israel|Italy|Jamaica|Japan|Jersey|"
            + "Jordan|Kazakhstan|Kenya|Kiribati|Kuwait|Kyrgyzstan|Laos|Latvia|Lebanon|Lesotho|Liberia|"
            + "Libya|Liechtenstein|Lithuania|Luxembourg|Macao|Madagascar|Malawi|Malaysia|Maldives|Mali|"
            + "Malta|Marshall Islands|Martinique|Mauritania|Mauritius|Mayotte|Mexico|Micronesia|"
            + "Moldova|Monaco|Mongolia|Montenegro|Montserrat|Morocco|Mozambique|Myanmar (Burma)|"
            + "Namibia|Nauru|Nepal|Netherlands|New Caledonia|New Zealand|Nicaragua|Niger|Nigeria|Niue|"
            + "Norfolk Island|North Korea|North Macedonia|Northern Mariana Islands|Norway|Oman|"
            + "Pakistan|Palau|Palestinian Territories|Panama|Papua New Guinea|Paraguay|Peru|"
            + "Philippines|Pitcairn Islands|Poland|Portugal|Puerto Rico|Qatar|Reunion|Romania|Russia|"
            + "Rwanda|Saint Barthelemy|Saint Helena|Saint Kitts and Nevis|Saint Lucia|Saint Martin|"
            + "Saint Pierre and Miquelon|Saint Vincent and Grenadines|Samoa|San Marino|"
            + "Sao Tome and Principe|Saudi Arabia|Senegal|Serbia|Seychelles|Sierra Leone|Singapore|"
            + "Sint Maarten|Slovakia|Slovenia|Solomon Islands|Somalia|South Africa|"
            + "South Georgia and South Sandwich Islands|South Korea|South Sudan|Spain|Sri Lanka|Sudan|"
            + "Suriname|Svalbard and Jan Mayen|Sweden|Switzerland|Syria|Taiwan|Tajikistan|Tanzania|"
            + "Thailand|Timor-Leste|Togo|Tokelau|Tonga|Trinidad and Tobago|Tunisia|Turkey|Turkmenistan|"
            + "Turks and Caicos Islands|Tuvalu|U.S. Outlying Islands|U.S. Virgin Islands|Uganda|"
            + "Ukraine|United Arab Emirates|United Kingdom|United States|Uruguay|Uzbekistan|Vanuatu|"
            + "Vatican City|Venezuela|Vietnam|Wallis and Futuna|Western Sahara|Yemen|Zambia|Zimbabwe";

    /**
     * Stored as India's value in coutriesMap. The same array object is put in the map, not a copy.
     */
    public static final String[] INDIA_STATES = {"Andaman and Nicobar Islands", "Andhra Pradesh",
            "Arunachal Pradesh", "Assam", "Bihar", "Chandigarh", "Chhattisgarh", "Dadra and Nagar Haveli",
            "Daman and Diu", "Delhi", "Goa", "Gujarat", "Haryana", "Himachal Pradesh", "Jammu and Kashmir",
            "Jharkhand", "Karnataka", "Kerala", "Lakshadweep", "Madhya Pradesh", "Maharashtra", "Manipur",
            "Meghalaya", "Mizoram", "Nagaland", "Orissa", "Pondicherry", "Punjab", "Rajasthan", "Sikkim",
            "Tamil Nadu", "Telangana", "Tripura", "Uttar Pradesh", "Uttaranchal", "West Bengal"};

    /**
     * Created on first use by getRequestQueue and shared by every request and by mImageLoader.
     */
    public RequestQueue mRequestQueue;
    /**
     * Built on first use by getImageLoader on top of the same queue.
     */
    public ImageLoader mImageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the static accessors already return this application for the calls
        // that follow.
        mInstance = this;
        // DBHelper reads DBConstants.databasePath when it is built, so the path is set before any DAO.
        DBHelper.initDBPath();
        // Runs on every process start, not only on first install.
        startService(new Intent(this, GetAppVersionService.class));
    }

    public static synchronized SIHApp getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance;
    }

    /**
     * Synchronized so two threads making the first call cannot each build a queue. The application
     * context is used so the queue does not hold on to an Activity.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag falls back to TAG, so every queued request carries a tag that
        // cancelAll on the queue can match.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        addToRequestQueue(request, TAG);
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // An eighth of the heap, counted in kilobytes.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // For example, a 1080x1920 ARGB_8888 bitmap has 8294400 bytes and counts as
                    // 8100 KB.
                    return bitmap.getByteCount() / 1024;
                }
            };
            // Image requests go through the same queue as the API calls. The cache is keyed by
            // whatever key the ImageLoader passes for each request.
            mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return mImageLoader;
    }

    // Display density, e.g. 2.0 on an xhdpi screen; callers multiply dp sizes by it.
    public float getScaleFactor() {
        return getResources().getDisplayMetrics().density;
    }

    // The density bucket name; the server keeps images under hdpi, xhdpi and xxhdpi folders.
    public String getDeviceDensity() {
        float density = getResources().getDisplayMetrics().density;
        // The buckets are tested from the highest floor down, so a density lands in the first
        // bucket it reaches. For example, 2.625 gives xhdpi, 1.3 gives mdpi and 0.75 gives ldpi.
        if (density >= 4.0f) return "xxxhdpi";
        if (density >= 3.0f) return "xxhdpi";
        if (density >= 2.0f) return "xhdpi";
        if (density >= 1.5f) return "hdpi";
        if (density >= 1.0f) return "mdpi";
        return "ldpi";
    }

    public int getScreenWidth() {
        // The width is in physical pixels. Divide by getScaleFactor to get dp.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * The newest last-known location of any provider, or null when location permission is not
     * granted or no fix is known. There is no location service of our own.
     */
    private Location getLastLocation() {
        // Either permission is enough; null is returned only when both fine and coarse location
        // are denied.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Location best = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are asked, and the fix with the latest getTime wins. For
            // example, a GPS fix at time 1000 loses to a network fix at time 5000.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // If permission is withdrawn between the check and the lookup, the best fix found
            // before the exception is still returned.
            e.printStackTrace();
        }
        return best;
    }

    // 0 when no location is known.
    public double getLatitude() {
        Location location = getLastLocation();
        // Each getter looks up the location again, so a latitude and a longitude read in separate
        // calls can come from different fixes.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        Location location = getLastLocation();
        return location != null ? location.getLongitude() : 0;
    }

    // The state (admin area) of the last known location, or null when it is not known.
    public String getState() {
        Location location = getLastLocation();
        // Geocoder.isPresent is false when the device has no geocoding backend; returning early
        // avoids a call that cannot succeed.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for at most one address. The call blocks until the geocoder answers, and its
            // IOException is caught below.
            List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                // The admin area of a found address can itself be null, and that null is returned
                // as is.
                return addresses.get(0).getAdminArea();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // The photo permissions still to be asked for; empty when all are granted.
    public List<String> checkCameraPermission() {
        // The list keeps the array's order, CAMERA before READ_EXTERNAL_STORAGE, and holds only
        // the permissions not yet granted.
        List<String> permissionList = new ArrayList<>();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        return permissionList;
    }

    /**
     * Fills coutriesMap once. India has its state list; other countries have the single entry
     * "Other", since the app has no state data for them.
     */
    public static void initializeCountry() {
        // Once filled, later calls return at once, so each screen can call this before it uses the
        // map.
        if (!coutriesMap.isEmpty()) {
            return;
        }
        // The bar is escaped because a bare "|" in a regex matches the empty string, which would
        // split the text into single characters.
        for (String country : COUNTRIES.split("\\|")) {
            // Each country other than India gets its own new one-element array.
            coutriesMap.put(country, country.equals("India") ? INDIA_STATES : new String[]{"Other"});
        }
    }

    /**
     * POSTs the user and role to getAllNotifications and stores every returned row. The first sync
     * after install clears the table first. Stored rows are announced with
     * UPDATE_NOTIFICATION_RECEVIER, which the dashboard listens for.
     */
    public void getAllNotificationsWRTUser(Context context, int userId, int roleId) {
        // The body has two numeric fields, for example {"user_id":12,"user_role_id":3}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("user_role_id", roleId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // A JSON POST whose request tag equals the endpoint path.
        VolleyRequest volleyRequest = new VolleyRequest(Request.Method.POST);
        volleyRequest.setRequestTAG(Constants.API.POST_GET_ALLNOTIFICATIONS);
        volleyRequest.setRequestUrl(Constants.API.BASE_URL + Constants.API.POST_GET_ALLNOTIFICATIONS);
        volleyRequest.setRequestBody(jsonObject.toString());
        volleyRequest.setHeaderParameters(headers);

        VollyServices.getInstance().execBackgroundAsyncMethod(context, new IVolleyCallback() {
            @Override
            public void volleyResponse(VolleyResponse volleyResponse) {
                try {
                    JSONObject responseJson = volleyResponse.getJsonObjectResponse();
                    // A null response or one without "data" only shows a toast. If "data" is not
                    // an array, getJSONArray throws and the catch below only logs it.
                    if (responseJson != null && responseJson.has("data")) {
                        // Gson maps each element of the array to a NotificationDTO.
                        NotificationDTO[] notificationDTOS = new Gson().fromJson(responseJson.getJSONArray("data").toString(), NotificationDTO[].class);
                        SharedPreferenceUtil preferences = SharedPreferenceUtil.getInstance();
                        NotificationDAO notificationDAO = NotificationDAO.getInstance();
                        // The one-time clearing happens only in the success branch, so a failed
                        // first sync leaves the flag set and the next successful one still empties
                        // the table.
                        if (preferences.isFirstTimeFlushNotificationDB()) {
                            notificationDAO.deleteAllNotification();
                            preferences.setFirstTimeFlushNotificationDB(false);
                        }
                        // An empty array stores nothing but still updates the sync time and sends
                        // the broadcast.
                        for (NotificationDTO notificationDTO : notificationDTOS) {
                            notificationDAO.inserIfNotExitsNotification(notificationDTO);
                        }
                        // The time is recorded only after all rows have been written.
                        preferences.setPrefNotificationTime(System.currentTimeMillis());
                        // Sent after the writes, so receivers read the new rows when they reload.
                        sendBroadcast(new Intent(Constants.UPDATE_NOTIFICATION_RECEVIER));
                    } else {
                        // The application context is used, so the toast does not depend on any
                        // screen still being open.
                        Toast.makeText(SIHApp.this, Constants.API.ERROR_ALL_NOTIFICATIONS, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse or database error is logged, and then neither the sync time nor the
                    // broadcast is updated.
                    e.printStackTrace();
                }
            }
        }, volleyRequest);
    }
}
