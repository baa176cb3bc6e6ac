/*
 * Declares the client's HTTP API as a Retrofit interface. Each method POSTs its request object as
 * the body to a fixed path under /_/ and hands the decoded reply to a Callback, so a call returns
 * at once and its result arrives later. Every request type extends SlyRequest, whose constructor
 * fills a Headers block from the shared SessionManager session, a fresh nonce and a client tag, so
 * each request must be built with a Context. Every reply type extends SlyResponse and carries
 * ErrorCode and ErrorMessage beside its own fields, while plain nested classes such as Overlay,
 * OpaqueContact and the config and stats types are payload pieces used inside requests and
 * replies.
 */
package ly.secret.android.api;

import android.content.Context;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.ClientNotification;
import ly.secret.android.model.Face;
import ly.secret.android.model.Image;
import ly.secret.android.model.Popup;
import ly.secret.android.model.Promo;
import ly.secret.android.model.PromoArguments;
import ly.secret.android.model.RateAppCopy;
import ly.secret.android.model.SecretComment;
import ly.secret.android.model.SecretPost;
import ly.secret.android.model.SecretUser;

import o.AppInfo;
import o.RandomStrings;
import o.JsonField;
import o.SessionManager;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit builds the implementation from these annotations, and a method name need not match its
 * path: forgot_password posts to request-password-change and post_warning posts to verify-post.
 */
public interface SecretService {
    @POST("/_/login") abstract void login(@Body LoginRequest request, Callback<LoginResponse> cb);
    @POST("/_/auth") abstract void auth(@Body AuthRequest request, Callback<AuthResponse> cb);
    @POST("/_/comment") abstract void comment(@Body CommentRequest request, Callback<CommentResponse> cb);
    @POST("/_/like") abstract void like(@Body LikeRequest request, Callback<LikeResponse> cb);
    @POST("/_/unlike") abstract void unlike(@Body UnlikeRequest request, Callback<UnlikeResponse> cb);
    @POST("/_/delete") abstract void delete(@Body DeleteRequest request, Callback<DeleteResponse> cb);
    @POST("/_/report-content") abstract void report_content(@Body ReportContentRequest request, Callback<ReportContentResponse> cb);
    @POST("/_/unlink-all") abstract void unlink_all(@Body UnlinkAllRequest request, Callback<UnlinkAllResponse> cb);
    @POST("/_/block-author") abstract void block_author(@Body BlockAuthorRequest request, Callback<BlockAuthorResponse> cb);
    @POST("/_/report-comment") abstract void report_comment(@Body ReportCommentRequest request, Callback<ReportCommentResponse> cb);
    @POST("/_/like-comment") abstract void like_comment(@Body LikeCommentRequest request, Callback<LikeCommentResponse> cb);
    @POST("/_/unlike-comment") abstract void unlike_comment(@Body UnlikeCommentRequest request, Callback<UnlikeCommentResponse> cb);
    @POST("/_/delete-comment") abstract void delete_comment(@Body DeleteCommentRequest request, Callback<DeleteCommentResponse> cb);
    @POST("/_/notifications") abstract void notifications(@Body NotificationsRequest request, Callback<NotificationsResponse> cb);
    @POST("/_/mark-notifications-read") abstract void mark_notifications_read(@Body MarkNotificationsReadRequest request, Callback<MarkNotificationsReadResponse> cb);
    @POST("/_/mark-read") abstract void mark_read(@Body MarkReadRequest request, Callback<MarkReadResponse> cb);
    @POST("/_/dismiss") abstract void dismiss(@Body DismissRequest request, Callback<DismissResponse> cb);
    @POST("/_/reload-promo") abstract void reloadPromo(@Body ReloadPromoRequest request, Callback<ReloadPromoResponse> cb);
    /**
     * dismissPromo reuses DismissRequest and DismissResponse, so both dismiss calls send the same
     * Id field and differ only by path.
     */
    @POST("/_/dismiss-promo") abstract void dismissPromo(@Body DismissRequest request, Callback<DismissResponse> cb);
    @POST("/_/resend-phone-verification") abstract void resendPhoneVerification(@Body ResendPhoneVerificationRequest request, Callback<ResendPhoneVerificationResponse> cb);
    @POST("/_/resend-email-verification") abstract void resendEmailVerification(@Body ResendEmailVerificationRequest request, Callback<ResendEmailVerificationResponse> cb);
    @POST("/_/signup") abstract void signup(@Body SignupRequest request, Callback<SignupResponse> cb);
    /**
     * stream sends one FeedRequest, while multiStream wraps two FeedRequests in a single
     * MultiFeedRequest and gets a FeedResponse back for each.
     */
    @POST("/_/stream") abstract void stream(@Body FeedRequest request, Callback<FeedResponse> cb);
    @POST("/_/open") abstract void open(@Body OpenRequest request, Callback<OpenResponse> cb);
    @POST("/_/post") abstract void post(@Body PostRequest request, Callback<PostResponse> cb);
    @POST("/_/connect-contacts") abstract void connect_contacts(@Body ConnectContactsRequest request, Callback<ConnectContactsResponse> cb);
    @POST("/_/request-password-change") abstract void forgot_password(@Body RequestPasswordChangeRequest request, Callback<RequestPasswordChangeResponse> cb);
    @POST("/_/logout") abstract void logout(@Body LogoutRequest request, Callback<LogoutResponse> cb);
    @POST("/_/invite-contacts") abstract void invite_contacts(@Body InviteRequest request, Callback<InviteResponse> cb);
    @POST("/_/add-phone-number") abstract void add_phone_number(@Body AddPhoneNumberRequest request, Callback<AddPhoneNumberResponse> cb);
    @POST("/_/add-email") abstract void add_email(@Body AddEmailRequest request, Callback<AddEmailResponse> cb);
    @POST("/_/fb-login") abstract void fb_login(@Body FbLoginRequest request, Callback<FbLoginResponse> cb);
    @POST("/_/answer") abstract void answer(@Body AnswerRequest request, Callback<AnswerResponse> cb);
    @POST("/_/stream-ready") abstract void stream_ready(@Body StreamReadyRequest request, Callback<StreamReadyResponse> cb);
    @POST("/_/tickle") abstract void tickle(@Body TickleRequest request, Callback<TickleResponse> cb);
    @POST("/_/update-location") abstract void update_location(@Body UpdateLocationRequest request, Callback<UpdateLocationResponse> cb);
    @POST("/_/verify-post") abstract void post_warning(@Body PostWarningRequest request, Callback<PostWarningResponse> cb);
    @POST("/_/image-search") abstract void image_search(@Body ImageSearchRequest request, Callback<ImageSearchResponse> cb);
    @POST("/_/multi-stream") abstract void multiStream(@Body MultiFeedRequest request, Callback<MultiFeedResponse> cb);
    @POST("/_/subscribe") abstract void subscribe(@Body SubscribeRequest request, Callback<SubscribeResponse> cb);
    @POST("/_/unsubscribe") abstract void unsubscribe(@Body UnsubscribeRequest request, Callback<UnsubscribeResponse> cb);

