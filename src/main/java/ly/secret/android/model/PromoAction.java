/*
 * PromoAction describes one button on a promo: its label and colours, what it triggers, whether
 * the promo is dismissed or refreshed afterwards, and optional compose and share content. It is
 * carried across processes by Parcel and persisted through Externalizable, and each path reads
 * fields in the same order it writes them. The two paths encode booleans differently, so their
 * byte layouts are not interchangeable. Colour getters hand the stored strings to
 * ChatUtils.parseHexColor, and the matching has methods report whether a string is present.
 * PromoArguments holds a list of these actions and also uses this class's equals and hashCode.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import app.ui.ChatUtils;
import android.text.TextUtils;

public class PromoAction implements Parcelable, Externalizable {
  private static final long serialVersionUID = 8338724554911652653L;

  public String        ActionId;
  /**
   * PromoArguments.getAction looks actions up by this field, not by ActionId.
   */
  public String        ButtonAction;
  public String        ButtonText;
  public String        TextColor;
  public String        BackgroundColor;
  public boolean       DismissAfterAction;
  public boolean       RefreshAfterAction;
  public String        ComposeColorName;
  public String        ComposeTextPrefix;
  public String        ComposeTextureName;
  public String        ShareTitle;
  public String        ShareText;
  public String        ShareUrl;

  public PromoAction() {
  }
  /**
   * Reads fields in writeToParcel order. Booleans come back as ints, and only 1 counts as true, so
   * any other stored value reads as false.
   */
  public PromoAction(Parcel in) {
    ActionId            = in.readString();
    ButtonAction        = in.readString();
    ButtonText          = in.readString();
    TextColor           = in.readString();
    BackgroundColor     = in.readString();
    DismissAfterAction  = in.readInt()==1;
    RefreshAfterAction  = in.readInt()==1;
    ComposeColorName    = in.readString();
    ComposeTextPrefix   = in.readString();
    ComposeTextureName  = in.readString();
    ShareTitle          = in.readString();
    ShareText           = in.readString();
    ShareUrl            = in.readString();
  }

  /**
   * Parses whatever BackgroundColor holds. hasBackgroundColor tells callers whether there is a
   * non-empty string to parse, and getTextColor and hasTextColor form the same pair for TextColor.
   */
  public int getBackgroundColor() {
    return ChatUtils.parseHexColor(BackgroundColor);
  }

  public boolean hasBackgroundColor() {
    return !TextUtils.isEmpty(BackgroundColor);
  }

  public boolean hasTextColor() {
    return !TextUtils.isEmpty(TextColor);
  }

  public int getTextColor() {
    return ChatUtils.parseHexColor(TextColor);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(ActionId);
    dest.writeString(ButtonAction);
    dest.writeString(ButtonText);
    dest.writeString(TextColor);
    dest.writeString(BackgroundColor);
    // Booleans are written as 1 or 0 to match the readInt()==1 checks in the Parcel constructor.
    dest.writeInt(DismissAfterAction ? 1 : 0);
    dest.writeInt(RefreshAfterAction ? 1 : 0);
    dest.writeString(ComposeColorName);
    dest.writeString(ComposeTextPrefix);
    dest.writeString(ComposeTextureName);
    dest.writeString(ShareTitle);
    dest.writeString(ShareText);
    dest.writeString(ShareUrl);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Android rebuilds PromoActions through this static CREATOR, including inside PromoArguments'
   * readTypedList. newArray only allocates an empty array of the requested size.
   */
  public static final Parcelable.Creator<PromoAction> CREATOR = new
      Parcelable.Creator<PromoAction>() {
        @Override
        public PromoAction createFromParcel(Parcel in) {
          return new PromoAction(in);
        }

        @Override
        public PromoAction[] newArray(int size) {
          return new PromoAction[size];
        }
      };

  /**
   * Mirrors writeExternal field for field. Here the two flags use readBoolean rather than the int
   * encoding used for Parcel.
   */
  @Override
  public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
    ActionId = (String) objectInput.readObject();
    ButtonAction = (String) objectInput.readObject();
    ButtonText = (String) objectInput.readObject();
    TextColor = (String) objectInput.readObject();
    BackgroundColor = (String) objectInput.readObject();
    DismissAfterAction = objectInput.readBoolean();
    RefreshAfterAction = objectInput.readBoolean();
    ComposeColorName = (String) objectInput.readObject();
    ComposeTextPrefix = (String) objectInput.readObject();
    ComposeTextureName = (String) objectInput.readObject();
    ShareTitle = (String) objectInput.readObject();
    ShareText = (String) objectInput.readObject();
    ShareUrl = (String) objectInput.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput objectOutput) throws IOException {
    objectOutput.writeObject(ActionId);
    objectOutput.writeObject(ButtonAction);
    objectOutput.writeObject(ButtonText);
    objectOutput.writeObject(TextColor);
    objectOutput.writeObject(BackgroundColor);
    objectOutput.writeBoolean(DismissAfterAction);
    objectOutput.writeBoolean(RefreshAfterAction);
    objectOutput.writeObject(ComposeColorName);
    objectOutput.writeObject(ComposeTextPrefix);
    objectOutput.writeObject(ComposeTextureName);
    objectOutput.writeObject(ShareTitle);
    objectOutput.writeObject(ShareText);
    objectOutput.writeObject(ShareUrl);
  }

  /**
   * Compares all thirteen fields, with null equal only to null. The two boolean checks come first
   * because they are the cheapest.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PromoAction that = (PromoAction) o;

    if (DismissAfterAction != that.DismissAfterAction) return false;
    if (RefreshAfterAction != that.RefreshAfterAction) return false;
    if (ActionId != null ? !ActionId.equals(that.ActionId) : that.ActionId != null) return false;
    if (BackgroundColor != null ? !BackgroundColor.equals(that.BackgroundColor) : that.BackgroundColor != null)
      return false;
    if (ButtonAction != null ? !ButtonAction.equals(that.ButtonAction) : that.ButtonAction != null)
      return false;
    if (ButtonText != null ? !ButtonText.equals(that.ButtonText) : that.ButtonText != null)
      return false;
    if (ComposeColorName != null ? !ComposeColorName.equals(that.ComposeColorName) : that.ComposeColorName != null)
      return false;
    if (ComposeTextPrefix != null ? !ComposeTextPrefix.equals(that.ComposeTextPrefix) : that.ComposeTextPrefix != null)
      return false;
    if (ComposeTextureName != null ? !ComposeTextureName.equals(that.ComposeTextureName) : that.ComposeTextureName != null)
      return false;
    if (ShareText != null ? !ShareText.equals(that.ShareText) : that.ShareText != null)
      return false;
    if (ShareTitle != null ? !ShareTitle.equals(that.ShareTitle) : that.ShareTitle != null)
      return false;
    if (ShareUrl != null ? !ShareUrl.equals(that.ShareUrl) : that.ShareUrl != null)
      return false;
    if (TextColor != null ? !TextColor.equals(that.TextColor) : that.TextColor != null)
      return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = ActionId != null ? ActionId.hashCode() : 0;
    result = 31 * result + (ButtonAction != null ? ButtonAction.hashCode() : 0);
    result = 31 * result + (ButtonText != null ? ButtonText.hashCode() : 0);
    result = 31 * result + (TextColor != null ? TextColor.hashCode() : 0);
    result = 31 * result + (BackgroundColor != null ? BackgroundColor.hashCode() : 0);
    result = 31 * result + (DismissAfterAction ? 1 : 0);
    result = 31 * result + (RefreshAfterAction ? 1 : 0);
    result = 31 * result + (ComposeColorName != null ? ComposeColorName.hashCode() : 0);
    result = 31 * result + (ComposeTextPrefix != null ? ComposeTextPrefix.hashCode() : 0);
    result = 31 * result + (ComposeTextureName != null ? ComposeTextureName.hashCode() : 0);
    result = 31 * result + (ShareTitle != null ? ShareTitle.hashCode() : 0);
    result = 31 * result + (ShareText != null ? ShareText.hashCode() : 0);
    result = 31 * result + (ShareUrl != null ? ShareUrl.hashCode() : 0);
    return result;
  }
}
