package com.garmera.creative.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garmera.creative.R;
import com.garmera.creative.account.AccountUploadTab2;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.user.ClsSignIn;
import com.garmera.creative.cls.user.ClsUser;
import com.garmera.creative.ringtones.RingtonesAdapter;
import com.garmera.creative.utility.AnalyticsApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthorActivity extends AppCompatActivity
{
    private String CONTROL;
    private int activitystatus;
    private long refresh_inizializecountfollower;
    private boolean running_inizializecountfollower;
    public ClsUser author;
    private String CACHEFOLDERPATH_USER;
    private String CACHEFILEPATH_USER;
    private String CACHEFILEPATH_USERCOUNTFOLLOWER;
    private long refresh_inizializeauthor;
    private boolean running_inizializeauthor;
    private boolean authorfollower;
    private int countfollower;
    private int countfollowing;
    private ClsPremium premium;
    private AdView adbanner;
    private ClsSignIn signin;
    private ClsUser user_countfollowersingle;
    private String CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE;
    private ClsUser user_countfollowingsingle;
    private String CACHEFILEPATH_USERCOUNTFOLLOWING;
    private String CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE;
    private long refresh_inizializecountfollowing;
    private boolean running_inizializecountfollowing;
    private long refresh_inizializefollower;
    private boolean running_inizializefollower;
    private boolean running_insertfollower;
    private boolean running_removefollower;
    private String CACHEFILEPATH_USERFOLLOWER;
    private ImageView imageviewauthor;
    private ImageView imageviewusercreative;
    private TextView textviewbio;
    private TextView textviewcountry;
    private TextView textviewfacebook;
    private TextView textviewinstagram;
    private TextView textviewlink;
    private TextView textviewname;
    private TextView textviewplaystore;
    private TextView textviewtwitter;

    private void inizialize_ad()
    {
        try
        {
            if (premium.get_silver())
            {
                if (adbanner != null)
                {
                    adbanner.destroy();
                    adbanner.setVisibility(View.GONE);
                    adbanner = null;
                }
            }
            else
            {
                if (adbanner == null)
                {
                    MobileAds.initialize(this, getResources().getString(R.string.admob_inizialize));
                    adbanner = findViewById(R.id.adbanner_author);
                    adbanner.setVisibility(View.GONE);
                    adbanner.setAdListener(new AdListener()
                    {
                        @Override
                        public void onAdLoaded()
                        {
                            try
                            {
                                adbanner.setVisibility(View.VISIBLE);
                            }
                            catch (Exception e)
                            {
                                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onAdLoaded", e.getMessage(), 0, false, activitystatus);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode)
                        {
                            try
                            {
                                adbanner.setVisibility(View.GONE);
                            }
                            catch (Exception e)
                            {
                                new ClsError().add_error(AuthorActivity.this, "AuthorActivity", "onAdFailedToLoad", e.getMessage(), 0, false, activitystatus);
                            }
                        }
                    });

                    AdRequest adrequest = new AdRequest.Builder().build();
                    adbanner.loadAd(adrequest);
                }
                adbanner.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_ad", e.getMessage(), 0, false, activitystatus);
        }
    }

    private void inizialize_analytics()
    {
        try
        {
            Tracker mtracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
            mtracker.setScreenName("AuthorActivity");
            mtracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_analytics", e.getMessage(), 0, false, activitystatus);
        }
    }

    private void check_intent()
    {
        try
        {
            Uri uri = getIntent().getData();
            if(uri!=null&&uri.toString().contains(getResources().getString(R.string.serverurl_cardaccount)))
            {
                author = new ClsUser();
                author.id = uri.toString().substring(uri.toString().lastIndexOf("?id=") + 4);
                refresh_inizializeauthor = 0;
            }
            else
            {
                Bundle extras = getIntent().getExtras();
                if(extras != null && extras.getString("id") != null)
                {
                    author = new ClsUser();
                    author.id = extras.getString("id");
                    author.displayname = extras.getString("displayname");
                    author.familyname = extras.getString("familyname");
                    author.givenname = extras.getString("givenname");
                    author.email = extras.getString("email");
                    author.photo = extras.getString("photo");
                    author.country = extras.getString("country");
                    author.bio = extras.getString("bio");
                    author.playstore = extras.getString("playstore");
                    author.instagram = extras.getString("instagram");
                    author.twitter = extras.getString("twitter");
                    author.facebook = extras.getString("facebook");
                    author.googleplus = extras.getString("googleplus");
                    author.web = extras.getString("web");
                    author.authorization = extras.getInt("authorization");
                    author.banned = extras.getInt("banned");
                    author.backgroundgradient = extras.getInt("backgroundgradient");
                    author.backgroundcolorstart = extras.getInt("backgroundcolorstart");
                    author.backgroundcolorend = extras.getInt("backgroundcolorend");
                    author.creativename = extras.getString("creativename");
                    author.creativephoto = extras.getString("creativephoto");

                    refresh_inizializeauthor = extras.getLong("refresh");

                    String notificationrecipientiduser = extras.getString("notificationrecipientiduser");
                    if(notificationrecipientiduser!=null)
                    {
                        int notificationid = extras.getInt("notificationid");
                        new Thread(runnable_updatestatusnotification(notificationid, 2, notificationrecipientiduser)).start();
                    }
                }
                else
                {
                    if (activitystatus < 2)
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.error_notfound), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }


            if(author!=null && author.id != null && !author.id.isEmpty())
            {
                authorfollower = false;
                countfollower = 0;
                countfollowing = 0;
                inizialize_authorlayout();

                running_inizializeauthor = false;
                CACHEFOLDERPATH_USER = getCacheDir().toString() + getResources().getString(R.string.cachefolderpath_user);
                CACHEFILEPATH_USER = CACHEFOLDERPATH_USER + "USER_" + author.id;
                if(!check_cachefilepath(CACHEFILEPATH_USER))
                {
                    finish();
                    return;
                }
                inizialize_cacheuser();

                running_inizializecountfollower = false;
                refresh_inizializecountfollower = 0;
                CACHEFILEPATH_USERCOUNTFOLLOWER = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWER_" + author.id;
                inizialize_cachecountfollower();

                user_countfollowersingle = null;
                CACHEFILEPATH_USERCOUNTFOLLOWERSINGLE = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWERSINGLE_" + author.id;
                inizialize_cachecountfollowersingle();

                running_inizializecountfollowing = false;
                refresh_inizializecountfollowing = 0;
                CACHEFILEPATH_USERCOUNTFOLLOWING = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWING_" + author.id;
                inizialize_cachecountfollowing();

                user_countfollowingsingle = null;
                CACHEFILEPATH_USERCOUNTFOLLOWINGSINGLE = CACHEFOLDERPATH_USER + "USERCOUNTFOLLOWINGSINGLE_" + author.id;
                inizialize_cachecountfollowingsingle();

                running_inizializefollower = false;
                refresh_inizializefollower = 0;
                running_insertfollower = false;
                running_removefollower = false;
                if(signin.get_signedin())
                {
                    CACHEFILEPATH_USERFOLLOWER = CACHEFOLDERPATH_USER + "USERFOLLOWER_" + signin.get_id() + "_" + author.id;
                    inizialize_cachefollower();
                }
            }
            else
            {
                finish();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "check_intent", e.getMessage(), 0, true, activitystatus);
        }
    }

    private boolean check_cachefilepath(String filepath)
    {
        try
        {
            String folderpath = new File(CACHEFOLDERPATH_USER).getCanonicalPath();
            String cachepath = new File(filepath).getCanonicalPath();
            return cachepath.startsWith(folderpath + File.separator);
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "check_cachefilepath", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private void stop_audio()
    {
        try
        {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (!fragments.isEmpty())
            {
                for(Fragment fragment: fragments)
                {
                    try
                    {
                        RingtonesAdapter adapter = (((AccountUploadTab2)fragment).adapter);
                        if(adapter != null)
                            adapter.stop_audio();
                    }
                    catch(Exception e) {}
                }
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "stop_audio", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_cacheuser()
    {
        try
        {
            File cachefile = new File(CACHEFILEPATH_USER);
            if(cachefile.exists()&&cachefile.lastModified()>refresh_inizializeauthor)
            {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringbuffer = new StringBuffer();
                String row = null;
                while((row = bufferedreader.readLine())!=null)
                    stringbuffer.append(row);
                bufferedreader.close();
                fis.close();
                String returnstring = stringbuffer.toString();

                inizialize_userjsonarray(returnstring);
                inizialize_authorlayout();
                refresh_inizializeauthor = cachefile.lastModified();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cacheuser", e.getMessage(), 1, false, activitystatus);
        }
    }

    private boolean run_inizializeauthor()
    {
        try
        {
            String requesturl = getResources().getString(R.string.serverurl_phpuser)+"get_user.php";
            String requestbody = "control=" + CONTROL + "&id=" + author.id;

            HttpURLConnection urlconnection = (HttpURLConnection) new URL(requesturl).openConnection();
            urlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);
            urlconnection.setRequestMethod("POST");

            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
            outputstreamwriter.write(requestbody);
            outputstreamwriter.flush();
            outputstreamwriter.close();

            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String row = null;
            while((row = bufferedreader.readLine())!=null)
                stringbuffer.append(row);
            bufferedreader.close();
            urlconnection.disconnect();
            String returnstring = stringbuffer.toString();

            boolean returnboolean = inizialize_userjsonarray(returnstring);

            try
            {
                if(CACHEFILEPATH_USER == null || CACHEFILEPATH_USER.isEmpty())
                {
                    if(author.id == null || author.id.isEmpty())
                        return returnboolean;
                    CACHEFILEPATH_USER = CACHEFOLDERPATH_USER + "USER_" + author.id;
                }
                if(!check_cachefilepath(CACHEFILEPATH_USER))
                    return returnboolean;

                File folder = new File(CACHEFOLDERPATH_USER);
                if(!folder.exists())
                    folder.mkdirs();

                File cachefile = new File(CACHEFILEPATH_USER);
                if(cachefile.exists())
                    cachefile.delete();
                cachefile.createNewFile();
                FileOutputStream fos = new FileOutputStream(cachefile);

                OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(fos);
                outputstreamwriterfile.append(returnstring);
                outputstreamwriterfile.close();
                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializeauthor", e.getMessage(), 1, false, activitystatus);
            }

            return returnboolean;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializeauthor", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private boolean inizialize_userjsonarray(String returnstring)
    {
        try
        {
            author = new ClsUser();
            JSONArray jsonarray = new JSONArray(returnstring);
            if(jsonarray.length() > 0)
            {
                JSONObject jsonobject = jsonarray.getJSONObject(0);

                author.id = jsonobject.getString("id");
                author.displayname = jsonobject.getString("displayname");
                author.familyname = jsonobject.getString("familyname");
                author.givenname = jsonobject.getString("givenname");
                author.email = jsonobject.getString("email");
                author.photo = jsonobject.getString("photo");
                author.country = jsonobject.getString("country");
                author.bio = jsonobject.getString("bio");
                author.playstore = jsonobject.getString("playstore");
                author.instagram = jsonobject.getString("instagram");
                author.twitter = jsonobject.getString("twitter");
                author.facebook = jsonobject.getString("facebook");
                author.googleplus = jsonobject.getString("googleplus");
                author.web = jsonobject.getString("web");
                author.authorization = jsonobject.getInt("authorization");
                author.banned = jsonobject.getInt("banned");
                author.backgroundgradient = jsonobject.getInt("backgroundgradient");
                author.backgroundcolorstart = jsonobject.getInt("backgroundcolorstart");
                author.backgroundcolorend = jsonobject.getInt("backgroundcolorend");
                author.creativename = jsonobject.getString("creativename");
                author.creativephoto = jsonobject.getString("creativephoto");
            }
            return true;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_userjsonarray", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private void inizialize_authorlayout()
    {
        try
        {
            if(author!=null)
            {
                boolean creativephoto = false;
                if (author.creativephoto != null)
                {
                    if (author.creativephoto.equals("null"))
                    {
                        imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                        creativephoto = true;
                    }
                    else if (!author.creativephoto.equals("photo") && !author.creativephoto.isEmpty())
                    {
                        Picasso.with(this).load(author.creativephoto).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().noFade().fit().placeholder(imageviewauthor.getDrawable()).into(imageviewauthor);
                        creativephoto = true;
                    }
                }

                if (!creativephoto)
                {
                    if (author.photo != null)
                    {
                        if(author.photo.equals("null"))
                            imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                        else if(!author.photo.isEmpty())
                            Picasso.with(this).load(author.photo).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().noFade().fit().placeholder(imageviewauthor.getDrawable()).into(imageviewauthor);
                        else
                            imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                    }
                    else
                        imageviewauthor.setImageDrawable(getResources().getDrawable(R.drawable.ic_img_login));
                }

                String username = null;
                if(author.creativename!=null && !author.creativename.isEmpty())
                    username = author.creativename;
                if(username==null && author.displayname!=null && !author.displayname.isEmpty())
                    username = author.displayname;
                if(username==null && author.familyname!=null && !author.familyname.isEmpty())
                    username = author.familyname;
                if(username==null && author.givenname!=null && !author.givenname.isEmpty())
                    username = author.givenname;
                if(username==null)
                    username = "";
                textviewname.setText(username);

                if (author.bio != null && !author.bio.isEmpty())
                {
                    textviewbio.setText(author.bio);
                    textviewbio.setVisibility(View.VISIBLE);
                }
                else
                    textviewbio.setVisibility(View.GONE);

                if (author.country != null && !author.country.isEmpty())
                {
                    textviewcountry.setText(author.country);
                    textviewcountry.setVisibility(View.VISIBLE);
                }
                else
                    textviewcountry.setVisibility(View.GONE);

                if(author.authorization > 0)
                    imageviewusercreative.setVisibility(View.VISIBLE);
                else
                    imageviewusercreative.setVisibility(View.GONE);

                if (author.web != null && !author.web.isEmpty())
                {
                    textviewlink.setText(author.web);
                    textviewlink.setVisibility(View.VISIBLE);
                }
                else
                    textviewlink.setVisibility(View.GONE);

                int socialnetwork = 0;
                if(author.facebook != null && !author.facebook.isEmpty())
                {
                    textviewfacebook.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewfacebook.setVisibility(View.GONE);

                if(author.instagram != null && !author.instagram.isEmpty())
                {
                    textviewinstagram.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewinstagram.setVisibility(View.GONE);

                if(author.twitter != null && !author.twitter.isEmpty())
                {
                    textviewtwitter.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewtwitter.setVisibility(View.GONE);

                if(author.playstore != null && !author.playstore.isEmpty())
                {
                    textviewplaystore.setVisibility(View.VISIBLE);
                    socialnetwork++;
                }
                else
                    textviewplaystore.setVisibility(View.GONE);

                LinearLayout linearlayout_social = findViewById(R.id.linearlayout_social);
                if(socialnetwork > 0)
                    linearlayout_social.setVisibility(View.VISIBLE);
                else
                    linearlayout_social.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_authorlayout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void inizialize_cachecountfollower()
    {
        try
        {
            File cachefile = new File(CACHEFILEPATH_USERCOUNTFOLLOWER);
            if(cachefile.exists())
            {
                FileInputStream fis = new FileInputStream(cachefile);
                BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(fis));
                StringBuffer stringbuffer = new StringBuffer();
                String row = null;
                while((row = bufferedreader.readLine())!=null)
                    stringbuffer.append(row);
                bufferedreader.close();
                fis.close();
                String returnstring = stringbuffer.toString();

                inizialize_countfollowerint(returnstring);
                inizialize_countfollowerlayout();
                refresh_inizializecountfollower = cachefile.lastModified();
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_cachecountfollower", e.getMessage(), 1, false, activitystatus);
        }
    }

    private void update_cachecountfollower()
    {
        try
        {
            File folder = new File(CACHEFOLDERPATH_USER);
            if(!folder.exists())
                folder.mkdirs();

            File cachefile = new File(CACHEFILEPATH_USERCOUNTFOLLOWER);
            if(cachefile.exists())
                cachefile.delete();
            cachefile.createNewFile();

            FileOutputStream fos = new FileOutputStream(cachefile);
            OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(fos);
            outputstreamwriterfile.append(String.valueOf(countfollower));
            outputstreamwriterfile.close();
            fos.flush();
            fos.close();
            refresh_inizializecountfollower = cachefile.lastModified();
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "update_cachecountfollower", e.getMessage(), 1, false, activitystatus);
        }
    }

    private boolean run_inizializecountfollower()
    {
        try
        {
            String requesturl = getResources().getString(R.string.serverurl_phpfollower)+"check_countfollower.php";
            String requestbody = "control=" + CONTROL + "&user=" + author.id;

            HttpURLConnection urlconnection = (HttpURLConnection) new URL(requesturl).openConnection();
            urlconnection.setConnectTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setReadTimeout(getResources().getInteger(R.integer.serverurl_timeout));
            urlconnection.setDoInput(true);
            urlconnection.setDoOutput(true);
            urlconnection.setRequestMethod("POST");

            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(urlconnection.getOutputStream());
            outputstreamwriter.write(requestbody);
            outputstreamwriter.flush();
            outputstreamwriter.close();

            BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
            StringBuffer stringbuffer = new StringBuffer();
            String row = null;
            while((row = bufferedreader.readLine())!=null)
                stringbuffer.append(row);
            bufferedreader.close();
            urlconnection.disconnect();
            String returnstring = stringbuffer.toString();

            boolean returnboolean = inizialize_countfollowerint(returnstring);

            try
            {
                File folder = new File(CACHEFOLDERPATH_USER);
                if(!folder.exists())
                    folder.mkdirs();

                File cachefile = new File(CACHEFILEPATH_USERCOUNTFOLLOWER);
                if(cachefile.exists())
                    cachefile.delete();
                cachefile.createNewFile();

                FileOutputStream fos = new FileOutputStream(cachefile);
                OutputStreamWriter outputstreamwriterfile = new OutputStreamWriter(fos);
                outputstreamwriterfile.append(returnstring);
                outputstreamwriterfile.close();
                fos.flush();
                fos.close();
            }
            catch (Exception e)
            {
                new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollower", e.getMessage(), 1, false, activitystatus);
            }

            return returnboolean;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "run_inizializecountfollower", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }

    private boolean inizialize_countfollowerint(String returnstring)
    {
        try
        {
            countfollower = Integer.parseInt(returnstring);
            return true;
        }
        catch (Exception e)
        {
            new ClsError().add_error(this, "AuthorActivity", "inizialize_countfollowerint", e.getMessage(), 1, false, activitystatus);
            return false;
        }
    }
}
