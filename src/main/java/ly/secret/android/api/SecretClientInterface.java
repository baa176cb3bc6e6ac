/*
 * Declares the client's asynchronous server calls, one method per operation. Every method returns
 * void and hands its outcome to a retrofit Callback whose type parameter is the matching SecretApi
 * response class, so callers act inside the callback rather than on a return value. Arguments are
 * strings, primitives, ClientLocation, PendingSecretPost, SecretApi request objects or arrays.
 * Only sendMessage, typing and chat_screenshot declare throws Throwable, so callers of those three
 * must catch Throwable or pass it on.
 */
package ly.secret.android.api;

import android.net.Uri;

import ly.secret.android.model.ClientLocation;
import ly.secret.android.model.PendingSecretPost;

import retrofit.Callback;

@SuppressWarnings("checkstyle:avoidnestedblocks")
public interface SecretClientInterface {
  void get_updates(Callback<SecretApi.GetUpdatesResponse> cb);

  /**
   * hello sends device id, app version, platform and a ClientLocation together, while
   * update_location below sends only the location and answers with its own response type.
   */
  void hello(String device_id,
             String app_version,
             ClientLocation loc,
             String app_platform,
             Callback<SecretApi.HelloResponse> cb);

  void update_location(ClientLocation loc,
                       Callback<SecretApi.UpdateLocationResponse> cb);

  void auth(Callback<SecretApi.AuthResponse> cb);

  /**
   * signup and login share the email, password, location, fb_id, fb_token, device id and platform
   * arguments; signup also takes a username, placed third.
   */
  void signup(String email,
              String password,
              String username,
              ClientLocation loc,
              String fb_id,
              String fb_token,
              String device_id,
              String app_platform,
              Callback<SecretApi.SignupResponse> cb);

  void login(String email,
             String passwrod,
             ClientLocation loc,
             String fb_id,
             String fb_token,
             String device_id,
             String app_platform,
             Callback<SecretApi.LoginResponse> cb);

  /**
   * fb_login_request passes the logged-in state as a boolean and the expiry as a long, next to
   * seven string arguments.
   */
  void fb_login_request(String fb_id,
                        String access_token,
                        boolean logged_in,
                        long expires,
                        String email,
                        String name,
                        String gender,
                        String locale,
                        String timezone,
                        Callback<SecretApi.FbLoginResponse> cb);

  void logout(String direct, Callback<SecretApi.LogoutResponse> cb);

  void forgot_password(String email,
                       Callback<SecretApi.RequestPasswordChangeResponse> cb);

  void streams(Callback<SecretApi.StreamsResponse> cb);

  /**
   * stream passes the stream id and cursor as separate strings, while stream2 bundles its
   * arguments in one SecretApi.FeedRequest; both deliver a FeedResponse, so one callback type can
   * serve either call.
   */
  void stream(String stream_id,
              String cursor,
              Callback<SecretApi.FeedResponse> cb);
  
  void stream2(
               SecretApi.FeedRequest feed_request,
               Callback<SecretApi.FeedResponse> cb);

  void stream_ready(String stream_id,
                    Callback<SecretApi.StreamReadyResponse> cb);

// Notifications
  void notifications(Callback<SecretApi.NotificationsResponse> cb);

  void mark_notifications_read(Callback<SecretApi.MarkNotificationsReadResponse> cb);

  /**
   * multiStream and multiStream2 each take a single request object but answer with different
   * types, MultiFeedResponse and MultiStream2Response, so their callbacks are not interchangeable.
   */
  void multiStream(SecretApi.MultiFeedRequest multi_feed_request,
                   Callback<SecretApi.MultiFeedResponse> cb);

  void multiStream2(SecretApi.MultiStream2Request multi_stream_request,
                    Callback<SecretApi.MultiStream2Response> cb);

  void open(String secret_id,
            ClientLocation loc,
            Callback<SecretApi.OpenResponse> cb);

  /**
   * connect_contacts and invite_contacts both take an array of SecretApi.OpaqueContact;
   * invite_contacts adds a message string.
   */
  void connect_contacts(SecretApi.OpaqueContact[] contacts,
                        Callback<SecretApi.ConnectContactsResponse> cb);

  void invite_contacts(SecretApi.OpaqueContact[] contacts,
                       String message,
                       Callback<SecretApi.InviteResponse> cb);

  /**
   * tickle sends the same device id, app version and platform trio as hello, plus a secret id and
   * a location.
   */
  void tickle(String secret_id,
              ClientLocation loc,
              String device_id,
              String app_version,
              String app_platform,
              Callback<SecretApi.TickleResponse> cb);


  void report_comment(String comment_id,
                      String note,
                      Callback<SecretApi.ReportCommentResponse> cb);

/*
  Secret comments, likes
 */
  void delete(String secret_id,
              Callback<SecretApi.DeleteResponse> cb);


  /**
   * post and post_warning both take a PendingSecretPost but answer with different response types.
   */
  void post(PendingSecretPost secret_post,
            Callback<SecretApi.PostResponse> cb);

  /**
   * All stream ids go in a single String here, unlike mark_read, which takes its message ids as a
   * String array.
   */
  void fetch_streams(String stream_ids,
                     String version,
                     ClientLocation location,
                     Callback<SecretApi.FetchStreamsResponse> cb);

