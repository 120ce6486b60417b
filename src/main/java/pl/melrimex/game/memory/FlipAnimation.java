/*
 * Rotates a view half a turn about its vertical axis over 200 ms, hiding one view and showing
 * another at the midpoint so that the motion looks like turning a card over. The forward flag both
 * chooses which of the two views disappears and sets the direction of rotation. initialize must
 * run before applyTransformation, because it creates the camera and sets the pivot.
 */
package pl.melrimex.game.memory;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation
{
	private Camera camera;
	private View fromView;
	private View toView;
	private float centerX;
	private float centerY;
	private boolean reverse;

	public FlipAnimation(View fromView, View toView, boolean forward)
	{
		reverse = true;

		if(forward)
		{
			this.fromView = toView;
			this.toView = fromView;
		}
		else
		{
			this.fromView = fromView;
			this.toView = toView;
		}

		this.reverse = !forward;
		setDuration(200);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation)
	{
		final double radians = Math.PI * interpolatedTime;
		// degrees runs from 0 to 180 over the animation; for example, time 0.25 gives 45.
		float degrees = (float)(180.0 * radians / Math.PI);

		// Halfway through the rotation the hidden side takes the place of the visible one
		if(interpolatedTime >= 0.5f)
		{
			// Subtracting 180 makes the second half run from -90 to 0, so time 0.75 gives -45 and
			// the incoming view faces the viewer instead of appearing mirrored.
			degrees -= 180.f;

			fromView.setVisibility(View.GONE);
			toView.setVisibility(View.VISIBLE);
		}

		if(reverse)
		{
			degrees = -degrees;
		}

		Matrix matrix = transformation.getMatrix();
		camera.save();
		// Pushes the view away by twice the angle, which is nearly 180 units when the view is
		// edge-on, so the view shrinks while it turns.
		camera.translate(0.0f, 0.0f, (Math.abs(degrees) * 2));
		camera.getMatrix(matrix);
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();

		// Moves the pivot from the top-left corner to the view's center for the rotation.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		this.centerX = width / 2;
		this.centerY = height / 2;
		this.camera = new Camera();
	}
}