    class ImageSearchResponse extends SlyResponse {
        public Image[] Images;
    }

    /**
     * Query and Message have no setters and default to package access, so only code in this
     * package can fill them before sending.
     */
    class ImageSearchRequest extends SlyRequest {
        String Query;
        String Message;

        public ImageSearchRequest(Context context) {
            super(context);
        }
    }

    /**
     * Reply to post_warning. PreventPosting is a primitive boolean, so it reads false unless the
     * reply sets it.
     */
    class PostWarningResponse extends SlyResponse {
        public boolean PreventPosting;
        public String Message;
        public String Title;
        public String ProceedButtonText;
        public String CancelButtonText;
        public String SegmentId;
    }

    /**
     * Carries the same Message, ImageType, HasImage and Faces fields as PostRequest, but no
     * ImageData, ImageId or location.
     */
    class PostWarningRequest extends SlyRequest {
        String Message;
        String ImageType;
        boolean HasImage;
        Face[] Faces;

        public PostWarningRequest(Context context) {
            super(context);
        }
    }

    class AnswerResponse extends SlyResponse {
    }

    class AnswerRequest extends SlyRequest {
        String AnswerId;
        String SecretId;

        public AnswerRequest(Context context) {
            super(context);
        }
    }

    /**
     * longLivedToken has no getter, so only code in this package can read it; the other two fields
     * are read through getters.
     */
    class FbLoginResponse extends SlyResponse {
        @JsonField(value = "CurrentUser")
        SecretUser currentUser;

