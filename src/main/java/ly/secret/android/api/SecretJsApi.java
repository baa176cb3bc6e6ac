/*
 * Groups payload classes whose public string fields carry a link, title or action.
 */
package ly.secret.android.api;

public class SecretJsApi {
	public class OpenLink {
		public String link;
		public String deepLink;
	}

	public class SetTitle {
		public String title;
	}

  public class CreateAccount {
    public String continueAction;
  }

  public class AddFriends {
  }
}
