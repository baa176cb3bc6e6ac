/*
 * Declares the app's remote API as a Retrofit interface in which each method POSTs one request
 * object as the body to a fixed path and hands the decoded reply to a Callback. The nested classes
 * are those request and response shapes. Every request extends SlyRequest, whose constructor fills
 * a Header from SessionManager, AppConfig and ChatUtils, so session state must be set before a
 * request is built. Every response extends SlyResponse and carries ErrorCode and ErrorMessage. The
 * batch requests MultiFeedRequest and MultiStream2Request clear the headers of the requests they
 * wrap, and LegacyStream, StreamResponse and Overlay implement Externalizable with a fixed field
 * order.
 */
package ly.secret.android.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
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
import ly.secret.android.model.SecretUser;
import ly.secret.android.model.Space;
import ly.secret.android.model.SpaceGroup;
import ly.secret.android.model.Stream;
import ly.secret.android.model.StreamCategory;
import ly.secret.android.model.StreamItem;

import app.ui.AppConfig;
import app.ui.ChatUtils;
import app.ui.JsonName;
import app.ui.SessionManager;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Member classes declared inside this interface are implicitly public and static under Java rules,
 * even where the declaration says only "class" or "public class". Any of them can therefore be
 * created without an enclosing instance.
 */
public interface SecretApi {
    /**
     * Aliases FeedRequest.MAX_NUM_SECRETS_PER_STREAM_REQUEST, which is 40. StreamsRequest and
     * StreamRequest use it as their default Max, so changing that one constant changes the page
     * size of all three request kinds.
     */
    public static final int MAX_SECRETS = FeedRequest.MAX_NUM_SECRETS_PER_STREAM_REQUEST;

    @POST("/_/add-email")
    void add_email(@Body AddEmailRequest request, Callback<AddEmailResponse> callback);

    /**
     * This add_phone_number overload and the one below share a name. Java picks between them at
     * compile time by the request's static type: AddPhoneNumberRequest goes to this path and
     * V3AddPhoneNumberRequest goes to the v3 path.
     */
    @POST("/_/add-phone-number")
    void add_phone_number(@Body AddPhoneNumberRequest request, Callback<AddPhoneNumberResponse> callback);

    @POST("/_/v3/add-phone-number")
    void add_phone_number(@Body V3AddPhoneNumberRequest request, Callback<V3AddPhoneNumberResponse> callback);

    @POST("/_/answer")
    void answer(@Body AnswerRequest request, Callback<AnswerResponse> callback);

    @POST("/_/auth")
    void auth(@Body AuthRequest request, Callback<AuthResponse> callback);

    @POST("/_/block-author")
    void block_author(@Body BlockAuthorRequest request, Callback<BlockAuthorResponse> callback);

    @POST("/_/v3/chat-image-seen")
    void chat_image_seen(@Body ChatImageSeenRequest request, Callback<ChatImageSeenResponse> callback);

    @POST("/_/v3/chat-list")
    void chat_list(@Body ChatListRequest request, Callback<ChatListResponse> callback);

    @POST("/_/v3/chat-screenshot")
    void chat_screenshot(@Body ChatScreenshotRequest request, Callback<ChatScreenshotResponse> callback);

    @POST("/_/v3/comment")
    void comment(@Body CommentRequest request, Callback<CommentResponse> callback);

    @POST("/_/connect-contacts")
    void connect_contacts(@Body ConnectContactsRequest request, Callback<ConnectContactsResponse> callback);

    @POST("/_/delete")
    void delete(@Body DeleteRequest request, Callback<DeleteResponse> callback);

    @POST("/_/delete-comment")
    void delete_comment(@Body DeleteCommentRequest request, Callback<DeleteCommentResponse> callback);

    @POST("/_/v3/dislike")
    void dislike(@Body DislikeRequest request, Callback<DislikeResponse> callback);

    /**
     * The Java method name, the request class name and the path differ here. Use the request type,
     * not the method name, to find the matching classes.
     */
    @POST("/_/v3/dismiss")
    void dismiss(@Body DismissSecretRequest request, Callback<DismissSecretResponse> callback);

    @POST("/_/v3/explore-spaces")
    void explore_spaces(@Body ExploreSpacesRequest request, Callback<ExploreSpacesResponse> callback);

    @POST("/_/fb-login")
    void fb_login(@Body FbLoginRequest request, Callback<FbLoginResponse> callback);

    @POST("/_/v3/fetch-streams")
    void fetch_streams(@Body FetchStreamsRequest request, Callback<FetchStreamsResponse> callback);

    /**
     * The method is named forgot_password, but it posts to the request-password-change path with
     * RequestPasswordChangeRequest.
     */
    @POST("/_/request-password-change")
    void forgot_password(@Body RequestPasswordChangeRequest request, Callback<RequestPasswordChangeResponse> callback);

    @POST("/_/v3/updates")
    void get_updates(@Body GetUpdatesRequest request, Callback<GetUpdatesResponse> callback);

    @POST("/_/v3/hello")
    void hello(@Body HelloRequest request, Callback<HelloResponse> callback);

    @POST("/_/image-search")
    void image_search(@Body ImageSearchRequest request, Callback<ImageSearchResponse> callback);

    @POST("/_/invite-contacts")
    void invite_contacts(@Body InviteRequest request, Callback<InviteResponse> callback);

    @POST("/_/v3/leave-chat")
    void leave_chat(@Body LeaveChatRequest request, Callback<LeaveChatResponse> callback);

    @POST("/_/like")
    void like(@Body LikeRequest request, Callback<LikeResponse> callback);

    @POST("/_/like-comment")
    void like_comment(@Body LikeCommentRequest request, Callback<LikeCommentResponse> callback);

    @POST("/_/v3/list-all-spaces")
    void list_all_spaces(@Body ListAllSpacesRequest request, Callback<ListAllSpacesResponse> callback);

    @POST("/_/v3/list-spaces")
    void list_spaces(@Body ListSpacesRequest request, Callback<ListSpacesResponse> callback);

    @POST("/_/login")
    void login(@Body LoginRequest request, Callback<LoginResponse> callback);

    @POST("/_/logout")
    void logout(@Body LogoutRequest request, Callback<LogoutResponse> callback);

    @POST("/_/mark-notifications-read")
    void mark_notifications_read(@Body MarkNotificationsReadRequest request, Callback<MarkNotificationsReadResponse> callback);

    @POST("/_/v3/mark-read")
    void mark_read(@Body MarkReadRequest request, Callback<MarkReadResponse> callback);

    /**
     * One call carries both the Friends and Explore FeedRequests in a MultiFeedRequest. The reply
     * holds one FeedResponse for each, plus a category list.
     */
    @POST("/_/multi-stream")
    void multiStream(@Body MultiFeedRequest request, Callback<MultiFeedResponse> callback);