        @JsonField(value = "LongLivedToken")
        String longLivedToken;

        @JsonField(value = "UnrecognizedDeviceId")
        boolean unrecognizedDeviceId;

        public SecretUser getCurrentUser() {
            return currentUser;
        }

        public boolean isUnrecognizedDeviceId() {
            return unrecognizedDeviceId;
        }
    }

    /**
     * source is a plain String, and nothing in this class limits it to the five SOURCE_ constants
     * below.
     */
    class FbLoginRequest extends SlyRequest {

        @JsonField(value = "PreferredLanguage")
        String preferredLanguage;

        @JsonField(value = "SelectedCountryCode")
        String selectedCountryCode;

        @JsonField(value = "AccessToken")
        String accessToken;

        @JsonField(value = "UserId")
        String userId;

        /**
         * expiry is a primitive long, so it is sent as 0 when never set.
         */
        @JsonField(value = "Expiry")
        long expiry;

        /**
         * installId and deviceId are public while the other fields have package access, so code
         * outside this package can set only these two directly.
         */
        @JsonField(value = "InstallId")
        public String installId;

        @JsonField(value = "DeviceId")
        public String deviceId;

        @JsonField(value = "Connect")
        boolean connect;

        public static final String SOURCE_PROMO = "promo";
        public static final String SOURCE_LOGIN = "login";
        public static final String SOURCE_SIGNUP = "signup";
        public static final String SOURCE_SETTINGS = "settings";
        public static final String SOURCE_OVERLAY = "overlay";

        @JsonField(value = "Source")
        String source;

        public FbLoginRequest(Context context) {
            super(context);
        }
    }

    class AddEmailResponse extends SlyResponse {
    }

    class AddEmailRequest extends SlyRequest {
        public String Email;

        public AddEmailRequest(Context context) {
            super(context);
        }
    }

    class AddPhoneNumberResponse extends SlyResponse {
    }

    class AddPhoneNumberRequest extends SlyRequest {
        public String PhoneNumber;

        public AddPhoneNumberRequest(Context context) {
            super(context);
        }
    }

    class InviteResponse extends SlyResponse {
    }

    /**
     * Contacts uses the same OpaqueContact shape as ConnectContactsRequest, next to the SecretId
     * of a single post.
     */
    class InviteRequest extends SlyRequest {
        public String SecretId;
        public OpaqueContact[] Contacts;

        public InviteRequest(Context context) {
            super(context);
        }
    }

    /**
     * All three fields have package access and are read through getters; when the reply leaves
     * them out, they keep the Java defaults false, false and 0.
     */
    class StreamReadyResponse extends SlyResponse {
        boolean Ready;
        boolean CountComplete;
        int NumFriends;

        public boolean isReady() {
            return Ready;
        }

        public int getNumFriends() {
            return NumFriends;
        }

        public boolean isCountComplete() {
            return CountComplete;
        }
    }

    /**
     * StatusId is the only field and is set through setStatusId. ConnectContactsResponse exposes a
     * field of the same name through getStatusId.
     */
    class StreamReadyRequest extends SlyRequest {
        String StatusId;

        public StreamReadyRequest(Context context) {
            super(context);
        }

        public void setStatusId(String statusId) {
            this.StatusId = statusId;
        }
    }

    /**
     * Every flag is a primitive boolean, so any flag the reply omits reads as false.
     */
    class ClientExperiments {
        public boolean ShareSecrets;

        public boolean DisableCamera;
        public boolean DisableGallery;
        public boolean EnablePolls;
        public boolean SocialInvitesEnabled;
    }

    /**
     * Counters are primitive ints and the two verified flags are primitive booleans, so anything
     * the reply omits reads as 0 or false.
     */
    class ClientUserStats {
        public int HeartsGiven;
        public int HeartsReceived;
        public int PostsCreated;
        public int PostsRead;
        public int ReadsReceived;
        public int IncomingEdges;
        public int OutgoingEdges;
        public int AllEdges;
        public int CommentsCreated;
        public int CommentsReceived;
        public int CommentHeartsGiven;
        public int CommentHeartsReceived;
        public int SharedEdges;
        public boolean PhoneVerified;
        public boolean EmailVerified;
    }