  void dismiss(String stream_id,
               Callback<SecretApi.DismissSecretResponse> cb);

  /**
   * dislike, like and unlike each take only a secret id, and each has its own response type.
   */
  void dislike(String secret_id,
               Callback<SecretApi.DislikeResponse> cb);

  void like(String secret_id,
            Callback<SecretApi.LikeResponse> cb);

  void unlike(String secret_id,
              Callback<SecretApi.UnlikeResponse> cb);

  void comment(
               String secret_id,
               String text,
               Callback<SecretApi.CommentResponse> cb);

  /**
   * The comment-level calls take both the secret id and the comment id, whereas report_comment
   * takes the comment id alone.
   */
  void delete_comment(String secret_id,
                      String comment_id,
                      Callback<SecretApi.DeleteCommentResponse> cb);

  void unlike_comment(String secret_id,
                      String comment_id,
                      Callback<SecretApi.UnlikeCommentResponse> cb);

  void like_comment(String secret_id,
                    String comment_id,
                    Callback<SecretApi.LikeCommentResponse> cb);

  /**
   * block_author takes two secret ids: the target one and a referring one.
   */
  void block_author(String secret_id,
                    String referring_secret_id,
                    Callback<SecretApi.BlockAuthorResponse> cb);

  void list_spaces(ClientLocation loc,
                   Callback<SecretApi.ListSpacesResponse> cb);

  void list_all_spaces(ClientLocation loc,
                       Callback<SecretApi.ListAllSpacesResponse> cb);

  /**
   * open_space sends a long timestamp next to the space id.
   */
  void open_space(String space_id,
                  long timestamp,
                  Callback<SecretApi.OpenSpaceResponse> cb);

  void subscribe(String id,
                 Callback<SecretApi.SubscribeResponse> cb);

  void unsubscribe(String id,
                   Callback<SecretApi.UnsubscribeResponse> cb);

  void report_content(String secret_id,
                      String category,
                      Callback<SecretApi.ReportContentResponse> cb);

  void image_search(String query,
                    String cursor,
                    Callback<SecretApi.ImageSearchResponse> cb);

  void unlink_all(Callback<SecretApi.UnlinkAllResponse> cb);

  void add_email(String email,
                 Callback<SecretApi.AddEmailResponse> cb);

  void add_phone_number(String phone_number,
                        Callback<SecretApi.AddPhoneNumberResponse> cb);
  void resendEmailVerification(Callback<SecretApi.ResendEmailVerificationResponse> cb);

  void resendPhoneVerification(Callback<SecretApi.ResendPhoneVerificationResponse> cb);

  /**
   * Both v3 phone calls send the number and country code as separate strings; the request call
   * adds an isResend flag, the send call adds the code string.
   */
  void v3_request_phone_verification(String phone_number,
                                     String country_code,
                                     boolean isResend,
                                     Callback<SecretApi.V3AddPhoneNumberResponse> cb);

  void v3_send_phone_verification_code(String phone_number,
                                       String country_code,
                                       String code,
                                       Callback<SecretApi.V3VerifyPhoneNumberResponse> cb);

  void exploreSpaces(ClientLocation location,
                     Callback<SecretApi.ExploreSpacesResponse> cb);
  /*
   * Direct Messaging
   */
  void getChatList(Callback<SecretApi.ChatListResponse> cb);

  /**
   * openChat names the conversation and the secret and passes an is_tickle flag.
   */
  void openChat(String conversation_id,
                String secret_id,
                boolean is_tickle,
                Callback<SecretApi.OpenChatResponse> cb);

  /**
   * The media travels as an android.net.Uri beside the message text.
   */
  void sendMessage(String conversation_id,
                   String message,
                   Uri media,
                   Callback<SecretApi.SendMessageResponse> cb) throws Throwable;

  void typing(String conversation_id,
              Callback<SecretApi.TypingResponse> cb) throws Throwable;

  void chat_screenshot(String conversation_id,
                       Callback<SecretApi.ChatScreenshotResponse> cb) throws Throwable;

  /**
   * The seen image is identified by three ids: media, message and conversation.
   */
  void chat_image_seen(String media_id,
                       String message_id,
                       String conversation_id,
                       Callback<SecretApi.ChatImageSeenResponse> cb);

  void leave_chat(String conversation_id,
                  Callback<SecretApi.LeaveChatResponse> cb);

  void mark_read(String[] message_ids,
                 Callback<SecretApi.MarkReadResponse> cb);

  void mute_chat(String conversation_id,
                 Callback<SecretApi.MuteChatResponse> cb);

  void report_chat(String conversation_id,
                   String reason,
                   Callback<SecretApi.ReportChatResponse> cb);

  void post_warning(PendingSecretPost post,
                    Callback<SecretApi.PostWarningResponse> cb);

  void answer_poll(String secret_id,
                   String answer,
                   Callback<SecretApi.AnswerResponse> cb);

  void reload_promo(String version,
                    Callback<SecretApi.ReloadPromoResponse> cb);

  /**
   * showChat answers with a StartChatResponse, and passes latency as a String.
   */
  void showChat(String secret_id,
                String text,
                String latency,
                Callback<SecretApi.StartChatResponse> cb);

}
