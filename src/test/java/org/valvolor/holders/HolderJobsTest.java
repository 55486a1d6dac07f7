/*
 * Runs a holder's intake, document and beacon jobs end to end through the app's screens against an
 * in-process backend. The before-method starts the backend, signs a partner in, grants
 * permissions, turns on Bluetooth and GPS, and only then builds the AppRun that each test drives.
 * Tests act through tap, type, clickRowWithText, chooseUploadOption and takePicture. Each of these
 * settles the run, so work queued by a click finishes before the next step. Results are checked
 * both on screen and in the backend's stored rows, which stored reads back as JSON.
 */
package org.valvolor.holders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gimbal.android.Beacon;
import com.gimbal.android.BeaconManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.leinardi.android.speeddial.SpeedDialView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.DocumentsActivity.DocumentsActivity;
import org.valvolor.app.Activities.IntakeActivity.IntakeActivity;
import org.valvolor.app.Activities.ProfileActivity.Partner.RedemptionProfileActivity;
import org.valvolor.app.Activities.ReplacementBeaconActivity.ReplacementBeaconActivity;
import org.valvolor.api.Models.User;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.stubserver.BackendServer;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;
import org.valvolor.testing.ShadowFileImageDecoder;

import java.io.File;
import java.io.IOException;
import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;
import java.util.List;

