/*
 * RateAppCopy holds the five text strings of a rate-the-app prompt: a title, a message and three
 * button labels. It is carried between Android components as a Parcelable.
 */
package ly.secret.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RateAppCopy implements Parcelable {

  public String        Title;
  public String        Message;
  public String        ButtonYes;
  public String        ButtonLater;
  public String        ButtonNever;

  public RateAppCopy() {
  }

  /**
   * Reads the strings in the order writeToParcel writes them. Any null that was written comes back
   * as null.
   */
  public RateAppCopy(Parcel in) {
    Title       = in.readString();
    Message     = in.readString();
    ButtonYes   = in.readString();
    ButtonLater = in.readString();
    ButtonNever = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(Title);
    dest.writeString(Message);
    dest.writeString(ButtonYes);
    dest.writeString(ButtonLater);
    dest.writeString(ButtonNever);
  }

  public static final Parcelable.Creator<RateAppCopy> CREATOR
      = new Parcelable.Creator<RateAppCopy>() {
    @Override
    public RateAppCopy createFromParcel(Parcel in) {
      return new RateAppCopy(in);
    }

    @Override
    public RateAppCopy[] newArray(int size) {
      return new RateAppCopy[size];
    }
  };
}
