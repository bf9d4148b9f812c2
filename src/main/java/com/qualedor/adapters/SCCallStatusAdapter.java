/*
 * Builds the rows of a list of companies being called. Each row shows the name with its call
 * status, two address parts, a numbered pin image, a status icon and a background picked from the
 * row's place in the list. getView inflates a fresh row on every call and attaches a ViewCache as
 * its tag, and the cache finds each child view by id the first time it is asked and keeps it. Pin
 * images come from SCStep3CallCompaniesActivity.writeOnDrawable, fed with a marker drawable for
 * labels up to 50 and with only the label text above that.
 */
package com.qualedor.adapters;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualedor.activities.R;
import com.qualedor.activities.SCStep3CallCompaniesActivity;
import com.qualedor.app.QualedorApp;
import com.qualedor.models.SCCompanyDetails;

import java.util.ArrayList;

public class SCCallStatusAdapter extends ArrayAdapter<SCCompanyDetails>
{

	

	/**
	 * The activity becomes the adapter's context, which getView casts back to Activity to get its
	 * inflater; resource id 0 is passed because getView inflates its own layout.
	 */
	public SCCallStatusAdapter(Activity activity,
			ArrayList<SCCompanyDetails> data, ListView list)
	{
		super(activity, 0, data);
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();

		// convertView is not reused, so each call inflates a new row and its cache starts empty.
		View rowView = inflater.inflate(R.layout.call_status_custom_cell, null);
		ViewCache viewCache = new ViewCache(rowView);
		rowView.setTag(viewCache);

		SCCompanyDetails listItem = getItem(position);

		ImageView seperatorImageView = viewCache.getSeperatorImageView();
		seperatorImageView.setVisibility(View.INVISIBLE);
		
		
		RelativeLayout background = viewCache.getBackgroundLayout();
		
		// A lone row gets the single-row image and the first row the top image. The last row gets
		// the bottom image at an even position or the colored last image at an odd one, and other
		// rows alternate plain and colored by parity. For 4 rows: 0 top, 1 colored middle, 2
		// middle, 3 colored last.
		if(getCount() == 1)
		{
			background.setBackgroundResource(R.drawable.theme2_new_theme_table_single_row_image);
		} 
		else if (position == 0) 
		{
			background.setBackgroundResource(R.drawable.theme2_new_theme_table_top_row_image);
		} 
		else if (getCount() == position + 1) 
		{

			if (position % 2 == 0) 
			{
				background.setBackgroundResource(R.drawable.theme2_new_theme_table_bottom_row_image);
			} 
			else
			{
				background.setBackgroundResource(R.drawable.theme2_new_theme_table_colored_last_row_image);
			}

		} 
		else 
		{
			if (position % 2 == 0) 
			{
				background.setBackgroundResource(R.drawable.theme2_new_theme_table_middle_row_image);
			} 
			else 
			{
				background.setBackgroundResource(R.drawable.theme2_new_theme_table_colored_middle_row_image);
			}
		}

		// Set the company name and call status
		TextView companyStatusTextView = viewCache.getCompanyStatusTextView();
		// Shows "name - status". A null name shows as "null".
		companyStatusTextView.setText(listItem.getCompanyName() + " - " + listItem.getCompanyStatus());
		
		// Set the company address
		TextView companyAddressTextView = viewCache.getCompanyAddressTextView();
		companyAddressTextView.setText(listItem.getCompanyAddress2() + ", " + listItem.getCompanyAddress3());
		
		TextView pinNumberTextView = viewCache.getPinNumberTextView();
		pinNumberTextView.setText(listItem.getCompanyLabel());
		
		// A label of 7 gives the name marker7; getIdentifier returns 0 when no drawable has that
		// name.
		String mDrawableName = "marker" + listItem.getCompanyLabel();
		int resID = QualedorApp	.getSharedApplication()
								.getResources()
								.getIdentifier(mDrawableName, "drawable", QualedorApp.getSharedApplication().getPackageName());

		Drawable drawable ;
		// The label must parse as an integer or parseInt throws; 50 still uses the marker
		// drawable, while 51 and up use the overload taking only the text.
		if(Integer.parseInt(listItem.getCompanyLabel()) >50)
			drawable = SCStep3CallCompaniesActivity.writeOnDrawable(listItem.getCompanyLabel());
		else 
			drawable = SCStep3CallCompaniesActivity.writeOnDrawable(resID,listItem.getCompanyLabel());
						 							
		
		ImageView pimImageview = viewCache.getPinImageView();
		pimImageview.setImageDrawable(drawable);
		
		ImageView callStatusImageView = viewCache.getstatusImageView();
		String titleText = listItem.getCompanyStatus();
		// Statuses match ignoring case, and any other status hides the icon; a null status throws
		// here.
		if (titleText.equalsIgnoreCase("Calling"))
		{
			callStatusImageView.setImageResource(R.drawable.call_calling);
		} 
		else if (titleText.equalsIgnoreCase("Answered"))
		{
			callStatusImageView.setImageResource(R.drawable.call_answered);
		} 
		else if (titleText.equalsIgnoreCase("Declined"))
		{
			callStatusImageView.setImageResource(R.drawable.call_declined);
		} 
		else if (titleText.equalsIgnoreCase("Hung Up")) 
		{
			callStatusImageView.setImageResource(R.drawable.call_hungup);
		} 
		else if (titleText.equalsIgnoreCase("Connecting")) 
		{
			callStatusImageView.setImageResource(R.drawable.call_connecting);
		} 
		else if (titleText.equalsIgnoreCase("Accepted")) 
		{
			callStatusImageView.setImageResource(R.drawable.call_accepted);
		} 
		else if (titleText.equalsIgnoreCase("Holding")) 
		{
			callStatusImageView.setImageResource(R.drawable.call_hold);
		} 
		else 
		{
			callStatusImageView.setVisibility(View.INVISIBLE);
		}

		return rowView;

	}

