/*
 * Supplies the pages of the activity's pager, pageCount of them (two). Each page is a
 * RelativeLayout with a full-size picture and, drawn over it, five full-width buttons stacked in
 * fifths of the pager height. A click is resolved from the button's id together with the pager's
 * current page, and starts one activity in a new task. The buttons are also stored on the
 * activity, so those fields point at the page built most recently.
 */
package com.obvevik.ultimateweapons;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

final class WeaponPagerAdapter
		extends
		PagerAdapter
		implements
		View.OnClickListener {
	private MainActivity activity;

	/**
	 * Indexed by page position, like imageIds. pageCount must not exceed the length of either
	 * array (2 for imageIds), or instantiateItem throws ArrayIndexOutOfBoundsException.
	 */
	private int[]	    backgroundIds = { R.drawable.page_back,
										  R.drawable.page_back,
										  R.drawable.page_back,
										  R.drawable.page_back,
										  R.drawable.page_back };

	private int         pageCount     = 2;

	private int[]	    imageIds      = { R.drawable.page_one,
										  R.drawable.page_two };

WeaponPagerAdapter( MainActivity activity ){
	this.activity = activity;
}

	@Override
	public final int getCount() {
		return pageCount;
	}

	/**
	 * ViewPager calls this for each page it keeps alive, by default the current page and its
	 * neighbours, so several pages can exist at once, each with its own five buttons.
	 */
	@Override
	public final Object instantiateItem( ViewGroup container, int position ) {
		RelativeLayout.LayoutParams layoutParams;
		
		ImageView imageView = new ImageView( activity );
		imageView.setImageDrawable( activity.context.getResources().getDrawable( imageIds[position] ) );
		imageView.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		
		
		// The picture is added before the buttons, so the buttons are drawn on top of it.
		RelativeLayout content = new RelativeLayout( activity );
		layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		content.setBackgroundDrawable( activity.context.getResources().getDrawable( backgroundIds[position] ) );
		content.setLayoutParams( layoutParams );
		content.addView( imageView );

	
			//Initialise new ImageButtons
			activity.buttonLeft = new ImageButton(activity);
			// These activity fields are replaced on every call: once the pager has built page 1,
			// they refer to page 1's buttons even while page 0 is shown.
			activity.buttonCenter = new ImageButton(activity);
			activity.buttonRight = new ImageButton(activity);
			activity.buttonExtra = new ImageButton(activity);
			activity.buttonMore = new ImageButton(activity);
	
		//Background of the buttons
		
		activity.buttonLeft.setBackgroundResource(R.color.button_back);
		activity.buttonCenter.setBackgroundResource(R.color.button_back);
		activity.buttonRight.setBackgroundResource(R.color.button_back);
		activity.buttonExtra.setBackgroundResource(R.color.button_back);
		activity.buttonMore.setBackgroundResource(R.color.button_back);
		
		
    	//Just to position each button
		activity.buttonLeft.setId(100);
		activity.buttonCenter.setId(200);
		activity.buttonRight.setId(300);
		activity.buttonExtra.setId(400);
		activity.buttonMore.setId(500);


		//Draw the layout params of the button programatically
		int layoutheight = (activity.mPager.getHeight()/5);
		// Each button is a fifth of the pager height: 1003 px gives 200 px rows with 3 px left
		// over. If the pager has not been laid out yet, its height is 0 and so are the rows.
		RelativeLayout.LayoutParams btnLeftparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT
				, layoutheight);
		btnLeftparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		activity.buttonLeft.setLayoutParams(btnLeftparam);

		RelativeLayout.LayoutParams btnCenterparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT
				,layoutheight);
		btnCenterparam.addRule(RelativeLayout.BELOW, activity.buttonLeft.getId());
		activity.buttonCenter.setLayoutParams(btnCenterparam);

		RelativeLayout.LayoutParams btnRightparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				layoutheight
		);
		btnRightparam.addRule(RelativeLayout.BELOW,activity.buttonCenter.getId());
		activity.buttonRight.setLayoutParams(btnRightparam);

		RelativeLayout.LayoutParams btnExtraparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				layoutheight
		);
		btnExtraparam.addRule(RelativeLayout.BELOW,activity.buttonRight.getId());
		activity.buttonExtra.setLayoutParams(btnExtraparam);

		RelativeLayout.LayoutParams btnMoreparam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				layoutheight
		);
		btnMoreparam.addRule(RelativeLayout.BELOW,activity.buttonExtra.getId());
		activity.buttonMore.setLayoutParams(btnMoreparam);

	//add button to the parent
		content.addView(activity.buttonLeft);
		content.addView(activity.buttonCenter);
		content.addView(activity.buttonRight);
		content.addView(activity.buttonExtra);
		content.addView(activity.buttonMore);
	
	
	
		activity.buttonLeft.setOnClickListener(this);
			activity.buttonCenter.setOnClickListener(this);
			activity.buttonRight.setOnClickListener(this);
			activity.buttonExtra.setOnClickListener(this);
			activity.buttonMore.setOnClickListener(this);
	
	
	
		// The returned layout is the page key: isViewFromObject compares against it and
		// destroyItem removes it.
		container.addView( content );
		
		return content;
	}
	
	
	//button OnClickListener
	@Override
	public void onClick(View v) {
		// The outer switch picks the row from the button id; the inner one picks the page from
		// getCurrentItem(), not from the page the button is on. On page 0 the rows open BulgAk,
		// Core15, Troy, R15 and SigS. On page 1 they open Ak47, WeaponVariantTwo, Shot1 and SR22,
		// and the fifth row does nothing.
		switch(v.getId()){
		case 100:
		switch ( activity.mPager.getCurrentItem() ) {
		case 0:
			Intent intent = new Intent( activity, BulgAk.class );
			intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent);
			break;
			case 1:
				Intent intent1 = new Intent( activity, Ak47.class );
				intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				activity.startActivity(intent1);
				break;
		}
			break;
		case 200:
		switch ( activity.mPager.getCurrentItem() ) {
		case 0:
			Intent intent1 = new Intent( activity, Core15.class );
			intent1.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent1);
			break;
			case 1:
				Intent intent2 = new Intent( activity, WeaponVariantTwo.class );
				intent2.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
				activity.startActivity(intent2);
				break;
				
		}
			break;
		case 300:
		switch ( activity.mPager.getCurrentItem() ) {
		case 0:
			Intent intent2 = new Intent( activity, Troy.class );
			intent2.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent2);
			break;
		case 1:
			Intent intent3 = new Intent( activity, Shot1.class );
			intent3.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent3);
		break;
		}
			break;				
		case 400:
		switch ( activity.mPager.getCurrentItem() ) {
		case 0:
			Intent intent4 = new Intent( activity, R15.class );
			intent4.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent4);
			break;	
		case 1:
			Intent intent5 = new Intent( activity, SR22.class );
			intent5.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent5);
			break;
		}
			break;
		case 500:
		switch ( activity.mPager.getCurrentItem() ) {
		case 0:
			Intent intent6 = new Intent( activity, SigS.class );
			intent6.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			activity.startActivity(intent6);
			break;
		}
			break;
		}
	}
	

	public final void setPageScale( float pageScale ) {
	}

	public final void setPageMargin( float pageMargin ) {
	}

	/**
	 * Defers to PagerAdapter, which reports POSITION_UNCHANGED, so notifyDataSetChanged keeps
	 * existing pages instead of rebuilding them.
	 */
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public final void destroyItem( ViewGroup container, int position, Object view ) {
		// The cast holds because instantiateItem always returns a RelativeLayout.
		container.removeView( (RelativeLayout)view );
	}

	@Override
	public final boolean isViewFromObject( View view, Object object ) {
		return view == object;
	}
}
