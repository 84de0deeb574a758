/*
 * Exercises the app's dialogs inside a real FragmentActivityBase under Robolectric, driving them
 * the way a user would and checking what they store or report. Every test shares one host activity
 * and its fragment manager, both rebuilt before each test. The show, click and idle helpers wrap
 * the same pattern: act on a view, then drain the main looper so posted fragment transactions and
 * listener callbacks have run before anything is asserted. Alerts raised by a dialog are always
 * found by the tag "AlertDialogFragment". They are dismissed before the next check, because the
 * test expects a second alert to be refused while one is showing.
 */
package app.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BillDatabase;
import app.data.CarRecord;
import app.data.EtcDatabase;
import app.data.FavoriteDatabase;
import app.model.RouteSettings;
import app.ui.BaseFragment;

import com.lorrinor.ezetc.R;
import com.lorrinor.ezetc.activity.FragmentActivityBase;
import com.lorrinor.ezetc.configure.Configure;
import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.Interchange;
import com.lorrinor.ezetc.fmdb.POI;
import com.zyyoona7.picker.DatePickerView;
import com.zyyoona7.picker.OptionsPickerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Recreated by openHost before every test, so no test inherits dialogs or finishing state from
     * another.
     */
    private FragmentActivityBase activity;
    /**
     * The host's support fragment manager; show() attaches dialogs to it, and every tag lookup
     * goes through it.
     */
    private FragmentManager fm;

    @Before
    public void openHost() {
        // The "Key" argument and the "Title" extra are read back by the first test to prove the
        // host passes both to the fragment and the action bar.
        Bundle args = new Bundle();
        args.putString("Key", "value");
        BaseFragment screen = new BaseFragment();
        screen.setArguments(args);
        Intent intent = screen.getIntent(RuntimeEnvironment.getApplication(), false).putExtra("Title", "測試畫面");
        // setup() runs the activity through create, start and resume, so the hosted fragment is
        // attached before any test body runs.
        activity = Robolectric.buildActivity(FragmentActivityBase.class, intent).setup().get();
        fm = activity.getSupportFragmentManager();
    }

    /**
     * Fragment commits, dialog shows and click results are posted to the main looper; without
     * draining it, getView() and tag lookups would still see the old state.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * BaseDialogFragment subclasses use their own show(fm); other dialog fragments use the
     * standard one with a null tag. The return value lets a test show and keep a dialog in one
     * expression.
     */
    private <T extends androidx.fragment.app.DialogFragment> T show(T dialog) {
        if (dialog instanceof BaseDialogFragment) ((BaseDialogFragment) dialog).show(fm);
        else dialog.show(fm, null);
        idle();
        return dialog;
    }

    /**
     * Idling after the click lets any alert or dismissal that the click triggers finish before the
     * caller looks for it.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    @Test
    public void theHostShowsTheFragmentWithItsArgumentsAndTitleAndFinishesOnUp() {
        // The host adds its fragment under the tag "Fragment", which is how the test finds it.
        Fragment shown = fm.findFragmentByTag("Fragment");
        assertTrue(shown instanceof BaseFragment);
        assertEquals("value", shown.getArguments().getString("Key"));
        assertEquals("測試畫面", activity.getSupportActionBar().getTitle());
        ((BaseFragment) shown).setTitle("新標題");
        assertEquals("新標題", activity.getSupportActionBar().getTitle());
        // The home (up) item ends the host activity instead of popping a fragment.
        activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageDialogsShowOneOrTwoButtonsAndTellTheirListener() {
        // The one-argument form shows only a message, hides the left button and cannot be
        // cancelled by the user.
        AlertDialogFragment one = AlertDialogFragment.Show(fm, "訊息");
        idle();
        // While an alert is showing, a second Show returns null, which is why the later tests
        // dismiss each alert before expecting a new one.
        assertNull(AlertDialogFragment.Show(fm, "再一次"));
        assertFalse(one.isCancelable());
        assertEquals("訊息", ((TextView) one.getView().findViewById(R.id.text1)).getText().toString());
        assertEquals(View.GONE, one.getView().findViewById(R.id.bt_left).getVisibility());
        click(one.getView(), R.id.bt_right);
        // The right button alone dismisses the alert; afterwards nothing is left under its tag.
        assertNull(fm.findFragmentByTag("AlertDialogFragment"));

        final List<Boolean> clicks = new ArrayList<>();
        AlertDialogFragment two = AlertDialogFragment.Show(fm, "標題", "刪除嗎？", new AlertDialogFragment.AlertDialogListener() {
            public void onButtonClicked(boolean ok) { clicks.add(ok); }
            // Returning null for the right button keeps its default text, which the next
            // assertions show is the cancel string.
            public String getButtonText(boolean left) { return left ? "刪除" : null; }
        });
        idle();
        assertEquals("刪除", ((Button) two.getView().findViewById(R.id.bt_left)).getText().toString());
        assertEquals(activity.getString(R.string.cancel), ((Button) two.getView().findViewById(R.id.bt_right)).getText().toString());
        click(two.getView(), R.id.bt_left);
        // The left button reports true to the listener, so only one true is recorded.
        assertEquals(Arrays.asList(true), clicks);

        // With the option flag true the left button is visible; clicking the right button reports
        // true, appending a second true to the same list.
        InfoAlertDialog info = InfoAlertDialog.showWithOptions(fm, "重設密碼", "寄出重設信？", true, new InfoAlertDialog.InfoAlertListener() {
            public String getButtonText(boolean left) { return null; }
            public void onButtonClicked(boolean right) { clicks.add(right); }
        });
        idle();
        assertEquals(View.VISIBLE, info.getView().findViewById(R.id.bt_left).getVisibility());
        click(info.getView(), R.id.bt_right);
        assertEquals(Arrays.asList(true, true), clicks);
    }

    @Test
    public void aCarIsAddedAndEditedWithItsFieldsChecked() {
        final List<CarRecord> saved = new ArrayList<>();
        // NEW_CAR_ID puts the dialog in add mode; a real id loads that car for editing instead.
        CarEditDialog add = CarEditDialog.newInstance(CarEditDialog.NEW_CAR_ID);
        add.carSavedListener = new CarEditDialog.OnCarSavedListener() {
            public void onCarSaved(CarRecord car) { saved.add(car); }
        };
        show(add);
        View view = add.getView();
        // With every field empty, the plate check fires first and raises its alert.
        click(view, R.id.ok);
        AlertDialogFragment alert = (AlertDialogFragment) fm.findFragmentByTag("AlertDialogFragment");
        assertEquals(activity.getString(R.string.please_input_car_plate), ((TextView) alert.getView().findViewById(R.id.text1)).getText().toString());
        alert.dismiss();
        idle();

        ((EditText) view.findViewById(R.id.plate)).setText("abc1234");
        // With a plate but no ID, the second check fires; the order of checks is what lets each
        // message be seen in turn.
        click(view, R.id.ok);
        alert = (AlertDialogFragment) fm.findFragmentByTag("AlertDialogFragment");
        assertEquals(activity.getString(R.string.please_input_car_id), ((TextView) alert.getView().findViewById(R.id.text1)).getText().toString());
        alert.dismiss();
        idle();

        ((EditText) view.findViewById(R.id.password)).setText("a123456789");
        ((EditText) view.findViewById(R.id.nickname)).setText("家用車");
        // All fields are now valid, but "abc1234" has no dash, so a confirmation alert appears and
        // the listener stays silent until its left button is pressed.
        click(view, R.id.ok);
        // a plate not in the AAA-1234 form is saved only once the user confirms it
        alert = (AlertDialogFragment) fm.findFragmentByTag("AlertDialogFragment");
        assertTrue(saved.isEmpty());
        click(alert.getView(), R.id.bt_left);
        assertEquals(1, saved.size());
        // The stored record is upper-cased: "abc1234" becomes "ABC1234" and "a123456789" becomes
        // "A123456789", while the nickname is kept as typed.
        CarRecord stored = new EtcDatabase(activity).getCar(saved.get(0).id);
        assertEquals("ABC1234", stored.plate);
        assertEquals("A123456789", stored.password);
        assertEquals("家用車", stored.nickname);

        // Opening with the stored id fills the fields from the database, which the plate check
        // below confirms.
        CarEditDialog edit = CarEditDialog.newInstance(stored.id);
        edit.carSavedListener = add.carSavedListener;
        show(edit);
        assertEquals("ABC1234", ((EditText) edit.getView().findViewById(R.id.plate)).getText().toString());
        ((EditText) edit.getView().findViewById(R.id.plate)).setText("ABC-1234");
        // A dashed plate needs no confirmation; the same row is updated, so the car count stays at
        // one.
        click(edit.getView(), R.id.ok);
        assertEquals("ABC-1234", new EtcDatabase(activity).getCar(stored.id).plate);
        assertEquals(1, new EtcDatabase(activity).getAllCars().size());

        // a second car with the same plate is refused
        CarEditDialog again = show(CarEditDialog.newInstance(CarEditDialog.NEW_CAR_ID));
        ((EditText) again.getView().findViewById(R.id.plate)).setText("ABC-1234");
        ((EditText) again.getView().findViewById(R.id.password)).setText("B123456789");
        // A new car reusing an existing plate raises the duplicate alert and leaves the table
        // unchanged.
        click(again.getView(), R.id.ok);
        alert = (AlertDialogFragment) fm.findFragmentByTag("AlertDialogFragment");
        assertEquals(activity.getString(R.string.duplicate_plate), ((TextView) alert.getView().findViewById(R.id.text1)).getText().toString());
        assertEquals(1, new EtcDatabase(activity).getAllCars().size());
    }

    @Test
    public void aBackupIsWrittenListedRestoredSharedAndDeleted() {
        // One stored car gives the backup some content, and deleting it later makes the restore
        // visible.
        CarRecord car = new CarRecord();
        car.plate = "ABC-1234";
        car.password = "A123456789";
        new EtcDatabase(activity).insertCar(car);

        BackupDialog backup = show(new BackupDialog());
        ((EditText) backup.getView().findViewById(R.id.password)).setText("5678");
        ((EditText) backup.getView().findViewById(R.id.password_again)).setText("5679");
        // "5678" against "5679" fails the repeat check, so no file is written and the mismatch
        // alert is shown.
        click(backup.getView(), R.id.ok);
        AlertDialogFragment alert = (AlertDialogFragment) fm.findFragmentByTag("AlertDialogFragment");
        assertEquals(activity.getString(R.string.backup_password_mismatch), ((TextView) alert.getView().findViewById(R.id.text1)).getText().toString());
        alert.dismiss();
        idle();
        ((EditText) backup.getView().findViewById(R.id.password_again)).setText("5678");
        click(backup.getView(), R.id.ok);
        // A successful backup writes exactly one file, ending in ".ezetc", at the root of the
        // app's external files directory.
        File[] files = activity.getExternalFilesDir("").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".ezetc"));
        // Dismissing the success alert clears the way for the alerts raised by the restore steps.
        fm.findFragmentByTag("AlertDialogFragment").getView().findViewById(R.id.bt_right).performClick();
        idle();

        // The car is deleted so that its return after the restore can only come from the backup
        // file.
        new EtcDatabase(activity).deleteCar(new EtcDatabase(activity).getAllCars().get(0).id);
        RestoreListDialog list = show(new RestoreListDialog());
        ListView rows = (ListView) list.getView().findViewById(R.id.list);
        assertEquals(1, rows.getAdapter().getCount());
        // Each row's item is the backup File itself, which the restore, share and delete options
        // act on.
        assertEquals(files[0], rows.getAdapter().getItem(0));

        // restore: the first option asks the password
        rows.performItemClick(rows, 0, 0);
        // The row options are a plain AlertDialog rather than a fragment, so they are reached
        // through ShadowDialog; positions 0, 1 and 2 are restore, share and delete.
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(options.getListView(), 0, 0);
        idle();
        RestoreDialog restore = (RestoreDialog) fm.findFragmentByTag(RestoreDialog.class.getName());
        ((EditText) restore.getView().findViewById(R.id.password)).setText("5678");
        // The password used for the backup decrypts it, and the deleted car comes back with its
        // plate.
        click(restore.getView(), R.id.ok);
        assertEquals("ABC-1234", new EtcDatabase(activity).getAllCars().get(0).plate);
        fm.findFragmentByTag("AlertDialogFragment").getView().findViewById(R.id.bt_right).performClick();
        idle();

        // share: an ACTION_SEND of the file through the FileProvider
        rows.performItemClick(rows, 0, 0);
        options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(options.getListView(), 1, 1);
        idle();
        // Sharing starts an activity instead of showing a dialog, so it is read from the shadow's
        // queue of started intents.
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("content", ((android.net.Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The stream is a content URI whose authority ends in ".provider", not a raw file path.
        assertTrue(((android.net.Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority().endsWith(".provider"));

        // delete, after confirming
        rows.performItemClick(rows, 0, 0);
        options = (AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(options.getListView(), 2, 2);
        idle();
        // Deletion waits for the left button of the confirmation; only then is the file removed
        // and the row emptied.
        click(fm.findFragmentByTag("AlertDialogFragment").getView(), R.id.bt_left);
        assertFalse(files[0].exists());
        assertNull(rows.getAdapter().getItem(0));
    }

    @Test
    public void thePickersHandTheChoiceToTheirListeners() {
        // date: a birthday between 100 and 7 years ago
        Calendar birthday = Calendar.getInstance();
        // The starting date is well inside the allowed range, so the dialog opens on it unchanged.
        birthday.set(1990, Calendar.MAY, 20);
        DatePickerDialog date = new DatePickerDialog(activity, birthday.getTime());
        date.show();
        idle();
        DatePickerView dateView = date.datePickerView;
        // A recent year is more recent than the limit of seven years ago, so the selection is
        // pulled back to the limit.
        dateView.setSelectedYear(2024);
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -7);
        assertFalse(date.selectedDate.after(latest.getTime()));
        // After the clamp the month is the limit's month, and changing only the year keeps it:
        // 1985 with the clamped month.
        dateView.setSelectedYear(1985);
        Calendar picked = Calendar.getInstance();
        picked.setTime(date.selectedDate);
        assertEquals(1985, picked.get(Calendar.YEAR));
        assertEquals(latest.get(Calendar.MONTH), picked.get(Calendar.MONTH));

        // duration: the preset 5 is shown; picking the last item gives 10
        DurationPickerDialog duration = new DurationPickerDialog(activity, 5);
        duration.show();
        idle();
        assertEquals(5, duration.selectedMinutes);
        // Position 3 is the last option; it yields 10 and the text label with it.
        duration.picker.setOpt1SelectedPosition(3);
        assertEquals(10, duration.selectedMinutes);
        assertEquals("10秒", duration.selectedDuration);

        // segment, POI of a segment and interchange, from the freeway database
        final List<Object> chosen = new ArrayList<>();
        // Argument 0 lists two segments; the click on the second row reports 10300.
        SegmentPickerDialog segments = SegmentPickerDialog.newInstance(0);
        segments.listener = new SegmentPickerDialog.OnSegmentSelectedListener() {
            public void onSegmentSelected(int segment) { chosen.add(segment); }
        };
        show(segments);
        ListView list = (ListView) segments.getView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        // The POIs of segment 10300 are listed, and the first row's name is handed to the
        // listener.
        PoiSegmentDialog pois = PoiSegmentDialog.newInstance(10300);
        pois.listener = new PoiSegmentDialog.OnPoiSelectedListener() {
            public void onSelected(POI poi) { chosen.add(poi.name); }
        };
        show(pois);
        list = (ListView) pois.getView().findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        // Segment 10100 with argument 1 lists four interchanges; the first row's name is reported.
        InterchangePickerDialog interchanges = InterchangePickerDialog.newInstance(10100, 1);
        interchanges.listener = new InterchangePickerDialog.OnInterchangeSelectedListener() {
            public void onInterchangeSelected(Interchange interchange) { chosen.add(interchange.name); }
        };
        show(interchanges);
        list = (ListView) interchanges.getView().findViewById(R.id.list);
        assertEquals(4, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        idle();
        // Each listener appended in turn, so the list order matches the order of the three clicks.
        assertEquals(Arrays.asList(10300, "基金", "汐止系統"), chosen);

        // the segment grid: without "Position" the first cell is 國道1號
        SegmentGridDialog grid = new SegmentGridDialog();
        // An empty bundle means no "Position" argument, so the grid starts with its default first
        // cell, which reports 10100.
        grid.setArguments(new Bundle());
        grid.listener = new SegmentGridDialog.SegmentListener() {
            public void onSegmentSelected(int segment) { chosen.add(segment); }
        };
        show(grid);
        android.widget.GridView cells = (android.widget.GridView) grid.getView().findViewById(R.id.image_grid);
        cells.performItemClick(null, 0, 0);
        assertEquals(10100, chosen.get(chosen.size() - 1));

        // favourite group: the picked group is remembered and handed on
        FavoriteDatabase favorites = new FavoriteDatabase(activity);
        // Two groups are inserted straight into the table so the picker has a known list.
        favorites.getWritableDatabase().execSQL("INSERT INTO FW_New_Favorite_Group(ONo,Name) VALUES(0,'上班'),(1,'回家')");
        GroupPickerDialog groups = new GroupPickerDialog(activity);
        groups.groups = new ArrayList<>(Arrays.asList("上班", "回家"));
        groups.listener = new GroupPickerDialog.PickerCallback() {
            public void onPicked(GroupPickerDialog dialog, app.data.FavoriteGroup group) { chosen.add(group.name); }
        };
        groups.show(fm, null);
        idle();
        // Moving the wheel only changes the selection; nothing is reported until the confirm
        // button is clicked.
        groups.pickerView.setOpt1SelectedPosition(1);
        click(groups.getView(), R.id.dialog_pop_out_comfirm_btn);
        assertEquals("回家", chosen.get(chosen.size() - 1));
        // Picking the second group stores 2 as lastGroupId in the "Settings" preferences, next to
        // handing the group to the listener.
        assertEquals(2, activity.getSharedPreferences("Settings", 0).getInt("lastGroupId", 0));
    }

    @Test
    public void theCityPickerKeepsACityAndOneOfItsAreas() throws Exception {
        java.io.InputStream in = activity.getAssets().open("city.json");
        // RegionList.instance is a static the picker reads when it is built, so it must be filled
        // from the asset, decoded as UTF-8, before the dialog is created.
        app.data.RegionList.instance = new app.data.RegionList(new org.json.JSONObject(
                new String(in.readAllBytes(), "UTF-8")).getJSONObject("Data"));
        final List<Integer> clicked = new ArrayList<>();
        CityPickerDialog picker = new CityPickerDialog(activity);
        picker.clickListener = new View.OnClickListener() {
            public void onClick(View v) { clicked.add(v.getId()); }
        };
        picker.show();
        idle();
        // On opening, the first province and its first area are selected.
        assertEquals("臺北市", picker.province);
        assertEquals("松山區", picker.city);
        picker.cityPicker.setOpt1SelectedPosition(1);
        // Selecting province 1 changes the province code and reloads the area wheel with that
        // province's two areas.
        assertEquals("65", picker.provinceCode);
        assertEquals(Arrays.asList("板橋區", "汐止區"), picker.areaPicker.getOptionsWv1().getData());
        picker.areaPicker.setOpt1SelectedPosition(1);
        assertEquals("汐止區", picker.city);
        // Selecting an area updates both the area name and its code.
        assertEquals("6500300", picker.cityCode);
        picker.findViewById(R.id.dialog_city_picker_confirm_tv).performClick();
        // Confirming passes the clicked view to clickListener, so its id is what gets recorded.
        assertEquals(Arrays.asList(R.id.dialog_city_picker_confirm_tv), clicked);
    }

    @Test
    public void aCameraIsTickedIntoAndOutOfFavouriteGroups() {
        FavoriteDatabase favorites = new FavoriteDatabase(activity);
        favorites.getWritableDatabase().execSQL("INSERT INTO FW_New_Favorite_Group(ONo,Name) VALUES(0,'上班'),(1,'回家')");
        FavoriteSelectDialog dialog = new FavoriteSelectDialog();
        Bundle args = new Bundle();
        // The camera tag decides which groups show as ticked and what a click adds or removes.
        args.putString("cameraTag", "101000150");
        dialog.setArguments(args);
        dialog.dismissCallback = new FavoriteSelectDialog.DismissCallback() {
            public void onDismiss() {}
        };
        dialog.show(fm, "favorite");
        idle();
        RecyclerView rows = (RecyclerView) dialog.getView().findViewById(R.id.dial_my_favorite_select_list_rv);
        // The RecyclerView gets no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        rows.measure(0, 0);
        rows.layout(0, 0, 500, 1000);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Clicking the second row adds the camera to group id 2 and stores it by name in that
        // group.
        rows.getChildAt(1).performClick();
        assertEquals(Arrays.asList(2), favorites.getGroupIdsForTag("101000150"));
        assertEquals("南港CCTV", favorites.getFavoritesInGroup(2).get(0).name);
        // A second click on the same row removes it again, leaving the tag in no group.
        rows.getChildAt(1).performClick();
        assertTrue(favorites.getGroupIdsForTag("101000150").isEmpty());
    }

    @Test
    public void theTrafficEventFilterIsSavedAndHandedBack() {
        TrafficEventFilterDialog dialog = new TrafficEventFilterDialog();
        show(dialog);
        View view = dialog.getView();
        // Clicking the up direction saves dir as -1; the two type clicks untick those types and
        // leave congestion ticked.
        click(view, R.id.dir_up);
        click(view, R.id.type_accident);
        click(view, R.id.type_construction);
        // the endpoints come from the POI pickers of the segment
        dialog.startPoi = new FMDB(activity).getPOIWithTag("101000100");
        dialog.endPoi = new FMDB(activity).getPOIWithTag("101000410");
        click(view, R.id.ok);
        RouteSettings saved = new Configure(activity).getTrafficEventFilter();
        assertEquals(-1, saved.dir);
        assertFalse(saved.hasType("事故"));
        assertFalse(saved.hasType("施工"));
        assertTrue(saved.hasType("壅塞"));
        assertEquals("汐止系統", saved.getStart().name);
        // The end POI's odometer is saved, 41000 for tag 101000410.
        assertEquals(41000, saved.getEnd().odometer);

        TrafficEventFilterDialog incomplete = new TrafficEventFilterDialog();
        show(incomplete);
        incomplete.startPoi = null;
        // Without a start POI, confirming shows an alert.
        click(incomplete.getView(), R.id.ok);
        assertNotNull(fm.findFragmentByTag("AlertDialogFragment"));
    }

    @Test
    public void aboutShowsTheVersionAndServicePhonesDial() {
        AboutUsDialog about = show(new AboutUsDialog());
        assertEquals("版本 1.0", ((TextView) about.getView().findViewById(R.id.version)).getText().toString());
        // The left button on the about screen raises an alert.
        click(about.getView(), R.id.bt_left);
        assertNotNull(fm.findFragmentByTag("AlertDialogFragment"));

        ServicePhoneDialog phones = show(new ServicePhoneDialog());
        ListView list = (ListView) phones.getView().findViewById(R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // Tapping row 2 starts a dial intent whose data is "tel:" followed by serviceNumbers[2];
        // it is read from the application's shadow.
        list.performItemClick(null, 2, 2);
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:" + ServicePhoneDialog.serviceNumbers[2], call.getDataString());
    }
}
