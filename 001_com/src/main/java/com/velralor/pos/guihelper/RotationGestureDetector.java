/*
 * Turns two-finger touch gestures into a rotation angle and applies it to the rotation view. When
 * the second finger goes down, both touch points are stored in screen coordinates together with
 * the view's current rotation; each move then adds the angle between the stored line and the
 * current line through both fingers to that start rotation. setRotation lets outside code set an
 * absolute angle, and while a gesture is running it only records an offset. Lifting the last
 * finger sends a local broadcast with the ZOOM_PAN_CHANGED action.
 */
package com.velralor.pos.guihelper;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.otaliastudios.zoom.ZoomLayout;

/*
   A Helper class that detects two finger touch and go gestures and calculates the angle between a line determinded by
   the first touch and a line determinded by the current two fingers position.
*/
public class RotationGestureDetector
{
	private static final int INVALID_POINTER_ID = -1;
	private static final String TAG = "RotationGestureDetector";
	private PointF mFPoint = new PointF();
	private PointF mSPoint = new PointF();
	/**
	 * Pointer ids of the first and second finger, INVALID_POINTER_ID when that finger is not down;
	 * a move only rotates when both are valid.
	 */
	private int mPtrID1, mPtrID2;
	private float mAngle, mAngleOffset;
	private float mStartAngle;
	private View mView;
	private final View mRotationView;
	private final ZoomLayout mZoomLayout;
	/**
	 * True only while a two-finger move is changing the angle; setRotation uses it to decide
	 * between storing an offset and rotating.
	 */
	private boolean mMoving;
	public static final String ZOOM_PAN_CHANGED = "zoom_pan_changed";

	public RotationGestureDetector(final View view, View rotationLay, ZoomLayout zoomLayout)
	{
		super();
		mView = view;
		mZoomLayout = zoomLayout;
		mRotationView = rotationLay;
		mPtrID1 = INVALID_POINTER_ID;
		mPtrID2 = INVALID_POINTER_ID;
	}

	private float angleBetweenLines (PointF fPoint, PointF sPoint, PointF nFPoint, PointF nSPoint)
	{
		// The result is normalised to the range -180 to 180 before its sign is flipped; for
		// example a line at 170 degrees that moves to -170 gives 340, then -20, and returns 20.
		float angle1 = (float) Math.atan2( (fPoint.y - sPoint.y), (fPoint.x - sPoint.x) );
		float angle2 = (float) Math.atan2( (nFPoint.y - nSPoint.y), (nFPoint.x - nSPoint.x) );
		float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
		if (angle < -180.f) angle += 360.0f;
		if (angle > 180.f) angle -= 360.0f;
		return -angle;
	}

	// Touch point rotated by the view's rotation, in screen coordinates
	private void getRawPoint(MotionEvent event, int pointerID, PointF point)
	{
		int[] location = { 0, 0 };
		mView.getLocationOnScreen(location);
		int pointerIndex = event.findPointerIndex(pointerID);
		float originalX = event.getX(pointerIndex);
		float originalY = event.getY(pointerIndex);

		// Rotates the view-local touch point about the view's local origin by the view's rotation,
		// then adds the view's screen position, so the point is in screen coordinates.
		double originalAngleToCenter = Math.toDegrees(Math.atan2(originalY, originalX));
		double rotatedAngleToCenter = originalAngleToCenter + mView.getRotation();

		double originalDistanceFromCenter = PointF.length(originalX, originalY);

		float rotatedX = (float) (originalDistanceFromCenter * Math.cos(Math.toRadians(rotatedAngleToCenter)));
		float rotatedY = (float) (originalDistanceFromCenter * Math.sin(Math.toRadians(rotatedAngleToCenter)));

		point.set(rotatedX + location[0], rotatedY + location[1]);
	}

	private void rotateView()
	{
		mRotationView.setRotation(mAngle);
	}

	public float getAngle()
	{
		return mAngle;
	}

	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// Only the first finger's id is taken; no rotation starts until a second pointer
				// arrives.
				mPtrID1 = event.getPointerId(event.getActionIndex());
				break;

			case MotionEvent.ACTION_UP:
				// Lifting the last finger broadcasts ZOOM_PAN_CHANGED through
				// LocalBroadcastManager so receivers in the same app can react to the finished
				// gesture.
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mView.getContext());
				Intent intent = new Intent();
				intent.setAction(ZOOM_PAN_CHANGED);
				localBroadcastManager.sendBroadcast(intent);

				mMoving = false;
				mPtrID1 = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_CANCEL:
				mPtrID1 = INVALID_POINTER_ID;
				mPtrID2 = INVALID_POINTER_ID;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// The start line runs between the first finger (mSPoint) and the second (mFPoint);
				// the move case reads the current points in the same order so the angles compare
				// like with like.
				mPtrID2 = event.getPointerId(event.getActionIndex());
				getRawPoint(event, mPtrID1, mSPoint);
				getRawPoint(event, mPtrID2, mFPoint);

				// The gesture rotates relative to the angle the view already had, not from 0.
				mStartAngle = mRotationView.getRotation();
				mMoving = false;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				mPtrID2 = INVALID_POINTER_ID;
				mMoving = false;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mPtrID1 != INVALID_POINTER_ID && mPtrID2 != INVALID_POINTER_ID)
				{
					PointF nFPoint = new PointF();
					PointF nSPoint = new PointF();
					getRawPoint(event, mPtrID1, nSPoint);
					getRawPoint(event, mPtrID2, nFPoint);

					// Example: a start rotation of 30 and fingers turned by 20 degrees give 50;
					// the modulo keeps the value between -360 and 360.
					mAngle = angleBetweenLines(mFPoint, mSPoint, nFPoint, nSPoint) + mStartAngle;
					mAngle %= 360;
					rotateView();
					mMoving = true;
				}
				break;
		}
		// Always returns false, whatever the event.
		return false;
	}

	// animated rotation to an angle of 0 degree
	public void resetRotation() {
		// Animates mAngle from its current value to 0 over 280 ms and clears any stored offset on
		// every frame.
		ValueAnimator va = ValueAnimator.ofFloat(mAngle, 0);
		int mDuration = 280; //in millis
		va.setDuration (mDuration);
		va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			public void onAnimationUpdate(ValueAnimator animation)
			{
				mAngle = (float) animation.getAnimatedValue();
				mAngleOffset = 0;
				rotateView();
			}
		});
		va.start();
	}

	// rotated to a absolute value from 0 degree
	public void setRotation (float deg)
	{
		// During a gesture the requested angle is kept as an offset from the current angle; when
		// not moving, the angle becomes the requested value minus that offset, e.g. mAngle 30 and
		// setRotation(40) while moving store 10, and setRotation(40) later gives 30.
		if (mMoving)
		{
			float off = deg - mAngle;
			mAngleOffset = off;
		}
		else
		{
			mAngle = (deg - mAngleOffset);
			rotateView();
		}
	}
}
