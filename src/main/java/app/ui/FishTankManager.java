/*
 * Keeps the list of fish sprites for a tank. The constructor reads a FishTank through reflection
 * and builds Count sprites for each fish entry. draw paints the sprites in list order. update
 * steps each sprite and replaces any that has left the area with a new one built from the same
 * entry. Any throwable is passed on unchecked.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;

public class FishTankManager {

	private Bitmap iconBitmap;
	private Context context;
	private int screenHeight;
	private int areaHeight;
	private int screenWidth;
	private int areaWidth;
	private List<FishSprite> fishes;

	public FishTankManager(Context context) {
		try {
			this.context = context;

			iconBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.icon_karma_small);

			areaWidth = DisplayUtils.getScreenWidth(context);
			areaHeight = DisplayUtils.getScreenHeight(context);

			screenHeight = areaHeight;
			screenWidth = areaWidth;

			fishes = new ArrayList<FishSprite>();

			// The tank is looked up again on every loop test and for every sprite. The entry index
			// i is stored as fishIndex so that a replacement can find its entry later.
			for (int i = 0; i < ((SecretApi.FishTank) ReflectLoader.loadClass("o.ey")
					.getField("\u02bd").get(null)).Fish.length; i++) {
				for (int j = 0; j < ((SecretApi.FishTank) ReflectLoader.loadClass("o.ey")
						.getField("\u02bd").get(null)).Fish[i].Count; j++) {
					// The screen size is passed both as the range for the random start point and
					// as the sprite's bounds.
					fishes.add(new FishSprite(screenWidth, screenHeight, areaWidth,
							areaHeight, ((SecretApi.FishTank) ReflectLoader.loadClass("o.ey")
									.getField("\u02bd").get(null)).Fish[i], context, i));
				}
			}
		} catch (Throwable thrown) {
			// sneakyThrow never returns, so this throw statement is never reached.
			throw sneakyThrow(thrown);
		}
	}

	public void draw(Canvas g) {
		for (int i = 0; i < fishes.size(); i++)
			fishes.get(i).drawOn(g);
	}

	public void update(int dt) {
		try {
			for (int i = 0; i < fishes.size(); i++) {
				FishSprite cur = fishes.get(i);
				cur.step(dt);
				// The sprite is replaced in place at index i, so the list keeps its size and the
				// loop goes on to the next index.
				if (cur.isOffscreen()) {
					// replace the fish that left the tank with a fresh one of the same kind
					fishes.set(i, new FishSprite(screenWidth, screenHeight,
							areaWidth, areaHeight, ((SecretApi.FishTank) ReflectLoader
									.loadClass("o.ey").getField("\u02bd")
									.get(null)).Fish[cur.fishIndex], context,
							cur.fishIndex));
				}
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
