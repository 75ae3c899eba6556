package com.dorrevex.cube.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorrevex.cube.R;
import com.dorrevex.cube.model.Headline;
import com.dorrevex.cube.model.SmallParagraph;

import java.util.Locale;

/**
 * A row in the camera access point list that inflates its own layout into itself.
 */
public class ItemRowCameraAPList extends LinearLayout {

	private ImageView mTypeImage;
	private Headline mSSID;
	private SmallParagraph mState;
	private ImageView mRssiImage;

	/**
	 * Simple constructor to use when creating a view from code.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 */
	public ItemRowCameraAPList(Context context) {
		super(context);
		setupView();
	}

	/**
	 * Constructor that is called when inflating a view from XML. This is called
	 * when a view is being constructed from an XML file, supplying attributes
	 * that were specified in the XML file. This version uses a default style of
	 * 0, so the only attribute values applied are those in the Context's Theme
	 * and the given AttributeSet.
	 * 
	 * <p>
	 * The method onFinishInflate() will be called after all children have been
	 * added.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can
	 *            access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public ItemRowCameraAPList(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	/**
	 * Both constructors call this, so the child views exist as soon as the row is constructed.
	 */
	public void setupView() {

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Locale.getDefault().getLanguage();

		// Inflating with this as root attaches the children to the row, which is what lets
		// findViewById below find them.
		inflater.inflate(R.layout.item_camera_ap_list_row, this);
		mTypeImage = (ImageView) findViewById(R.id.ItemRowCameraAP_TypeImage);
		mSSID = (Headline) findViewById(R.id.ItemRowCameraAP_SSID);
		mState = (SmallParagraph) findViewById(R.id.ItemRowCameraAP_State);
		
		mRssiImage=(ImageView)findViewById(R.id.ItemRowCameraAP_RssiImage);
	}

	/**
	 * Left empty without calling super, so the row never takes on or shows a pressed state.
	 */
	@Override
	public void setPressed(boolean pressed) {

	};

	public void initLoginStatusView() {

	}

	public void initLogoutStatusView() {

	}

	public void setTypeImage(int resId) {
		mTypeImage.setImageResource(resId);
	}

	public void setTypeImageUseBitmap(Bitmap bitmap) {
		mTypeImage.setImageBitmap(bitmap);
	}

	public void setSSID(String ssid) {
		mSSID.setText(ssid);
	}
	public void setSSIDColor(int resId){
		mSSID.setTextColor(resId);
	}
	public void setState(String state) {
		mState.setText(state);
	}
	public void setStateColor(int resId ){
		mState.setTextColor(resId);
	}
	public void setRssiIamge(Drawable drawable){
		mRssiImage.setImageDrawable(drawable);
	}
	/**
	 * Same as the Drawable overload, but takes a drawable resource id instead.
	 */
	public void setRssiIamge(int resId){
		mRssiImage.setImageResource(resId);
	}
	
}
