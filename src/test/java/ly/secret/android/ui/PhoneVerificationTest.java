/*
 * Covers the phone number and code screens reached after onboarding. setUp registers Contacts
 * under the ContactsContract authority, then clicks through onboarding to the number screen.
 * pick() chooses a country in the spinner, and requestCode() types a number and asserts that the
 * code screen opens. The tests then check the server log for the code sent, the call placed,
 * verification and contact upload. Further tests cover a wrong code, back, do it later, a refused
 * number and resuming an interrupted verification on relaunch.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Spinner;
import android.widget.TextView;
import ly.secret.android.Host;
import ly.secret.android.model.Country;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Phone verification after onboarding: country, number, the code, a call, back, later, resume. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {
  private Host host;

  /** The device's address book: one contact with a phone number. */
  public static class Contacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      // The row has five values and MatrixCursor requires one per column, so a caller must project
      // exactly five columns, which are filled by position.
      MatrixCursor c = new MatrixCursor(projection);
      c.addRow(new Object[] {"1", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "Ann",
          "+14155550100", "+14155550100"});
      return c;
    }

    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    // Registered before the onboarding clicks, so any contact read during verification reaches
    // this provider.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    // A new user on the phone number screen, as onboarding leaves them.
    host.launch(MainActivity.class);
    host.click("button");
    host.click("button");
    host.click("button");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  private String text(String idName) {
    return ((TextView) host.find(idName)).getText().toString();
  }

  private boolean logged(String start) {
    return host.server.logLines().stream().anyMatch(l -> l.startsWith(start));
  }

  /**
   * Scans every spinner item and selects by position; idling afterwards lets the selection update
   * the shown country code.
   */
  private void pick(String countryCode) {
    Spinner spinner = (Spinner) host.find("country_spinner");
    for (int i = 0; i < spinner.getCount(); i++) {
      // There is no break, so the last matching item wins; with no match the selection stays as it
      // was.
      if (((Country) spinner.getItemAtPosition(i)).getCountryCode().equals(countryCode)) {
        spinner.setSelection(i);
      }
    }
    host.idle();
  }

  private void requestCode(String number) {
    host.type("phone_number_edit", number);
    host.click("next");
    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixPhoneEnterCodeActivity);
  }

  @Test
  public void aPickedCountryAndTheRightCodeVerifyThePhoneAndGoHome() {
    // The spinner offers 8 countries.
    assertEquals(8, ((Spinner) host.find("country_spinner")).getCount());
    pick("GB");
    assertEquals("+44", text("selected_country_code").trim());
    requestCode("7700900123");
    // The server receives the number with its prefix: +44 plus 7700900123 gives +447700900123.
    assertTrue(logged("verification code for +447700900123: "));

    // Typing the whole code into code_1 alone submits it.
    host.type("code_1", host.server.lastVerificationCode("+447700900123"));
    assertTrue(host.server.logLines().toString(), logged("phone +447700900123 verified for "));
    // After verification, the one contact from Contacts is uploaded and logged as 1 uploaded.
    assertTrue(host.server.logLines().toString(), host.server.logLines().stream().anyMatch(l -> l.endsWith(": 1 uploaded")));
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void aWrongCodeShowsTheServersMessageAndClearsTheDigits() {
    requestCode("4155550123");
    String right = host.server.lastVerificationCode("+14155550123");
    // Picks a code that differs from the right one in either case.
    host.type("code_1", right.equals("0000") ? "1111" : "0000");
    assertEquals("That code is not right. Please try again.", ShadowToast.getTextOfLatestToast());
    // After the rejection, code_1 is emptied and stays enabled for another try.
    assertEquals("", text("code_1"));
    assertTrue(host.find("code_1").isEnabled());
    assertTrue(host.top() instanceof PhoenixPhoneEnterCodeActivity);
    // The code still works after a wrong try.
    host.type("code_1", right);
    assertTrue(logged("phone +14155550123 verified for "));
  }

  @Test
  public void callMeInsteadHasTheServerCallWithTheSameCode() {
    requestCode("4155550123");
    String sent = host.server.lastVerificationCode("+14155550123");
    host.click("call_me_maybe");
    // The server calls to read out the same code it sent.
    assertTrue(logged("calling +14155550123 to read out verification code: " + sent));
    assertEquals("We are calling +14155550123. Enter the 4-digit code you hear.",
        text("message_instructions"));
    assertFalse(host.find("call_me_maybe").isShown());
  }

  @Test
  public void backFromTheCodeLeavesTheNumberToEditAndDoesNotResume() {
    requestCode("4155550123");
    host.back();
    assertTrue(String.valueOf(host.top()), host.top() instanceof PhoenixPhoneVerifyActivity);
    assertEquals("4155550123", text("phone_number_edit"));
    // After backing out of the code screen, a fresh launch opens main rather than the code screen.
    host.launch(MainActivity.class);
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void aRefusedNumberIsNotResumedAtTheCodeScreen() {
    // 123 is refused with a toast and no code screen, so the next launch opens main.
    host.type("phone_number_edit", "123");
    host.click("next");
    assertEquals("Please enter a valid phone number.", ShadowToast.getTextOfLatestToast());
    host.launch(MainActivity.class);
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void theBackButtonAfterOnboardingGoesHome() {
    host.click("back");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
  }

  @Test
  public void doItLaterGoesHome() {
    host.click("do_me_later");
    assertTrue(String.valueOf(host.top()), host.top() instanceof MainActivity);
    // Choosing later requests no code from the server.
    assertFalse(logged("verification code"));
  }

  @Test
  public void anInterruptedVerificationResumesAtTheCodeScreenAsItWasLeft() {
    requestCode("4155550123");
    host.click("call_me_maybe");
    // The app is started again, with the code screen left midway, waiting for the call.
    Activity top = host.launch(MainActivity.class);
    assertTrue(String.valueOf(top), top instanceof PhoenixPhoneEnterCodeActivity);
    // After the relaunch, the instructions show the number as typed, without the +1 prefix.
    assertEquals("We are calling 4155550123. Enter the 4-digit code you hear.",
        text("message_instructions"));
    host.type("code_1", host.server.lastVerificationCode("+14155550123"));
    assertTrue(host.server.logLines().toString(), logged("phone +14155550123 verified for "));
  }
}