    /**
     * SocialInvitesEnabled here is a separate field from the one of the same name in
     * ClientExperiments; the two are reached through getConfig and getX respectively.
     */
    class ClientConfig {
        public boolean SocialInvitesEnabled;
    }

    /**
     * Gathers session-wide state into one reply: the current user, config, experiment flags under
     * X, user stats under SP, the notification count, app update fields, country codes, a nested
     * strings map and a Popup.
     */
    class TickleResponse extends SlyResponse {

        SecretUser CurrentUser;

        ClientConfig Config;

        int NotificationCount;
        ClientExperiments X;
        ClientUserStats SP;
        boolean SyncContacts;
        /**
         * The sync and app update fields have no getters, so only code in this package can read
         * them.
         */
        String AppUpdateUrl;
        String AppUpdateVersion;
        boolean AppUpdateForce;


        @JsonField(value = "CountryCodes")
        public String[] CountryCodes;

        /**
         * strings is a two-level map: each outer String key maps to an inner map of String to
         * String.
         */
        @JsonField(value = "Strings")
        public HashMap<String, HashMap<String, String>> strings;

        public SecretUser getCurrentUser() {
            return CurrentUser;
        }

        public int getNotificationCount() {
            return NotificationCount;
        }

        public ClientExperiments getX() {
            return X;
        }

        public ClientUserStats getSP() {
            return SP;
        }

        public ClientConfig getConfig() {
            return Config;
        }

        public String[] getCountryCodes() {
            return CountryCodes;
        }

        /**
         * getDenName and getDenTag both return null when CurrentUser is missing and also when the
         * user's own field is null, so a caller cannot tell these cases apart.
         */
        public String getDenName() {
            if (CurrentUser != null) {
                return CurrentUser.DenName;
            }
            return null;
        }

        public String getDenTag() {
            if (CurrentUser != null) {
                return CurrentUser.DenTag;
            }
            return null;
        }

        public Popup Popup;
    }

    /**
     * All five fields are private and set only through the setters below; any setter that is never
     * called leaves its field null in the request.
     */
    class TickleRequest extends SlyRequest {
        private String GcmDeviceToken;
        private ClientLocation Location;
        private String MatchedLanguage;
        private String PreferredLanguage;

        private String DeviceIdentifier;

        public TickleRequest(Context context) {
            super(context);
        }

        public void setGcmDeviceToken(String gcmDeviceToken) {
            this.GcmDeviceToken = gcmDeviceToken;
        }

        public void setLocation(ClientLocation location) {
            this.Location = location;
        }

        public void setMatchedLanguage(String matchedLanguage) {
            this.MatchedLanguage = matchedLanguage;
        }

        public void setPreferredLanguage(String preferredLanguage) {
            this.PreferredLanguage = preferredLanguage;
        }

        public void setDeviceIdentifier(String deviceIdentifier) {
            this.DeviceIdentifier = deviceIdentifier;
        }
    }

    class UpdateLocationResponse extends SlyResponse {
    }

    class UpdateLocationRequest extends SlyRequest {
        /**
         * Location is public here, while TickleRequest keeps its Location private behind
         * setLocation.
         */
        public ClientLocation Location;

        public UpdateLocationRequest(Context context) {
            super(context);
        }
    }

    class ResendPhoneVerificationResponse extends SlyResponse {
    }

    /**
     * Has no fields of its own, so the body holds only the Headers block that SlyRequest builds.
     * The same holds for the email resend, notification, mark-notifications-read, unlink-all and
     * auth requests.
     */
    class ResendPhoneVerificationRequest extends SlyRequest {
        public ResendPhoneVerificationRequest(Context context) {
            super(context);
        }
    }

    class ResendEmailVerificationResponse extends SlyResponse {
    }

    class ResendEmailVerificationRequest extends SlyRequest {
        public ResendEmailVerificationRequest(Context context) {
            super(context);
        }
    }

    class ReloadPromoResponse extends SlyResponse {
        /**
         * Arguments is the only payload and stays null when the reply leaves it out.
         */
        public PromoArguments Arguments;
    }

    class ReloadPromoRequest extends SlyRequest {
        public String ContentId;

        public ReloadPromoRequest(Context context) {
            super(context);
        }
    }

