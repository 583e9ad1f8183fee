/*
 * Shows the first sign-in step, where the user must tick an approval box before moving on to the
 * send-code step. The constructors only store the starting tick state. onAttach keeps the host
 * SignInActivity, and onCreateView then inflates the layout, finds the views, applies the stored
 * tick and wires the click listeners, in that order, since each step uses fields set by the one
 * before. The Next button checks the tick and the activity's action limit, resets the activity's
 * email and user data, and asks the activity to show the send-code fragment. Each method catches
 * its exceptions and reports them through ErrorLogger instead of throwing.
 */
package app.signin;

import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.session.User;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

public class SignInIntroFragment extends Fragment
{
    /**
     * Set in onAttach from the hosting context, so it is null until the fragment is attached.
     */
    private SignInActivity activity;
    /**
     * Starting state for the checkbox, applied once in initializeLayout. It is not updated when
     * the user taps the box, because the checkbox itself holds the live state.
     */
    private boolean approveChecked;
    private Button loginInfoButton, nextButton;
    private TextView approveTextView;
    private CheckBox approveCheckBox;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so a re-created
     * fragment starts with the box cleared.
     */
    public SignInIntroFragment()
    {
        try
        {
            approveChecked = false;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro","SignInIntro", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Lets a caller, such as clone, start the fragment with the box already ticked.
     */
    public SignInIntroFragment(boolean isapproved)
    {
        try
        {
            approveChecked = isapproved;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro","SignInIntro", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Returns true only when the box is ticked; an exception also yields false. When the box is
     * not ticked, the error toast is shown only if BinaryUtility.isZeroOrOne accepts the
     * activity's lifecycleState.
     */
    private boolean checkApproveConditions()
    {
        boolean isvalid = false;

        try
        {
            if(approveCheckBox.isChecked())
            {
                isvalid = true;
            }
            else
            {
                if(BinaryUtility.isZeroOrOne(activity.lifecycleState)) Toast.makeText(activity, getResources().getString(R.string.signin_error_conditions), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro","check_approveconditions", e.getMessage(),2,true,activity.lifecycleState);
        }

        return isvalid;
    }

    private void initializeClickListeners()
    {
        try
        {
            // Local reference through which the listeners below reach the fragment's private
            // fields and its activity.
            SignInIntroFragment fragment = this;

            // tapping the label toggles the approval checkbox
            approveTextView.setOnClickListener(v1 ->
            {
                try
                {
                    fragment.approveCheckBox.setChecked(!fragment.approveCheckBox.isChecked());
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(fragment.activity, "SignInIntro","onClick", e.getMessage(),2,true,fragment.activity.lifecycleState);
                }
            });

            // Opens the terms page in whichever app handles ACTION_VIEW; if no app can,
            // startActivity throws and the error is logged.
            loginInfoButton.setOnClickListener(v1 ->
            {
                try
                {
                    Uri uri = Uri.parse("https://www.sample-studio.example/terms-of-service/");
                    // normalizeScheme lowercases the scheme so the intent matches handlers that
                    // are registered for lowercase schemes.
                    uri = uri.normalizeScheme();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    fragment.startActivity(intent);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(fragment.activity, "SignInIntro","onClick", e.getMessage(),2,true,fragment.activity.lifecycleState);
                }
            });

            nextButton.setOnClickListener(v1 ->
            {
                try
                {
                    // With &&, the action limit is only checked once the box is ticked, so an
                    // unticked box shows just the conditions toast.
                    if(fragment.checkApproveConditions() && !fragment.activity.isActionLimitReached())
                    {
                        // Clears the email and builds a fresh User from userPrefs, so the
                        // send-code step starts without data left over from an earlier attempt.
                        fragment.activity.email = "";
                        fragment.activity.userInfo = new User(fragment.activity, fragment.activity.userPrefs);

                        fragment.activity.showSendCodeFragment(null,false);
                    }
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(fragment.activity, "SignInIntro","onClick", e.getMessage(),2,true,fragment.activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro", "initialize_click", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    /**
     * Must run after initializeViews, because approveCheckBox is null until then.
     */
    private void initializeLayout()
    {
        try
        {
            approveCheckBox.setChecked(approveChecked);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro", "initialize_layout", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    private void initializeViews(View view)
    {
        try
        {
            approveTextView = view.findViewById(R.id.textviewapprove_signin);
            approveCheckBox = view.findViewById(R.id.checkboxapprove_signin);
            loginInfoButton = view.findViewById(R.id.buttonlogin_information);
            nextButton = view.findViewById(R.id.buttonnext_signin);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro", "initialize_var", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    @Override
    public SignInIntroFragment clone()
    {
        SignInIntroFragment new_signinintro;

        try
        {
            // The clone keeps the current tick. If the view was never created the stored tick
            // is used instead.
            new_signinintro = new SignInIntroFragment(approveCheckBox != null ? approveCheckBox.isChecked() : approveChecked);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro", "clone", e.getMessage(),0,true,activity.lifecycleState);
            // Fallback used when the copy above fails: a default fragment with the box cleared.
            new_signinintro = new SignInIntroFragment();
        }

        return new_signinintro;
    }

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // If the host is not a SignInActivity, the cast throws; the error is logged and
            // activity stays null.
            activity = (SignInActivity) context;
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro", "onAttach", e.getMessage(),0,true,activity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = null;

        try
        {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            fragmentView = inflater.inflate(R.layout.signin_frameintro, container, false);

            initializeViews(fragmentView);

            initializeLayout();

            initializeClickListeners();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInIntro", "onCreateView", e.getMessage(),0,true,activity.lifecycleState);
        }

        // Returns null when inflation fails, so the fragment shows no UI.
        return fragmentView;
    }

}
