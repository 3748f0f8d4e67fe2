/*
 * Rescales an already inflated view tree in place so that sizes written for a reference screen fit
 * the current display. Each constructor picks the factors, computeScreenScale derives screenScale
 * from the display, and scaleLinearLayout then walks the root. Container scalers ask
 * resolveViewType for a type code, switch on it to the matching scaler, and recurse into nested
 * containers before adjusting their own layout params and padding. Sizes go through scalePixels or
 * scaleSize, which multiply by screenScale and scalePercent and write the result back, so running
 * the same tree through twice multiplies its sizes twice.
 */
package app.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.fentalor.activity.layout.EqualizerView;
import com.fentalor.lib.AppGlobals;
import com.fentalor.lib.PreferenceUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;

/**
 * Does all its work inside the constructors and exposes no other public method, so an instance has
 * no further use once built; the fields below hold the factors for that single pass.
 */
public class ViewScaler {

	/**
	 * Applies the user's app scale setting on top of the screen ratio and scales the whole tree
	 * under root before returning.
	 */
	public ViewScaler( LinearLayout root, Context context, Activity act ) {
		// LayoutUtil.getScaleFactor turns the stored SETTING_APP_SCALE value (default 3) into a
		// multiplier, and times 100 makes it a percent; a factor of 1.1 gives scalePercent 110,
		// and every scaled size grows by a further tenth.
		scalePercent = LayoutUtil.getScaleFactor( PreferenceUtil.getIntPref( context, "SETTING_APP_SCALE", 3 ) ) * 100;
		// Must run before the walk: screenScale starts at 0, and with 0 every positive size, say a
		// 40 px margin, would come out as 0 and then be clamped to 1.
		computeScreenScale( act );
		scaleLinearLayout( root );
	}

	/**
	 * Here scalePercent keeps its initial 100, so only the screen ratio applies. The ownerType argument
	 * is kept as given.
	 */
	public ViewScaler( LinearLayout root, Context context, Activity act, int ownerType  ) {
		// computeFontSize is the only reader of context, and it runs only when useSettingFontSize
		// is true; the other constructor does not set it, so it stays null there.
		this.context = context;
		// When ownerType is 208, scaleProgressBar returns early and ProgressBars in this tree keep their
		// original size.
		this.ownerType = ownerType;
		// As in the other constructor, screenScale is set before the walk; scalePercent stays 100
		// so that factor drops out, and 20 px at screenScale 1.5 becomes 30.
		computeScreenScale( act );
		scaleLinearLayout( root );
	}

	/**
	 * Stays 0 in the first constructor, which matches no check, so ProgressBars are scaled there.
	 */
	private int ownerType;
	/**
	 * Ratio of the display to a 1280 by 720 reference, set by computeScreenScale; it stays 0 until
	 * then.
	 */
	private float screenScale = 0;
	/**
	 * Extra percent applied after the screen ratio; 100 leaves sizes unchanged and 120 enlarges
	 * them by a fifth.
	 */
	private float scalePercent = 100;
	/**
	 * Divisor used in place of screenScale when percentMode is true: a value v becomes v * 100 /
	 * referenceSize, so 100 keeps the value and 50 doubles it.
	 */
	private float referenceSize = 100;
	/**
	 * Selects the referenceSize formula in scaleSize and scalePixels; it starts false, which means
	 * the screenScale formula is the one applied.
	 */
	private boolean percentMode = false;
	private Context context = null;
	/**
	 * When true, scaleTextView sets the size from computeFontSize instead of scaling the view's
	 * own text size; it starts false, and only the TextView path (code 201) consults it.
	 */
	private boolean useSettingFontSize = false;

