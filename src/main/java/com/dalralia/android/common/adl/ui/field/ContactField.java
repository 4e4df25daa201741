/*
 * Extends the text field so that a read-only e-mail or phone value appears beside a
 * QuickContactBadge. createView wraps the parent's view in a horizontal row with the badge in
 * front. applyTextColor runs after construction and on each refresh. It points the badge at the
 * current value, or hides the badge when the value is empty.
 */
package com.dalralia.android.common.adl.ui.field;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;

import com.dalralia.android.common.DrawableIds;

public class ContactField extends TextField {
	private QuickContactBadge contactBadge;
	
	public ContactField( FormRow row, FormField model ) {
		super( row, model );
		applyTextColor();
	}
	
	@Override
	protected View createView() {
		// The parent builds the text view first. For read-only fields that view becomes the second
		// child of the row.
		View view = super.createView();
		
		if ( getModel().getElement().isReadonly() ) {
			contactBadge = new QuickContactBadge( getContext() );
	        contactBadge.setImageResource( DrawableIds.ic_contact_picture );
				        
	        LinearLayout linearLayout = new LinearLayout( getContext() );
	        linearLayout.setOrientation( LinearLayout.HORIZONTAL );
	        linearLayout.setGravity( Gravity.CENTER_VERTICAL );
	        
	        LinearLayout.LayoutParams lpContactBadge = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	        // A 2dp right margin, converted to pixels, keeps the badge off the text.
	        lpContactBadge.setMargins( 0, 0, Math.round( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources().getDisplayMetrics() ) ), 0 );
	        linearLayout.addView( contactBadge, lpContactBadge );
	        
	        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
	        linearLayout.addView( view, lpView );
            
            view = linearLayout;
		}
		
		return view;
	}
	
	@Override
	protected void refresh() {
		super.refresh();
		applyTextColor();
	}
	
	/*
	 * Shows the contact badge for the current e-mail or phone value, hides it when empty
	 */
	
	private void applyTextColor() {
		// contactBadge exists only for read-only fields, so editable fields skip this method
		// entirely.
		if ( contactBadge != null ) {
			if ( ( getModel().getValue() == null ) || getModel().getValue().equals( "" ) ) {
				contactBadge.setVisibility( View.GONE );
			}
			else {
    			// Types other than "email" or "tel" still show the badge, but no contact is
    			// assigned to it.
    			if ( getModel().getElement().getType().equalsIgnoreCase( "email" ) ) {
    			    contactBadge.assignContactFromEmail( getModel().getValue(), true );
    			}
    			else if ( getModel().getElement().getType().equalsIgnoreCase( "tel" ) ) {
    		        contactBadge.assignContactFromPhone( getModel().getValue(), true );
    			}
    			
    	        contactBadge.setVisibility( View.VISIBLE );
			}
		}
	}
}
