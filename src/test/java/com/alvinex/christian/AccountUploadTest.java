/*
 * Runs the account and upload screens under Robolectric by typing into their fields, clicking
 * their buttons and checking toasts, field errors, started activities and the login state in
 * AppConstants. Server-backed steps finish later, so the tests wait on conditions with waitFor
 * instead of asserting at once. The helpers at the end fill forms, read field text and errors,
 * find upload tabs, and fetch a category list through the app's own QuoteListTask. Login state
 * lives in static fields, so each test starts from a reset.
 */
package com.alvinex.christian;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.quotes.callback.QuoteListCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuoteListTask;
import app.quotes.ui.UploadTextFragment;
import app.quotes.ui.UploadWallpaperFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, registration, password reset and uploads (J14-J17) against the API stand-in. */
public class AccountUploadTest extends AppTestBase {

    @Before
    public void loggedOut() {
        // AppConstants is static, so a login made in one test would otherwise carry into the next.
        AppConstants.isLoggedIn = false;
        AppConstants.currentUser = null;
    }

    @Test
    public void registerThenLogInRemembered() {
        // The time-based address is new on every run, so registration is not refused with the
        // already-registered error checked in the last test.
        String email = "new" + System.nanoTime() + "@example.com";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegister(register, "New User", email, "pass123", "pass123", "5550123");
        // Successful registration closes the register screen, so the test waits for that before
        // reading the toast.
        waitFor(register::isFinishing);
        assertEquals("Registration successful", ShadowToast.getTextOfLatestToast());

        LoginActivity login = startNext(register, LoginActivity.class);
        // Clicking the checkbox row ticks "remember me", so the email and password are kept for
        // the next login screen.
        login.findViewById(R.id.ll_checkbox).performClick();
        logIn(login, email, "pass123");
        waitFor(() -> AppConstants.isLoggedIn);
        assertEquals(email, AppConstants.currentUser.getEmail());
        assertEquals("New User", AppConstants.currentUser.getName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        LoginActivity again = openLogin(null); // opened with no source: back to main
        // The fields are filled from the remembered login.
        assertEquals(email, text(again, R.id.et_login_email));
        assertEquals("pass123", text(again, R.id.et_login_password));
        logIn(again, email, "pass123"); // "remember me" left unticked: forgotten
        waitFor(again::isFinishing);
        // A later login screen no longer fills in the password, because the last login was made
        // without "remember me".
        assertEquals("", text(openLogin(""), R.id.et_login_password));
    }

    @Test
    public void forgotPasswordShowsServerMessage() {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        // An empty email is refused on the device with a toast, before any request is sent.
        forgot.findViewById(R.id.button_forgot_send).performClick();
        assertEquals(forgot.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
        ((EditText) forgot.findViewById(R.id.et_forgot_email)).setText("john@example.com");
        forgot.findViewById(R.id.button_forgot_send).performClick();
        // The message comes from the server reply, so it arrives asynchronously.
        waitFor(() -> "Your password has been sent to your email".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadImageAndTextAfterLoginThenListedInCategory() throws Exception {
        UploadQuotes upload = Robolectric.buildActivity(UploadQuotes.class).setup().get();
        // The upload screen loads its image and text tabs as two fragments.
        waitFor(() -> upload.getSupportFragmentManager().getFragments().size() == 2);
        View image = tab(upload, UploadWallpaperFragment.class);
        Spinner imageCats = image.findViewById(R.id.spinner_category);
        // The category spinner gets its adapter only after the category list has loaded.
        waitFor(() -> imageCats.getAdapter() != null);
        imageCats.setSelection(1); // Hope (cid 2)

        image.findViewById(R.id.btn_upload).performClick();
        // Uploading before choosing an image is refused with a toast.
        assertEquals(upload.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());
        image.findViewById(R.id.btn_pick_image).performClick();
        Intent picker = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A real 8x8 PNG in the cache directory is passed back as the picker result, so the screen
        // has a readable file to upload.
        File png = new File(upload.getCacheDir(), "pick.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        // not logged in: the upload asks for login first, which goes back to the upload
        image.findViewById(R.id.btn_upload).performClick();
        LoginActivity login = startNext(upload, LoginActivity.class);
        // The login screen is given "app" as its source, which sends it back to the upload screen
        // instead of main.
        assertEquals("app", login.getIntent().getStringExtra("from"));
        logIn(login, "john@example.com", "secret12");
        waitFor(login::isFinishing);
        assertTrue(AppConstants.isLoggedIn);

        image.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> "Quote uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Clicking the text tab label switches to the text upload fragment.
        upload.findViewById(R.id.tv_tab_text).performClick();
        View textTab = tab(upload, UploadTextFragment.class);
        Spinner textCats = textTab.findViewById(R.id.spinner_category);
        waitFor(() -> textCats.getAdapter() != null);
        textCats.setSelection(1); // Wisdom (cid 5)
        textTab.findViewById(R.id.btn_upload).performClick();
        assertEquals(upload.getString(R.string.enter_quote), ShadowToast.getTextOfLatestToast());
        String quote = "Uploaded wisdom " + System.nanoTime();
        ((EditText) textTab.findViewById(R.id.et_quote)).setText(quote);
        textTab.findViewById(R.id.btn_upload).performClick();
        waitFor(() -> "Quote uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));

        // Both uploads are checked through a fresh list request: the image quote by a file name
        // starting "upload_", and the text quote by its unique time-based text.
        assertTrue(categoryList(upload, "get_image_quotes_cat_id", "2").stream().anyMatch(q -> q.getImageName().startsWith("upload_")));
        assertTrue(categoryList(upload, "get_text_quotes_cat_id", "5").stream().anyMatch(q -> q.getText().equals(quote)));
    }

    @Test
    public void loginChecksAndWrongPassword() {
        // An empty source marks a login screen opened from inside the app.
        LoginActivity login = openLogin("");
        logIn(login, "", "secret12");
        // The email checks run first: empty, then malformed.
        assertEquals(login.getString(R.string.cannot_empty), error(login, R.id.et_login_email));
        logIn(login, "john example.com", "secret12");
        assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.et_login_email));
        // A trailing space in the password is refused on the device, and the email error from the
        // previous attempt is cleared once the email is valid.
        logIn(login, "john@example.com", "secret12 ");
        assertEquals(login.getString(R.string.pass_end_space), error(login, R.id.et_login_password));
        assertNull(error(login, R.id.et_login_email));

        // These credentials pass the device checks, so the refusal comes from the server as a
        // toast, and the user stays logged out.
        logIn(login, "john@example.com", "wrong12");
        waitFor(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppConstants.isLoggedIn);

        // Earlier starts are cleared, so each getNextStartedActivity call below returns the screen
        // opened by the matching click.
        shadowOf(login).clearNextStartedActivities();
        int[] links = {R.id.tv_login_signup, R.id.tv_forgotpass, R.id.button_skip};
        Class<?>[] opens = {RegisterActivity.class, ForgotPasswordActivity.class, MainActivity.class};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            assertEquals(opens[i].getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registerChecksInFormOrderAndTakenEmail() {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each form fixes the previous form's error and adds the next one, so the checks must run
        // in field order. For example, the third form has a name but the email "ann.example.com",
        // so the email field shows error_invalid_email. A name or phone of one space counts as
        // empty.
        String[][] forms = {{" ", "", "", "", ""}, {"Ann", "", "", "", ""}, {"Ann", "ann.example.com", "", "", ""},
                {"Ann", "ann@example.com", "", "", ""}, {"Ann", "ann@example.com", "pass1 ", "", ""},
                {"Ann", "ann@example.com", "pass1", "", ""}, {"Ann", "ann@example.com", "pass1", "pass2", ""},
                {"Ann", "ann@example.com", "pass1", "pass1", " "}};
        // fields[i] and errors[i] name the field and message expected for forms[i]; the email and
        // password fields each appear twice because each has two checks.
        int[] fields = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_email, R.id.et_regis_password,
                R.id.et_regis_password, R.id.et_regis_cpassword, R.id.et_regis_cpassword, R.id.et_regis_phone};
        int[] errors = {R.string.enter_name, R.string.enter_email, R.string.error_invalid_email, R.string.enter_password,
                R.string.pass_end_space, R.string.enter_cpassword, R.string.pass_nomatch, R.string.enter_phone};
        for (int i = 0; i < forms.length; i++) {
            fillRegister(r, forms[i]);
            assertEquals(r.getString(errors[i]), error(r, fields[i]));
        }

        // A form valid on the device but using an existing account's email gets the
        // already-registered error from the server, and the screen stays open.
        fillRegister(r, "Ann", "john@example.com", "pass1", "pass1", "5550199");
        waitFor(() -> r.getString(R.string.email_already_regis).equals(error(r, R.id.et_regis_email)));
        assertFalse(r.isFinishing());
    }

    private static LoginActivity openLogin(String from) {
        // from may be null, which leaves the extra unset when read as a string.
        Intent intent = new Intent(app(), LoginActivity.class).putExtra("from", from);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** Name, e-mail, password, confirmation and phone typed in, then Register pressed. */
    private static void fillRegister(RegisterActivity r, String... values) {
        int[] ids = {R.id.et_regis_name, R.id.et_regis_email, R.id.et_regis_password, R.id.et_regis_cpassword, R.id.et_regis_phone};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) r.findViewById(ids[i])).setText(values[i]);
        }
        r.findViewById(R.id.button_register).performClick();
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        // null means the field currently shows no error.
        return error == null ? null : error.toString();
    }

    private static View tab(UploadQuotes upload, Class<?> type) {
        for (Fragment f : upload.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // Failing here fails the test when the tab fragment is missing.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first page of a category as the app's own QuoteListTask fetches it. */
    private static List<Quote> categoryList(Activity a, String method, String catId) {
        List<Quote> result = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag that the enclosing method
        // waits on.
        boolean[] done = {false};
        new QuoteListTask(new QuoteListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String r, String success, String message, ArrayList<Quote> quotes) {
                // The test keeps only the quotes from onEnd and ignores the status and message
                // strings.
                result.addAll(quotes);
                done[0] = true;
            }
        }, new ApiClient(a).buildRequest(method, 1, "", "", "", "", catId, "", "", "", "", "", "", "", null)).execute();
        waitFor(() -> done[0]);
        return result;
    }
}
