/*
 * Builds the rows of a list of companies with their ratings from Yahoo, Yelp and CitySearch. Each
 * getView inflates a fresh row and attaches a ViewCache that finds child views by id on first use.
 * It fills the name, the address and a numbered pin image made by
 * SCStep3CallCompaniesActivity.writeOnDrawable, and, when the company has ratings, one block per
 * source. Each block shows a rating and a count, or a not-applicable label when the source is
 * missing or its average is under 0.5. Yahoo and CitySearch use rating bars, while Yelp shows a
 * rating image requested by URL through the adapter's single ImageLoader.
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualedor.activities.R;
import com.qualedor.activities.SCStep3CallCompaniesActivity;
import com.qualedor.app.QualedorApp;
import com.qualedor.helpers.imageloader.ImageLoader;
import com.qualedor.models.SCCompanyDetails;
import com.qualedor.utilities.SCUtility;

import java.util.ArrayList;

public class SCCompanyRatingsAdapter extends ArrayAdapter<SCCompanyDetails>
{

	/**
	 * Created once in the constructor from the application context and shared by all rows for the
	 * Yelp rating images.
	 */
	public ImageLoader imageLoader;

	public SCCompanyRatingsAdapter(Activity activity, ArrayList<SCCompanyDetails> data, ListView list)
	{
		// Resource id 0 is passed because getView inflates its own layout; the activity is cast
		// back from getContext to reach its inflater.
		super(activity, 0, data);
		imageLoader =new ImageLoader(activity.getApplicationContext());
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		Activity activity = (Activity) getContext();
		LayoutInflater inflater = activity.getLayoutInflater();

		// convertView is not reused, so every call inflates a new row with an empty cache.
		View rowView = inflater.inflate(R.layout.company_ratings_custom_cell, null);
		ViewCache viewCache = new ViewCache(rowView);
		rowView.setTag(viewCache);

		SCCompanyDetails listItem = getItem(position);

		// Set Background Image
		RelativeLayout background = viewCache.getBackground();

		// The image choice differs from the call status list: a lone row uses the bottom image and
		// the first row the plain middle image. Later rows follow parity, and the last one takes
		// the bottom image at an even position and the colored last image at an odd one. For 3
		// rows: 0 middle, 1 colored middle, 2 bottom; for 2 rows: 0 middle, 1 colored last.
		if (getCount() == 1) 
		{
			background.setBackgroundResource(R.drawable.theme2_new_theme_table_bottom_row_image);
		} 
		else if (position == 0) 
		{
			background.setBackgroundResource(R.drawable.theme2_new_theme_table_middle_row_image);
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

		// Set the company name
		TextView companyStatusTextView = viewCache.getCompanyStatusTextView();
		// Only the name goes into this view; no status is shown in this list.
		companyStatusTextView.setText(listItem.getCompanyName());

		// Set the company address
		TextView companyAddressTextView = viewCache.getCompanyAddressTextView();
		companyAddressTextView.setText(listItem.getCompanyAddress2() + ", " + listItem.getCompanyAddress3());

		TextView pinNumberTextView = viewCache.getPinNumberTextView();
		pinNumberTextView.setText(listItem.getCompanyLabel());

		// For a label of 12 this looks up marker12; labels must parse as integers, and those over
		// 50 get a drawable built from the text alone.
		String mDrawableName = "marker" + listItem.getCompanyLabel();
		int resID = QualedorApp	.getSharedApplication()
								.getResources()
								.getIdentifier(mDrawableName, "drawable", QualedorApp.getSharedApplication().getPackageName());

		Drawable drawable;
		if (Integer.parseInt(listItem.getCompanyLabel()) > 50)
			drawable = SCStep3CallCompaniesActivity.writeOnDrawable(listItem.getCompanyLabel());
		else
			drawable = SCStep3CallCompaniesActivity.writeOnDrawable(resID, listItem.getCompanyLabel());

		ImageView pimImageview = viewCache.getPinImageView();
		pimImageview.setImageDrawable(drawable);

		// With no ratings object the three blocks are not touched and keep the visibility set in
		// the layout.
		if(listItem.getCompanyRatings() != null)
		{
			RatingBar yahooRatingBar = viewCache.getYahooRatingBar();
			TextView yahooRatingTextView = viewCache.getYahooTextView();
			TextView yahooNotApplicableTextView = viewCache.getYahooNotApplicableTextView();
			// The not-applicable label is hidden first, and every branch below then sets the bar,
			// count and label visibility itself.
			yahooNotApplicableTextView.setVisibility(View.GONE);
	
			if(listItem.getCompanyRatings().getYahooRatings() != null)
			{
				yahooRatingBar.setRating(listItem.getCompanyRatings().getYahooRatings().getAvgRating());
				// The count is cast to int and shown as, for example, 12 Ratings.
				int ratingCount = (int)listItem.getCompanyRatings().getYahooRatings().getRatingCount();
				yahooRatingTextView.setText(ratingCount + " Ratings");
		
				// An average under 0.5 counts as no rating: the bar and count become INVISIBLE,
				// keeping their space, and the not-applicable label shows. An average of 0.4 gives
				// the label, and 0.5 shows the bar.
				if (listItem.getCompanyRatings().getYahooRatings().getAvgRating() < 0.5)
				{
					yahooRatingBar.setVisibility(View.INVISIBLE);
					yahooRatingTextView.setVisibility(View.INVISIBLE);
					yahooNotApplicableTextView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					yahooRatingBar.setVisibility(View.VISIBLE);
					yahooRatingTextView.setVisibility(View.VISIBLE);
					yahooNotApplicableTextView.setVisibility(View.GONE);
				}
			}
			else
			{
				yahooRatingBar.setVisibility(View.INVISIBLE);
				yahooRatingTextView.setVisibility(View.INVISIBLE);
				yahooNotApplicableTextView.setVisibility(View.VISIBLE);
				
			}
			
	
			ImageView yelpRatingImageView = viewCache.getYelpRatingImageView();
			TextView yelpRatingTextView = viewCache.getYelpTextView();
			TextView yelpNotApplicableTextView = viewCache.getYelpNotApplicableTextView();
			yelpNotApplicableTextView.setVisibility(View.GONE);
			
			
			if(listItem.getCompanyRatings().getYelpRatings() != null)
			{
				// The same encoded small image URL is set as the tag and passed to DisplayImage.
				// The image is requested before the average check, so it is requested even when
				// the block ends up hidden.
				yelpRatingImageView.setTag(SCUtility.encodeImageUrl(listItem.getCompanyRatings().getYelpRatings().getRatingImageUrlSmall()));
				imageLoader.DisplayImage(SCUtility.encodeImageUrl(listItem.getCompanyRatings().getYelpRatings().getRatingImageUrlSmall()),activity, yelpRatingImageView);
				int ratingCount = (int)listItem.getCompanyRatings().getYelpRatings().getRatingCount();
				yelpRatingTextView.setText(ratingCount + " Ratings");
				
				if (listItem.getCompanyRatings().getYelpRatings().getAvgRating() < 0.5)
				{
					yelpRatingImageView.setVisibility(View.INVISIBLE);
					yelpRatingTextView.setVisibility(View.INVISIBLE);
					yelpNotApplicableTextView.setVisibility(View.VISIBLE);
	
				} 
				else 
				{
					yelpRatingImageView.setVisibility(View.VISIBLE);
					yelpRatingTextView.setVisibility(View.VISIBLE);
					yelpNotApplicableTextView.setVisibility(View.GONE);
	
				}
			}
			else
			{
				// Without Yelp ratings no image is requested and the not-applicable label shows in
				// its place.
				yelpRatingImageView.setVisibility(View.INVISIBLE);
				yelpRatingTextView.setVisibility(View.INVISIBLE);
				yelpNotApplicableTextView.setVisibility(View.VISIBLE);
				
			}
			
	
			RatingBar citySearchRatingBar = viewCache.getCitySearchRatingBar();
			TextView citySearchRatingTextView = viewCache.getCitySearchTextView();
			TextView citySearchNotApplicableTextView = viewCache.getCitiSearchNotApplicableTextView();
			citySearchNotApplicableTextView.setVisibility(View.GONE);
			
			if(listItem.getCompanyRatings().getCitySearchRatings() != null)
			{
				// CitySearch averages are halved for the bar, so 8 shows as 4 stars. The 0.5 check
				// below tests the unhalved value, so an average of 0.8 shows a bar at 0.4.
				citySearchRatingBar.setRating(listItem.getCompanyRatings().getCitySearchRatings().getAvgRating() / 2);
				int ratingCount = (int)listItem.getCompanyRatings().getCitySearchRatings().getRatingCount();
				citySearchRatingTextView.setText(ratingCount + " Ratings");
	
				
				if (listItem.getCompanyRatings().getCitySearchRatings().getAvgRating() < 0.5) 
				{
					citySearchRatingBar.setVisibility(View.INVISIBLE);
					citySearchRatingTextView.setVisibility(View.INVISIBLE);
					citySearchNotApplicableTextView.setVisibility(View.VISIBLE);
	
				} 
				else 
				{
					citySearchRatingBar.setVisibility(View.VISIBLE);
					citySearchRatingTextView.setVisibility(View.VISIBLE);
					citySearchNotApplicableTextView.setVisibility(View.GONE);
					
				}
			}
			else
			{
				citySearchRatingBar.setVisibility(View.INVISIBLE);
				citySearchRatingTextView.setVisibility(View.INVISIBLE);
				citySearchNotApplicableTextView.setVisibility(View.VISIBLE);
		
				
			}
		}
		// The row is returned even when ratings are null, with only name, address and pin filled.
		return rowView;

	}

	/**
	 * Like the call status cache, it holds one row view and keeps each child the first time it is
	 * looked up by id.
	 */
	public class ViewCache
	{
		private View baseView;
		private TextView companyAddressTextView;
		private TextView companyStatusTextView;
		private TextView pinNumerTextView;
		private ImageView pinImageView;
		private ImageView seperatorImageView;
		private RelativeLayout bgLayout;

		private RatingBar yahooRatingBar;
		private RatingBar yelpRatingBar;
		private ImageView yelpRatingImageView;
		private RatingBar citySearchRatingBar;
		private TextView yahooTextView;
		private TextView yelpTextView;
		private TextView citySearchTextView;
		private TextView yahooNotApplicableTextView;
		private TextView yelpNotApplicableTextView;
		private TextView citiSearchNotApplicableTextView;

		public ViewCache(View baseView)
		{
			this.baseView = baseView;
		}

		public RelativeLayout getBackground()
		{
			if (bgLayout == null) 
			{
				bgLayout = (RelativeLayout) baseView.findViewById(R.id.bg_image_layout);
			}
			return bgLayout;

		}

		public ImageView getYelpRatingImageView()
		{
			if (yelpRatingImageView == null) 
			{
				// The Yelp rating is taken as an ImageView from the yelpRatingbar id, since
				// getView fills it with a loaded image rather than a rating.
				yelpRatingImageView = (ImageView) baseView.findViewById(R.id.yelpRatingbar);
			}
			return yelpRatingImageView;

		}

		public RatingBar getYahooRatingBar()
		{
			if (yahooRatingBar == null) 
			{
				yahooRatingBar = (RatingBar) baseView.findViewById(R.id.yahooRatingbar);
			}
			return yahooRatingBar;

		}

		public RatingBar getYelpRatingBar()
		{
			if (yelpRatingBar == null) 
			{
				yelpRatingBar = (RatingBar) baseView.findViewById(R.id.yelpRatingbar);
			}
			return yelpRatingBar;

		}

		public RatingBar getCitySearchRatingBar()
		{
			if (citySearchRatingBar == null) 
			{
				citySearchRatingBar = (RatingBar) baseView.findViewById(R.id.citysearchRatingbar);
			}
			return citySearchRatingBar;

		}

		public TextView getYahooNotApplicableTextView()
		{
			if (yahooNotApplicableTextView == null) 
			{
				yahooNotApplicableTextView = (TextView) baseView.findViewById(R.id.yahooNotApplicableTextView);
			}
			return yahooNotApplicableTextView;

		}

		public TextView getCitiSearchNotApplicableTextView()
		{
			if (citiSearchNotApplicableTextView == null) 
			{
				citiSearchNotApplicableTextView = (TextView) baseView.findViewById(R.id.citysearchNotApplicableTextView);
			}
			return citiSearchNotApplicableTextView;

		}

		public TextView getYelpNotApplicableTextView()
		{
			if (yelpNotApplicableTextView == null) 
			{
				yelpNotApplicableTextView = (TextView) baseView.findViewById(R.id.yelpNotApplicableTextView);
			}
			return yelpNotApplicableTextView;

		}

		public TextView getYahooTextView()
		{
			if (yahooTextView == null) 
			{
				yahooTextView = (TextView) baseView.findViewById(R.id.yahooRatingTextView);
			}
			return yahooTextView;

		}

		public TextView getYelpTextView()
		{
			if (yelpTextView == null) 
			{
				yelpTextView = (TextView) baseView.findViewById(R.id.yelpRatingTextView);
			}
			return yelpTextView;

		}

		public TextView getCitySearchTextView()
		{
			if (citySearchTextView == null) 
			{
				citySearchTextView = (TextView) baseView.findViewById(R.id.citysearchRatingTextView);
			}
			return citySearchTextView;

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
			if (seperatorImageView == null) 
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
