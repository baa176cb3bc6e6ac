/*
 * A tinted bitmap that drifts around an area. The constructor picks a random start point and
 * velocity and starts loading the image in the background. Each call to step advances the motion
 * by a fixed time slice, and drawOn paints the bitmap once it has loaded. In move, drag slows fast
 * sprites, the walls bounce them back, and a sine wobble shifts the drawn position.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.Random;

import ly.secret.android.api.SecretApi;

class FishSprite {
	/**
	 * Loader target that keeps the loaded image. Until it fires, bitmap stays null, so drawOn
	 * paints nothing and isOffscreen returns false.
	 */
	public class FishImageTarget extends ImageTarget {

		@Override
		protected int[] getTargetSize() {
			return new int[] { maxWidth, maxHeight };
		}

		@Override
		public void onBitmapLoaded(final Bitmap img, boolean immediate) {
			bitmap = img;
		}

	}

	private double piValue = Math.PI;
	private PorterDuffXfermode xfermode;
	private int maxHeight;
	private int maxWidth;
	private Bitmap bitmap;
	private Paint paint;
	private int margin;
	private int dirY;
	private int dirX;
	private Random random = new Random();
	private float phase;
	public int fishIndex;
	/**
	 * Static, so every sprite shares one value. Each constructor overwrites it with its own w,
	 * which means the sprite built last sets the wall limit for all of them.
	 */
	static float boundsWidth;

	private int posX;

	private int posY;

	private Vector2f velocity;
	private Vector2f position;

	public FishSprite(int areaWidth, int areaHeight, int w, int h,
	                  SecretApi.Fish fish, Context c, int i) {
		posX = (int) (Math.random() * areaWidth);
		posY = (int) (Math.random() * areaHeight);
		fishIndex = i;

		Logger.logVerbose("DAFUQ", "positions: " + posX + " " + posY + " ranges: " + areaWidth + " " + areaHeight);

		position = new Vector2f(posX, posY);
		float angle = (float) (Math.random() * (piValue * 2));
		velocity = new Vector2f((float) Math.cos(angle),
		               (float) Math.sin(angle));
		dirX = random.nextBoolean() ? 1 : -1;
		dirY = random.nextBoolean() ? 1 : -1;

		// Each component is ±(0..100) plus 50, so it lands in -50..150. For example, dirX of -1
		// and a draw of 80 gives -30. This replaces the unit vector built from the random angle
		// just above.
		int x = dirX * random.nextInt(100 + 1) + 50;
		int y = dirY * random.nextInt(100 + 1) + 50;

		velocity = new Vector2f(x, y);

		boundsWidth = w;

		margin = 2;
		maxHeight = h;
		maxWidth = w;

		int color = Color.parseColor(ChatUtils.toHexColor(fish.Color));

		paint = new Paint();
		// The lighting filter multiplies the pixels by the fish colour and adds 1, which tints the
		// bitmap. Alpha 120 keeps it partly see-through.
		paint.setColorFilter(new LightingColorFilter(color, 1));
		paint.setAlpha(120);

		FishImageTarget target = new FishImageTarget();
		xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

		ImageLoader.with(new ImageContext(c)).load(ChatUtils.getDensityImageUrl(c, fish.Url))
				.into(target).start(c);
	}

	/**
	 * iter is ignored; every call moves the sprite by a fixed dt of 0.05.
	 */
	public void step(int iter) {
		move(0.05f);
	}

	public void drawOn(Canvas g) {
		if (bitmap != null) {
			paint.setXfermode(xfermode);
			g.drawBitmap(bitmap, posX, posY,
					paint);
		}
	}

	/**
	 * True once the drawn position lies more than one bitmap size beyond the area on either axis.
	 * Without a bitmap it is always false.
	 */
	public boolean isOffscreen() {
		if (bitmap != null) {
			if (posY > bitmap.getHeight() + maxHeight
					|| posY <= bitmap.getHeight() * -1)
				return true;
			if (posX > bitmap.getWidth() + maxWidth
					|| posX <= bitmap.getWidth() * -1)
				return true;
		}

		return false;
	}

	private void move(float dt) {
		phase += dt * 0.35f;
		float speed = velocity.length();
		// Drag applies only while speed is above 5. With dt 0.05, factor is 2^0.05 - 1, about
		// 0.035. Above speed 1 it is scaled by the speed, so the velocity loses about 3.5% of its
		// length on each step.
		if (speed > 0.1f * 50) {
			// apply drag
			Vector2f drag = velocity.normalized().negate();
			float factor = (float) (Math.pow(2.0, dt) - 1.0);
			if (speed > 1.0f)
				factor *= speed;
			velocity = drag.scaleSelf(factor).addVector(velocity);
		}
		position = position.addVector(velocity.scaled(dt));
		// Position is clamped to 0..boundsWidth-25 on both axes. The y axis also uses boundsWidth,
		// so the bounce area is a square.
		if (position.x < 0) {
			velocity.x = Math.abs(velocity.x);
			position.x = 0;
		} else if (position.x + 25 > boundsWidth) {
			velocity.x = -Math.abs(velocity.x);
			position.x = boundsWidth - 25;
		}
		if (position.y < 0) {
			velocity.y = Math.abs(velocity.y);
			position.y = 0;
		} else if (position.y + 25 > boundsWidth) {
			velocity.y = -Math.abs(velocity.y);
			position.y = boundsWidth - 25;
		}

		// The wobble adds up to ±5 pixels to posX and posY only, so the bounce checks work on the
		// unwobbled position.
		posX = (int) (position.x + (Math.sin(phase * 3 + piValue / 2) * 5));
		posY = (int) (position.y + (Math.sin(phase * 4) * 5));

	}
}