    /**
     * This is the batched form of a stream fetch. It sends an array of StreamRequests and gets
     * back an array of StreamResponses in MultiStream2Response.
     */
    @POST("/_/v2-multi-stream")
    void multiStream2(@Body MultiStream2Request request, Callback<MultiStream2Response> callback);

    @POST("/_/v3/mute-chat")
    void mute_chat(@Body MuteChatRequest request, Callback<MuteChatResponse> callback);

    @POST("/_/notifications")
    void notifications(@Body NotificationsRequest request, Callback<NotificationsResponse> callback);

    @POST("/_/v3/open")
    void open(@Body OpenRequest request, Callback<OpenResponse> callback);

    @POST("/_/v3/open-chat")
    void open_chat(@Body OpenChatRequest request, Callback<OpenChatResponse> callback);

    @POST("/_/v3/open-space")
    void open_space(@Body OpenSpaceRequest request, Callback<OpenSpaceResponse> callback);

    @POST("/_/v3/post")
    void post(@Body PostRequest request, Callback<PostResponse> callback);

    /**
     * The method is named post_warning, but the path is verify-post. Its PostWarningResponse can
     * carry PreventPosting together with dialog texts.
     */
    @POST("/_/verify-post")
    void post_warning(@Body PostWarningRequest request, Callback<PostWarningResponse> callback);

    @POST("/_/reload-promo")
    void reloadPromo(@Body ReloadPromoRequest request, Callback<ReloadPromoResponse> callback);

    @POST("/_/v3/report-chat")
    void report_chat(@Body ReportChatRequest request, Callback<ReportChatResponse> callback);

    @POST("/_/report-comment")
    void report_comment(@Body ReportCommentRequest request, Callback<ReportCommentResponse> callback);

    @POST("/_/report-content")
    void report_content(@Body ReportContentRequest request, Callback<ReportContentResponse> callback);

    @POST("/_/resend-email-verification")
    void resendEmailVerification(@Body ResendEmailVerificationRequest request, Callback<ResendEmailVerificationResponse> callback);

    @POST("/_/resend-phone-verification")
    void resendPhoneVerification(@Body ResendPhoneVerificationRequest request, Callback<ResendPhoneVerificationResponse> callback);

    @POST("/_/v3/send-message")
    void send_message(@Body SendMessageRequest request, Callback<SendMessageResponse> callback);

    @POST("/_/signup")
    void signup(@Body SignupRequest request, Callback<SignupResponse> callback);

    @POST("/_/v3/start-chat")
    void start_chat(@Body StartChatRequest request, Callback<StartChatResponse> callback);

    /**
     * This fetches a single feed using the same FeedRequest type that multiStream wraps. Sent
     * alone, the FeedRequest keeps the headers its constructor built.
     */
    @POST("/_/stream")
    void stream(@Body FeedRequest request, Callback<FeedResponse> callback);

    @POST("/_/stream-ready")
    void stream_ready(@Body StreamReadyRequest request, Callback<StreamReadyResponse> callback);

    /**
     * The reply is an array of LegacyStream objects, each of which may embed a full StreamResponse
     * in Contents.
     */
    @POST("/_/streams")
    void streams(@Body StreamsRequest request, Callback<StreamsResponse> callback);

    @POST("/_/subscribe")
    void subscribe(@Body SubscribeRequest request, Callback<SubscribeResponse> callback);

    @POST("/_/tickle")
    void tickle(@Body TickleRequest request, Callback<TickleResponse> callback);

    @POST("/_/v3/typing")
    void typing(@Body TypingRequest request, Callback<TypingResponse> callback);

    @POST("/_/unlike")
    void unlike(@Body UnlikeRequest request, Callback<UnlikeResponse> callback);

    @POST("/_/unlike-comment")
    void unlike_comment(@Body UnlikeCommentRequest request, Callback<UnlikeCommentResponse> callback);

    @POST("/_/unlink-all")
    void unlink_all(@Body UnlinkAllRequest request, Callback<UnlinkAllResponse> callback);

    @POST("/_/unsubscribe")
    void unsubscribe(@Body UnsubscribeRequest request, Callback<UnsubscribeResponse> callback);

    @POST("/_/update-location")
    void update_location(@Body UpdateLocationRequest request, Callback<UpdateLocationResponse> callback);

    @POST("/_/v3/verify-phone-number")
    void verify_phone_number(@Body V3VerifyPhoneNumberRequest request, Callback<V3VerifyPhoneNumberResponse> callback);

    /**
     * Each constant carries the wire string returned by getType. STREAM_TYPE_POPULAR maps to
     * "collection:popular", while FeedRequest.STREAM_TYPE_POPULAR is "popular", so the two popular
     * values are different strings and cannot be swapped for each other.
     */
    static enum StreamType {
        STREAM_TYPE_FRIENDS("friends"),
        STREAM_TYPE_EXPLORE("explore"),
        STREAM_TYPE_POPULAR("collection:popular"),
        STREAM_TYPE_COLLECTION("collection");

        /**
         * This is set once by the constructor and only read through getType.
         */
        private String mType;

        private StreamType(String type) {
            mType = type;
        }

        public String getType() {
            return mType;
        }
    }

    public static class ChatImageSeenResponse extends SlyResponse {
        // No additional fields in the response.
    }

    /**
     * Identifies a chat image by its URL within a session. SocketId and SessionId are sent as they
     * are set, and no shown code checks them for null.
     */
    public static class ChatImageSeenRequest extends SlyRequest {
        public ChatImageSeenRequest(Context context) {
            super(context);
        }

        public String SocketId;

        public String SessionId;

        public String ImageUrl;
    }

    public static class DismissSecretResponse extends SlyResponse {
        public String Message;
    }

    public static class DismissSecretRequest extends SlyRequest {
        public DismissSecretRequest(Context context) {
            super(context);
        }

        public String Id;

    }

    /**
     * Here the capitalized fields map straight to their Java names, while defaultSpace uses a
     * lowercase Java name tagged with JsonName "DefaultSpace".
     */
    public static class ListAllSpacesResponse extends SlyResponse {
        public List<SpaceGroup> SpaceGroups;
        public String NearbyMapUrl;
        @JsonName("DefaultSpace")
        public String defaultSpace;
    }

    public static class ListAllSpacesRequest extends SlyRequest {
        public ListAllSpacesRequest(Context context) {
            super(context);
        }

        /**
         * This field has no access modifier, so only code in this package can set it. It has no
         * setter here.
         */
        ClientLocation Location;
    }

    public static class ChatScreenshotResponse extends SlyResponse {
    }

    public static class ChatScreenshotRequest extends SlyRequest {
        public ChatScreenshotRequest(Context context) {
            super(context);
        }

        public String SocketId;
        public String SessionId;
    }

    public static class OpenSpaceResponse extends SlyResponse {
    }

    public static class OpenSpaceRequest extends SlyRequest {
        public OpenSpaceRequest(Context context) {
            super(context);
        }

