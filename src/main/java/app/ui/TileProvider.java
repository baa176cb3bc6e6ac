/*
 * Supplies map tiles by x, y and zoom; NO_TILE is a shared sentinel tile with -1 dimensions and no
 * data.
 */
package app.ui;

import com.google.android.gms.maps.model.Tile;

public interface TileProvider {

    public static final Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
