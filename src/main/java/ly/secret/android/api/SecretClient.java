/*
 * Builds one request object per client call from the Android Context and the caller's arguments,
 * sends it through the SecretApi service, and routes the reply back through a two-layer callback
 * chain. transformAndIntercept wraps the caller's callback in an InterceptingCallback and then in
 * the adapter made by transformCallback. On success the transformer runs first, then each response
 * interceptor in list order, and the caller's callback last; on failure the error goes unchanged
 * to the interceptors and then to the caller. Every transformer in this class returns its argument
 * unchanged. sendMessage, typing and chat_screenshot first obtain a SocketId through reflective
 * calls, which can throw before any request is sent.
 */
package ly.secret.android.api;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.util.List;

import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.PendingSecretPost;

import app.ui.Logger;
import com.google.common.io.Files;
import app.ui.ReflectLoader;
import app.ui.Transformer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implementation of SecretClientInterface in which the response interceptors
 * are run before each callback is forwarded.
 */
public class SecretClient implements SecretClientInterface {
    /**
     * Each public method ends with at most one call on this service, passing the built request and
     * the wrapped callback. Methods that return early on an image read failure, or throw during
     * the reflective socket lookup, make no call.
     */
    private final SecretApi mService;
    /**
     * Stored by reference and read by every InterceptingCallback at the moment a response arrives,
     * so later changes to the list affect replies still pending. It must be non-null: both
     * callback paths iterate it with a for-each loop. Elements are plain Objects because they are
     * invoked only by reflection.
     */
    private final List<? extends Object> mResponseInterceptors;
    /**
     * Passed to every request constructor, and in the chat methods to the static reflective call
     * that yields the socket source.
     */
    private final Context mContext;

    /**
     * Order matters here: the interceptor layer sits inside the transformer layer, so interceptors
     * and the caller see the transformed value. For login, Retrofit calls success on the outer
     * adapter with a LoginResponse, the identity transformer returns the same object, each
     * interceptor receives it, then cb.success gets it.
     */
    private <A, R> Callback<A> transformAndIntercept(Transformer<A, R> transformer, Callback<R> callback) {
                return transformCallback(transformer, new InterceptingCallback<R>(callback));
            }

    /**
     * Arguments are stored without checks or copies; a null interceptor list fails only later,
     * when the first success or failure reaches InterceptingCallback and the loop dereferences it.
     */
    public SecretClient(SecretApi api,
                        List<? extends Object> responseInterceptors, Context c) {
        mService = api;
        mResponseInterceptors = responseInterceptors;
        mContext = c;
    }