	/**
	 * Holds one row view and looks up each child by id on first request, keeping the result so
	 * later calls skip the search.
	 */
	public class ViewCache
	{
		private View baseView;
		private TextView companyAddressTextView;
		private TextView companyStatusTextView;
		private TextView pinNumerTextView;
		private ImageView pinImageView;
		private ImageView seperatorImageView;
		private RelativeLayout backgroundLayout;
		private ImageView statusImageView;
		

		public ViewCache(View baseView)
		{
			this.baseView = baseView;
		}

		public ImageView getstatusImageView()
		{
			if (statusImageView == null) 
			{
				statusImageView = (ImageView) baseView.findViewById(R.id.status_image);
			}
			return statusImageView;

		}
		
		public RelativeLayout getBackgroundLayout()
		{
			if (backgroundLayout == null) 
			{
				backgroundLayout = (RelativeLayout) baseView.findViewById(R.id.bg_image_layout);
			}
			return backgroundLayout;

		}
		
		public ImageView getPinImageView()
		{
			if (pinImageView == null) 
			{
				pinImageView = (ImageView) baseView.findViewById(R.id.pin_image);
			}
			return pinImageView;

		}
		
		public ImageView getSeperatorImageView()
		{
			if ( seperatorImageView == null) 
			{
				seperatorImageView = (ImageView) baseView.findViewById(R.id.seperatorImageView);
			}
			return seperatorImageView;

		}
		
		public TextView getCompanyStatusTextView()
		{
			if (companyStatusTextView == null) 
			{
				companyStatusTextView = (TextView) baseView.findViewById(R.id.company_status_text_view);
			}
			return companyStatusTextView;

		}
		
		
		public TextView getCompanyAddressTextView()
		{
			if (companyAddressTextView == null) 
			{
				companyAddressTextView = (TextView) baseView.findViewById(R.id.company_address);
			}
			return companyAddressTextView;

		}
		
		public TextView getPinNumberTextView()
		{
			if (pinNumerTextView == null) 
			{
				pinNumerTextView = (TextView) baseView.findViewById(R.id.pin_number_text_view);
			}
			return pinNumerTextView;

		}
		

	}
}
