package com.seldedex.search.core.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldedex.search.core.R;

/**
 * Custom view that animates a pulsing image scaled behind a center image.
 */
public final class PulsingAnimatedView extends RelativeLayout{

	// Member variables representing the center and pulsing images.
	private ImageView centerView = null;
	private ImageView pulsingView = null;

	private AttributeSet attrs;

	/**
	 * Throws IllegalArgumentException when attrs is null, so this view can only be created by
	 * inflating it from XML.
	 */
	public PulsingAnimatedView(Context context, AttributeSet attrs,int defStyle)
	{
		super(context, attrs, defStyle);
		this.attrs = attrs;
		this.readAttributes(attrs);
	}

	public PulsingAnimatedView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.attrs = attrs;
		this.readAttributes(attrs);
	}

	/**
	 * Both centerImage and pulsingImage must be set, or this throws. The styled attributes are
	 * recycled only after every read.
	 */
	private void readAttributes(AttributeSet attrs)
	{
		if(attrs == null)
		{
			throw new IllegalArgumentException("Attributes should be provided to this view");
		}

		final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,R.styleable.PulsingAnimatedView, 0,0);

		// Read the center and pulsing images from the attributes.
		final Drawable centerImage = styledAttrs.getDrawable(R.styleable.PulsingAnimatedView_centerImage);
		final Drawable pulsingImage = styledAttrs.getDrawable(R.styleable.PulsingAnimatedView_pulsingImage);

		if(centerImage == null || pulsingImage == null)
		{
			throw new IllegalArgumentException("Attributes should be provided to this view");
		}

		// The interval and maximum extent are read but not applied.
		styledAttrs.getInt(R.styleable.PulsingAnimatedView_pulsingInterval, DEFAULT_PULSING_INTERVAL);

		styledAttrs.getFloat(R.styleable.PulsingAnimatedView_pulseMaxExtend, DEFAULT_MAX_EXTENDED);


		styledAttrs.recycle();


		/*
		 * The pulsing image is added first so the center image
		 * is drawn on top of it.
		 */

		pulsingView = new ImageView(getContext());
		pulsingView.setImageDrawable(pulsingImage);
		addCenteredImage(pulsingView);

		centerView = new ImageView(getContext());
		centerView.setImageDrawable(centerImage);
		addCenteredImage(centerView);
	}

    private void addCenteredImage(ImageView image) {
    	final LayoutParams layoutParams = new LayoutParams(
    		    RelativeLayout.LayoutParams.WRAP_CONTENT, 
    		    RelativeLayout.LayoutParams.WRAP_CONTENT);
    		
    		// Both images are centred on the same point, so the pulsing image grows and shrinks
    		// around the centre image.
    		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,1);
    		addView(image,layoutParams);
	}

	AnimatorSet pulseAnimator = null;
	private static final int DEFAULT_PULSING_INTERVAL = 1000;
	private  static final float DEFAULT_MAX_EXTENDED = 0.7f;

	/**
	 * The scale the next pulse starts from. PulseAnimationListener updates it only when a pulse
	 * ends.
	 */
	float currentScale = 0.7f;
	
	/**
	 * Eight slots start at 0.7, so early means are pulled toward 0.7. For example, one value of
	 * 1.5 gives (1.5 + 7 × 0.7) / 8 = 0.8.
	 */
	private float[] scaleHistory = new float[]{0.7f,0.7f,0.7f,0.7f,0.7f,0.7f,0.7f,0.7f};


	/**
	 * Pushes a new value into the history and prepares an animation
	 * from the current scale to the mean of the last eight values.
	 */
	public final void pulseToScale(float dbValue)
	{
		// Slots are shifted from the oldest down, so no value is overwritten before it is copied.
		scaleHistory[7] = scaleHistory[6];
		scaleHistory[6] = scaleHistory[5];
		scaleHistory[5] = scaleHistory[4];
		scaleHistory[4] = scaleHistory[3];
		scaleHistory[3] = scaleHistory[2];
		scaleHistory[2] = scaleHistory[1];
		scaleHistory[1] = scaleHistory[0];
		scaleHistory[0] = dbValue;
		
		float mean = (scaleHistory[0]+ scaleHistory[1]+scaleHistory[2]+scaleHistory[3]+scaleHistory[4]+scaleHistory[5]+scaleHistory[6]+scaleHistory[7])/8;


		// A new set replaces the previous reference on every call. An unstarted earlier set is
		// simply dropped.
		pulseAnimator =new AnimatorSet();
		
		final int duration = 150;
		
		pulseAnimator.setDuration(duration);

		final ObjectAnimator animationX = ObjectAnimator.ofFloat(pulsingView, 
				"ScaleX",  currentScale,mean);
		final ObjectAnimator animationY = ObjectAnimator.ofFloat(pulsingView, 
				"ScaleY",  currentScale,mean);
		pulseAnimator.playTogether(animationX,animationY);
		pulseAnimator.setInterpolator(new LinearInterpolator());
		pulseAnimator.addListener(new PulseAnimationListener(this,mean));
	}
}
