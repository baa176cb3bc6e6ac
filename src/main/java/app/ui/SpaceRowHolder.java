/*
 * Holds the views of one space row, looked up once from the row root in the constructor, together
 * with the space and title it shows. Its AvatarTarget loads the space icon straight into iconView.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ly.secret.android.R;
import ly.secret.android.model.Space;

public class SpaceRowHolder {
    public View view;
    public TextView nameText;
    public TextView countText;
    public View divider;
    public ImageView iconView;
    public String title;
    public Space space;
    public ImageView dotView;

    private int avatarSize;
    private int offsetX;
    private int offsetY;
    public AvatarTarget avatarTarget;

    public SpaceRowHolder(View root, int avatarSize, int offsetX, int offsetY) {
        this.view = root;
        this.nameText = (TextView)root.findViewById(R.id.name);
        this.countText = (TextView)root.findViewById(R.id.count);
        this.divider = root.findViewById(R.id.line_divider);
        this.iconView = (ImageView)root.findViewById(R.id.icon);
        this.dotView = (ImageView)root.findViewById(R.id.dot);

        this.avatarTarget = new AvatarTarget();

        this.avatarSize = avatarSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Inner class, so it can reach its row's iconView and avatarSize; the constructor creates one
     * target per holder.
     */
    public class AvatarTarget extends ImageTarget {

        @Override
        public void onBitmapLoaded(Bitmap bitmap, boolean fromCache) {
            iconView.setImageBitmap(bitmap);
        }

        @Override
        protected int[] getTargetSize() {
            // Requests double the avatar size for sharper images; for example, avatarSize 40 asks
            // for an 80 by 80 bitmap.
            return new int[] { avatarSize * 2, avatarSize * 2 };
        }
    }
}