        public String SpaceId;
        /**
         * This is a long with no unit stated in the shown code. Callers must use the unit the
         * server expects.
         */
        public long OpenTime;
    }

    public static class LeaveChatResponse extends SlyResponse {
    }

    public static class LeaveChatRequest extends SlyRequest {
        public LeaveChatRequest(Context context) {
            super(context);
        }

        public String Id;
    }

    public static class MuteChatResponse extends SlyResponse {
    }

    public static class MuteChatRequest extends SlyRequest {
        public MuteChatRequest(Context context) {
            super(context);
        }

        public String Id;
    }

    public static class V3VerifyPhoneNumberResponse extends SlyResponse {
    }

    public static class V3VerifyPhoneNumberRequest extends SlyRequest {
        public V3VerifyPhoneNumberRequest(Context context) {
            super(context);
        }

        public String PhoneNumber;
        public String CountryCode;
        public String VerificationCode;
    }

    public static class V3AddPhoneNumberResponse extends SlyResponse {
    }

    public static class V3AddPhoneNumberRequest extends SlyRequest {
        public V3AddPhoneNumberRequest(Context context) {
            super(context);
        }

        public String PhoneNumber;
        public String CountryCode;
        /**
         * A boolean sent alongside the number and country code. It is false unless the caller sets
         * it.
         */
        public boolean CallMeMaybe;
    }

    /**
     * Holds chat state as delivered by StartChatResponse, OpenChatResponse and ChatListResponse.
     * Messages, OriginalSecret and OriginalComment may each be absent from a reply and so can be
     * null.
     */
    public static class ClientChat {
        public String SessionId;
        public String Title;
        public String MyColorHex;
        public String OtherColorHex;
        public boolean NewMessage;
        public boolean OtherIsOP;
        public StreamItem OriginalSecret;
        public float PercentExpired;
        public List<ChatMessage> Messages;
        
        /**
         * Read through the density-aware getter.
         */
        private String MyAvatarUrl;
        
        /**
         * Read through the density-aware getter.
         */
        private String OtherAvatarUrl;
        
        public SecretComment OriginalComment;
        
        /**
         * Neither avatar URL is public. Callers get the value from ChatUtils.getDensityImageUrl
         * with the given Context, so the result can differ between devices for the same stored
         * URL.
         */
        public String getMyAvatarUrl(Context context) {
            return ChatUtils.getDensityImageUrl(context, MyAvatarUrl);
        }
        
        public String getOtherAvatarUrl(Context context) {
            return ChatUtils.getDensityImageUrl(context, OtherAvatarUrl);
        }
    }

    /**
     * Self, Message, ImageUrl, Seen, SentTime, SystemMessage and ImageSeen follow the capitalized
     * naming of the other reply fields. optimisticPhoto, optimisticUrl and uniqueTemporaryId are
     * lowercase and are not read by any shown code.
     */
    public static class ChatMessage {
        public static final String SLASH_ME_PREFIX = "/me ";
        public boolean Self;
        public String Message;
        public String ImageUrl;
        public boolean optimisticPhoto;
        public String optimisticUrl;
        public String uniqueTemporaryId;
        public boolean Seen;
        public long SentTime;
        public boolean SystemMessage;
        public boolean ImageSeen;

        /** Is this a "/me" slash command message? */
        public boolean isSlashMe() {
            // The check lowercases the whole message with the default locale and requires the
            // four-character prefix, including its trailing space. For example, "/ME waves" gives
            // true, "/me" alone gives false because the space is missing, "/meow" gives false, and
            // a null Message gives false without throwing.
            return (Message != null)
                    && (Message.toLowerCase().startsWith(SLASH_ME_PREFIX));
        }
    }

    public static class StartChatResponse extends SlyResponse {
        public ClientChat Chat;
    }

    public static class StartChatRequest extends SlyRequest {
        public StartChatRequest(Context context) {
            super(context);
        }

        public String CommentId;
        public String SecretId;
        public String SocketId;
    }

    public static class SendMessageResponse extends SlyResponse {
        public String ImageUrl;
    }

    /**
     * This type has no fields. Only the inherited ErrorCode and ErrorMessage carry the outcome.
     */
    public static class TypingResponse extends SlyResponse { }

    public static class TypingRequest extends SlyRequest {
        public TypingRequest(Context context) {
            super(context);
        }

        /**
         * These fields are package-private and have no setters, so only code in this package can
         * fill them before typing is called.
         */
        String SocketId;
        String SessionId;
    }

    public static class SendMessageRequest extends SlyRequest {
        public SendMessageRequest(Context context) {
            super(context);
        }

        /**
         * ImageData is a String sent next to Message. The matching SendMessageResponse can return
         * an ImageUrl for the stored image.
         */
        String Message;
        String SocketId;
        String SessionId;
        String ImageData;
    }

    public static class OpenChatResponse extends SlyResponse {
        public ClientChat Chat;
    }

    public static class OpenChatRequest extends SlyRequest {
        public OpenChatRequest(Context context) {
            super(context);
        }

        public String SessionId;

        public String SocketId;

        /**
         * View is a plain boolean and defaults to false when not set.
         */
        public boolean View;
    }

    public static class ChatListResponse extends SlyResponse {
        public List<ClientChat> Chats;
    }

    public static class ChatListRequest extends SlyRequest {
        public ChatListRequest(Context context) {
            super(context);
        }
    }

    /**
     * This class is implicitly public and static as an interface member. It only groups a list of
     * spaces, and ExploreSpacesResponse returns a list of these groups.
     */
    class ExploreList {
        public List<Space> Spaces;
    }

    public static class ExploreSpacesResponse extends SlyResponse {
        public List<ExploreList> Lists;
    }

    public static class ExploreSpacesRequest extends SlyRequest {
        public ExploreSpacesRequest(Context context) {
            super(context);
        }

        public ClientLocation Location;
    }

    public static class HelloResponse extends SlyResponse {
        public String UserId;
    }

    public static class HelloRequest extends SlyRequest {
        public HelloRequest(Context context) {
            super(context);
        }

        /**
         * Unlike most requests, this one sends UserId and SessionId in the body, in addition to
         * the user id and sid that SlyRequest puts in the header.
         */
        String UserId;
        String SessionId;
        ClientLocation Location;
        String SelectedCountryCode;
    }
    
    /**
     * This class is implicitly static despite lacking the keyword. A reply with no Secrets leaves
     * the list null, since the class has no constructor that sets it.
     */
    public class GetUpdatesResponse extends SlyResponse {
        public List<StreamItem> Secrets;
    }
    
    public class GetUpdatesRequest extends SlyRequest {
        public GetUpdatesRequest(Context context) {
            super(context);
        }
        
        public String Id;
    }

    public static class FetchStreamsResponse extends SlyResponse {
        public List<Stream> Streams;
    }

