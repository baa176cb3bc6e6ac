/*
 * PromoArguments is the payload of a Promo: text, a URL, image and colour settings, milestone
 * counts, dismiss and reload flags, and an ordered list of PromoAction buttons, each field bound
 * to a @JsonField key. It is parcelled and externalized with its own fixed field order, which
 * differs from the declaration order, and every reader must match its writer's order. The actions
 * list travels as a whole list, so each PromoAction goes through its own Parcel or Externalizable
 * code. getAction finds a button by its ButtonAction string. Colour and image helpers either
 * report whether a string is present or hand it to ChatUtils.parseHexColor.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import app.ui.ChatUtils;
import util.JsonField;
import android.text.TextUtils;

public class PromoArguments implements Externalizable, Parcelable {
  private static final long serialVersionUID = -7856792836662286143L;

  @JsonField("ContentId")
  public String        contentId;
  @JsonField("Url")
  public String        url;
  @JsonField("Text")
  public String        text;
  /**
   * Promo.hasCounterAndDenominator reports when these counts apply, namely for the milestone type.
   * Like any unset int, they stay 0 until assigned.
   */
  @JsonField("Count")
  public int           count;
  @JsonField("CountDenominator")
  public int           countDenominator;
  @JsonField("ImageName")
  public String        imageName;
  /**
   * The list is created up front, so the Parcel constructor has a list to read into and getAction
   * can iterate on a freshly built instance.
   */
  @JsonField("Actions")
  public List<PromoAction> actions = new ArrayList<>();
  @JsonField("Dismissible")
  public boolean       dismissible;
  @JsonField("Reloadable")
  public boolean       reloadable;
  @JsonField("ImageUrl")
  public String        imageUrl;
  @JsonField("BackgroundImageUrl")
  public String        backgroundImageUrl;
  @JsonField("BackgroundColor")
  public String        backgroundColor;
  @JsonField("TextColor")
  public String        textColor;

  public PromoArguments() {
  }
  /**
   * The field initializers have already run, so actions is an empty list when readTypedList fills
   * it. The read order of the two counts, then the strings, the two int-encoded flags and finally
   * actions must match writeToParcel exactly.
   */
  public PromoArguments(Parcel in) {
    count               = in.readInt();
    countDenominator    = in.readInt();
    contentId           = in.readString();
    imageName           = in.readString();
    imageUrl            = in.readString();
    text                = in.readString();
    url                 = in.readString();
    dismissible         = in.readInt()==1;
    reloadable          = in.readInt()==1;
    backgroundImageUrl  = in.readString();
    backgroundColor     = in.readString();
    textColor           = in.readString();
    in.readTypedList(actions, PromoAction.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(count);
    dest.writeInt(countDenominator);
    dest.writeString(contentId);
    dest.writeString(imageName);
    dest.writeString(imageUrl);
    dest.writeString(text);
    dest.writeString(url);
    dest.writeInt(dismissible ? 1 : 0);
    dest.writeInt(reloadable ? 1 : 0);
    dest.writeString(backgroundImageUrl);
    dest.writeString(backgroundColor);
    dest.writeString(textColor);
    // Writes the list size followed by each element through PromoAction.writeToParcel, which is
    // the layout readTypedList with PromoAction.CREATOR expects.
    dest.writeTypedList(actions);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Parses whatever backgroundColor holds, and hasBackgroundColor reports whether there is a
   * non-empty string.
   */
  public int getBackgroundColor() {
    return ChatUtils.parseHexColor(backgroundColor);
  }

  public boolean hasBackgroundColor() {
    return !TextUtils.isEmpty(backgroundColor);
  }


  public boolean hasBackgroundImage() {
    return !TextUtils.isEmpty(backgroundImageUrl);
  }

  /**
   * Linear scan that returns the first action whose ButtonAction equals actionName, or null when
   * none does. actionName must be non-null because equals is called on it, while an action with a
   * null ButtonAction simply never matches. For example, getAction("dismiss") returns the first
   * button whose ButtonAction is "dismiss", even if later buttons share that value.
   */
  public PromoAction getAction(String actionName) {
    for (PromoAction action : actions) {
      if (actionName.equals(action.ButtonAction)) {
        return action;
      }
    }

    return null;
  }

  public int getTextColor() {
    return ChatUtils.parseHexColor(textColor);
  }

  public boolean hasTextColor() {
    return !TextUtils.isEmpty(textColor);
  }

  public static final Parcelable.Creator<PromoArguments> CREATOR = new Parcelable.Creator<PromoArguments>() {

    @Override
    public PromoArguments createFromParcel(Parcel in) {
      return new PromoArguments(in);
    }

    @Override
    public PromoArguments[] newArray(int size) {
      return new PromoArguments[size];
    }
  };

  public boolean hasImageName() {
    return !TextUtils.isEmpty(imageName);
  }
  public boolean hasImageUrl() {
    return !TextUtils.isEmpty(imageUrl);
  }

  /**
   * Reads in writeExternal order. actions is replaced by the deserialized list object rather than
   * filled in, and its elements are rebuilt by PromoAction.readExternal.
   */
  @Override
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
    count = objectInput.readInt();
    countDenominator = objectInput.readInt();
    contentId = (String) objectInput.readObject();
    imageName = (String) objectInput.readObject();
    imageUrl = (String) objectInput.readObject();
    text = (String) objectInput.readObject();
    url = (String) objectInput.readObject();
    dismissible = objectInput.readBoolean();
    reloadable = objectInput.readBoolean();
    backgroundImageUrl = (String) objectInput.readObject();
    backgroundColor = (String) objectInput.readObject();
    textColor = (String) objectInput.readObject();
    actions = (List<PromoAction>) objectInput.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeInt(count);
    objectOutput.writeInt(countDenominator);
    objectOutput.writeObject(contentId);
    objectOutput.writeObject(imageName);
    objectOutput.writeObject(imageUrl);
    objectOutput.writeObject(text);
    objectOutput.writeObject(url);
    objectOutput.writeBoolean(dismissible);
    objectOutput.writeBoolean(reloadable);
    objectOutput.writeObject(backgroundImageUrl);
    objectOutput.writeObject(backgroundColor);
    objectOutput.writeObject(textColor);
    objectOutput.writeObject(actions);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PromoArguments that = (PromoArguments) o;

    if (count != that.count) return false;
    if (countDenominator != that.countDenominator) return false;
    if (dismissible != that.dismissible) return false;
    if (reloadable != that.reloadable) return false;
    if (actions != null ? !actions.equals(that.actions) : that.actions != null) return false;
    if (backgroundColor != null ? !backgroundColor.equals(that.backgroundColor) : that.backgroundColor != null)
      return false;
    if (backgroundImageUrl != null ? !backgroundImageUrl.equals(that.backgroundImageUrl) : that.backgroundImageUrl != null)
      return false;
    if (contentId != null ? !contentId.equals(that.contentId) : that.contentId != null)
      return false;
    if (imageName != null ? !imageName.equals(that.imageName) : that.imageName != null)
      return false;
    if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
      return false;
    if (text != null ? !text.equals(that.text) : that.text != null) return false;
    if (textColor != null ? !textColor.equals(that.textColor) : that.textColor != null)
      return false;
    if (url != null ? !url.equals(that.url) : that.url != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = count;
    result = 31 * result + countDenominator;
    result = 31 * result + (contentId != null ? contentId.hashCode() : 0);
    result = 31 * result + (imageName != null ? imageName.hashCode() : 0);
    result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + (dismissible ? 1 : 0);
    result = 31 * result + (reloadable ? 1 : 0);
    result = 31 * result + (backgroundImageUrl != null ? backgroundImageUrl.hashCode() : 0);
    result = 31 * result + (backgroundColor != null ? backgroundColor.hashCode() : 0);
    result = 31 * result + (textColor != null ? textColor.hashCode() : 0);
    result = 31 * result + (actions != null ? actions.hashCode() : 0);
    return result;
  }
}