	/**
	 * Scales the size and margins of a LinearLayout child in place.
	 */
	private LinearLayout.LayoutParams scaleLinearParams( LinearLayout.LayoutParams params ) {
		// Only widths and heights above 1 are treated as pixel sizes; MATCH_PARENT (-1),
		// WRAP_CONTENT (-2) and 0, often paired with a weight, are left as they are, as is 1.
		if( params.width > 1 ) params.width	 = scalePixels( params.width );
		if( params.height > 1 ) params.height  = scalePixels( params.height );
		// Zero and negative margins are skipped, so a negative margin keeps its unscaled value.
		if( params.leftMargin > 0 )   params.leftMargin   = scalePixels( params.leftMargin );
		if( params.topMargin > 0 )    params.topMargin    = scalePixels( params.topMargin );
		if( params.rightMargin > 0 )  params.rightMargin  = scalePixels( params.rightMargin );
		if( params.bottomMargin > 0 ) params.bottomMargin = scalePixels( params.bottomMargin );
		// The same object is returned; callers still pass it to setLayoutParams so the view is
		// laid out again with the new values.
		return params;
	}
	/**
	 * Same rules as scaleLinearParams for a FrameLayout child; gravity is not touched.
	 */
	private FrameLayout.LayoutParams scaleFrameParams( FrameLayout.LayoutParams params ) {
		if( params.width > 1 ) params.width	 = scalePixels( params.width );
		if( params.height > 1 ) params.height  = scalePixels( params.height );
		if( params.leftMargin > 0 )   params.leftMargin   = scalePixels( params.leftMargin );
		if( params.topMargin > 0 )    params.topMargin    = scalePixels( params.topMargin );
		if( params.rightMargin > 0 )  params.rightMargin  = scalePixels( params.rightMargin );
		if( params.bottomMargin > 0 ) params.bottomMargin = scalePixels( params.bottomMargin );
		return params;
	}

	/**
	 * Derives a text size from the font and scale settings rather than from the view. With
	 * SETTING_FONT_SIZE at its default 5 the base is 64, and each step above or below adds or
	 * removes 2, so 7 gives 68 and 3 gives 60.
	 */
	private float computeFontSize() {
		int FONT_SIZE = PreferenceUtil.getIntPref( context, "SETTING_FONT_SIZE", 5 );
		int SCALE_VALUE = PreferenceUtil.getIntPref( context, "SETTING_APP_SCALE", 3 );
		// The base is multiplied by the scale factor (the * 100 and / 100 cancel apart from float
		// rounding), handed to LayoutUtil.scaleSize, and the result is truncated to a whole number
		// before it is returned as a float.
		return ( int ) LayoutUtil.scaleSize( (64 + ( FONT_SIZE - 5 ) * 2) * ( LayoutUtil.getScaleFactor( SCALE_VALUE ) * 100 )/ 100 );
	}
	/**
	 * Scales a float size such as a text size in pixels; zero or negative input returns 0.
	 */
	private float scaleSize( float size ){
		float rs = 0;
		if( size > 0 ){
			// With screenScale 1.5 and scalePercent 110, a size of 20 becomes 20 * 1.5 * 110 / 100
			// = 33.
			rs = ( percentMode ? ( size * 100 / referenceSize ) : ( size * screenScale ) ) * scalePercent / 100;
			// Any positive input ends up at least 1, so a tiny size on a small screen is not
			// reduced to 0.
			if( rs < 1 ) rs = 1;
		}
		return rs;
	}
	/**
	 * Integer version of scaleSize for widths, heights, margins and padding; 0 and negative values
	 * return 0.
	 */
	private int scalePixels( int value ){
		int rs = 0;
		if( value > 0 ){
			// The product is truncated, not rounded: 15 at screenScale 0.75 gives 11.25 and
			// becomes 11.
			rs = ( int ) ( ( percentMode ? ( value * 100 / referenceSize ) : ( value * screenScale ) ) * scalePercent / 100 );
			// A positive value that truncates to 0, such as 1 at 0.5, is raised to 1, so 1 px
			// margins and dividers stay at 1 px rather than 0.
			if( rs < 1 ) rs = 1;
		}
		return rs;
	}

