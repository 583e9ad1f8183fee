/*
 * Adapts a String array to a RecyclerView list of account posts, one row per array entry. Each row
 * inflates the account post layout, but binding reads nothing from the array: it only sets a click
 * on the row container that opens the CommunityPost activity. The array therefore decides only how
 * many rows appear.
 */
package com.garmera.creative.account;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.community.CommunityPost;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder> {
    private String[] mDataset;
    /**
     * Holds the most recently inflated row; onBindViewHolder takes its context from here, so a row
     * must be created before any bind.
     */
    View view;

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView text_post;
        public RelativeLayout relative_post;

        public MyViewHolder(View v) {
            super(v);
            relative_post = (RelativeLayout) v.findViewById(R.id.relative_post);
            text_post = v.findViewById(R.id.text_post);
        }
    }

    public AccountAdapter(String[] myDataset) {
        mDataset = myDataset;
    }

    @Override
    public AccountAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        // create a new view
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_account_post, parent, false);
        MyViewHolder vh = new MyViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ClsSettings clsSettings = new ClsSettings(view.getContext());
        holder.relative_post.setOnClickListener(new View.OnClickListener() {  // Opens the view to the extended post of community relative to the post
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so every row opens the same CommunityPost screen
                // whatever its position.
                Intent intent = new Intent(v.getContext(), CommunityPost.class);
                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count is the array length; a null array passed to the constructor would throw here.
        return mDataset.length;
    }

}