    class DismissResponse extends SlyResponse {
    }

    /**
     * Shared by dismiss and dismissPromo. The body is the same single Id in both cases.
     */
    class DismissRequest extends SlyRequest {
        public String Id;

        public DismissRequest(Context context) {
            super(context);
        }
    }

    class MarkReadResponse extends SlyResponse {
    }

    class MarkReadRequest extends SlyRequest {
        /**
         * Ids is an array, so a single call can mark several items; it has package access and no
         * setter.
         */
        String[] Ids;

        public MarkReadRequest(Context context) {
            super(context);
        }
    }

    class MarkNotificationsReadResponse extends SlyResponse {
    }

    class MarkNotificationsReadRequest extends SlyRequest {
        public MarkNotificationsReadRequest(Context context) {
            super(context);
        }
    }

    /**
     * Notifications has no initializer, so it stays null unless the reply sets it, unlike the
     * lists in FeedResponse, which start empty.
     */
    class NotificationsResponse extends SlyResponse {
        public ArrayList<ClientNotification> Notifications;
    }

    class NotificationsRequest extends SlyRequest {
        public NotificationsRequest(Context context) {
            super(context);
        }
    }

    class ReportCommentResponse extends SlyResponse {
    }

    /**
     * The four comment actions (report, delete, unlike and like) each send the same CommentId and
     * SecretId pair and differ only by path.
     */
    class ReportCommentRequest extends SlyRequest {
        public String CommentId;
        public String SecretId;

        public ReportCommentRequest(Context context) {
            super(context);
        }
    }

    class DeleteCommentResponse extends SlyResponse {
    }

    class DeleteCommentRequest extends SlyRequest {
        public String CommentId;
        public String SecretId;

        public DeleteCommentRequest(Context context) {
            super(context);
        }
    }

    class UnlikeCommentResponse extends SlyResponse {
    }

    class UnlikeCommentRequest extends SlyRequest {
        public String CommentId;
        public String SecretId;

        public UnlikeCommentRequest(Context context) {
            super(context);
        }
    }

    class LikeCommentResponse extends SlyResponse {
    }

    class LikeCommentRequest extends SlyRequest {
        public String CommentId;
        public String SecretId;

        public LikeCommentRequest(Context context) {
            super(context);
        }
    }

    class CommentResponse extends SlyResponse {
        /**
         * The reply carries the new SecretComment together with two plain strings, ResponseMessage
         * and ResponseTitle.
         */
        public SecretComment Comment;
        public String ResponseMessage;
        public String ResponseTitle;
    }

    class CommentRequest extends SlyRequest {
        public String Message;
        public String SecretId;

        public CommentRequest(Context context) {
            super(context);
        }
    }

    class ReportContentResponse extends SlyResponse {
    }

    /**
     * Reason is a free String, and nothing here limits its values.
     */
    class ReportContentRequest extends SlyRequest {
        public String Id;
        public String Reason;

        public ReportContentRequest(Context context) {
            super(context);
        }
    }

    class BlockAuthorResponse extends SlyResponse {
    }

    /**
     * Carries both SecretId and CommentId, so the same request shape can point at a post or at a
     * comment within it.
     */
    class BlockAuthorRequest extends SlyRequest {
        public String SecretId;
        public String CommentId;

        public BlockAuthorRequest(Context context) {
            super(context);
        }
    }

    class UnlinkAllResponse extends SlyResponse {
        /**
         * UnlinkCount is a primitive int and reads 0 when the reply omits it.
         */
        public int UnlinkCount;
    }

    class UnlinkAllRequest extends SlyRequest {
        public UnlinkAllRequest(Context context) {
            super(context);
        }
    }

    class DeleteResponse extends SlyResponse {
    }

    /**
     * Delete, Unsubscribe, Subscribe, Unlike and Like requests all have the same single-Id shape.
     * Only the path chosen in SecretService tells the server which action to take.
     */
    class DeleteRequest extends SlyRequest {
        public String Id;

        public DeleteRequest(Context context) {
            super(context);
        }
    }

    class UnsubscribeResponse extends SlyResponse {
    }

    class UnsubscribeRequest extends SlyRequest {
        public String Id;

        public UnsubscribeRequest(Context context) {
            super(context);
        }
    }