	/**
	 * Sets screenScale from the current display size by matching either the long side to 1280 or
	 * the short side to 720, depending on AppGlobals.isLongScreen.
	 */
	private void computeScreenScale( Activity act ){
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm with the default display's size in pixels for the current
		// orientation, so the result changes with rotation.
		act.getWindowManager().getDefaultDisplay().getMetrics( dm );
		// Width under height means portrait; a square display takes the landscape branch.
		if( dm.widthPixels < dm.heightPixels ){
			if( !AppGlobals.isLongScreen() ){
				// Portrait with normal aspect: the long side is matched to 1280, so 1080 x 1920
				// gives 1.5.
				screenScale = dm.heightPixels / 1280f;
			}else{
				// Portrait on a long screen: the short side is matched to 720 instead, so 1080 x
				// 2400 gives 1.5 rather than the 1.875 the height would give.
				screenScale = dm.widthPixels / 720f;
			}
		}else{
			if( !AppGlobals.isLongScreen() ){
				// Landscape with normal aspect: width is now the long side, so 1920 x 1080 gives
				// 1.5.
				screenScale = dm.widthPixels / 1280f;
			}else{
				// Landscape on a long screen: height is the short side, so 2400 x 1080 gives 1.5.
				screenScale = dm.heightPixels / 720f;
			}
		}
	}
	/**
	 * Maps a view to the numeric type code the switch statements dispatch on. A view matching none
	 * of the checks is logged under "widget" and gets defValue, which every caller passes as 0.
	 */
	private int resolveViewType( View sub, int defValue ){
		int rs = defValue;
		// Checks run top to bottom and the first match wins. Subclasses therefore have to come
		// before their superclasses: ImageButton before ImageView, EditText before TextView,
		// Switch before Button before TextView, AppCompatSeekBar before SeekBar, and ScrollView
		// and ViewFlipper before FrameLayout.
		// Moving a check changes which scaler a view receives.
		if( sub instanceof ViewFlipper ) rs =  212;
		else if( sub instanceof ViewPager ) rs =  213;
		else if( sub instanceof EqualizerView ) rs =  302;
		else if( sub instanceof ScrollView ) rs =  214;
		else if( sub instanceof LinearLayout ) rs =  101;
		else if( sub instanceof FrameLayout ) rs =  102;
		else if( sub instanceof ImageButton ) rs =  204;
		else if( sub instanceof ImageView ) rs =  205;
		else if( sub instanceof AppCompatSeekBar ) rs =  217;
		else if( sub instanceof SeekBar ) rs =  217;
		else if( sub instanceof EditText ) rs =  202;
		else if( sub instanceof CheckedTextView ) rs =  210;
		else if( sub instanceof CheckBox ) rs =  211;
		else if( sub instanceof ProgressBar ) rs =  208;
		else if( sub instanceof ListView ) rs =  209;
		else if( sub instanceof VideoView ) rs =  207;
		else if( sub instanceof WebView ) rs =  206;
		else if( sub instanceof Switch ) rs =  219;
		else if( sub instanceof Button ) rs =  203;
		else if( sub instanceof TextView ) rs =  201;
		else if( sub instanceof SlidingDrawer ) rs =  218;
		else if( sub instanceof Spinner ) rs =  241;
		else if( sub instanceof GridView ) rs =  216;
		else if( sub instanceof DrawerLayout ) rs =  231;
		else  Log.e( "widget", "" + sub );
		// Types without a check of their own get the code of their nearest checked ancestor:
		// HorizontalScrollView and TabLayout extend FrameLayout and get 102, and SimpleDraweeView
		// extends ImageView and gets 205. CheckBox and Switch extend Button but are tested first
		// and get 211 and 219, and SeekBar extends ProgressBar but is tested earlier and gets 217.
		return rs;
	}