/** A holder's intake, documents and replacement beacon, as a signed-in partner runs them. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class) // the photo previews decode the picture files
public class HolderJobsTest {

    /**
     * Built fresh for each test once the session and device state exist; the helpers read the last
     * entry of its outside list to see intents that left the app.
     */
    private AppRun run;
    private Application app;
    /**
     * Kept so the beacon test's cleanup can call the v3 API with this partner's API and session
     * tokens.
     */
    private User user;

    /** A signed-in partner on a device with Bluetooth, location and the app's permissions on. */
    @Before
    public void signedInWithBeaconsOn() {
        // Started before sign-in so signIn has a server to reach; the later start() calls in this
        // class are only used to reach its store.
        BackendServer.start();
        user = AppRun.signIn("partner@harborlight.example", "harbor123");
        app = RuntimeEnvironment.getApplication();
        // Location for beacon scanning, camera for the capture flows and storage for the document
        // files.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Created last so the first activity it launches already sees the signed-in session,
        // permissions and radios.
        run = new AppRun();
    }

    @Test
    public void intakeFromTheDeepLinkCreatesTheHolderOnASpottedBeacon() throws IOException {
        Activity intake = run.launch("samaritan://intake");
        assertEquals(IntakeActivity.class, intake.getClass());
        // A sighting at signal -60 with a high battery, delivered while the intake is open;
        // settling lets the nearby list show its row before the row's radio button is clicked.
        BeaconManager.deliverSighting("4GQS-H7NBM", "beacon", -60, Beacon.BatteryLevel.HIGH);
        run.settle();
        clickRowWithText(intake.findViewById(R.id.nearbyBeaconsList), "4GQS-H7NBM", R.id.nearbyBeaconRadioBtn);
        tap(intake, R.id.continueButtonBeaconSelection);

        // Tapping the preview sends the capture intent; takePicture then plays the camera's part
        // and hands the result back to the intake.
        tap(intake, R.id.picturePreview);
        takePicture(intake);
        type(intake, R.id.profileNameEditText, "Rosa Diaz");
        type(intake, R.id.lifeStoryEditText, "Rosa fixes bicycles.");
        // The add-skill container is tapped before typing into the skill field that the next step
        // fills.
        tap(intake, R.id.addNewSkillButtonContainer);
        type(intake, R.id.addSkillEditText, "Cooking");
        tap(intake, R.id.continueButtonPublicInformation);

        // An address with no domain goes first so that the format dialog appears; the dialog is
        // dismissed and the field retyped before the step is continued.
        type(intake, R.id.emailEditText, "rosa@");
        tap(intake, R.id.continueButtonHiddenInformation);
        assertTrue(dialogTexts().contains("Enter an email address with the format: name@example.com"));
        ShadowDialog.getLatestDialog().dismiss();
        type(intake, R.id.emailEditText, "rosa@example.com");
        type(intake, R.id.phoneNumberEditText, "(206) 555-0199");
        tap(intake, R.id.bdayTextView);
        // Only the month and day pickers are set, then the androidx dialog's positive button
        // confirms the chosen birthday.
        Dialog birthday = ShadowDialog.getLatestDialog();
        ((NumberPicker) birthday.findViewById(R.id.month_picker)).setValue(1);
        ((NumberPicker) birthday.findViewById(R.id.day_picker)).setValue(14);
        ((androidx.appcompat.app.AlertDialog) birthday).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(intake, R.id.continueButtonHiddenInformation);

        // The page after the hidden information asks where the holder stays; submitting leads to
        // an agreement whose checkbox must be ticked before agree is tapped.
        assertTrue(AppRun.visibleTexts(intake).contains("Where are you staying?"));
        tap(intake, R.id.intakeSubmitButton);
        tap(intake, R.id.agreeingCheckbox);
        tap(intake, R.id.agreeBtn);

        // stored returns null for a missing id, so if the row is absent this fails with a
        // NullPointerException on the next line rather than with an assertion.
        JsonObject holder = stored("holders", 7); // the TEMPLATE holder of the spotted beacon
        assertEquals("Rosa Diaz", holder.get("name").getAsString());
        assertEquals("rosa@example.com", holder.get("email").getAsString());
        assertEquals("NEEDS_REVIEW", holder.get("profile_stage").getAsString());
        assertTrue(holder.get("photo").getAsString().endsWith(".jpeg"));
        // The touchpoints table is searched as raw JSON text; the trailing comma keeps a row for
        // holder 70 from matching id 7.
        assertTrue(String.valueOf(BackendServer.start().store().all("touchpoints")).contains("\"homeless_id\":7,"));
        Activity profile = run.front();
        assertEquals(RedemptionProfileActivity.class, profile.getClass());
        // Joined with "|" so that the failure message shows every visible text in one string.
        String shown = String.join("|", AppRun.visibleTexts(profile));
        assertTrue(shown, shown.contains("Rosa Diaz") && shown.contains("Rosa fixes bicycles.") && shown.contains("Cooking"));
    }

    @Test
    public void aDocumentIsUploadedFromTheCameraOpenedAndDeleted() throws IOException {
        // Opens the holder's profile for beacon 3HMA-ZP8LC straight from the navigator's intent,
        // without passing through home.
        Activity profile = run.start(AppNavigator.getInstance().getProfileIntent(app, "3HMA-ZP8LC", false, -1));
        tap(profile, R.id.goToDocsBtn);
        Activity docs = run.front();
        assertEquals(DocumentsActivity.class, docs.getClass());

        chooseUploadOption(docs, "Camera");
        takePicture(docs);
        // After the picture returns, the documents screen asks for a name; "ID card" is stored as
        // "ID card.jpeg", so the extension is added by the app.
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.docNameEditText)).setText("ID card");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();
        assertTrue(String.valueOf(BackendServer.start().store().all("holder_documents")).contains("\"name\":\"ID card.jpeg\""));
        assertTrue(AppRun.visibleTexts(docs).contains("ID card.jpeg"));

        // Clicking the row's container opens the document, which makes the image view visible and
        // leaves exactly one file in the app's bh_docs folder.
        clickRowWithText(docs.findViewById(R.id.docsList), "ID card.jpeg", R.id.docContainer);
        assertEquals(View.VISIBLE, docs.findViewById(R.id.imageDocVis).getVisibility());
        assertEquals(1, new File(app.getFilesDir(), "bh_docs").list().length);

        // Back closes the open document, so the list rows are reachable again for the menu.
        docs.onBackPressed();
        clickRowWithText(docs.findViewById(R.id.docsList), "ID card.jpeg", R.id.docMenu);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem delete = menu.getMenu().findItem(R.id.action_delete_doc);
        // The popup's own listener is called with the delete item, as a tap on that item would do;
        // the confirmation dialog's positive button then deletes.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();
        // Removal is checked in both places, the backend table and the list on screen.
        assertTrue(!String.valueOf(BackendServer.start().store().all("holder_documents")).contains("ID card.jpeg"));
        assertTrue(!AppRun.visibleTexts(docs).contains("ID card.jpeg"));
    }

    @Test
    public void aPdfChosenFromThePhoneIsUploaded() throws IOException {
        Activity profile = run.start(AppNavigator.getInstance().getProfileIntent(app, "3HMA-ZP8LC", false, -1));
        tap(profile, R.id.goToDocsBtn);
        Activity docs = run.front();
        chooseUploadOption(docs, "Gallery");
        // A tiny file with a PDF header and end marker is written under the app's external files
        // folder and handed over as the picked document.
        File pdf = new File(app.getExternalFilesDir(null), "lease.pdf");
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        run.pickDocument(pdf);
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.docNameEditText)).setText("Lease");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();
        String stored = String.valueOf(BackendServer.start().store().all("holder_documents"));
        // The stored row puts name directly before content_type, so one match checks both the .pdf
        // suffix and the application/pdf type.
        assertTrue(stored, stored.contains("\"name\":\"Lease.pdf\",\"content_type\":\"application/pdf\""));
        assertTrue(AppRun.visibleTexts(docs).contains("Lease.pdf"));
    }

    /** Opens the documents screen's speed dial and taps its option with the label. */
    private void chooseUploadOption(Activity docs, String label) {
        SpeedDialView fab = docs.findViewById(R.id.documentsFAB);
        // Opened before scanning. Every child that is a FabWithLabelView with a matching label,
        // resolved against the activity, gets its button clicked. If no label matches, nothing is
        // clicked.
        fab.open();
        for (int i = 0; i < fab.getChildCount(); i++) {
            View child = fab.getChildAt(i);
            if (child instanceof FabWithLabelView && label.equals(((FabWithLabelView) child).getSpeedDialActionItem().getLabel(docs))) {
                ((FabWithLabelView) child).getFab().performClick();
            }
        }
        run.settle();
    }

    @Test
    public void aNearbyTemplateBeaconReplacesTheHoldersBeacon() {
        // The swap changes a seeded holder, so the restore sits in finally and runs even when the
        // test fails.
        try {
            replaceBeacon();
            assertEquals("6VDC-R2XKJ", stored("holders", 2).get("beacon_id").getAsString());
        } finally { // the seeded holder back on its beacon, for other tests
            // Reads the holder's current beacon rather than assuming that the swap happened, moves
            // it back to 3HMA-ZP8LC, and blocks until the call completes.
            Services.INSTANCE.getAPIv3Service("", user.getApiToken()).updateBeacon(stored("holders", 2).get("beacon_id").getAsString(), "3HMA-ZP8LC", user.getSessionToken()).blockingFirst();
        }
    }

    private void replaceBeacon() {
        Activity profile = run.start(AppNavigator.getInstance().getProfileIntent(app, "3HMA-ZP8LC", false, -1));
        tap(profile, R.id.issueReplacementBtn);
        Activity replacement = run.front();
        assertEquals(ReplacementBeaconActivity.class, replacement.getClass());

        // A sighting delivered while the replacement screen is open; settling lets it show in the
        // radio group.
        BeaconManager.deliverSighting("6VDC-R2XKJ", "beacon", -60, Beacon.BatteryLevel.HIGH);
        run.settle();
        ((ViewGroup) replacement.findViewById(R.id.replacementBeaconRadioGroup)).getChildAt(0).performClick();
        tap(replacement, R.id.replacementButton);
        // The replacement screen finishes on its own; its result is then handed to the profile by
        // hand.
        assertTrue(replacement.isFinishing());
        returnResult(replacement, profile);
        run.settle();
        System.out.println(AppRun.visibleTexts(run.front()) + " " + dialogTexts());
    }

    /** A row the stand-in server holds (its classes live outside the sandbox: read as JSON). */
    private static JsonObject stored(String table, int id) {
        // The table is turned to its string form and re-parsed, so rows come back as Gson objects
        // whatever type the store keeps; the first row with the id is returned.
        for (JsonElement row : JsonParser.parseString(String.valueOf(BackendServer.start().store().all(table))).getAsJsonArray()) {
            if (row.getAsJsonObject().get("id").getAsInt() == id) return row.getAsJsonObject();
        }
        return null;
    }

    private void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Settling after every click lets the click's queued work and any screen change finish
        // before the caller looks.
        run.settle();
    }

    /** Types into a field and leaves it, as a person moving on to the next field does. */
    private void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // Focus, text, the Done action, then focus cleared, so a screen that reads the value on
        // the editor action or on focus loss sees it either way.
        field.requestFocus();
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        field.clearFocus();
        run.settle();
    }

    /** The system camera's part: it writes the picture to EXTRA_OUTPUT and answers RESULT_OK. */
    private void takePicture(Activity starter) throws IOException {
        // The front activity is the one that sent the capture. It gets the OK result first, and
        // whatever it sets as its own result is then passed on to starter.
        Activity camera = run.front();
        List<Intent> outside = run.outside;
        // The newest outside intent must be the capture, or the test fails here.
        Intent capture = outside.get(outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 4 by 4 RGB JPEG is written in the app's pictures folder under EXTRA_OUTPUT's last path
        // segment, so the file exists where the output URI points.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(new File(app.getFilesDir(), "pictures"), output.getLastPathSegment()));
        // The result carries no data intent, as a camera that writes to EXTRA_OUTPUT answers.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        run.settle();
        returnResult(camera, starter);
        run.settle();
    }

    /** The result of a finished activity, handed to the one that started it, as Android does. */
    private static void returnResult(Activity finished, Activity starter) {
        // The finished activity's own intent stands as the request, with the result code and data
        // it set.
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private void clickRowWithText(RecyclerView list, String text, int target) {
        // Only rows attached to the RecyclerView are searched, so a row not laid out is not found
        // and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = new java.util.ArrayList<>();
            collect(row, texts);
            if (texts.contains(text)) {
                (row.getId() == target ? row : row.findViewById(target)).performClick();
                run.settle();
                return;
            }
        }
        throw new AssertionError("No row with " + text);
    }

    private static List<String> dialogTexts() {
        List<String> texts = new java.util.ArrayList<>();
        // Reads the newest dialog's whole window, so a dialog's title, message and buttons all
        // count.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Depth-first walk; buttons and edit fields are TextViews too, so their trimmed texts are
        // included.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString().trim());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