    public static class FetchStreamsRequest extends SlyRequest {
        public FetchStreamsRequest(Context context) {
            super(context);
        }
        
        public ClientLocation Location;
        public String StreamId;
        /**
         * Both StreamId and Id are sent as they are set. Either one can stay null.
         */
        public String Id;
    }

    public static class ListSpacesResponse extends SlyResponse {
        /**
         * The Java fields are lowercase and each is tagged with a capitalized JsonName. Keep the
         * annotation in place when renaming a field.
         */
        @JsonName("Spaces")
        public List<Space> spaces;
        @JsonName("Requirement")
        public String requirement;
        @JsonName("DefaultSpace")
        public String defaultSpace;
    }

    public static class ListSpacesRequest extends SlyRequest {
        public ListSpacesRequest(Context context) {
            super(context);
        }

        public ClientLocation Location;
    }

    public static class StreamsResponse extends SlyResponse {
        /**
         * This is the only lowercase field that has no JsonName tag in this class, unlike the
         * tagged lowercase fields elsewhere.
         */
        public LegacyStream[] legacyStreams;
    }

    public static class StreamsRequest extends SlyRequest {
        public StreamsRequest(Context context) {
            super(context);
        }
        
        /**
         * Defaults to MAX_SECRETS, which is 40. The field is package-private, so outside this
         * package the default is always sent.
         */
        int Max = SecretApi.MAX_SECRETS;
    }

    /**
     * Externalizable needs the public no-argument constructor below, because deserialization
     * builds an empty instance and then calls readExternal. The serialVersionUID must stay fixed
     * for previously written streams to read back.
     */
    public static class LegacyStream implements Externalizable {
        private static final long serialVersionUID = 5279713295907045260L;

        public LegacyStream() {
        }

        // Copies the stream's identifying fields; the contents are not copied and are left null.
        public static LegacyStream copyInstanceWithoutContents(LegacyStream original) {
            // original must not be null, or this throws NullPointerException. The copy shares the
            // same String references, which is harmless because Strings are immutable, and it
            // drops Contents. A copy written and read back therefore has null Contents.
            LegacyStream copy = new LegacyStream();
            copy.Id = original.Id;
            copy.StreamType = original.StreamType;
            copy.Title = original.Title;
            copy.PostPlaceholderText = original.PostPlaceholderText;
            copy.Contents = null;
            copy.ImageUrl = original.ImageUrl;

            return copy;
        }


        /**
         * Together with StreamType, Title, PostPlaceholderText and ImageUrl, this is kept by
         * copyInstanceWithoutContents.
         */
        public String Id;

        public String StreamType;

        public String Title;

        public String PostPlaceholderText;