	/**
	 * Scales a TextView's box, padding and text, and swaps its font for AppGlobals.typeface while
	 * keeping its bold and italic style.
	 */
	private void scaleTextView( View sub ) {
		TextView view = ( TextView )sub;
		// The params class is matched by exact name, so only plain LinearLayout and FrameLayout
		// params are scaled; a view inside a RelativeLayout, or one holding a subclass of these
		// params, keeps its size and margins. A view with no layout params would throw here, since
		// getClass is called on the result.
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		// Padding is read, scaled and written back, so zero padding stays zero and a second pass
		// would scale it again.
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
		// Each style test also checks for a null typeface, which falls through to the last branch
		// and gets NORMAL; bold and italic together map to BOLD_ITALIC.
		if( view.getTypeface() != null && view.getTypeface().isBold() && view.getTypeface().isItalic() ) view.setTypeface( AppGlobals.typeface, Typeface.BOLD_ITALIC );
		else if( view.getTypeface() != null && view.getTypeface().isBold() )  view.setTypeface( AppGlobals.typeface, Typeface.BOLD );
		else if( view.getTypeface() != null && view.getTypeface().isItalic() ) view.setTypeface( AppGlobals.typeface, Typeface.ITALIC );
		else view.setTypeface( AppGlobals.typeface, Typeface.NORMAL );
		// getTextSize reports pixels, so the size is set back in COMPLEX_UNIT_PX; setting the same
		// number in sp would apply the density a second time. A 24 px text at screenScale 1.5 and
		// scalePercent 100 becomes 36 px.
		view.setTextSize( TypedValue.COMPLEX_UNIT_PX, useSettingFontSize ? computeFontSize() : scaleSize( view.getTextSize() ) );
	}

	/**
	 * Scales an EditText like a TextView, but always sets the NORMAL style and always scales its
	 * own text size, ignoring useSettingFontSize.
	 */
	private void scaleEditText( View sub ) {
		EditText view = ( EditText )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
		view.setTextSize( TypedValue.COMPLEX_UNIT_PX, scaleSize( view.getTextSize() ) );
		// Any bold or italic set in XML is lost here, because the style argument is fixed.
		view.setTypeface( AppGlobals.typeface, Typeface.NORMAL );
	}

	/**
	 * Same steps as scaleTextView, except the text size always comes from the view's own size and
	 * never from computeFontSize.
	 */
	private void scaleButton( View sub ) {
		Button view = ( Button )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
		if( view.getTypeface() != null && view.getTypeface().isBold() && view.getTypeface().isItalic() ) view.setTypeface( AppGlobals.typeface, Typeface.BOLD_ITALIC );
		else if( view.getTypeface() != null && view.getTypeface().isBold() )  view.setTypeface( AppGlobals.typeface, Typeface.BOLD );
		else if( view.getTypeface() != null && view.getTypeface().isItalic() ) view.setTypeface( AppGlobals.typeface, Typeface.ITALIC );
		else view.setTypeface( AppGlobals.typeface, Typeface.NORMAL );
		// The same pixel-unit rule as in scaleTextView applies; a 30 px label at screenScale 0.75
		// becomes 22.5 px.
		view.setTextSize( TypedValue.COMPLEX_UNIT_PX, scaleSize( view.getTextSize() ) );
	}

