/*
 * Plain data holder for one chat conversation: its message list, ids, name, colour, timestamp and
 * avatar fields. Avatar colour components are boxed Short values mapped by their JsonName keys, so
 * each can be null when no value was set.
 */
package ly.secret.android.model;

import java.util.List;

import ly.secret.android.api.SecretApi;

import app.ui.JsonName;

public class Conversation {
  public List<SecretApi.ChatMessage> messages;

  public String originalCommentText;
  public String secretId;
  public String senderId;
  public String conversationId;
  public String conversationName;
  public String hexColor;
  public String theirAvatarSymbolUrl;
  public String ourAvatarSymbolUrl;
  public String timestamp;

  @JsonName("OurAvatarColorB") public Short ourAvatarColorB;
  @JsonName("OurAvatarColorG") public Short ourAvatarColorG;
  @JsonName("OurAvatarColorR") public Short ourAvatarColorR;

  @JsonName("TheirAvatarColorB") public Short theirAvatarColorB;
  @JsonName("TheirAvatarColorG") public Short theirAvatarColorG;
  @JsonName("TheirAvatarColorR") public Short theirAvatarColorR;
}
