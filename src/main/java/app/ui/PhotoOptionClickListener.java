/*
 * Dialog click handler for the photo menu; it looks up the tapped index in the same options array
 * the dialog shows, then calls the PostComposer action whose label matches.
 */
package app.ui;

import android.content.DialogInterface;

class PhotoOptionClickListener implements DialogInterface.OnClickListener {
    final PostComposer composer;
    final CharSequence[] options;

    PhotoOptionClickListener(PostComposer composer, CharSequence[] options) {
        this.composer = composer;
        this.options = options;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // A temp file is created on every tap, because openCamera returns early when tempFile is
        // null.
        composer.createTempFile();
        if(options[item].equals(composer.takePhotoLabel)) {
            composer.openCamera();
        } else if(options[item].equals(composer.chooseLibraryLabel)) {
            composer.openLibrary();
        }

        if(options[item].equals(composer.removePhotoLabel)) {
            composer.removePhoto();
        }
    }
}