	/**
	 * Scales only the ImageButton's box and padding; its drawable is not touched here.
	 */
	private void scaleImageButton( View sub ) {
		ImageButton view = ( ImageButton )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * As for ImageButton, only the box and padding are scaled.
	 */
	private void scaleImageView( View sub ) {
		ImageView view = ( ImageView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Scales the WebView's box and padding; the page it shows is not affected.
	 */
	private void scaleWebView( View sub ) {
		WebView view = ( WebView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only; the video content is not touched here.
	 */
	private void scaleVideoView( View sub ) {
		VideoView view = ( VideoView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only; a SeekBar does not arrive here, because it maps to 217.
	 */
	private void scaleProgressBar( View sub ) {
		if( ownerType == 208 ) return;
		ProgressBar view = ( ProgressBar )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only; the list's rows are not visited, so row views built by an adapter are
	 * not scaled by this pass.
	 */
	private void scaleListView( View sub ) {
		ListView view = ( ListView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Scales box and text but not padding, and resets the style to NORMAL as scaleEditText does.
	 */
	private void scaleCheckedTextView( View sub ) {
		CheckedTextView view = ( CheckedTextView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		// Pixel unit for the same reason as in scaleTextView.
		view.setTextSize( TypedValue.COMPLEX_UNIT_PX, scaleSize( view.getTextSize() ) );
		view.setTypeface( AppGlobals.typeface, Typeface.NORMAL );
	}

	/**
	 * A CheckBox gets box, padding, text size and a NORMAL style; its check mark drawable is left
	 * alone.
	 */
	private void scaleCheckBox( View sub ) {
		CheckBox view = ( CheckBox )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
		view.setTextSize( TypedValue.COMPLEX_UNIT_PX, scaleSize( view.getTextSize() ) );
		view.setTypeface( AppGlobals.typeface, Typeface.NORMAL );
	}

	/**
	 * Recurses into each flipper page with the full dispatch table, then scales the flipper
	 * itself; unlike most containers here, it leaves motion event splitting as it is.
	 */
	private void scaleViewFlipper( View sub ) {
		ViewFlipper view = ( ViewFlipper )sub;
		// The count is read once; the scalers called inside the loop only change params, padding,
		// text and fonts, never the child list, so it stays valid.
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			// The fallback 0 matches no case, so an unrecognized child is skipped after
			// resolveViewType has logged it.
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		// The container's own params are scaled after its children; the two steps touch different
		// objects, so the order does not change the numbers.
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only; pages held by the pager are not visited.
	 */
	private void scaleViewPager( View sub ) {
		ViewPager view = ( ViewPager )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

// STANDARD SCALE TYPE

	private void scaleFrameLayout( View sub ) {
		// Same two-step pattern as scaleLinearLayout: children first, through the same dispatch
		// table, then the layout itself.
		FrameLayout view = ( FrameLayout )sub;
		// With splitting off, later pointers go to the child that received the first pointer
		// instead of to the child under them, so two children of this layout cannot be touched
		// independently at once.
		view.setMotionEventSplittingEnabled( false );
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			// Children matching no known type fall back to 0, which no case handles, so they are
			// left as they are.
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Entry point for both constructors: scales every recognized child, recursing through nested
	 * containers, and then the layout's own params and padding.
	 */
	private void scaleLinearLayout( View sub ) {
		LinearLayout view = ( LinearLayout )sub;
		// Splitting is turned off at every LinearLayout, FrameLayout, HorizontalScrollView,
		// SlidingDrawer and DrawerLayout reached, not only at the root.
		view.setMotionEventSplittingEnabled( false );
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		// For the root, this uses whatever params it carries; a root without plain LinearLayout or
		// FrameLayout params keeps its size and margins but still has its padding scaled.
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

// SCROLL TYPE

	private void scaleScrollView( View sub ) {
		// Visits its children with a smaller table than the other containers, then scales itself;
		// it does not change motion event splitting.
		ScrollView view = ( ScrollView )sub;
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			// Codes missing from this switch, such as 219, 241, 216, 231 and 302, leave a Switch,
			// Spinner, GridView, DrawerLayout or EqualizerView placed directly in the ScrollView
			// unscaled; deeper ones are reached through the nested layout's own table.
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Same pattern and table as scaleLinearLayout for a HorizontalScrollView, with splitting
	 * turned off.
	 */
	private void scaleHorizontalScrollView( View sub ) {
		HorizontalScrollView view = ( HorizontalScrollView )sub;
		view.setMotionEventSplittingEnabled( false );
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

// NON-STANDARD TYPES

	private void scaleGridView( View sub ) {
		// Box and padding only; grid cells, column width and spacing are not changed.
		GridView view = ( GridView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Also serves AppCompatSeekBar, a SeekBar subclass; box and padding are scaled, while the
	 * thumb and track drawables are not.
	 */
	private void scaleSeekBar( View sub ) {
		SeekBar view = ( SeekBar )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Handles the drawer's handle and content children with the full table, then the drawer's own
	 * params and padding.
	 */
	private void scaleSlidingDrawer( View sub ) {
		SlidingDrawer view = ( SlidingDrawer )sub;
		view.setMotionEventSplittingEnabled( false );
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only; unlike scaleButton, this leaves the switch's text size and font as
	 * they were set.
	 */
	private void scaleSwitch( View sub ) {
		Switch view = ( Switch )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only; the selected item view and the dropdown rows are not visited.
	 */
	private void scaleSpinner( View sub ) {
		Spinner view = ( Spinner )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Full recursion like scaleLinearLayout; a drawer child holding DrawerLayout params matches
	 * neither class name, so its own size and margins stay, though its children are still scaled.
	 */
	private void scaleDrawerLayout( View sub ) {
		DrawerLayout view = ( DrawerLayout )sub;
		view.setMotionEventSplittingEnabled( false );
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Recurses into the TabLayout's children with the full table, then scales the TabLayout
	 * itself.
	 */
	private void scaleTabLayout( View sub ) {
		TabLayout view = ( TabLayout )sub;
		int count = view.getChildCount();
		for( int n = 0; n < count; n++ ){
			View sub2 = view.getChildAt( n );
			int subType = resolveViewType( sub2, 0 );
			switch( subType ){
				case 220: scaleCustom( sub2 ); break;
				case 201: scaleTextView( sub2 ); break;
				case 202: scaleEditText( sub2 ); break;
				case 203: scaleButton( sub2 ); break;
				case 204: scaleImageButton( sub2 ); break;
				case 205: scaleImageView( sub2 ); break;
				case 206: scaleWebView( sub2 ); break;
				case 207: scaleVideoView( sub2 ); break;
				case 208: scaleProgressBar( sub2 ); break;
				case 209: scaleListView( sub2 ); break;
				case 210: scaleCheckedTextView( sub2 ); break;
				case 211: scaleCheckBox( sub2 ); break;
				case 212: scaleViewFlipper( sub2 ); break;
				case 213: scaleViewPager( sub2 ); break;
				case 214: scaleScrollView( sub2 ); break;
				case 215: scaleHorizontalScrollView( sub2 ); break;
				case 216: scaleGridView( sub2 ); break;
				case 217: scaleSeekBar( sub2 ); break;
				case 218: scaleSlidingDrawer( sub2 ); break;
				case 219: scaleSwitch( sub2 ); break;
				case 241: scaleSpinner( sub2 ); break;
				case 231: scaleDrawerLayout( sub2 ); break;
				case 110: scaleTabLayout( sub2 ); break;
				case 302: scaleEqualizer( sub2 ); break;
				case 301: scaleDraweeView( sub2 ); break;
				case 101: scaleLinearLayout( sub2 ); break;
				case 102: scaleFrameLayout( sub2 ); break;
			}
		}
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only for an EqualizerView; whatever it draws inside is not touched here.
	 */
	private void scaleEqualizer( View sub ) {
		EqualizerView view = ( EqualizerView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Box and padding only for a SimpleDraweeView.
	 */
	private void scaleDraweeView( View sub ) {
		SimpleDraweeView view = ( SimpleDraweeView )sub;
		if( view.getLayoutParams().getClass().toString().equals( "class android.widget.LinearLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleLinearParams( ( LinearLayout.LayoutParams )view.getLayoutParams() ) );
		}else if( view.getLayoutParams().getClass().toString().equals( "class android.widget.FrameLayout$LayoutParams" ) ){
			view.setLayoutParams( scaleFrameParams( ( FrameLayout.LayoutParams )view.getLayoutParams() ) );
		}
		int paddingLeft = scalePixels( view.getPaddingLeft() );
		int paddingTop = scalePixels( view.getPaddingTop() );
		int paddingRight = scalePixels( view.getPaddingRight() );
		int paddingBottom = scalePixels( view.getPaddingBottom() );
		view.setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
	}

	/**
	 * Has an empty body, so a view dispatched with code 220 keeps all of its sizes.
	 */
	private void scaleCustom( View sub ){
		
	}

}
