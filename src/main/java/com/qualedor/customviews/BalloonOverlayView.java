/*
 * Draws a map balloon for an OverlayItem: a padded frame holding an inflated layout with a title,
 * a snippet and a call-status icon. setData fills the texts and chooses the icon from the item's
 * title. Tapping the icon or calling dismiss hides the inner layout, and the next setData shows it
 * again.
 */
package com.qualedor.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.qualedor.activities.R;

/**
 * View shown when tapping on a pin
 * 
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	 
    private LinearLayout layout;
    private TextView title;
    private TextView snippet;
    private ImageView callStatusImageView;
    
 
    public BalloonOverlayView(Context context, int balloonBottomOffset) {
        super(context);
 
        /*
         * offset the view, so that the bottom of the
         * the view is at the position of the marker
         */
        setPadding(10, 20, 25, balloonBottomOffset);
 
        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);
        
 
 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with layout as the root attaches the balloon views to it directly, so the
        // child views are looked up on the returned view.
        View v = inflater.inflate(R.layout.balloon_overlay, layout);
        title = (TextView) v.findViewById(R.id.balloon_item_title);
        snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
        callStatusImageView = (ImageView) v.findViewById(R.id.call_status_image);
        
        callStatusImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides only the inner layout; the FrameLayout itself stays attached and visible,
				// which lets setData show the balloon again.
				layout.setVisibility(View.GONE);
			}
		});
 
 
        LayoutParams params2 = new LayoutParams(
              LayoutParams.WRAP_CONTENT,
              LayoutParams.WRAP_CONTENT);
        params2.gravity = Gravity.NO_GRAVITY;
 
        addView(layout, params2);
 
    }
 
    /**
     * sets the view data from a given overlay item.
     * 
     * @param item
     *            The overlay item containing the relevant view data (title
     *            and description).
     */
    public void setData(Item item) {

        // Making the layout visible first lets a balloon hidden by dismiss or an icon tap reappear
        // when new data arrives.
        layout.setVisibility(VISIBLE);
        if (item.getTitle() != null) {
        	String callStatus = item.getTitle();
        	title.setVisibility(VISIBLE);
        	title.setText(callStatus);
        	callStatusImageView.setVisibility(View.VISIBLE);
        	// The title doubles as the call status and is compared ignoring case, so "answered"
        	// selects call_answered, "Loading" hides the icon while keeping its space, and any
        	// unmatched text falls back to the hung-up icon.
        	if(callStatus.equalsIgnoreCase("Calling"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_calling);
        	} else if(callStatus.equalsIgnoreCase("Answered"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_answered);
        	}else if(callStatus.equalsIgnoreCase("Declined"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_declined);
        	}
        	else if(callStatus.equalsIgnoreCase("Hung Up"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_hungup);
        	}
        	else if(callStatus.equalsIgnoreCase("Connecting"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_connecting);
        	}
        	else if(callStatus.equalsIgnoreCase("Accepted"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_accepted);
        	}
        	else if(callStatus.equalsIgnoreCase("Holding"))
        	{
        		callStatusImageView.setImageResource(R.drawable.call_hold);
        	}
        	else if(callStatus.equalsIgnoreCase("Loading"))
        	{
        		callStatusImageView.setVisibility(View.INVISIBLE);
        	}
        	else
        	{
        		callStatusImageView.setImageResource(R.drawable.call_hungup);
        	}
        } else {
            // With no title only the text is hidden; the icon keeps whatever image and visibility
            // the previous item left.
            title.setVisibility(GONE);
        }
 
        if (item.getSnippet() != null) {
        	snippet.setVisibility(VISIBLE);
            snippet.setText(item.getSnippet());
        } else {
            snippet.setVisibility(GONE);
        }
        
        
    }
    
    public void dismiss()
    {
    	// Same effect as tapping the status icon.
    	layout.setVisibility(GONE);
    }
 
}
