/*
 * Drives the new-store flow under Robolectric against the API started before each test, and closes
 * every screen opened through ProfileTest.open afterwards. One test shows the list screen's button
 * leads to login or to the form depending on login state. Another fills every field and a photo,
 * then reads back the body the API received. The last clicks create again and again, filling one
 * more field each time, to pin the order in which the checks report.
 */
package com.zenlato;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.zenlato.components.text.EditableTextView;
import com.zenlato.service.model.Category;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.store.ListStoreActivity;
import com.zenlato.ui.store.NewStoreActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Register a new store from the store list (login, checks, photo, phone mask, API). */
@RunWith(RobolectricTestRunner.class)
public class NewStoreTest {

    @Before
    public void setUp() {
        // Every test needs the API up before a screen asks it for data.
        TestSupport.startApi();
    }

    @After
    public void tearDown() {
        // Screens opened here go through ProfileTest.open, so its shared close list is the
        // teardown.
        ProfileTest.closeAll();
    }

    @Test
    public void newStoreButtonOpensLoginWhenLoggedOutAndTheFormWhenLoggedIn() throws Exception {
        // The list screen receives the selected category as an extra; Category("1", ...) gives it
        // one.
        Activity list = ProfileTest.open(ListStoreActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ListStoreActivity.class).putExtra("CATEGORY_SELECTED", new Category("1", "Restaurantes")));
        // While logged out, this tap must start LoginActivity instead of the form.
        list.findViewById(R.id.bt_new_store).performClick();
        assertEquals(LoginActivity.class.getName(), ProfileTest.nextStarted(list));
        TestSupport.loginSeedUser();
        // nextStarted consumed the login intent above, so this call reads the intent from the
        // second tap.
        list.findViewById(R.id.bt_new_store).performClick();
        assertEquals(NewStoreActivity.class.getName(), ProfileTest.nextStarted(list));
    }

    @Test
    public void filledFormWithPhotoReachesTheApiAndAsksToRegisterAnother() throws Exception {
        NewStoreActivity form = openForm();
        type(form, R.id.store_name_new, "Mercadinho Sol");
        type(form, R.id.store_address_new, "Rua da Consolação, 200");
        type(form, R.id.store_desc_new, "Hortifruti e mercearia");
        type(form, R.id.store_phone_new, "11987654321");
        // The field masks what is typed: the eleven digits 11987654321 show as (11) 98765-4321, a
        // two-digit area code then a 5+4 number.
        assertEquals("(11) 98765-4321", ((EditableTextView) form.findViewById(R.id.store_phone_new)).getText());
        // pickPhoto answers the form's picker with a 40x30 bitmap.
        ProfileTest.pickPhoto(form, R.id.iv_photo);
        form.findViewById(R.id.bt_new_store).performClick();

        String again = form.getString(R.string.message_new_store);
        // The dialog message ends with the ask-another string, so waiting for it also waits for
        // the API reply.
        TestSupport.waitFor(() -> ProfileTest.dialogMessage() != null && ProfileTest.dialogMessage().endsWith(again));
        // lastIndication, from IndicateStoreTest, returns the last store body the API received.
        JsonObject sent = IndicateStoreTest.lastIndication();
        assertEquals("Mercadinho Sol", sent.get("name").getAsString());
        assertEquals("Rua da Consolação, 200", sent.get("address").getAsString());
        assertEquals("Hortifruti e mercearia", sent.get("description").getAsString());
        // The phone reaches the API masked, not as bare digits.
        assertEquals("(11) 98765-4321", sent.get("phone").getAsString());
        // The user is the seed account, whose id is 1.
        assertEquals("1", sent.get("user").getAsString());
        // The image goes as a string; a length over 100 shows the bitmap was included rather than
        // left empty.
        assertTrue(sent.get("image").getAsString().length() > 100);
    }

    @Test
    public void createShowsOnlyTheFirstFailingCheckInFormOrder() throws Exception {
        NewStoreActivity form = openForm();
        // With nothing filled, the name check fails first; each later step fills the field just
        // reported so the next check comes up.
        assertCreateSays(form, "Informe o nome do estabelecimento.");
        type(form, R.id.store_name_new, "Mercadinho Sol");
        assertCreateSays(form, "Informe o endereço.");
        type(form, R.id.store_address_new, "Rua da Consolação, 200");
        assertCreateSays(form, "Informe uma descrição para o estabelecimento.");
        type(form, R.id.store_desc_new, "Mercearia");
        assertCreateSays(form, "Informe uma imagem para o estabelecimento.");
        // The photo is set by calling onActivityResult directly with the bitmap intent, skipping
        // the picker.
        form.onActivityResult(0, Activity.RESULT_OK, ProfileTest.photo());
        assertCreateSays(form, "Informe um telefone para o estabelecimento.");
        // A ten-digit number passes the phone check, so the malformed e-mail is what gets reported
        // next.
        type(form, R.id.store_phone_new, "1133334444");
        type(form, R.id.store_email_new, "sol@");
        assertCreateSays(form, "Informe um e-mail válido.");
    }

    private static NewStoreActivity openForm() throws Exception {
        // The form is opened only after a login, as it is reached that way from the list.
        TestSupport.loginSeedUser();
        return ProfileTest.open(NewStoreActivity.class, null);
    }

    /**
     * Text goes into the inner EditText as typing would; the outer view's getText then shows the
     * result, mask included.
     */
    private static void type(Activity form, int id, String text) {
        ((EditableTextView) form.findViewById(id)).getEditText().setText(text);
    }

    /**
     * Each call also checks the click showed exactly one toast, so a single click never reports
     * two failed checks.
     */
    private static void assertCreateSays(Activity form, String message) {
        ProfileTest.assertClickToasts(form, R.id.bt_new_store, message);
    }
}