        /**
         * This is the heavy part of a LegacyStream. It is written through StreamResponse's own
         * writeExternal and is null in copies made without contents.
         */
        public StreamResponse Contents;
        public String ImageUrl;

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            // The order of reads must match writeExternal exactly: Id, StreamType, Title,
            // PostPlaceholderText, Contents, ImageUrl. If one field moves or is added on only one
            // side, every later cast gets the wrong object and throws ClassCastException.
            Id = (String) input.readObject();
            StreamType = (String) input.readObject();
            Title = (String) input.readObject();
            PostPlaceholderText = (String) input.readObject();
            Contents = (StreamResponse) input.readObject();
            ImageUrl = (String) input.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            // This write order defines the stored format. Any change here must be mirrored in
            // readExternal, and data written before the change will no longer read correctly.
            output.writeObject(Id);
            output.writeObject(StreamType);
            output.writeObject(Title);
            output.writeObject(PostPlaceholderText);
            output.writeObject(Contents);
            output.writeObject(ImageUrl);
        }
    }

    /**
     * Serves both as a JSON reply, as an element of MultiStream2Response, and as the embedded
     * Contents of a LegacyStream. That is why it implements Externalizable while also extending
     * SlyResponse.
     */
    public static class StreamResponse extends SlyResponse implements Externalizable {
        private static final long serialVersionUID = -3715484943374004297L;

        public StreamResponse() {
            // The lists start empty, so getPosts and getPromos return non-null on a new instance.
            // A reply that leaves them out, or readExternal reading a null, can still leave them
            // null.
            Secrets = new ArrayList<>();
            Promos = new ArrayList<>();
        }

        public String Id;

        public String Type;

        public List<StreamItem> Secrets;

        public String ContinuationToken;

        public List<Promo> Promos;

        /**
         * The field shares its name with its type, Overlay. Inside this class the simple name
         * Overlay can mean either, and the cast in readExternal resolves to the type.
         */
        public Overlay Overlay;

        public List<Promo> getPromos() { return Promos; }

        public List<StreamItem> getPosts() { return Secrets; }

        public Overlay getOverlay() { return Overlay; }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            Id = (String) input.readObject();
            Type = (String) input.readObject();
            // The read casts to the raw ArrayList type, so whatever List was written must be an
            // ArrayList or a subclass, or this throws ClassCastException. A null written value
            // reads back as null.
            Secrets = (ArrayList) input.readObject();
            ContinuationToken = (String) input.readObject();
            Promos = (ArrayList) input.readObject();
            // Overlay handles its own field layout through its readExternal and writeExternal.
            Overlay = (Overlay) input.readObject();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            // The write order is Id, Type, Secrets, ContinuationToken, Promos, Overlay.
            // readExternal depends on this exact order. ErrorCode and ErrorMessage from
            // SlyResponse are not written, so they read back as 0 and null.
            output.writeObject(Id);
            output.writeObject(Type);
            output.writeObject(Secrets);
            output.writeObject(ContinuationToken);
            output.writeObject(Promos);
            output.writeObject(Overlay);
        }
    }

    /**
     * Used only as an element of MultiStream2Request. HasLocationEnabled, HasContactsEnabled and
     * Max are package-private, so outside this package only Id, Type, ContinuationToken and
     * PullToRefresh can be changed.
     */
    public static class StreamRequest extends SlyRequest {
        public StreamRequest(Context context) {
            super(context);
        }
        
        public String Id;
        public String Type;
        public String ContinuationToken;
        public boolean PullToRefresh;
        boolean HasLocationEnabled;
        boolean HasContactsEnabled;

        int Max = SecretApi.MAX_SECRETS;
    }

    public static class MultiStream2Response extends SlyResponse {
        public StreamResponse[] Streams;
    }

    public static class MultiStream2Request extends SlyRequest {
        public MultiStream2Request(Context context) {
            super(context);
        }
        
        /**
         * This is private and set only through setStreams, which guarantees that nested headers
         * are cleared before the array is stored.
         */
        private StreamRequest[] Streams;

        public void setStreams(StreamRequest[] streamRequests) {
            // Clears the headers of every nested request so that only the outer
            // MultiStream2Request sends a Header. This changes the caller's objects, so a
            // StreamRequest passed here cannot later be sent alone with its headers. A null array
            // or a null element throws NullPointerException.
            for (StreamRequest streamRequest : streamRequests) {
                streamRequest.headers = null;
            }
            // The array is stored by reference, not copied. Later changes to the caller's array
            // show up in what gets sent.
            Streams = streamRequests;
        }
    }

    public static class ImageSearchResponse extends SlyResponse {
        public Image[] Images;
    }

    public static class ImageSearchRequest extends SlyRequest {
        public ImageSearchRequest(Context context) {
            super(context);
        }
        
        String Query;
        String Message;
    }

    public static class PostWarningResponse extends SlyResponse {
        public String Title;

        public String Message;

        public String CancelButtonText;

        public String ProceedButtonText;

        /**
         * When true, the reply marks the post as not allowed. The text fields give the copy for a
         * dialog with cancel and proceed buttons.
         */
        public boolean PreventPosting;

        public String SegmentId;

        public Space[] Spaces;
    }

    public static class PostWarningRequest extends SlyRequest {
        public PostWarningRequest(Context context) {
            super(context);
        }
        
        String Message;
        String ImageType;
        /**
         * HasImage is sent separately from ImageType, so a caller can mark an image as present
         * even when ImageType is null.
         */
        boolean HasImage;
        Face[] Faces;
    }

    public static class AnswerResponse extends SlyResponse {
    }

    public static class AnswerRequest extends SlyRequest {
        public AnswerRequest(Context context) {
            super(context);
        }
        
        String SecretId;
        String AnswerId;
    }

    /**
     * These fields are package-private with JsonName tags. Outside this package they are read
     * through getCurrentUser and isUnrecognizedDeviceId, and longLivedToken has no getter here.
     */
    public static class FbLoginResponse extends SlyResponse {
        @JsonName("CurrentUser")
        SecretUser currentUser;

        @JsonName("LongLivedToken")
        String longLivedToken;

        public SecretUser getCurrentUser() {
            return currentUser;
        }

        @JsonName("UnrecognizedDeviceId")
        boolean unrecognizedDeviceId;

        public boolean isUnrecognizedDeviceId() {
            return unrecognizedDeviceId;
        }
    }

    public static class FbLoginRequest extends SlyRequest {
        public FbLoginRequest(Context context) {
            super(context);
        }
        
        @JsonName("DeviceId")
        public String deviceId;

        @JsonName("InstallId")
        public String installId;

        @JsonName("SelectedCountryCode")
        String selectedCountryCode;

        @JsonName("PreferredLanguage")
        String preferredLanguage;

        @JsonName("AccessToken")
        String accessToken;

        @JsonName("UserId")
        String userId;

        /**
         * This is a long with no unit stated in the shown code. It defaults to 0 when not set.
         */
        @JsonName("Expiry")
        long expiry;

        @JsonName("Connect")
        boolean connect;

        /**
         * Source of the FB login.
         * Valid values: promo, settings, signup, login, overlay
         */ 
        @JsonName("Source")
        String source;

        /**
         * These constants are the only values the source comment allows. Assigning one of them,
         * rather than a literal string, keeps the allowed set in one place.
         */
        public static final String SOURCE_PROMO = "promo";
        public static final String SOURCE_SETTINGS = "settings";
        public static final String SOURCE_SIGNUP = "signup";
        public static final String SOURCE_LOGIN = "login";
        public static final String SOURCE_OVERLAY = "overlay";
    }

    public static class AddEmailResponse extends SlyResponse {
    }

    public static class AddEmailRequest extends SlyRequest {
        public AddEmailRequest(Context context) {
            super(context);
        }
        
        public String Email;
    }

    public static class AddPhoneNumberResponse extends SlyResponse {
    }

    public static class AddPhoneNumberRequest extends SlyRequest {
        public AddPhoneNumberRequest(Context context) {
            super(context);
        }
        
        public String PhoneNumber;
        public String SelectedCountryCode;
    }

    public static class InviteResponse extends SlyResponse {
    }

    public static class InviteRequest extends SlyRequest {
        public InviteRequest(Context context) {
            super(context);
        }
        
        /**
         * The toString of OpaqueContact prints only emails and phone numbers. ClientId and
         * DisplayName are still sent as fields of each contact.
         */
        public OpaqueContact[] Contacts;

        public String SecretId;
    }

    /**
     * All three fields default to false or 0 when the reply leaves them out. The getters are the
     * only way to read them outside this package.
     */
    public static class StreamReadyResponse extends SlyResponse {
        boolean Ready;
        int NumFriends;
        boolean CountComplete;

        public boolean isReady() { return Ready; }

        public int getNumFriends() { return NumFriends; }

        public boolean isCountComplete() { return CountComplete; }
    }

    public static class StreamReadyRequest extends SlyRequest {
        public StreamReadyRequest(Context context) {
            super(context);
        }
        
        String StatusId;

        /**
         * This is the only way to set StatusId from outside this package.
         */
        public void setStatusId(String statusId) {
            StatusId = statusId;
        }
    }

    /**
     * Plain value holders with no behaviour. FishTank is reached through TickleResponse.Fishtank.
     */
    public static class Fish {
        public int Count;
        public String Color;
        public String Url;
    }

    public static class FishTank {
        public Fish[] Fish;
    }

    /**
     * Each flag defaults to false when the reply leaves it out, so a missing key reads the same as
     * a flag that is off.
     */
    public static class ClientExperiments {
        public boolean SocialInvitesEnabled;
        public boolean DisableCamera;
        public boolean ShareSecrets;
        public boolean DisableGallery;
        public boolean EnablePolls;
    }

    /**
     * This class is implicitly static as an interface member, despite lacking the keyword. All
     * counters default to 0 when absent, so a missing count cannot be told apart from a zero
     * count.
     */
    public class ClientUserStats {
        public int HeartsReceived;
        public int HeartsGiven;

        public int ReadsReceived;
        public int PostsRead;

        public int PostsCreated;

        public int CommentsCreated;
        public int CommentHeartsReceived;
        public int CommentHeartsGiven;

        public int CommentsReceived;

        public int AllEdges;

        public int IncomingEdges;
        public int OutgoingEdges;

        public int SharedEdges;

        public boolean PhoneVerified;
        public boolean EmailVerified;
    }

    public class ClientConfig {
    	public boolean SocialInvitesEnabled;
    }
    
    /**
     * Most fields are package-private and exposed through getters. Fishtank, AccountVerified,
     * CountryCodes, strings, score and Popup are public and can be read directly.
     */
    public static class TickleResponse extends SlyResponse {
        String AppUpdateVersion;
        String AppUpdateUrl;
        boolean AppUpdateForce;
        boolean SyncContacts;
        SecretUser CurrentUser;
        int NotificationCount;

        public FishTank Fishtank;
        public boolean AccountVerified;

        ClientUserStats SP;
        ClientExperiments X;
        ClientConfig Config;

        @JsonName("CountryCodes")
        public String[] CountryCodes;

        /**
         * This is a two-level map, from an outer key to an inner key to a string. The map can be
         * null if the reply omits it, and each inner map can be null too.
         */
        @JsonName("Strings")
        public HashMap<String, HashMap<String, String>> strings;

        @JsonName("Score")
        public String score;

        public Popup Popup;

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
        public ClientConfig getConfig() { return Config; }
        public String[] getCountryCodes() {
            return CountryCodes;
        }
        /**
         * This guards against a missing CurrentUser by returning null. The getter below does the
         * same for DenTag, so callers only need to handle null, not an exception.
         */
        public String getDenName() {
            return (CurrentUser != null) ? CurrentUser.DenName : null;
        }
        public String getDenTag() {
            return (CurrentUser != null) ? CurrentUser.DenTag : null;
        }

    }

    public static class TickleRequest extends SlyRequest {
        public TickleRequest(Context context) {
            super(context);
        }
        
        /**
         * Each field is private and set only through the matching setter below. Fields that are
         * never set are sent as null.
         */
        private ClientLocation Location;
        private String GcmDeviceToken;
        private String MatchedLanguage;
        private String PreferredLanguage;
        private String DeviceIdentifier;

        public void setGcmDeviceToken(String gcmDeviceToken) {
            GcmDeviceToken = gcmDeviceToken;
        }

        public void setLocation(ClientLocation location) {
            Location = location;
        }

        public void setMatchedLanguage(String matchedLanguage) {
            MatchedLanguage = matchedLanguage;
        }

        public void setPreferredLanguage(String preferredLanguage) {
            PreferredLanguage = preferredLanguage;
        }

        public void setDeviceIdentifier(String deviceIdentifier) {
            DeviceIdentifier = deviceIdentifier;
        }
    }

    public static class UpdateLocationResponse extends SlyResponse {
    }

    public static class UpdateLocationRequest extends SlyRequest {
        public UpdateLocationRequest(Context context) {
            super(context);
        }

        public ClientLocation Location;
    }

    public static class ResendPhoneVerificationResponse extends SlyResponse {
    }

    public static class ResendPhoneVerificationRequest extends SlyRequest {
        public ResendPhoneVerificationRequest(Context context) {
            super(context);
        }
    }
    
    public static class ResendEmailVerificationResponse extends SlyResponse {
    }

    public static class ResendEmailVerificationRequest extends SlyRequest {
        public ResendEmailVerificationRequest(Context context) {
            super(context);
        }
    }
    
    public class ReloadPromoResponse extends SlyResponse {
        public PromoArguments Arguments;
    }

    public class ReloadPromoRequest extends SlyRequest {
        public ReloadPromoRequest(Context context) {
            super(context);
        }
        
        public String ContentId;
    }

    public static class MarkReadResponse extends SlyResponse {
    }

    public static class MarkReadRequest extends SlyRequest {
        public MarkReadRequest(Context context) {
            super(context);
        }
        
        /**
         * This is a package-private array with no setter, so it can only be filled from this
         * package.
         */
        String[] ReadTokens;
    }

    public static class MarkNotificationsReadResponse extends SlyResponse {
    }

    public static class MarkNotificationsReadRequest extends SlyRequest {
        public MarkNotificationsReadRequest(Context context) {
            super(context);
        }
    }

    public static class NotificationsResponse extends SlyResponse {
        /**
         * The declared type is the concrete ArrayList rather than List. Any code that assigns this
         * field must supply an ArrayList.
         */
        public ArrayList<ClientNotification> Notifications;
    }

    public static class NotificationsRequest extends SlyRequest {
        public NotificationsRequest(Context context) {
            super(context);
        }
    }

    public static class ReportChatResponse extends SlyResponse {
        public String Message;
    }

    public static class ReportChatRequest extends SlyRequest {
        public ReportChatRequest(Context context) {
            super(context);
        }
        
        public String SecretId;
        public String ChatSessionId;
    }

    public static class ReportCommentResponse extends SlyResponse {
        public String Message;
    }

    public static class ReportCommentRequest extends SlyRequest {
        public ReportCommentRequest(Context context) {
            super(context);
        }
        
        public String SecretId;
        public String CommentId;
    }

    public static class DeleteCommentResponse extends SlyResponse {
    }

    public static class DeleteCommentRequest extends SlyRequest {
        public DeleteCommentRequest(Context context) {
            super(context);
        }
        
        public String SecretId;
        public String CommentId;
    }

    public static class UnlikeCommentResponse extends SlyResponse {
    }

    public static class UnlikeCommentRequest extends SlyRequest {
        public UnlikeCommentRequest(Context context) {
            super(context);
            
        }
        
        public String SecretId;
        public String CommentId;
    }
    
    public static class DislikeResponse extends SlyResponse {
    }

    public static class DislikeRequest extends SlyRequest {
        public DislikeRequest(Context context) {
            super(context);
            
        }
        
        public String Id;
    }
    
    public static class LikeCommentResponse extends SlyResponse {
    }

    public static class LikeCommentRequest extends SlyRequest {
        public LikeCommentRequest(Context context) {
            super(context);
        }
        
        public String SecretId;
        public String CommentId;
    }

    public static class CommentResponse extends SlyResponse {
        /**
         * A successful reply carries the new Comment. ResponseTitle and ResponseMessage are
         * separate text fields the reply may fill as well.
         */
        public SecretComment Comment;
        public String ResponseTitle;
        public String ResponseMessage;
    }

    public static class CommentRequest extends SlyRequest {
        public CommentRequest(Context context) {
            super(context);
        }
        
        public String SecretId;

        public String Message;
    }

    public static class ReportContentResponse extends SlyResponse {
        public String Message;
    }

    public static class ReportContentRequest extends SlyRequest {
        public ReportContentRequest(Context context) {
            super(context);
        }
        
        public String Id;
        
        public String Reason;
    }

    public static class BlockAuthorResponse extends SlyResponse {
        // Field-less.

    }

    public static class BlockAuthorRequest extends SlyRequest {
        public BlockAuthorRequest(Context context) {
            super(context);
        }
        
        public String SecretId;
        public String CommentId;
    }

    public static class UnlinkAllResponse extends SlyResponse {
        /**
         * Reports how many links were removed, and defaults to 0 when the reply leaves it out.
         */
        public int UnlinkCount;
    }

    public static class UnlinkAllRequest extends SlyRequest {
        public UnlinkAllRequest(Context context) {
            super(context);
        }
    }

    /**
     * Delete content
     */
    public static class DeleteResponse extends SlyResponse {
    }

    public static class DeleteRequest extends SlyRequest {
        public DeleteRequest(Context context) {
            super(context);
        }
        
        public String Id;
    }

    public static class UnsubscribeResponse extends SlyResponse {
    }

    public static class UnsubscribeRequest extends SlyRequest {
        public UnsubscribeRequest(Context context) {
            super(context);
        }
        
        public String Id;
    }

    public static class SubscribeResponse extends SlyResponse {
    }

    public static class SubscribeRequest extends SlyRequest {
        public SubscribeRequest(Context context) {
            super(context);
        }
        
        public String Id;
    }

    public static class UnlikeResponse extends SlyResponse {
    }

    public static class UnlikeRequest extends SlyRequest {
        public UnlikeRequest(Context context) {
            super(context);
        }
        
        public String Id;
    }

    public static class LikeResponse extends SlyResponse {
    }

    public static class LikeRequest extends SlyRequest {
        public LikeRequest(Context context) {
            super(context);
        }
        
        public String Id;
    }

    /**
     * This class is implicitly public and static as an interface member. The setters store the
     * given arrays by reference, without copying.
     */
    class OpaqueContact {
        public void setEmails(String[] emails) {
            Emails = emails;
        }

        public void setPhoneNumbers(String[] phoneNumbers) {
            PhoneNumbers = phoneNumbers;
        }
        
        public String[] Emails;
        public String[] PhoneNumbers;
        String ClientId; 
        String DisplayName;

        @Override
        public String toString() {
            StringBuilder stringBuilder = new StringBuilder();
            // Arrays.toString prints "null" for a null array and "[a, b]" otherwise. For example,
            // emails {"a@x"} with no phone numbers gives "Emails: [a@x]\nPhoneNumbers: null\n".
            // ClientId and DisplayName are left out.
            stringBuilder.append("Emails: ").append(Arrays.toString(Emails)).append("\n");
            stringBuilder.append("PhoneNumbers: ").append(Arrays.toString(PhoneNumbers)).append("\n");
            return stringBuilder.toString();
        }
    }

    public static class LogoutResponse extends SlyResponse {
    }

    public static class LogoutRequest extends SlyRequest {
        public LogoutRequest(Context context) {
            super(context);
        }
        
        String ApnsDeviceToken;
    }

    public static class RequestPasswordChangeResponse extends SlyResponse {
    }

    public static class RequestPasswordChangeRequest extends SlyRequest {
        public RequestPasswordChangeRequest(Context context) {
            super(context);
        }
        
        String Login;
    }

    public static class ConnectContactsResponse extends SlyResponse {
        /**
         * This is package-private and read outside the package only through getStatusId. It is
         * null if the reply leaves it out.
         */
        String StatusId;

        public String getStatusId() {
            return StatusId;
        }
    }

    public static class ConnectContactsRequest extends SlyRequest {
        public ConnectContactsRequest(Context context) {
            super(context);
        }

        OpaqueContact[] Contacts;
    }

    public static class PostResponse extends SlyResponse {
        public StreamItem Secret;

        /**
         * Each lowercase field here has a capitalized JsonName tag. The boolean flags default to
         * false when absent.
         */
        @JsonName("ShouldInviteFriends")
        public boolean shouldInviteFriends;

        @JsonName("ShouldRateApp")
        public boolean shouldRateApp;
        @JsonName("RateAppUrl")
        public String rateAppUrl;
        @JsonName("RateAppCopy")
        public RateAppCopy rateAppCopy;
    }

    public static class PostRequest extends SlyRequest {

        public PostRequest(Context context) {
            super(context);
        }

        /**
         * All fields except Big are package-private, so outside this package only Big can be set.
         * Lat and Lng default to 0.0 and PollType to 0 when not set.
         */
        String ClientId;
        String Message;
        Face[] Faces;
        String ImageType;
        boolean HasImage;
        String ImageId;
        String ImageData;
        String SpaceId;
        ClientLocation Location;
        double Lat;
        double Lng;
        boolean Den;
        public boolean Big;
        int PollType;
        String StreamId;
    }

    public static class OpenResponse extends SlyResponse {
        public StreamItem Secret;
    }

    public static class OpenRequest extends SlyRequest {
        public OpenRequest(Context context) {
            super(context);
        }
        
        String Id;
        /**
         * This is package-private with no setter, like Id above.
         */
        ClientLocation Location;
    }

    public static class MultiFeedResponse extends SlyResponse {
        public FeedResponse Friends;
        public FeedResponse Explore;
        public List<StreamCategory> Categories;
    }

    public static class MultiFeedRequest extends SlyRequest {
        public MultiFeedRequest(Context context) {
            super(context);
        }
        
        /**
         * These fields are private and set only through the setters below, which also clear the
         * nested headers.
         */
        private FeedRequest Friends;

        private FeedRequest Explore;

        public void setExplore(FeedRequest explore) {
            // The field is assigned before its headers are cleared, so a null argument throws
            // NullPointerException after Explore is already null. The caller's FeedRequest loses
            // its headers, so it should not then be sent alone through stream.
            Explore = explore;
            Explore.headers = null;
        }

        public void setFriends(FeedRequest friends) {
            // This mirrors setExplore. The nested request's headers are set to null so that only
            // the outer MultiFeedRequest carries a Header, and a null argument throws
            // NullPointerException.
            Friends = friends;
            Friends.headers = null;
        }
    }

    /**
     * Carries a type string and a delay read from a reply, and can be stored inside a
     * StreamResponse through Externalizable. It has no explicit constructor, so the implicit
     * public no-argument one meets the Externalizable requirement.
     */
    public static class Overlay implements Externalizable {
        public static final String OVERLAY_TYPE_CONNECT_FACEBOOK = "connect-facebook";
        public static final String OVERLAY_TYPE_WAITING = "waiting";
        public static final String OVERLAY_TYPE_INVITE_FRIENDS = "invite";
        public static final String OVERLAY_TYPE_CONNECT_CONTACTS = "connect-contacts";

        private static final long serialVersionUID = 7973242661386052653L;

        public String getType() {
            return type;
        }

        /**
         * This is a long with a default of 0 when the reply omits it. Going by its name, it counts
         * seconds, but the shown code does not use it.
         */
        public long getRequestDelaySeconds() {
            return requestDelaySeconds;
        }

        @JsonName("Type")
        public String type;

        @JsonName("RequestDelaySeconds")
        long requestDelaySeconds;
        
        public static boolean isValidOverlay(String type) {
            // Each comparison calls equals on the constant, so a null type gives false instead of
            // throwing. The match is exact and case-sensitive: "invite" passes, while "Invite" and
            // "invite-friends" fail.
            return (OVERLAY_TYPE_CONNECT_FACEBOOK.equals(type)) 
                    || (OVERLAY_TYPE_INVITE_FRIENDS.equals(type)) 
                    || (OVERLAY_TYPE_WAITING.equals(type)) 
                    || (OVERLAY_TYPE_CONNECT_CONTACTS.equals(type));
        }

        @Override
        public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
            // The type is read as an object and then the delay as a primitive long, which matches
            // writeExternal. Swapping either side breaks reading of previously stored overlays.
            type = (String) input.readObject();
            requestDelaySeconds = input.readLong();
        }

        @Override
        public void writeExternal(ObjectOutput output) throws IOException {
            // Writes the type first and then the delay as a primitive long. readExternal must keep
            // this same order.
            output.writeObject(type);
            output.writeLong(requestDelaySeconds);
        }
    }
    
    /**
     * Matches StreamResponse's getters, but this class is not Externalizable. It uses
     * JsonName-tagged lowercase fields for Promos, ContinuationToken and Overlay, while Secrets
     * keeps its capitalized name.
     */
    public static class FeedResponse extends SlyResponse {
        public FeedResponse() {
            // The lists start empty, so getPosts and getPromos return non-null on a new instance
            // unless a reply sets them to null.
            Secrets = new ArrayList<StreamItem>();
            promos = new ArrayList<Promo>();
        }

        public List<Promo> getPromos() { return promos; }

        public List<StreamItem> getPosts() { return Secrets; }

        public Overlay getOverlay() { return overlay; }
        
        public List<StreamItem> Secrets;
        
        @JsonName("Promos")
        public List<Promo> promos;

        @JsonName("ContinuationToken")
        public String continuationToken;

        @JsonName("Overlay")
        public Overlay overlay;
    }

    public static class FeedRequest extends SlyRequest {
        public FeedRequest(Context context) {
            super(context);
        }

        /**
         * This value, 40, is the default Max for FeedRequest and, through SecretApi.MAX_SECRETS,
         * for StreamsRequest and StreamRequest as well.
         */
        public static final int MAX_NUM_SECRETS_PER_STREAM_REQUEST = 40;

        /**
         * These three type strings are plain String values. Their popular value, "popular",
         * differs from StreamType.STREAM_TYPE_POPULAR's "collection:popular".
         */
        public static String STREAM_TYPE_FRIENDS = "friends";
        public static String STREAM_TYPE_EXPLORE = "explore";
        public static String STREAM_TYPE_POPULAR = "popular";

        public String Id;
        
        public String Type;

        public String ContinuationToken;

        public boolean HasLocationEnabled;
        
        public boolean PullToRefresh;

        /**
         * This is public and can be changed for each request. Left alone, it is 40.
         */
        public int Max = MAX_NUM_SECRETS_PER_STREAM_REQUEST;
    }

    public static class SignupResponse extends SlyResponse {
        /**
         * This is private and read only through getCurrentUser. It is null if the reply leaves it
         * out.
         */
        private SecretUser CurrentUser;
        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    public static class SignupRequest extends SlyRequest {
        public SignupRequest(Context context) {
            super(context);
        }

        /**
         * Every field is package-private with no setter, so a SignupRequest can only be filled
         * from this package. Fields that are not set are sent as null.
         */
        String Email;
        String Password;
        String PhoneNumber;
        String SelectedCountryCode;
        ClientLocation Location;
        String DeviceId;
        String InstallId;
        String PreferredLanguage;
    }

    public static class LoginResponse extends SlyResponse {
        /**
         * Unlike FbLoginResponse, these fields are public, so they can be read directly or through
         * the getters.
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

    /**
     * A JsonName-tagged holder. The lowercase chatSessionId field is tagged "Sid", so its Java
     * name does not match its key.
     */
    public static class Metadata {
        @JsonName("Uid")
        public String uid;
        @JsonName("Id")
        public String id;
        @JsonName("Sid")
        public String chatSessionId;
        @JsonName("CommentId")
        public String commentId;
    }

    public static class LoginRequest extends SlyRequest {
        public LoginRequest(Context context) {
            super(context);
        }

        /**
         * These fields are package-private. Login is a single string and carries no separate email
         * or phone field.
         */
        String DeviceId;
        String InstallId;
        String Login;
        String Password;
        String SelectedCountryCode;
        String PreferredLanguage;
        ClientLocation Location;
    }

    public static class AuthResponse extends SlyResponse {
        private SecretUser CurrentUser;
        public SecretUser getCurrentUser() {
            return CurrentUser;
        }
    }

    public static class AuthRequest extends SlyRequest {
        public AuthRequest(Context context) {
            super(context);
        }
    }

    /**
     * Base of every reply. ErrorCode defaults to 0 and ErrorMessage to null when the reply leaves
     * them out, and no shown code interprets the codes.
     */
    public static class SlyResponse {
        public int ErrorCode;
        public String ErrorMessage;

        public int getErrorCode() {
            return ErrorCode;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }
    }

    /**
     * Every header value is a String tagged with a JsonName. An instance is built only by
     * SlyRequest's constructor in the shown code.
     */
    public static class Header {
        @JsonName("X-Whispr-Sid")
        public String sidHeader;

        @JsonName("X-Nonce")
        public String nonce;

        @JsonName("X-Client")
        public String clientHeader;

        @JsonName("X-App-Id")
        public String appIdHeader;

        @JsonName("X-Api")
        public String apiNumber;

        @JsonName("X-User-Id")
        public String userId;
    }

    /**
     * Every request carries a Header filled once, at construction, from session state. A request
     * built before login has no sid even if it is sent after login. A request object that is sent
     * twice repeats the same nonce.
     */
    public static class SlyRequest {
        @JsonName("Headers")
        public Header headers;

        public SlyRequest(Context context) {
            // A Header always exists after construction. Only MultiFeedRequest and
            // MultiStream2Request later set the headers of their nested requests to null.
            this.headers = new Header();

            // The constructor needs a non-null Context, because it is used here and again for the
            // device id fallback.
            SessionManager sessionManager = SessionManager.getInstance(context);

            // The session id is only sent when logged in.
            if (sessionManager.isLoggedIn()) {
                this.headers.sidHeader = sessionManager.getSid();
            }

            // The app id comes from AppConfig each time a request is built, so all requests report
            // the same configured package name.
            this.headers.appIdHeader = AppConfig.getConfiguredPackageName();

            // Falls back to the device id when no user id is stored.
            if (TextUtils.isEmpty(sessionManager.getUserId())) {
                // getUserId is called twice, once for this check and once in the else branch. The
                // value sent is the stored user id when it is non-empty, and otherwise the
                // ChatUtils device id. For example, an empty stored id sends the device id.
                this.headers.userId = ChatUtils.getDeviceId(context);
            } else {
                this.headers.userId = sessionManager.getUserId();
            }
            // Set as the literal string "3" on every request.
            this.headers.apiNumber = "3";
            // The nonce is ChatUtils.randomString(36) followed by the current time in milliseconds
            // as decimal digits. A new one is made for each constructed request.
            this.headers.nonce = ChatUtils.randomString(36) + System.currentTimeMillis();
            // Set as a fixed literal on every request, regardless of the device's actual system
            // version.
            this.headers.clientHeader = "Android/13";
        }
    }

}
