/*
 * Walks the identities list and the identity editor as a user would. The list refuses to delete
 * the default identity; a new identity is then filled in, with nickname list edits, the fields
 * each auth type shows, and a PEM path picked after a permission grant, and saved by navigating
 * up. The saved row is read back from the database, and a second editor opened on its id must show
 * every value again. Back on the list, the new identity is deleted.
 */
package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.screen;
import static co.zalsavik.coreirc.NetworkEditorTest.menuUp;
import static co.zalsavik.coreirc.NetworkEditorTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.IrcDatabaseHelper;
import app.ui.IdentitiesFragment;

import co.zalsavik.coreirc.editors.IdentityEditorActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The identities list and the identity editor as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class IdentityEditorTest {
    @Rule public final AppHost host = new AppHost();

    /**
     * Reads the nicknames in adapter order from the row views themselves, so the result is what
     * the user sees; row comes from NetworkEditorTest.
     */
    static List<String> nicknames(IdentityEditorActivity editor) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < editor.nicknameList.getAdapter().getItemCount(); i++)
            names.add(((TextView) row(editor.nicknameList, i).findViewById(R.id.nickname_list_item_name))
                    .getText().toString());
        return names;
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void identitiesListAndEditorSaveAnIdentity() {
        MainActivity main = host.start();
        main.findViewById(R.id.nav_item_identities).performClick();
        // settle lets the fragment change run before content reads the shown fragment.
        host.settle();
        IdentitiesFragment list = (IdentitiesFragment) content(main);
        RecyclerView rows = main.findViewById(R.id.recycler_view_identity_list);
        // A fresh database has exactly one identity, the default one.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(NetworkEditorTest.rowText(rows, 0).startsWith("Default Identity"));

        // The default identity cannot be deleted.
        row(rows, 0).performLongClick();
        host.settle();
        // The delete item is invoked on the fragment directly, using the action mode's own menu
        // item.
        list.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(R.id.action_delete));
        host.settle();
        assertTrue(screen(main.getWindow()).contains(main.getString(R.string.cannot_delete_default_identity)));
        // Ending the action mode lets the later long click start a new one.
        list.actionMode.finish();

        main.findViewById(R.id.fab_new_identity).performClick();
        // The FAB only starts the editor by intent; the test builds that activity itself from the
        // captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        IdentityEditorActivity editor = Robolectric.buildActivity(IdentityEditorActivity.class, intent)
                .setup().get();
        host.settle();
        editor.identityNameInput.setText("Work");
        editor.realNameInput.setText("Real Person");
        editor.identInput.setText("worker");

        // Nicknames: added, a duplicate refused, moved and deleted.
        String starter = nicknames(editor).get(0);
        // "Alpha" differs from "alpha" only in case, and it is refused: the error names it and the
        // list stays [starter, alpha, beta].
        for (String nick : new String[] {"alpha", "beta", "Alpha"}) {
            editor.nicknameInput.setText(nick);
            editor.addNicknameButton.performClick();
            host.settle();
        }
        assertTrue(screen(editor.getWindow()).contains(editor.getString(R.string.already_added_nickname, "Alpha")));
        assertEquals(Arrays.asList(starter, "alpha", "beta"), nicknames(editor));
        // From [starter, alpha, beta]: moving row 2 up gives [starter, beta, alpha], deleting row
        // 0 gives [beta, alpha], and moving the last row down leaves it as it is.
        row(editor.nicknameList, 2).findViewById(R.id.nickname_list_move_up_view).performClick();
        row(editor.nicknameList, 0).findViewById(R.id.nickname_list_delete_view).performClick();
        row(editor.nicknameList, 1).findViewById(R.id.nickname_list_move_down_view).performClick();
        host.settle();
        assertEquals(Arrays.asList("beta", "alpha"), nicknames(editor));

        // Each auth type shows its own fields.
        editor.autoIdentifySwitch.setChecked(true);
        assertTrue(shown(editor.autoIdentifyLayout));
        // By list index: 0 shows the nickserv and password fields, 3 the SASL account and
        // password, 1 keeps the SASL account, 2 the PEM path and picker without account or
        // password.
        host.pick(editor.authTypesInput, 0);
        assertTrue(shown(editor.nickservServiceLayout) && shown(editor.autoIdentifyPasswordLayout));
        assertFalse(shown(editor.saslAccountLayout) || shown(editor.pemFilePathLayout));
        host.pick(editor.authTypesInput, 3);
        assertTrue(shown(editor.saslAccountLayout) && shown(editor.autoIdentifyPasswordLayout));
        assertFalse(shown(editor.nickservServiceLayout));
        // Typed while type 3 is shown; both values must survive switching to types 1 and 2, as the
        // reload below checks.
        editor.saslAccountInput.setText("account1");
        editor.autoIdentifyPasswordInput.setText("hunter2");
        host.pick(editor.authTypesInput, 1);
        assertTrue(shown(editor.saslAccountLayout));
        host.pick(editor.authTypesInput, 2);
        assertTrue(shown(editor.pemFilePathLayout) && shown(editor.selectPemButton));
        assertFalse(shown(editor.saslAccountLayout) || shown(editor.autoIdentifyPasswordLayout));

        // The PEM file is picked after the storage permission is granted.
        editor.selectPemButton.performClick();
        // The permission is granted both in the shadow application and through
        // onRequestPermissionsResult with request code 1001, which the editor has to recognise.
        String[] asked = shadowOf(editor).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        editor.onRequestPermissionsResult(1001, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        // The chooser wraps the real intent in EXTRA_INTENT, and that intent carries the PEM MIME
        // type.
        assertEquals("application/x-pem-file", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/certs/me.pem")));
        assertEquals("/sdcard/certs/me.pem", editor.pemFilePathInput.getText().toString());

        editor.kickReasonInput.setText("Out.");
        editor.partReasonInput.setText("Later.");
        editor.quitReasonInput.setText("Gone.");
        // Navigating up is what saves the identity.
        menuUp(editor);
        host.settle();

        // Opened again, the editor shows what was saved.
        IrcDatabaseHelper helper = new IrcDatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor row = helper.getReadableDatabase().rawQuery(
                "SELECT id, password FROM identity WHERE name = 'Work'", null);
        assertTrue(row.moveToNext());
        long id = row.getLong(0);
        // The password column must not hold the typed password as plain text.
        assertFalse(row.getString(1).contains("hunter2"));
        row.close();
        helper.close();
        // Reopened by id, the editor loads from the database, so the values checked next prove the
        // save and not leftover view state.
        intent = new Intent(main, IdentityEditorActivity.class).putExtra("identityId", id);
        editor = Robolectric.buildActivity(IdentityEditorActivity.class, intent).setup().get();
        host.settle();
        // The auth type text is the last type picked, index 2.
        assertEquals(Arrays.asList("Work", "Real Person", "worker", "account1", "hunter2", "/sdcard/certs/me.pem",
                "Out.", "Later.", "Gone.", "SASL External"), Arrays.asList(
                editor.identityNameInput.getText().toString(), editor.realNameInput.getText().toString(),
                editor.identInput.getText().toString(), editor.saslAccountInput.getText().toString(),
                editor.autoIdentifyPasswordInput.getText().toString(), editor.pemFilePathInput.getText().toString(),
                editor.kickReasonInput.getText().toString(), editor.partReasonInput.getText().toString(),
                editor.quitReasonInput.getText().toString(), editor.authTypesInput.getText().toString()));
        assertTrue(editor.autoIdentifySwitch.isChecked());
        assertEquals(Arrays.asList("beta", "alpha"), nicknames(editor));

        // Back on the list, the new identity can be deleted.
        host.controller.pause().resume();
        host.settle();
        assertEquals(2, rows.getAdapter().getItemCount());
        row(rows, 1).performLongClick();
        host.settle();
        list.onActionItemClicked(list.actionMode, list.actionMode.getMenu().findItem(R.id.action_delete));
        // yes confirms the delete dialog; unlike the default identity, this one is removed.
        host.yes();
        assertEquals(1, rows.getAdapter().getItemCount());
    }
}