    class SubscribeResponse extends SlyResponse {
    }

    class SubscribeRequest extends SlyRequest {
        public String Id;

        public SubscribeRequest(Context context) {
            super(context);
        }
    }

    class UnlikeResponse extends SlyResponse {
    }

    class UnlikeRequest extends SlyRequest {
        public String Id;

        public UnlikeRequest(Context context) {
            super(context);
        }
    }

    class LikeResponse extends SlyResponse {
    }

    class LikeRequest extends SlyRequest {
        public String Id;

        public LikeRequest(Context context) {
            super(context);
        }
    }

    /**
     * This is not a SlyRequest, so it carries no headers of its own and travels only inside
     * InviteRequest or ConnectContactsRequest.
     */
    class OpaqueContact {
        /**
         * DisplayName and ClientId have no setters and are left out of toString.
         */
        String DisplayName;
        String ClientId;
        public String[] Emails;
        public String[] PhoneNumbers;

        public void setEmails(String[] emails) {
            this.Emails = emails;
        }

        public void setPhoneNumbers(String[] phoneNumbers) {
            this.PhoneNumbers = phoneNumbers;
        }

        @Override
        public String toString() {
            String ret = "";
            ret += "Emails: " + Arrays.toString(Emails) + "\n";
            ret += "PhoneNumbers: " + Arrays.toString(PhoneNumbers) + "\n";
            return ret;
        }
    }

    class LogoutResponse extends SlyResponse {
    }

    class LogoutRequest extends SlyRequest {
        /**
         * ApnsDeviceToken has package access and no setter, whereas TickleRequest sends its device
         * token under the name GcmDeviceToken.
         */
        String ApnsDeviceToken;

        public LogoutRequest(Context context) {
            super(context);
        }
    }

    class RequestPasswordChangeResponse extends SlyResponse {
    }

    class RequestPasswordChangeRequest extends SlyRequest {
        /**
         * Login has package access and no setter, so only code in this package can fill it.
         */
        String Login;

        public RequestPasswordChangeRequest(Context context) {
            super(context);
        }
    }

    class ConnectContactsResponse extends SlyResponse {
        /**
         * StatusId is read through getStatusId and can be passed on through
         * StreamReadyRequest.setStatusId.
         */
        String StatusId;

        public String getStatusId() {
            return StatusId;
        }
    }

    class ConnectContactsRequest extends SlyRequest {
        /**
         * Contacts has package access and no setter, unlike the public Contacts field in
         * InviteRequest.
         */
        OpaqueContact[] Contacts;

        public ConnectContactsRequest(Context context) {
            super(context);
        }
    }

    class PostResponse extends SlyResponse {
        /**
         * Secret is the created post. The rate-app and invite flags are primitive booleans, so
         * they read false when omitted.
         */
        public SecretPost Secret;

        @JsonField(value = "ShouldInviteFriends")
        public boolean shouldInviteFriends;

        @JsonField(value = "ShouldRateApp")
        public boolean shouldRateApp;

        @JsonField(value = "RateAppUrl")
        public String rateAppUrl;

        @JsonField(value = "RateAppCopy")
        public RateAppCopy rateAppCopy;
    }

    class PostRequest extends SlyRequest {
        /**
         * Lng and Lat are primitive doubles, so an unset pair is sent as 0.0 and 0.0, while
         * Location is an object that stays null until set.
         */
        double Lng;
        double Lat;
        String Message;
        ClientLocation Location;
        String ClientId;
        boolean HasImage;
        String ImageType;
        String ImageData;
        String ImageId;
        boolean Den;
        /**
         * PollType is a primitive int and is sent as 0 unless set.
         */
        int PollType;
        Face[] Faces;

        public PostRequest(Context context) {
            super(context);
        }
    }

    class OpenResponse extends SlyResponse {
        public SecretPost Secret;
    }

    class OpenRequest extends SlyRequest {
        /**
         * Id has package access and no setter, so only code in this package can choose which post
         * to open.
         */
        String Id;

        public OpenRequest(Context context) {
            super(context);
        }
    }

    /**
     * Arrives inside FeedResponse.overlay. type is a free String, and isValidOverlay checks it
     * against the four constants below.
     */
    class Overlay {

        @JsonField(value = "Type")
        String type;

