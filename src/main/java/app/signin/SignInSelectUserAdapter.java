/*
 * Binds a list of User objects to RecyclerView rows for the select-user step. Each row shows the
 * user's photo, name and nickname through the activity's userUtility. A tap on a row passes that
 * user to the owning SignInSelectUserFragment's selectUser. The adapter reads the list it was
 * given by index and never changes it. Failures in any callback are logged through ErrorLogger
 * rather than thrown.
 */
package app.signin;

import app.core.ErrorLogger;
import app.session.User;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;

import java.util.ArrayList;

public class SignInSelectUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Raw list read by position. Each element is cast to User when bound, so an element of another
     * type fails that bind; the error is logged and the row keeps its old content.
     */
    private final ArrayList users;
    private final SignInActivity activity;
    private final SignInSelectUserFragment fragment;

    /**
     * Package-private constructor. The fragment builds a new adapter each time it refreshes its
     * list.
     */
    SignInSelectUserAdapter(ArrayList arrayusers, SignInActivity mainactivity, SignInSelectUserFragment f1)
    {
        users = arrayusers;
        activity = mainactivity;
        fragment = f1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int position)
    {
        RecyclerView.ViewHolder viewHolder = null;

        try
        {
            // attachToRoot is false because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.recycler_user, viewgroup, false);
            viewHolder = new UserViewHolder(view);
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUserAdapter", "onCreateViewHolder", e.getMessage(),0,true,activity.lifecycleState);
        }

        // Returns null if inflation or holder creation throws.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position)
    {
        try
        {
            UserViewHolder userviewholder = (UserViewHolder) viewholder;
            User user = (User) users.get(position);

            activity.userUtility.loadUserPhoto(user, userviewholder.avatarImage);
            userviewholder.primaryText.setText(activity.userUtility.getUserName(user));
            userviewholder.secondaryText.setText(activity.userUtility.getUserNickname(user));

            SignInSelectUserAdapter adapter = this;

            // A new listener is set on every bind because holders are recycled. Each listener
            // captures the User for the current position, so a reused row never selects the user
            // it showed before.
            userviewholder.layout.setOnClickListener(v ->
            {
                try
                {
                    adapter.fragment.selectUser(user);
                }
                catch (Exception e)
                {
                    new ErrorLogger().logError(activity, "SignInSelectUserAdapter", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUserAdapter", "onBindViewHolder", e.getMessage(),0,true,activity.lifecycleState);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list makes size() throw; the error is logged and zero rows are reported.
        int total = 0;

        try
        {
            total = users.size();
        }
        catch (Exception e)
        {
            new ErrorLogger().logError(activity, "SignInSelectUserAdapter", "getItemCount", e.getMessage(),0,true,activity.lifecycleState);
        }

        return total;
    }

    /**
     * Inner, non-static class, so its constructor can reach the adapter's activity for error
     * logging.
     */
    public class UserViewHolder extends RecyclerView.ViewHolder
    {
        private ConstraintLayout layout;
        private ImageView avatarImage;
        private TextView primaryText, secondaryText;

        /**
         * Looks up the row's views once per holder, so binding does not search the layout again.
         */
        private UserViewHolder(View v)
        {
            super(v);

            try
            {
                layout = (ConstraintLayout) v.findViewById(R.id.layoutuser_community);
                avatarImage = (ImageView) v.findViewById(R.id.imageviewuser_post);
                primaryText = (TextView) v.findViewById(R.id.textviewuser_post);
                secondaryText = (TextView) v.findViewById(R.id.textviewusernick_post);
            }
            catch (Exception e)
            {
                new ErrorLogger().logError(activity, "SignInSelectUserAdapter", "ViewHolderUser", e.getMessage(),0,true,activity.lifecycleState);
            }
        }
    }
}