    @Override
    public void auth(Callback<SecretApi.AuthResponse> cb) {
        // AuthRequest is built from mContext alone, so the caller supplies only the callback. The
        // anonymous transformer only adapts the callback types, since input and output types are
        // the same.
        mService.auth(new SecretApi.AuthRequest(mContext),
                transformAndIntercept(new Transformer<SecretApi.AuthResponse, SecretApi.AuthResponse>() {
                    @Override
                    public SecretApi.AuthResponse apply(SecretApi.AuthResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void tickle(String gcmDeviceToken, ClientLocation location,
                       String matchedLanguage, String preferredLanguage,
                       String instanceId, Callback<SecretApi.TickleResponse> cb) {
        // The five arguments go into the request through setters, with instanceId stored as the
        // device identifier. The request is built fully before the service call, so nothing
        // changes it once sent.
        SecretApi.TickleRequest req = new SecretApi.TickleRequest(mContext);
        req.setGcmDeviceToken(gcmDeviceToken);
        req.setLocation(location);
        req.setMatchedLanguage(matchedLanguage);
        req.setPreferredLanguage(preferredLanguage);
        req.setDeviceIdentifier(instanceId);
        // The identity transformer keeps the TickleResponse object the service produced;
        // interceptors and cb share that same instance.
        mService.tickle(req,
                transformAndIntercept(new Transformer<SecretApi.TickleResponse, SecretApi.TickleResponse>() {
                    @Override
                    public SecretApi.TickleResponse apply(SecretApi.TickleResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void stream_ready(String commentCollectionId, Callback<SecretApi.StreamReadyResponse> cb) {
        // Only one field is set beyond what the Context-based constructor fills.
        SecretApi.StreamReadyRequest req = new SecretApi.StreamReadyRequest(mContext);
        // The commentCollectionId argument is sent in the StatusId field.
        req.StatusId = commentCollectionId;
        mService.stream_ready(req,
                transformAndIntercept(new Transformer<SecretApi.StreamReadyResponse, SecretApi.StreamReadyResponse>() {
                    @Override
                    public SecretApi.StreamReadyResponse apply(SecretApi.StreamReadyResponse t) {
                        return t;
                    }
                }, (cb)));
    }


    @Override
    public void login(String emailOrPhone, String password,
                      ClientLocation location,
                      String selectedCountryCode,
                      String preferredLanguage, String installId, String deviceId, Callback<SecretApi.LoginResponse> cb) {
        // Fields are assigned directly rather than through setters, unlike tickle; location is
        // passed as the ClientLocation object and its encoding is left to the service.
        SecretApi.LoginRequest req = new SecretApi.LoginRequest(mContext);
        req.Login = emailOrPhone;
        req.Password = password;
        req.SelectedCountryCode = selectedCountryCode;
        req.Location = location;
        req.PreferredLanguage = preferredLanguage;
        req.InstallId = installId;
        req.DeviceId = deviceId;
        // Both success and failure of the login call pass through every response interceptor
        // before cb sees them.
        mService.login(req,
                transformAndIntercept(new Transformer<SecretApi.LoginResponse, SecretApi.LoginResponse>() {
                    @Override
                    public SecretApi.LoginResponse apply(SecretApi.LoginResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void logout(String apnsDeviceToken, Callback<SecretApi.LogoutResponse> cb) {
        // Only the APNs token is sent; the rest of the request comes from the Context-based
        // constructor.
        SecretApi.LogoutRequest req = new SecretApi.LogoutRequest(mContext);
        req.ApnsDeviceToken = apnsDeviceToken;
        mService.logout(req,
                transformAndIntercept(new Transformer<SecretApi.LogoutResponse, SecretApi.LogoutResponse>() {
                    @Override
                    public SecretApi.LogoutResponse apply(SecretApi.LogoutResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void signup(String email,
                       String nickname,
                       String password,
                       ClientLocation location,
                       String selectedCountryCode,
                       String preferredLanguage, String installId, String deviceId,
                       Callback<SecretApi.SignupResponse> cb) {
        // Eight arguments are copied one-to-one into request fields; no argument is checked or
        // changed here.
        SecretApi.SignupRequest req = new SecretApi.SignupRequest(mContext);
        req.Email = email;
        req.PhoneNumber = nickname;
        req.Password = password;
        req.Location = location;
        req.SelectedCountryCode = selectedCountryCode;
        req.PreferredLanguage = preferredLanguage;
        req.InstallId = installId;
        req.DeviceId = deviceId;
        // The reply reaches cb only after every interceptor has run, even if some of them threw.
        mService.signup(req,
                transformAndIntercept(new Transformer<SecretApi.SignupResponse, SecretApi.SignupResponse>() {
                    @Override
                    public SecretApi.SignupResponse apply(SecretApi.SignupResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void forgot_password(String emailOrPhone, Callback<SecretApi.RequestPasswordChangeResponse> cb) {
        // emailOrPhone fills Login, the same field name the login request uses for its first
        // argument.
        SecretApi.RequestPasswordChangeRequest req = new SecretApi.RequestPasswordChangeRequest(mContext);
        req.Login = emailOrPhone;
        mService.forgot_password(req,
                transformAndIntercept(new Transformer<SecretApi.RequestPasswordChangeResponse, SecretApi.RequestPasswordChangeResponse>() {
                    @Override
                    public SecretApi.RequestPasswordChangeResponse apply(SecretApi.RequestPasswordChangeResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void fb_login_request(String accessToken, String userId, boolean connect, long tokenExpiry, String preferredLanguage,
                                 String countryCode, String source, String installId, String deviceId, Callback<SecretApi.FbLoginResponse> cb) {
        // This request uses lower-case field names; tokenExpiry is sent as expiry and countryCode
        // as selectedCountryCode, and connect is sent as given.
        SecretApi.FbLoginRequest req = new SecretApi.FbLoginRequest(mContext);
        req.accessToken = accessToken;
        req.userId = userId;
        req.connect = connect;
        req.expiry = tokenExpiry;
        req.preferredLanguage = preferredLanguage;
        req.selectedCountryCode = countryCode;
        req.source = source;
        req.installId = installId;
        req.deviceId = deviceId;
        // The client method is fb_login_request but the service call is fb_login.
        mService.fb_login(req,
                transformAndIntercept(new Transformer<SecretApi.FbLoginResponse, SecretApi.FbLoginResponse>() {
                    @Override
                    public SecretApi.FbLoginResponse apply(SecretApi.FbLoginResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void post(PendingSecretPost pendingSecret, Callback<SecretApi.PostResponse> cb) {
        // Most fields are copied straight from pendingSecret; some come from getters and some from
        // its public fields.
        SecretApi.PostRequest req = new SecretApi.PostRequest(mContext);
        req.ClientId = pendingSecret.getClientId();
        req.Message = pendingSecret.message;
        req.HasImage = pendingSecret.getImageSelected();
        req.Den = pendingSecret.isDen();
        req.PollType = pendingSecret.pollType;
        req.Faces = pendingSecret.faces;
        req.ImageType = pendingSecret.getImageTypeString();
        req.ImageId = pendingSecret.imageId;
        req.StreamId = pendingSecret.StreamId;
        req.SpaceId = pendingSecret.SpaceId;
        // Big is set to true for every post, whatever pendingSecret holds.
        req.Big = true;
        byte[] image = null;
        // The file is read only when hasImage() is true, while the HasImage flag sent with the
        // post comes from getImageSelected(). On a read failure the stack trace is printed, the
        // post is not sent and cb.failure receives the error.
        if (pendingSecret.hasImage()) {
            // The Uri's path is used as a local file path, so the Uri must point to a readable
            // file on disk. Files.toByteArray loads the whole file into memory before encoding.
            Uri f = pendingSecret.getPendingUri();
            File file = new File(f.getPath());
            try {
                image = Files.toByteArray(file);
                // Base64.DEFAULT pads the output and inserts line breaks; a 3000-byte image
                // becomes 4000 encoded characters plus those breaks.
                req.ImageData = Base64.encodeToString(image, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                cb.failure(RetrofitError.unexpectedError(null, e));
                return;
            }
        }
        // Location and coordinates are set only when the image step succeeded or was skipped;
        // after a read failure the request is dropped.
        req.Location = pendingSecret.getmLocation();
        req.Lat = pendingSecret.getLat();
        req.Lng = pendingSecret.getLng();
        // Reached only when no image was needed or the image was encoded, so a failed read never
        // sends a post without its image data.
        mService.post(req,
                transformAndIntercept(new Transformer<SecretApi.PostResponse, SecretApi.PostResponse>() {
                    @Override
                    public SecretApi.PostResponse apply(SecretApi.PostResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void stream(String StreamId, String lastId, Callback<SecretApi.FeedResponse> cb) {
        // Both stream methods call the same service endpoint, and each builds its own identity
        // transformer.
        Transformer<SecretApi.FeedResponse, SecretApi.FeedResponse> transformer;
        transformer = new Transformer<SecretApi.FeedResponse, SecretApi.FeedResponse>() {
                    @Override
                    public SecretApi.FeedResponse apply(SecretApi.FeedResponse t) {
                        return t;
                    }
                };
        SecretApi.FeedRequest req = new SecretApi.FeedRequest(mContext);
        // StreamId becomes the request Id and lastId is sent as ContinuationToken; both are passed
        // through without checks.
        req.Id = StreamId;
        req.ContinuationToken = lastId;
        mService.stream(req, transformAndIntercept(transformer, (cb)));
    }

    @Override
    public void stream2(SecretApi.FeedRequest arg, Callback<SecretApi.FeedResponse> cb) {
        // The caller builds the FeedRequest here, so it must fill Id and ContinuationToken itself,
        // which stream does for the caller.
        Transformer<SecretApi.FeedResponse, SecretApi.FeedResponse> identity;
        identity = new Transformer<SecretApi.FeedResponse, SecretApi.FeedResponse>() {
                    @Override
                    public SecretApi.FeedResponse apply(SecretApi.FeedResponse t) {
                        return t;
                    }
                };
        // Same endpoint and callback chain as stream; only the way the request is built differs.
        mService.stream(arg, transformAndIntercept(identity, (cb)));
    }

    @Override
    public void multiStream(SecretApi.MultiFeedRequest request, Callback<SecretApi.MultiFeedResponse> cb) {
        // The caller's MultiFeedRequest is sent as given; this method adds only the callback
        // wrapping.
        mService.multiStream(request,
                transformAndIntercept(new Transformer<SecretApi.MultiFeedResponse,
                SecretApi.MultiFeedResponse>() {
                    @Override
                    public SecretApi.MultiFeedResponse apply(SecretApi.MultiFeedResponse t) {
                        return t;
                    }
                }, cb));
    }

    @Override
    public void multiStream2(SecretApi.MultiStream2Request arg, Callback<SecretApi.MultiStream2Response> cb) {
        // Like multiStream, the request arrives already built and is forwarded unchanged.
        mService.multiStream2(arg,
                transformAndIntercept(new Transformer<SecretApi.MultiStream2Response, SecretApi.MultiStream2Response>() {
                    @Override
                    public SecretApi.MultiStream2Response apply(SecretApi.MultiStream2Response t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void resendEmailVerification(Callback<SecretApi.ResendEmailVerificationResponse> cb) {
        // The request is built from mContext alone; no user argument is needed.
        mService.resendEmailVerification(new SecretApi.ResendEmailVerificationRequest(mContext),
                transformAndIntercept(new Transformer<SecretApi.ResendEmailVerificationResponse, SecretApi.ResendEmailVerificationResponse>() {
                    @Override
                    public SecretApi.ResendEmailVerificationResponse apply(SecretApi.ResendEmailVerificationResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void resendPhoneVerification(Callback<SecretApi.ResendPhoneVerificationResponse> cb) {
        // Same pattern as the email variant, with its own request and response types.
        mService.resendPhoneVerification(new SecretApi.ResendPhoneVerificationRequest(mContext),
                transformAndIntercept(new Transformer<SecretApi.ResendPhoneVerificationResponse, SecretApi.ResendPhoneVerificationResponse>() {
                    @Override
                    public SecretApi.ResendPhoneVerificationResponse apply(SecretApi.ResendPhoneVerificationResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void open(String commentCollectionId,
                     ClientLocation location,
                     Callback<SecretApi.OpenResponse> cb) {
        // commentCollectionId becomes Id, and location is sent with it.
        SecretApi.OpenRequest req = new SecretApi.OpenRequest(mContext);
        req.Id = commentCollectionId;
        req.Location = location;
        mService.open(req,
                transformAndIntercept(new Transformer<SecretApi.OpenResponse, SecretApi.OpenResponse>() {
                    @Override
                    public SecretApi.OpenResponse apply(SecretApi.OpenResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void connect_contacts(SecretApi.OpaqueContact[] contacts,
                                 Callback<SecretApi.ConnectContactsResponse> cb) {
        // The contacts array is stored by reference, so the caller should not change it until the
        // request has been serialized.
        SecretApi.ConnectContactsRequest req = new SecretApi.ConnectContactsRequest(mContext);
        req.Contacts = contacts;
        mService.connect_contacts(req,
                transformAndIntercept(new Transformer<SecretApi.ConnectContactsResponse, SecretApi.ConnectContactsResponse>() {
                    @Override
                    public SecretApi.ConnectContactsResponse apply(SecretApi.ConnectContactsResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void update_location(ClientLocation location,
                                Callback<SecretApi.UpdateLocationResponse> cb) {
        // Only the location is set; the rest of the request comes from the Context-based
        // constructor.
        SecretApi.UpdateLocationRequest req = new SecretApi.UpdateLocationRequest(mContext);
        req.Location = location;
        mService.update_location(req,
                transformAndIntercept(new Transformer<SecretApi.UpdateLocationResponse, SecretApi.UpdateLocationResponse>() {
                    @Override
                    public SecretApi.UpdateLocationResponse apply(SecretApi.UpdateLocationResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void dislike(String secretId, Callback<SecretApi.DislikeResponse> cb) {
        // dislike, like and unlike each send the secret id alone in the Id field.
        SecretApi.DislikeRequest req = new SecretApi.DislikeRequest(mContext);
        req.Id = secretId;
        mService.dislike(req,
                transformAndIntercept(new Transformer<SecretApi.DislikeResponse, SecretApi.DislikeResponse>() {
                    @Override
                    public SecretApi.DislikeResponse apply(SecretApi.DislikeResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void like(String secretId, Callback<SecretApi.LikeResponse> cb) {
        SecretApi.LikeRequest req = new SecretApi.LikeRequest(mContext);
        req.Id = secretId;
        // Interceptors see the LikeResponse before cb does.
        mService.like(req,
                transformAndIntercept(new Transformer<SecretApi.LikeResponse, SecretApi.LikeResponse>() {
                    @Override
                    public SecretApi.LikeResponse apply(SecretApi.LikeResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void unlike(String secretId, Callback<SecretApi.UnlikeResponse> cb) {
        // Mirrors like with its own request and response types.
        SecretApi.UnlikeRequest req = new SecretApi.UnlikeRequest(mContext);
        req.Id = secretId;
        mService.unlike(req,
                transformAndIntercept(new Transformer<SecretApi.UnlikeResponse, SecretApi.UnlikeResponse>() {
                    @Override
                    public SecretApi.UnlikeResponse apply(SecretApi.UnlikeResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void subscribe(String commentCollectionId, Callback<SecretApi.SubscribeResponse> cb) {
        // subscribe and unsubscribe both send commentCollectionId in the Id field.
        SecretApi.SubscribeRequest req = new SecretApi.SubscribeRequest(mContext);
        req.Id = commentCollectionId;
        mService.subscribe(req,
                transformAndIntercept(new Transformer<SecretApi.SubscribeResponse, SecretApi.SubscribeResponse>() {
                    @Override
                    public SecretApi.SubscribeResponse apply(SecretApi.SubscribeResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void unsubscribe(String commentCollectionId, Callback<SecretApi.UnsubscribeResponse> cb) {
        // Same shape as subscribe.
        SecretApi.UnsubscribeRequest req = new SecretApi.UnsubscribeRequest(mContext);
        req.Id = commentCollectionId;
        mService.unsubscribe(req,
                transformAndIntercept(new Transformer<SecretApi.UnsubscribeResponse, SecretApi.UnsubscribeResponse>() {
                    @Override
                    public SecretApi.UnsubscribeResponse apply(SecretApi.UnsubscribeResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void delete(String secretId, Callback<SecretApi.DeleteResponse> cb) {
        // Only the secret id is sent; delete results reach cb through the interceptors.
        SecretApi.DeleteRequest req = new SecretApi.DeleteRequest(mContext);
        req.Id = secretId;
        mService.delete(req,
                transformAndIntercept(new Transformer<SecretApi.DeleteResponse, SecretApi.DeleteResponse>() {
                    @Override
                    public SecretApi.DeleteResponse apply(SecretApi.DeleteResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void block_author(String secretId, String commentId, Callback<SecretApi.BlockAuthorResponse> cb) {
        // Both ids are sent; commentId may name a specific comment within the secret.
        SecretApi.BlockAuthorRequest req = new SecretApi.BlockAuthorRequest(mContext);
        req.CommentId = commentId;
        req.SecretId = secretId;
        mService.block_author(req,
                transformAndIntercept(new Transformer<SecretApi.BlockAuthorResponse, SecretApi.BlockAuthorResponse>() {
                    @Override
                    public SecretApi.BlockAuthorResponse apply(SecretApi.BlockAuthorResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void unlink_all(Callback<SecretApi.UnlinkAllResponse> cb) {
        // No arguments besides the callback; the request carries only what the constructor fills
        // from mContext.
        SecretApi.UnlinkAllRequest req = new SecretApi.UnlinkAllRequest(mContext);
        mService.unlink_all(req,
                transformAndIntercept(new Transformer<SecretApi.UnlinkAllResponse, SecretApi.UnlinkAllResponse>() {
                    @Override
                    public SecretApi.UnlinkAllResponse apply(SecretApi.UnlinkAllResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void report_content(String secretId, String reportReason, Callback<SecretApi.ReportContentResponse> cb) {
        // The secret id goes into Id and the reason text into Reason, unchanged.
        SecretApi.ReportContentRequest req = new SecretApi.ReportContentRequest(mContext);
        req.Id = secretId;
        req.Reason = reportReason;
        mService.report_content(req,
                transformAndIntercept(new Transformer<SecretApi.ReportContentResponse, SecretApi.ReportContentResponse>() {
                    @Override
                    public SecretApi.ReportContentResponse apply(SecretApi.ReportContentResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void comment(String commentCollectionId, String body, Callback<SecretApi.CommentResponse> cb) {
        // commentCollectionId is sent as SecretId, and body as Message.
        SecretApi.CommentRequest req = new SecretApi.CommentRequest(mContext);
        req.SecretId = commentCollectionId;
        req.Message = body;
        mService.comment(req,
                transformAndIntercept(new Transformer<SecretApi.CommentResponse, SecretApi.CommentResponse>() {
                    @Override
                    public SecretApi.CommentResponse apply(SecretApi.CommentResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void like_comment(String commentCollectionId, String commentId, Callback<SecretApi.LikeCommentResponse> cb) {
        // like_comment, unlike_comment, delete_comment and report_comment all send CommentId
        // together with commentCollectionId as SecretId.
        SecretApi.LikeCommentRequest req = new SecretApi.LikeCommentRequest(mContext);
        req.CommentId = commentId;
        req.SecretId = commentCollectionId;
        mService.like_comment(req,
                transformAndIntercept(new Transformer<SecretApi.LikeCommentResponse, SecretApi.LikeCommentResponse>() {
                    @Override
                    public SecretApi.LikeCommentResponse apply(SecretApi.LikeCommentResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void unlike_comment(String commentCollectionId, String commentId, Callback<SecretApi.UnlikeCommentResponse> cb) {
        // Same fields as like_comment.
        SecretApi.UnlikeCommentRequest req = new SecretApi.UnlikeCommentRequest(mContext);
        req.CommentId = commentId;
        req.SecretId = commentCollectionId;
        mService.unlike_comment(req,
                transformAndIntercept(new Transformer<SecretApi.UnlikeCommentResponse, SecretApi.UnlikeCommentResponse>() {
                    @Override
                    public SecretApi.UnlikeCommentResponse apply(SecretApi.UnlikeCommentResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void delete_comment(String commentCollectionId, String commentId, Callback<SecretApi.DeleteCommentResponse> cb) {
        // Same fields as like_comment.
        SecretApi.DeleteCommentRequest req = new SecretApi.DeleteCommentRequest(mContext);
        req.CommentId = commentId;
        req.SecretId = commentCollectionId;
        mService.delete_comment(req,
                transformAndIntercept(new Transformer<SecretApi.DeleteCommentResponse, SecretApi.DeleteCommentResponse>() {
                    @Override
                    public SecretApi.DeleteCommentResponse apply(SecretApi.DeleteCommentResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void report_comment(String commentCollectionId, String commentId, Callback<SecretApi.ReportCommentResponse> cb) {
        // Same fields as like_comment.
        SecretApi.ReportCommentRequest req = new SecretApi.ReportCommentRequest(mContext);
        req.CommentId = commentId;
        req.SecretId = commentCollectionId;
        mService.report_comment(req,
                transformAndIntercept(new Transformer<SecretApi.ReportCommentResponse, SecretApi.ReportCommentResponse>() {
                    @Override
                    public SecretApi.ReportCommentResponse apply(SecretApi.ReportCommentResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void report_chat(String commentCollectionId, String chatSessionId, Callback<SecretApi.ReportChatResponse> cb) {
        // chatSessionId fills ChatSessionId, and commentCollectionId fills SecretId.
        SecretApi.ReportChatRequest req = new SecretApi.ReportChatRequest(mContext);
        req.ChatSessionId = chatSessionId;
        req.SecretId = commentCollectionId;
        mService.report_chat(req,
                transformAndIntercept(new Transformer<SecretApi.ReportChatResponse, SecretApi.ReportChatResponse>() {
                    @Override
                    public SecretApi.ReportChatResponse apply(SecretApi.ReportChatResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void mute_chat(String commentCollectionId, Callback<SecretApi.MuteChatResponse> cb) {
        // mute_chat sends commentCollectionId as Id, while leave_chat sends chatSessionId in the
        // same-named field.
        SecretApi.MuteChatRequest req = new SecretApi.MuteChatRequest(mContext);
        req.Id = commentCollectionId;
        mService.mute_chat(req,
                transformAndIntercept(new Transformer<SecretApi.MuteChatResponse, SecretApi.MuteChatResponse>() {
                    @Override
                    public SecretApi.MuteChatResponse apply(SecretApi.MuteChatResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void leave_chat(String chatSessionId, Callback<SecretApi.LeaveChatResponse> cb) {
        // Only the session id is set.
        SecretApi.LeaveChatRequest req = new SecretApi.LeaveChatRequest(mContext);
        req.Id = chatSessionId;
        mService.leave_chat(req,
                transformAndIntercept(new Transformer<SecretApi.LeaveChatResponse, SecretApi.LeaveChatResponse>() {
                    @Override
                    public SecretApi.LeaveChatResponse apply(SecretApi.LeaveChatResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void reload_promo(String commentCollectionId, Callback<SecretApi.ReloadPromoResponse> cb) {
        // commentCollectionId is sent as ContentId; the service method is named reloadPromo.
        SecretApi.ReloadPromoRequest req = new SecretApi.ReloadPromoRequest(mContext);
        req.ContentId = commentCollectionId;
        mService.reloadPromo(req,
                transformAndIntercept(new Transformer<SecretApi.ReloadPromoResponse, SecretApi.ReloadPromoResponse>() {
                    @Override
                    public SecretApi.ReloadPromoResponse apply(SecretApi.ReloadPromoResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void notifications(Callback<SecretApi.NotificationsResponse> cb) {
        // notifications and mark_notifications_read carry no caller data.
        SecretApi.NotificationsRequest req = new SecretApi.NotificationsRequest(mContext);
        mService.notifications(req,
                transformAndIntercept(new Transformer<SecretApi.NotificationsResponse, SecretApi.NotificationsResponse>() {
                    @Override
                    public SecretApi.NotificationsResponse apply(SecretApi.NotificationsResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void mark_notifications_read(Callback<SecretApi.MarkNotificationsReadResponse> cb) {
        // Same pattern as notifications.
        SecretApi.MarkNotificationsReadRequest req = new SecretApi.MarkNotificationsReadRequest(mContext);
        mService.mark_notifications_read(req,
                transformAndIntercept(new Transformer<SecretApi.MarkNotificationsReadResponse, SecretApi.MarkNotificationsReadResponse>() {
                    @Override
                    public SecretApi.MarkNotificationsReadResponse apply(SecretApi.MarkNotificationsReadResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void mark_read(String[] read_tokens, Callback<SecretApi.MarkReadResponse> cb) {
        // The array is stored by reference; an empty or null array is passed through without a
        // check.
        SecretApi.MarkReadRequest req = new SecretApi.MarkReadRequest(mContext);
        req.ReadTokens = read_tokens;
        mService.mark_read(req,
                transformAndIntercept(new Transformer<SecretApi.MarkReadResponse, SecretApi.MarkReadResponse>() {
                    @Override
                    public SecretApi.MarkReadResponse apply(SecretApi.MarkReadResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void invite_contacts(SecretApi.OpaqueContact[] contacts, String commentCollectionId,
                                Callback<SecretApi.InviteResponse> cb) {
        // Contacts and the secret id are sent together in one request.
        SecretApi.InviteRequest req = new SecretApi.InviteRequest(mContext);
        req.Contacts = contacts;
        req.SecretId = commentCollectionId;
        mService.invite_contacts(req,
                transformAndIntercept(new Transformer<SecretApi.InviteResponse, SecretApi.InviteResponse>() {
                    @Override
                    public SecretApi.InviteResponse apply(SecretApi.InviteResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void add_phone_number(String phoneNumber, Callback<SecretApi.AddPhoneNumberResponse> cb) {
        // This is the older phone request; v3_request_phone_verification reaches a service method
        // of the same name with a different request type.
        SecretApi.AddPhoneNumberRequest req = new SecretApi.AddPhoneNumberRequest(mContext);
        req.PhoneNumber = phoneNumber;
        mService.add_phone_number(req,
                transformAndIntercept(new Transformer<SecretApi.AddPhoneNumberResponse, SecretApi.AddPhoneNumberResponse>() {
                    @Override
                    public SecretApi.AddPhoneNumberResponse apply(SecretApi.AddPhoneNumberResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void add_email(String email, Callback<SecretApi.AddEmailResponse> cb) {
        // The email is sent as given, without validation.
        SecretApi.AddEmailRequest req = new SecretApi.AddEmailRequest(mContext);
        req.Email = email;
        mService.add_email(req,
                transformAndIntercept(new Transformer<SecretApi.AddEmailResponse, SecretApi.AddEmailResponse>() {
                    @Override
                    public SecretApi.AddEmailResponse apply(SecretApi.AddEmailResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void answer_poll(String answerId, String secretId, Callback<SecretApi.AnswerResponse> cb) {
        // The client method answer_poll calls the service method answer; answerId and secretId
        // fill AnswerId and SecretId.
        SecretApi.AnswerRequest req = new SecretApi.AnswerRequest(mContext);
        req.AnswerId = answerId;
        req.SecretId = secretId;
        mService.answer(req,
                transformAndIntercept(new Transformer<SecretApi.AnswerResponse, SecretApi.AnswerResponse>() {
                    @Override
                    public SecretApi.AnswerResponse apply(SecretApi.AnswerResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void post_warning(PendingSecretPost pendingSecret, Callback<SecretApi.PostWarningResponse> cb) {
        // Unlike post, HasImage here comes from hasImage() rather than getImageSelected(), and no
        // image bytes are read or sent; only the message, faces and image type travel with the
        // flag.
        SecretApi.PostWarningRequest req = new SecretApi.PostWarningRequest(mContext);
        req.Message = pendingSecret.message;
        req.Faces = pendingSecret.faces;
        req.HasImage = pendingSecret.hasImage();
        req.ImageType = pendingSecret.getImageTypeString();
        mService.post_warning(req,
                transformAndIntercept(new Transformer<SecretApi.PostWarningResponse, SecretApi.PostWarningResponse>() {
                    @Override
                    public SecretApi.PostWarningResponse apply(SecretApi.PostWarningResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void image_search(String message, String query, Callback<SecretApi.ImageSearchResponse> cb) {
        // message and query are both sent.
        SecretApi.ImageSearchRequest req = new SecretApi.ImageSearchRequest(mContext);
        req.Message = message;
        req.Query = query;
        mService.image_search(req,
                transformAndIntercept(new Transformer<SecretApi.ImageSearchResponse, SecretApi.ImageSearchResponse>() {
                    @Override
                    public SecretApi.ImageSearchResponse apply(SecretApi.ImageSearchResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void list_spaces(ClientLocation location, Callback<SecretApi.ListSpacesResponse> cb) {
        // Only the location is set.
        SecretApi.ListSpacesRequest req = new SecretApi.ListSpacesRequest(mContext);
        req.Location = location;
        mService.list_spaces(req,
                transformAndIntercept(new Transformer<SecretApi.ListSpacesResponse, SecretApi.ListSpacesResponse>() {
                    @Override
                    public SecretApi.ListSpacesResponse apply(SecretApi.ListSpacesResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void fetch_streams(String commentCollectionId, String StreamId,
                              ClientLocation location, Callback<SecretApi.FetchStreamsResponse> cb) {
        // commentCollectionId fills Id and StreamId fills StreamId, with location sent alongside.
        SecretApi.FetchStreamsRequest req = new SecretApi.FetchStreamsRequest(mContext);
        req.Id = commentCollectionId;
        req.Location = location;
        req.StreamId = StreamId;
        mService.fetch_streams(req,
                transformAndIntercept(new Transformer<SecretApi.FetchStreamsResponse, SecretApi.FetchStreamsResponse>() {
                    @Override
                    public SecretApi.FetchStreamsResponse apply(SecretApi.FetchStreamsResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void get_updates(Callback<SecretApi.GetUpdatesResponse> cb) {
        // No caller data; the request is built from mContext only.
        SecretApi.GetUpdatesRequest req = new SecretApi.GetUpdatesRequest(mContext);
        mService.get_updates(req,
                transformAndIntercept(new Transformer<SecretApi.GetUpdatesResponse, SecretApi.GetUpdatesResponse>() {
                    @Override
                    public SecretApi.GetUpdatesResponse apply(SecretApi.GetUpdatesResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void hello(String registration_id, String selectedCountryCode, ClientLocation location,
                      String lastStatusId, Callback<SecretApi.HelloResponse> cb) {
        // registration_id is sent as UserId and lastStatusId as SessionId, alongside location and
        // selectedCountryCode.
        SecretApi.HelloRequest req = new SecretApi.HelloRequest(mContext);
        req.UserId = registration_id;
        req.Location = location;
        req.SelectedCountryCode = selectedCountryCode;
        req.SessionId = lastStatusId;
        mService.hello(req,
                transformAndIntercept(new Transformer<SecretApi.HelloResponse, SecretApi.HelloResponse>() {
                    @Override
                    public SecretApi.HelloResponse apply(SecretApi.HelloResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void exploreSpaces(ClientLocation location, Callback<SecretApi.ExploreSpacesResponse> cb) {
        // The client method exploreSpaces maps to the service method explore_spaces.
        SecretApi.ExploreSpacesRequest req = new SecretApi.ExploreSpacesRequest(mContext);
        req.Location = location;
        mService.explore_spaces(req, transformAndIntercept(new Transformer<SecretApi.ExploreSpacesResponse, SecretApi.ExploreSpacesResponse>() {
            @Override
            public SecretApi.ExploreSpacesResponse apply(SecretApi.ExploreSpacesResponse exploreSpacesResponse) {
                return exploreSpacesResponse;
            }
        }, (cb)));
    }

    @Override
    public void showChat(String socketId, String secretId, String commentId, Callback<SecretApi.StartChatResponse> cb) {
        // showChat calls the service's start_chat; socketId comes from the caller here, not from
        // the reflective lookup the other chat methods use.
        SecretApi.StartChatRequest request = new SecretApi.StartChatRequest(mContext);
        request.SecretId = secretId;
        request.SocketId = socketId;
        request.CommentId = commentId;
        mService.start_chat(request, transformAndIntercept(new Transformer<SecretApi.StartChatResponse, SecretApi.StartChatResponse>() {
            @Override
            public SecretApi.StartChatResponse apply(SecretApi.StartChatResponse response) {
                return response;
            }
        }, (cb)));
    }

    @Override
    public void openChat(String socketId, String sessionId, boolean bool, Callback<SecretApi.OpenChatResponse> cb) {
        // openChat calls open_chat, with the boolean argument sent as View.
        SecretApi.OpenChatRequest request = new SecretApi.OpenChatRequest(mContext);
        request.SessionId = sessionId;
        request.SocketId = socketId;
        request.View = bool;
        mService.open_chat(request, transformAndIntercept(new Transformer<SecretApi.OpenChatResponse, SecretApi.OpenChatResponse>() {
            @Override
            public SecretApi.OpenChatResponse apply(SecretApi.OpenChatResponse response) {
                return response;
            }
        }, (cb)));
    }

    @Override
    public void sendMessage(String str, String strArray, Uri strImage, Callback<SecretApi.SendMessageResponse> cb) throws Throwable {
        // strArray, a single String, is sent as SessionId; str is used only as the message text.
        SecretApi.SendMessageRequest request = new SecretApi.SendMessageRequest(this.mContext);
        request.SessionId = strArray;
        Context request1 = this.mContext;
        Object request2;
        try {
            // The first of two reflective calls that produce the SocketId. It invokes a static
            // method of o.kb with a null receiver and mContext as argument. If the call fails with
            // a wrapped exception, getCause unwraps it so the caller gets the underlying
            // Throwable; a failure with no cause is rethrown as is. The method has not yet touched
            // cb at this point.
            request2 = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, new Object[]{request1});
        } catch (Throwable throwable) {
            throw throwable.getCause() != null ? throwable.getCause() : throwable;
        }
        String socketId;
        try {
            // The second reflective call takes no arguments and runs on the object returned above.
            // Its result is cast to String inside the try, so a wrong type surfaces as a thrown
            // ClassCastException rather than reaching the request.
            socketId = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb", null).invoke(request2, null);
        } catch (Throwable throwable) {
            throw throwable.getCause() != null ? throwable.getCause() : throwable;
        }
        // Set before the image branch, so SocketId is filled whether the message is text or image.
        request.SocketId = socketId;
        // An image replaces the text: when strImage is non-null, str is ignored and only ImageData
        // is set. If the file cannot be read, the stack trace is printed, nothing is sent and
        // cb.failure receives the error.
        if (strImage != null) {
            // The Uri path must name a readable local file; its whole content is loaded and
            // encoded with Base64.DEFAULT.
            File request3 = new File(strImage.getPath());
            try {
                byte[] imageBytes = Files.toByteArray(request3);
                request.ImageData = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
                cb.failure(RetrofitError.unexpectedError(null, e));
                return;
            }
        } else {
            request.Message = str;
        }

        // Reached only after the socket lookup succeeded and, for an image, the file was encoded.
        this.mService.send_message(request, transformAndIntercept(new Transformer<SecretApi.SendMessageResponse, SecretApi.SendMessageResponse>() {
            @Override
            public SecretApi.SendMessageResponse apply(SecretApi.SendMessageResponse response) {
                return response;
            }
        }, (cb)));
    }


    @Override
    public void typing(String chatId, Callback<SecretApi.TypingResponse> cb) throws Throwable {
        // typing fills SessionId from chatId and then gets SocketId through the same two
        // reflective calls as sendMessage, with the same unwrapping of exceptions.
        SecretApi.TypingRequest request = new SecretApi.TypingRequest(this.mContext);
        request.SessionId = chatId;
        Context request1 = this.mContext;
        Object socketSource;
        try {
            // This is a static call with mContext; its result is the receiver for the next call.
            socketSource = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, new Object[]{request1});
        } catch (Throwable throwable) {
            throw throwable.getCause() != null ? throwable.getCause() : throwable;
        }
        String request2;
        try {
            // The no-argument call returns the string stored as SocketId.
            request2 = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb", null).invoke(socketSource, null);
        } catch (Throwable throwable) {
            throw throwable.getCause() != null ? throwable.getCause() : throwable;
        }
        request.SocketId = request2;
        // Sent only if both reflective calls returned; any exception from them leaves through the
        // throws clause, and cb is never called.
        mService.typing(request, transformAndIntercept(new Transformer<SecretApi.TypingResponse, SecretApi.TypingResponse>() {
            @Override
            public SecretApi.TypingResponse apply(SecretApi.TypingResponse typingResponse) {
                return typingResponse;
            }
        }, (cb)));
    }
    @Override
    public void getChatList(
                            Callback<SecretApi.ChatListResponse> cb
    ) {
        // The request carries only what the constructor fills from mContext; the service method is
        // chat_list.
        SecretApi.ChatListRequest request = new
                SecretApi.ChatListRequest(mContext);
        mService.chat_list(request, transformAndIntercept(new Transformer<SecretApi.ChatListResponse, SecretApi.ChatListResponse>() {
            @Override
            public SecretApi.ChatListResponse apply(SecretApi.ChatListResponse response) {
                return response;
            }
        }, (cb)));
    }

    @Override
    public void streams(Callback<SecretApi.StreamsResponse> cb) {
        // Only the callback is supplied; the request comes from mContext.
        SecretApi.StreamsRequest req = new SecretApi.StreamsRequest(mContext);
        mService.streams(req,
                transformAndIntercept(new Transformer<SecretApi.StreamsResponse, SecretApi.StreamsResponse>() {
                    @Override
                    public SecretApi.StreamsResponse apply(SecretApi.StreamsResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void v3_request_phone_verification(String phoneNumber, String countryCode, boolean callMeMaybe,
                                              Callback<SecretApi.V3AddPhoneNumberResponse> cb) {
        // phoneNumber, countryCode and callMeMaybe are copied into the V3 request.
        SecretApi.V3AddPhoneNumberRequest req = new SecretApi.V3AddPhoneNumberRequest(mContext);
        req.PhoneNumber = phoneNumber;
        req.CountryCode = countryCode;
        req.CallMeMaybe = callMeMaybe;
        // This calls the same service method name as add_phone_number with a V3 request and
        // response type, so the service must provide both signatures.
        mService.add_phone_number(req,
                transformAndIntercept(new Transformer<SecretApi.V3AddPhoneNumberResponse, SecretApi.V3AddPhoneNumberResponse>() {
                    @Override
                    public SecretApi.V3AddPhoneNumberResponse apply(SecretApi.V3AddPhoneNumberResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void v3_send_phone_verification_code(String phoneNumber, String countryCode, String code,
                                                Callback<SecretApi.V3VerifyPhoneNumberResponse> cb) {
        // The three arguments fill PhoneNumber, CountryCode and VerificationCode; the service
        // method is verify_phone_number.
        SecretApi.V3VerifyPhoneNumberRequest req = new SecretApi.V3VerifyPhoneNumberRequest(mContext);
        req.PhoneNumber = phoneNumber;
        req.CountryCode = countryCode;
        req.VerificationCode = code;
        mService.verify_phone_number(req,
                transformAndIntercept(new Transformer<SecretApi.V3VerifyPhoneNumberResponse, SecretApi.V3VerifyPhoneNumberResponse>() {
                    @Override
                    public SecretApi.V3VerifyPhoneNumberResponse apply(SecretApi.V3VerifyPhoneNumberResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void open_space(String spaceId, long openDuration, Callback<SecretApi.OpenSpaceResponse> cb) {
        // openDuration is sent as the long OpenTime; this code sets no unit and does not convert
        // it.
        SecretApi.OpenSpaceRequest req = new SecretApi.OpenSpaceRequest(mContext);
        req.SpaceId = spaceId;
        req.OpenTime = openDuration;
        mService.open_space(req,
                transformAndIntercept(new Transformer<SecretApi.OpenSpaceResponse, SecretApi.OpenSpaceResponse>() {
                    @Override
                    public SecretApi.OpenSpaceResponse apply(SecretApi.OpenSpaceResponse t) {
                        return t;
                    }
                }, (cb)));
    }

    @Override
    public void chat_screenshot(String sessionId, Callback<SecretApi.ChatScreenshotResponse> cb) throws Throwable {
        // sessionId fills SessionId; SocketId then comes from the same reflective sequence as
        // sendMessage and typing.
        SecretApi.ChatScreenshotRequest request = new SecretApi.ChatScreenshotRequest(this.mContext);
        request.SessionId = sessionId;
        Context request1 = this.mContext;
        Object socketSource;
        try {
            // This static call receives mContext, and its result is the receiver for the next
            // call.
            socketSource = ReflectLoader.loadClass("o.kb").getMethod("\u02ca", Context.class).invoke(null, new Object[]{request1});
        } catch (Throwable throwable) {
            throw throwable.getCause() != null ? throwable.getCause() : throwable;
        }
        String request2;
        try {
            // The string returned here is the SocketId; a non-String result throws before the
            // request is sent.
            request2 = (String) ReflectLoader.loadClass("o.kb").getMethod("\u02cb", null).invoke(socketSource, null);
        } catch (Throwable throwable) {
            throw throwable.getCause() != null ? throwable.getCause() : throwable;
        }
        request.SocketId = request2;
        // Sent only if both reflective calls succeeded.
        mService.chat_screenshot(request, transformAndIntercept(new Transformer<SecretApi.ChatScreenshotResponse, SecretApi.ChatScreenshotResponse>() {
            @Override
            public SecretApi.ChatScreenshotResponse apply(SecretApi.ChatScreenshotResponse response) {
                return response;
            }
        }, (cb)));
    }
    @Override
    public void list_all_spaces(ClientLocation location, Callback<SecretApi.ListAllSpacesResponse> cb) {
        // Same shape as list_spaces but with its own request type and the list_all_spaces service
        // method.
        SecretApi.ListAllSpacesRequest req = new SecretApi.ListAllSpacesRequest(mContext);
        req.Location = location;
        mService.list_all_spaces(req,
                transformAndIntercept(new Transformer<SecretApi.ListAllSpacesResponse, SecretApi.ListAllSpacesResponse>() {
                    @Override
                    public SecretApi.ListAllSpacesResponse apply(SecretApi.ListAllSpacesResponse listAllSpacesResponse) {
                        return listAllSpacesResponse;
                    }
                }, (cb)));
    }
    @Override
    public void dismiss(String secretId, Callback<SecretApi.DismissSecretResponse> cb) {
        // The secret id is sent as Id; the service method is dismiss.
        SecretApi.DismissSecretRequest request = new SecretApi.DismissSecretRequest(mContext);
        request.Id = secretId;
        mService.dismiss(request,
                transformAndIntercept(new Transformer<SecretApi.DismissSecretResponse, SecretApi.DismissSecretResponse>() {
                    @Override
                    public SecretApi.DismissSecretResponse apply(SecretApi.DismissSecretResponse dismissSecretResponse) {
                        return dismissSecretResponse;
                    }
                }, (cb)));
    }
    @Override
    public void chat_image_seen(String imageUrl,
                                String sessionId,
                                String socketId,
                                Callback<SecretApi.ChatImageSeenResponse> cb
    ) {
        // All three values, including socketId, come from the caller; this chat call skips the
        // reflective socket lookup.
        SecretApi.ChatImageSeenRequest request = new SecretApi.ChatImageSeenRequest(mContext);
        request.ImageUrl = imageUrl;
        request.SessionId = sessionId;
        request.SocketId = socketId;
        mService.chat_image_seen(request, transformAndIntercept(new Transformer<SecretApi.ChatImageSeenResponse, SecretApi.ChatImageSeenResponse>() {
            @Override
            public SecretApi.ChatImageSeenResponse apply(SecretApi.ChatImageSeenResponse response) {
                return response;
            }
        }, (cb)));
    }

    /**
     * Adapts a Callback<R> into a Callback<A>. On success it applies the transformer and forwards
     * the result with the original Response. If apply throws, forward.success is not called and
     * the exception leaves success().
     */
    private static <A, R> Callback<A> transformCallback(
            final Transformer<A, R> transformer, final Callback<R> forward) {
        // It is built fresh for each call and holds only the transformer and forward, which the
        // two final parameters allow the anonymous class to capture.
        return new Callback<A>() {
            @Override
            public void success(A t, Response response) {
                forward.success(transformer.apply(t), response);
            }

            @Override
            public void failure(RetrofitError e) {
                // Failures skip the transformer, since there is no value to convert, and pass the
                // same RetrofitError object on.
                forward.failure(e);
            }
        };
    }

    /**
     * It is an inner class rather than a static one, so it reads mResponseInterceptors from the
     * SecretClient that created it, when the reply arrives.
     */
    class InterceptingCallback<T> implements Callback<T> {
        /**
         * The callback that runs after all interceptors; in this class it is always the caller's
         * cb.
         */
        private final Callback<T> next;

        InterceptingCallback(Callback<T> next) {
            this.next = next;
        }

        @Override
        public void success(T t, Response response) {
            // Interceptors run in list order, one after another. With an empty list the loop body
            // never runs, and the response goes straight to next.
            for(Object i : mResponseInterceptors) {
                try {
                    // Logged before each call, so the log shows which interceptor was running even
                    // when its call fails.
                    Logger.logWarning("ResponseInterceptor", "running success() for interceptor: " + i.getClass());
                    try {
                        // Looks up the o.km method that takes an Object and a Response, then
                        // invokes it on the interceptor i with the value and the Response. The
                        // class and method are looked up again on every iteration.
                        ReflectLoader.loadClass("o.km").getMethod("\u02ca", new Class[]{Object.class, Response.class}).invoke(i, new Object[]{t, response});
                    } catch (Throwable throwable) {
                        // Unwraps the cause of a failed invocation and rethrows it. The outer
                        // catch then logs it, so one failing interceptor does not stop the rest.
                        throw throwable.getCause() != null ? throwable.getCause() : throwable;
                    }
                } catch (Throwable e) {
                    // Any Throwable is logged with the interceptor's class and then dropped; the
                    // loop continues with the next element.
                    Logger.logWarningWithThrowable("ResponseInterceptor", "Exception running success() for interceptor: " + i.getClass(), e);
                }
            }
            // Runs after every interceptor has been tried, including any that threw, so
            // interceptors cannot keep a success from reaching the caller.
            next.success(t, response);
        }

        @Override
        public void failure(RetrofitError e) {
            // The failure path logs nothing before each call, unlike success, and logs only when
            // an interceptor throws.
            for(Object i : mResponseInterceptors) {
                try {
                    // Uses the same-named o.km method, looked up with a single RetrofitError
                    // parameter, and invokes it on each interceptor with the error.
                    ReflectLoader.loadClass("o.km").getMethod("\u02ca", new Class[]{RetrofitError.class}).invoke(i, new Object[]{e});
                } catch (Throwable throwable1) {
                    try {
                        // Throwing and catching at once is how the cause is unwrapped before
                        // logging; no exception leaves the loop.
                        throw throwable1.getCause() != null ? throwable1.getCause() : throwable1;
                    } catch (Throwable cause) {
                        Logger.logWarningWithThrowable("ResponseInterceptor", "Exception running failure() for interceptor: " + i.getClass(), cause);
                    }

                }
            }

            // Called after all interceptors with the same error object, whatever they did.
            next.failure(e);
        }
    }
}