        /**
         * requestDelaySeconds is a primitive long, so it reads 0 when the reply omits it.
         */
        @JsonField(value = "RequestDelaySeconds")
        long requestDelaySeconds;

        public static final String OVERLAY_TYPE_INVITE_FRIENDS = "invite";
        public static final String OVERLAY_TYPE_WAITING = "waiting";
        public static final String OVERLAY_TYPE_CONNECT_FACEBOOK = "connect-facebook";
        public static final String OVERLAY_TYPE_CONNECT_CONTACTS = "connect-contacts";

        public String getType() {
            return type;
        }

        public long getRequestDelaySeconds() {
            return requestDelaySeconds;
        }

        /**
         * Returns true only for an exact, case-sensitive match with one of the four constants. For
         * example, "waiting" gives true and "Waiting" gives false. Calling equals on the constant
         * makes a null overlayType return false rather than throw.
         */
        public static boolean isValidOverlay(String overlayType) {
            return OVERLAY_TYPE_CONNECT_FACEBOOK.equals(overlayType)
                    || OVERLAY_TYPE_INVITE_FRIENDS.equals(overlayType)
                    || OVERLAY_TYPE_WAITING.equals(overlayType)
                    || OVERLAY_TYPE_CONNECT_CONTACTS.equals(overlayType);
        }
    }

    class MultiFeedResponse extends SlyResponse {
        public FeedResponse Explore;
        public FeedResponse Friends;
    }

    /**
     * Holds two complete FeedRequests, but only the outer request's Headers are sent, because the
     * setters strip the inner ones.
     */
    class MultiFeedRequest extends SlyRequest {
        private FeedRequest Explore;
        private FeedRequest Friends;

        public MultiFeedRequest(Context context) {
            super(context);
        }

        /**
         * Clears the headers of the FeedRequest passed in, which changes the caller's object too,
         * so that request no longer has its own Headers if it is sent alone afterwards. A null
         * argument throws NullPointerException on the second line.
         */
        public void setExplore(FeedRequest explore) {
            this.Explore = explore;
            this.Explore.headers = null;
        }

        /**
         * Same as setExplore: the Friends request keeps its fields but loses its Headers block.
         */
        public void setFriends(FeedRequest friends) {
            this.Friends = friends;
            this.Friends.headers = null;
        }
    }

    class FeedResponse extends SlyResponse {
        /**
         * continuationToken matches the ContinuationToken field in FeedRequest, which is where a
         * caller can set it to ask for the next page.
         */
        @JsonField(value = "ContinuationToken")
        public String continuationToken;

        /**
         * promos and Secrets start as empty lists. Their getters return the lists as held, with no
         * copy, so changes made by a caller show up in the response object.
         */
        @JsonField(value = "Promos")
        public List<Promo> promos = new ArrayList<Promo>();

        @JsonField(value = "Overlay")
        public Overlay overlay;

        public List<Promo> getPromos() {
            return promos;
        }

        /**
         * Returns the Secrets field declared just below; Java allows a method to use a field
         * declared after it.
         */
        public List<SecretPost> getPosts() {
            return Secrets;
        }

        public List<SecretPost> Secrets = new ArrayList<SecretPost>();

        public Overlay getOverlay() {
            return overlay;
        }
    }

    class FeedRequest extends SlyRequest {
        /**
         * Type copies whatever STREAM_TYPE_MIXED holds when each request is built. The
         * STREAM_TYPE_ fields are static but not final, so a reassignment would change the default
         * for later requests.
         */
        public String Type = STREAM_TYPE_MIXED;
        /**
         * HasContactsEnabled starts true, while HasLocationEnabled and PullToRefresh start false.
         */
        public boolean HasContactsEnabled = true;
        public boolean HasLocationEnabled;
        public boolean PullToRefresh;
        public String ContinuationToken;
        /**
         * Max starts at 40 from the constant below. Nothing in this class clamps a larger value
         * that a caller sets later.
         */
        public int Max = MAX_NUM_SECRETS_PER_STREAM_REQUEST;

        // This is the maximum number of secrets that we can request per stream API call
        public static final int MAX_NUM_SECRETS_PER_STREAM_REQUEST = 40;

