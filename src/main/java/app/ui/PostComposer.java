/*
 * Drives composing a post: it gathers the message text and an optional photo into a
 * PendingSecretPost, sends it to AppController for a warning check, and then either posts it or
 * shows a warning dialog first. Photos come from the camera (request code 2) or the gallery
 * (request code 1). The host activity forwards results to onActivityResult or
 * handleActivityResult, which fill tempFile and report the decoded bitmap through PhotoListener.
 * Experiment flags read in the constructor can turn off either source. After each post, a new
 * empty PendingSecretPost replaces the old one.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import ly.secret.android.R;
import ly.secret.android.api.SecretApi;
import ly.secret.android.model.Face;
import ly.secret.android.model.PendingSecretPost;
import ly.secret.android.model.Space;
import ly.secret.android.utils.KeyboardUtils;

public class PostComposer {
    /**
     * Labels are compared by equality against the tapped menu items in PhotoOptionClickListener,
     * so the menu must be built from these same strings.
     */
    String takePhotoLabel;
    String chooseLibraryLabel;
    String removePhotoLabel;
    private String selectTitle;
    /**
     * File the camera writes into or the gallery image is copied into; on submit its path becomes
     * pendingPost.tempFilePath.
     */
    private File tempFile;
    private Uri cameraUri;
    private String streamId;
    private boolean cameraDisabled;
    private boolean galleryDisabled;
    private EditText messageEdit;

    private Bitmap selectedBitmap;

    /**
     * Post being built; doPost replaces it with a fresh instance once it is saved.
     */
    private PendingSecretPost pendingPost;
    private AppController poster;

    private PhotoListener callbacks;

    private AnalyticsTracker tracker;

    /**
     * Warning state attached to every "Compose Pressed Send" event: warningShown is set by a
     * code-200 reply, editedAfterWarning by removing the photo afterwards, and confirmedWarning by
     * PostWarningCallback.
     */
    private boolean warningShown;
    private boolean editedAfterWarning;
    private String segmentId;
    boolean confirmedWarning;
    private Context context;

    /**
     * Callbacks to the screen that hosts the composer; onPostFinished runs after every doPost.
     */
    public interface PhotoListener {
        public void onPhotoSelected(Bitmap photo);
        public void onPhotoRemoved();
        public void onPostFinished();
    }




    /**
     * context must be an Activity, because the dialog, camera and gallery methods cast it to one.
     */
    public PostComposer(Context context, String streamId, EditText messageEdit, PhotoListener callbacks) {
        this.context = context;
        pendingPost = new PendingSecretPost();
        this.streamId = streamId;
        this.messageEdit = messageEdit;
        this.poster = AppController.getInstance(context);
        this.tracker = AnalyticsTracker.getInstance(context);

        try {
            // Reads the DisableCamera and DisableGallery flags from a ClientExperiments object
            // held in a static field loaded through ReflectLoader. Any failure is rethrown as-is,
            // so construction fails instead of defaulting the flags.
            cameraDisabled = ((SecretApi.ClientExperiments)ReflectLoader.load("o.ey").getField("\u02bc").get(null)).DisableCamera;
            galleryDisabled = ((SecretApi.ClientExperiments)ReflectLoader.load("o.ey").getField("\u02bc").get(null)).DisableGallery;
        } catch (Throwable t) {
            // The throw keyword here only satisfies flow analysis; rethrowUnchecked always throws
            // by itself.
            throw rethrowUnchecked(t);
        }
        takePhotoLabel = LocalizedStrings.getInstance(context).getString(R.string.take_photo);
        chooseLibraryLabel = LocalizedStrings.getInstance(context).getString(R.string.choose_from_library);
        removePhotoLabel = LocalizedStrings.getInstance(context).getString(R.string.remove_photo);
        selectTitle = LocalizedStrings.getInstance(context).getString(R.string.select);
        this.callbacks = callbacks;
    }

    /**
     * Fills pendingPost from messageEdit, the temp photo path and the stream id, and hides the
     * keyboard. It then passes the post to AppController.checkPostWarnings instead of posting it
     * directly.
     */
    public void submit() {
        trackSendPressed();

        pendingPost.setMessage(messageEdit.getText().toString());
        if(tempFile != null)
            pendingPost.tempFilePath = tempFile.getPath();
        // streamId is copied only when non-empty, so an empty id leaves any earlier StreamId on
        // the post.
        if(!TextUtils.isEmpty(streamId))
            pendingPost.StreamId = streamId;
        KeyboardUtils.hideKeyboard(messageEdit);

        poster.checkPostWarnings(pendingPost);
    }

    /**
     * Sends a chat message that carries the temp photo path as a Uri when there is one. It then
     * clears tempFile and the image flag so the next message has no photo, and returns the Uri
     * sent, or null.
     */
    public Uri postWithImage(String name, String username, String avatar) {
        Uri selectedImageUri = null;
        if(tempFile != null) {
            selectedImageUri = Uri.parse(tempFile.getPath());
            poster.sendChatMessage(name, username, selectedImageUri, avatar);
            tempFile = null;
            pendingPost.setImageSelected(false);
        } else {
            poster.sendChatMessage(name, username, null, avatar);
        }
        return selectedImageUri;
    }


    public void setEditText(EditText editText) {
        this.messageEdit = editText;
    }

    /**
     * Same steps as submit, but the text comes from a stream row's compose field instead of
     * messageEdit.
     */
    public void submitFromView(StreamAdapter.ComposeHolder composeHolder) {
        trackSendPressed();

        pendingPost.setMessage(composeHolder.composeEdit.getText().toString());
        if(tempFile != null)
            pendingPost.tempFilePath = tempFile.getPath();
        if(!TextUtils.isEmpty(streamId))
            pendingPost.StreamId = streamId;
        KeyboardUtils.hideKeyboard(composeHolder.composeEdit);

        poster.checkPostWarnings(pendingPost);
    }

    private void trackSendPressed() {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        putWarningState(properties);
        AnalyticsTracker.getInstance(context).trackWithProperties("Compose Pressed Send", properties);
    }

    /**
     * segmentId stays null until a code-200 reply arrives, so an event sent before any warning
     * reports a null segment.
     */
    private void putWarningState(HashMap<String, Object> properties) {
        properties.put("WarningShown", warningShown);
        properties.put("SegmentId", segmentId);
        properties.put("EditedAfterWarning", editedAfterWarning);
        properties.put("ConfirmedWarning", confirmedWarning);
    }


    /**
     * Code 200 marks a warning reply: the warning state is recorded, and if both the warning title
     * and the description are non-empty, a dialog is shown instead of posting. Example: code 200
     * with an empty title still sets warningShown but posts at once. Any other code posts right
     * away.
     */
    public void onPostResponse(int postErrorCode, String postErrorTitle, String postErrorDescription, String postWarningTitle, boolean postWarningSingleButton, String postWarningAgree, String postWarningDisagree, String segment, Space[] parentSpaces, PendingSecretPost pendingPost) {
        if(postErrorCode == 200) {
            warningShown = true;
            this.segmentId = segment;
            if(!TextUtils.isEmpty(postWarningTitle) && !TextUtils.isEmpty(postErrorDescription)) {
                tracker.trackEvent("Show Photo Warning");
                // Null agree or disagree texts fall back to localized defaults.
                String agreeString = postWarningAgree != null ? postWarningAgree : LocalizedStrings.getInstance(context).getString(R.string.post_warning_agree);
                String backString = postWarningDisagree != null ? postWarningDisagree : LocalizedStrings.getInstance(context).getString(R.string.post_warning_back);
                // The single-button form passes no agree text and proceed=true; the two-button
                // form passes both texts and proceed=false.
                if(postWarningSingleButton)
                    showPhotoWarning(postErrorDescription, postWarningTitle, null, backString, true);
                else
                    showPhotoWarning(postErrorDescription, postWarningTitle, agreeString, backString, false);
            } else {
                doPost(pendingPost);
            }
        } else {
            doPost(pendingPost);
        }
    }

    private void showPhotoWarning(String postWarningTitle, String postWarningDescription, String agreeString, String backString, boolean proceed) {
        // The callback receives the proceed flag and the dialog itself, so it can post or dismiss.
        ChoiceDialog postWarningFragment = ChoiceDialog.newInstance(postWarningTitle, postWarningDescription, agreeString, backString, null);
        postWarningFragment.setCallback(new PostWarningCallback(this, proceed, postWarningFragment));
        // The context is cast to Activity to get its FragmentManager.
        postWarningFragment.show(((Activity)context).getFragmentManager(), "PostWarningFragment");
    }

    // Used by onPostResponse, and by the warning dialog once the warning is confirmed
    final void doPost(PendingSecretPost p) {
        // A null argument keeps the current pendingPost; the warning dialog posts this way.
        if(p != null)
            pendingPost = p;
        pendingPost.generateLocalData(context);
        // StreamId and SpaceId are both set from the composer's streamId here, even when it is
        // empty.
        pendingPost.StreamId = streamId;
        pendingPost.SpaceId = streamId;
        savePost(pendingPost);
        callbacks.onPostFinished();
        // Reset so the next compose starts from an empty post.
        pendingPost = new PendingSecretPost();
    }


    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void savePost(PendingSecretPost pendingPost) {
        // Posts to the composer's current streamId, not to the id stored in the post.
        poster.postSecret(streamId, pendingPost);
    }

    public void showPhotoOptions() {
        showPhotoMenu();
    }


    // ********* Photo functions *********** //

    private void showPhotoMenu() {
        // With both sources disabled, the photo button does nothing.
        if (cameraDisabled && galleryDisabled)
            return;
        // With one source disabled, the other opens directly unless a photo is already selected.
        // In that case a two-item menu offers removal or that source.
        if (cameraDisabled || galleryDisabled) {
            if (galleryDisabled && !cameraDisabled) {
                createTempFile();
                if (pendingPost.getImageSelected())
                    showPhotoChoices(new CharSequence[]{removePhotoLabel, takePhotoLabel});
                else
                    openCamera();
            } else if (cameraDisabled && !galleryDisabled) {
                createTempFile();
                if (pendingPost.getImageSelected())
                    showPhotoChoices(new CharSequence[]{removePhotoLabel, chooseLibraryLabel});
                else
                    openLibrary();
            }

            return;
        }
        // Both sources enabled: the remove option is offered, first in the list, only when an
        // image is selected.
        CharSequence[] items = pendingPost.getImageSelected() ? new String[] { removePhotoLabel, takePhotoLabel, chooseLibraryLabel } : new String[] { takePhotoLabel, chooseLibraryLabel };
        showPhotoChoices(items);
    }
    private void showPhotoChoices(CharSequence[] items) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(selectTitle).setItems(items, new PhotoOptionClickListener(this, items));
        AlertDialog imageSelect = builder.create();
        // The window animation must be set on the created dialog before show for it to apply.
        imageSelect.getWindow().getAttributes().windowAnimations = R.style.selectPhotoAnimation;
        imageSelect.show();
    }

    /**
     * Makes a new image file through ChatUtils and deletes the previous temp file only after the
     * new path is obtained. On any failure the stack trace is printed and tempFile keeps its old
     * value.
     */
    final void createTempFile() {
        String _path = "";
        try {
            _path = ChatUtils.createImageFile(context).toString();
            if (null != tempFile && tempFile.exists())
                tempFile.delete();
            tempFile = new File(_path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs tempFile, so callers run createTempFile first. EXTRA_OUTPUT tells the camera to write
     * into that file, which is why the code-2 result only has to decode tempFile.
     */
    final void openCamera() {
        if (tempFile == null)
            return;
        String chooser_title = LocalizedStrings.getInstance(context).getString(R.string.take_photo);
        tracker.trackEvent("Open Camera");
        Intent cropintent = new Intent();
        cameraUri = Uri.fromFile(tempFile);
        cropintent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        try {
            cropintent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            ((Activity)context).startActivityForResult(Intent.createChooser(cropintent, chooser_title),2);
        } catch(ActivityNotFoundException anfe) {
            // With no camera app available, the user gets a toast and the error is logged and
            // reported.
            Toast.makeText(context, R.string.camera_disabled, Toast.LENGTH_LONG).show();
            Logger.logError("Error", anfe.getLocalizedMessage());
            CrashReporter.reportError(anfe);
        }
    }

    /**
     * Opens a gallery picker with request code 1; the picked image returns as a content Uri in the
     * result, where it is copied into tempFile.
     */
    final void openLibrary() {
        String chooser_title = LocalizedStrings.getInstance(context).getString(R.string.select_photo);
        tracker.trackEvent("Open Library");
        Intent cropintent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        cropintent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        ((Activity)context).startActivityForResult(Intent.createChooser(cropintent, chooser_title),1);
    }

    /**
     * Clears the image flag, image type, faces, image id and bitmap, then tells the host; tempFile
     * itself is left as is.
     */
    final void removePhoto() {
        // Counts as an edit after the warning only if a warning was already shown.
        if(warningShown)
            editedAfterWarning = true;

        pendingPost.setImageSelected(false);
        pendingPost.setImageType(null);
        pendingPost.setFaces(new Face[0]);
        pendingPost.imageId = null;
        selectedBitmap = null;
        callbacks.onPhotoRemoved();
    }

    /**
     * Handles request codes 1 (gallery) and 2 (camera). A cancelled camera is tracked; other
     * cancelled or failed results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==  2 && resultCode == Activity.RESULT_CANCELED) {
            tracker.trackEvent("Close Camera");
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                pendingPost.setImageType(PendingSecretPost.ImageType.ImageTypeGallery);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    // Creates the temp file when the gallery was opened without one.
                    if (tempFile == null) {
                        String _path = ChatUtils.createImageFile(context).toString();
                        tempFile = new File(_path);
                    }
                    inputStream = context.getContentResolver().openInputStream(data.getData());
                    fileOutputStream = new FileOutputStream(tempFile);
                    ChatUtils.copyStream(inputStream,fileOutputStream);
                    // Closing the streams here flushes the copy before onImageReady decodes the
                    // file; the finally block closes them again quietly on the error path.
                    fileOutputStream.close();
                    inputStream.close();
                    onImageReady();
                } catch (Exception e) {
                    // Any failure in the copy skips onImageReady, so no photo is reported.
                    Logger.logErrorWithThrowable("DAFUQ", "Error while creating temp file", e);
                } finally {
                    ChatUtils.closeQuietly(fileOutputStream);
                    ChatUtils.closeQuietly(inputStream);
                }
            } else if (requestCode == 2) {
                pendingPost.setImageType(PendingSecretPost.ImageType.ImageTypeCamera);
                onImageReady();
            }
        }
    }

    /**
     * Alternative result handler for the same codes. It sets no image type, does not track a
     * cancelled camera, and writes into tempFile without first creating it.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        try {
                            inputStream = context.getContentResolver().openInputStream(data.getData());
                            fileOutputStream = new FileOutputStream(tempFile);
                            ChatUtils.copyStream(inputStream, fileOutputStream);
                            fileOutputStream.close();
                            inputStream.close();
                            onImageReady();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            ChatUtils.closeQuietly(fileOutputStream);
                            ChatUtils.closeQuietly(inputStream);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK)
                    onImageReady();
                break;
            default:
                break;
        }
    }

    /**
     * Decodes a downsampled bitmap from tempFile and rotates it by its EXIF orientation, then
     * marks the image selected and passes it to onPhotoSelected. Without a temp file, the
     * selection and path are cleared instead.
     */
    private void onImageReady() {

        if(tempFile != null) {
            selectedBitmap = ChatUtils.decodeSampledBitmap(tempFile);
            selectedBitmap = ChatUtils.rotateBitmapByExif(tempFile.getPath(), selectedBitmap);

            pendingPost.setImageSelected(true);
            callbacks.onPhotoSelected(selectedBitmap);
        } else {
            pendingPost.setImageSelected(false);
            pendingPost.tempFilePath = null;
        }

        tracker.trackEvent("Picked from Library");

    }

    // Rethrows any throwable (including checked ones) without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