        public static String STREAM_TYPE_MIXED = "";
        public static String STREAM_TYPE_FRIENDS = "friends";
        public static String STREAM_TYPE_EXPLORE = "explore";
        public static String STREAM_TYPE_POPULAR = "popular";

        public FeedRequest(Context context) {
            super(context);
        }
    }

    class SignupResponse extends SlyResponse {

        /**
         * CurrentUser is private and read only through getCurrentUser, the same pattern
         * AuthResponse uses.
         */
        private SecretUser CurrentUser;

        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    class SignupRequest extends SlyRequest {
        /**
         * Differs from LoginRequest only in sending Email and PhoneNumber where LoginRequest sends
         * a single Login field. All fields have package access.
         */
        String Email;
        String Password;
        String PhoneNumber;
        String InstallId;
        String DeviceId;
        ClientLocation Location;
        String PreferredLanguage;
        String SelectedCountryCode;

        public SignupRequest(Context context) {
            super(context);
        }
    }

    class LoginResponse extends SlyResponse {
        /**
         * Unlike SignupResponse, both fields here are public as well as exposed through getters.
         */
        public SecretUser CurrentUser;
        public boolean UnrecognizedDeviceId;

        public boolean isUnrecognizedDeviceId() {
            return UnrecognizedDeviceId;
        }

        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    class Metadata {
        /**
         * userId is a primitive long and reads 0 when absent, while id is a String and reads null.
         */
        @JsonField(value = "UserId")
        public long userId;

        @JsonField(value = "Id")
        public String id;
    }

    class LoginRequest extends SlyRequest {
        /**
         * Login, Password and the device fields have package access, so only code in this package
         * can fill them.
         */
        String Login;
        String Password;
        String InstallId;
        String DeviceId;
        ClientLocation Location;
        String PreferredLanguage;
        String SelectedCountryCode;

        public LoginRequest(Context context) {
            super(context);
        }
    }

    class AuthResponse extends SlyResponse {

        private SecretUser CurrentUser;

        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    class AuthRequest extends SlyRequest {
        /**
         * Like the other field-less requests, the body holds only the Headers block, so the
         * session id set by SlyRequest is the only data sent.
         */
        public AuthRequest(Context context) {
            super(context);
        }
    }

    /**
     * Filled once by the SlyRequest constructor. Each field is a header-style name given in its
     * JsonField value.
     */
    class Header {
        @JsonField(value = "X-Nonce")
        public String nonce;

        @JsonField(value = "X-App-Id")
        public String appIdHeader;

        @JsonField(value = "X-Whispr-Sid")
        public String sidHeader;

        @JsonField(value = "X-Client")
        public String clientHeader;
    }

    class SlyRequest {

        /**
         * Each request gets its own Header object. MultiFeedRequest sets this field to null on the
         * FeedRequests it wraps.
         */
        @JsonField(value = "Headers")
        public Header headers = new Header();

        /**
         * Runs for every request type, because each subclass constructor calls super(context). The
         * nonce is 36 characters from RandomStrings followed by the current time in milliseconds;
         * with a 13-digit millisecond count, for example, the nonce is 49 characters long. The
         * client header is always the fixed string "Android/10".
         */
        public SlyRequest(Context context) {
            // The first request built in the process creates the shared SessionManager and the
            // CookieSyncManager together. Later requests reuse that instance, so the Context they
            // pass is not used by this block.
            if (SessionManager.instance == null) {
                SessionManager.instance = new SessionManager(context);
                CookieSyncManager.createInstance(context);
            }

            SessionManager instance = SessionManager.instance;
            // The sid and app id headers are set together only when a session id exists. A request
            // built without one sends neither header and leaves both null.
            if (instance.getSid() != null) {
                this.headers.sidHeader = instance.getSid();
                headers.appIdHeader = AppInfo.getAppId();
            }

            // Random nonce.
            headers.nonce = RandomStrings.randomString(36) + System.currentTimeMillis();

            // Client platform and API version.
            headers.clientHeader = "Android/10";
        }
    }

    /**
     * ErrorCode is a primitive int and reads 0 when the reply omits it, while ErrorMessage reads
     * null. Nothing in this file checks either value; that is left to the Callback receiving the
     * response.
     */
    class SlyResponse {
        public int ErrorCode;
        public String ErrorMessage;

        public int getErrorCode() {
            return ErrorCode;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }
    }
}
