/*
 * Each test puts its items into shared preferences as Gson JSON, launches MainActivity through the
 * launcher intent, and then acts as a user would with clicks, menu actions, dialog buttons and
 * synthetic touch events. It checks the results in three places: the visible rows and views, the
 * toasts and dialogs Robolectric recorded, and the JSON read back from the same preferences key.
 * After every action, idle() advances the main looper by one second so that animations finish
 * before assertions run. clearSelection runs first because the adapter's selected position is
 * static and would leak between tests.
 */
package com.talviria.badgr;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity, started from the launcher intent, the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept beside the activity so a test can drive the lifecycle itself, as countsAreStoredOnPause
     * does with pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void clearSelection() {
        // The selected row is static, so it would carry over from the previous test.
        ListItemAdapter.setSelectedPos(-1);
    }

    /**
     * Same file name and mode as the activity's constants, so what the test seeds or reads is the
     * store the activity uses.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.INVENTORY_PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * With no items nothing is written, so the new activity loads whatever is already stored;
     * calling start() again in the same test therefore reloads saved state. commit() writes
     * synchronously, so the data is in place before launch.
     */
    private void start(ListItem... items) throws Exception {
        if (items.length > 0) {
            prefs().edit().putString(MainActivity.LIST_ITEM_DATA, new Gson().toJson(Arrays.asList(items))).commit();
        }

        controller = Launcher.start();
        activity = controller.get();
        idle();
    }

    /**
     * Defaults to "[]" so a missing key gives an empty list. The anonymous TypeToken subclass
     * keeps the List<ListItem> type, so Gson builds ListItem objects rather than generic maps.
     */
    private List<ListItem> stored() {
        String json = prefs().getString(MainActivity.LIST_ITEM_DATA, "[]");
        return new Gson().fromJson(json, new TypeToken<List<ListItem>>(){}.getType());
    }

    private static void idle() {
        // Long enough for every slide and fade to end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * T is inferred from the assignment or cast at the call site, so callers need no cast of their
     * own; a wrong type fails there with a ClassCastException.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private RecyclerView list() {
        return view(R.id.recycler_view);
    }

    /**
     * findViewHolderForAdapterPosition returns null for rows that are not laid out, so tests only
     * read rows near the top of a short list.
     */
    private String rowText(int position, int id) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * performClick returns true only if a click listener ran, so the assertion also catches a view
     * with no handler.
     */
    private void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private void tapRow(int position) {
        tap(list().findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Runs the item through the menu's own callback, as if it had been chosen from the toolbar.
     */
    private void menu(int id) {
        Toolbar toolbar = view(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * The alert item's visibility is how the tests tell whether any item is low on stock.
     */
    private boolean alertShown() {
        return ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.alert).isVisible();
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean panelOpen() {
        return view(R.id.itemDialog).getVisibility() == View.VISIBLE;
    }

    private void assertItem(ListItem item, String name, String description, int limit, int count) {
        assertEquals(name, item.getItemName());
        assertEquals(description, item.getItemDescription());
        assertEquals(limit, item.getItemLimit());
        assertEquals(count, item.getItemCount());
    }

    /**
     * Three events at y = 100 over 20 ms: down at fromX, a move at the midpoint, and up at toX.
     * For 300 to 50 that is 300, 175, 50, a leftward sweep of 250 px.
     */
    private static void fling(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, toX, 100, 0));
        idle();
    }

    /**
     * The first start seeds nothing, so the tutorial shows; the second seeds one item, which hides
     * the tutorial.
     */
    @Test
    public void startShowsTheTutorialOrTheSavedItems() throws Exception {
        start();
        assertEquals(View.VISIBLE, view(R.id.tutorialText).getVisibility());

        start(new ListItem("Tea", "Green", 2, 5));
        assertEquals(View.GONE, view(R.id.tutorialText).getVisibility());
        assertEquals("Tea", rowText(0, R.id.listItemName));
        assertEquals("Green", rowText(0, R.id.listItemDescription));
        assertEquals("5", rowText(0, R.id.listItemCount));
    }

    /**
     * "TEA" is refused because "Tea" exists, which shows the name check ignores case. A new item's
     * count is stored as 0 whatever else was typed.
     */
    @Test
    public void addSavesANewItemWithCountZeroAndRefusesAnExistingName() throws Exception {
        start(new ListItem("Tea", "Green", 2, 5));
        menu(R.id.add_item);
        assertTrue(panelOpen());
        assertEquals("", text(R.id.itemNameText));
        assertEquals(View.GONE, view(R.id.removeButton).getVisibility());

        type(R.id.itemNameText, "TEA");
        tap(view(R.id.positiveButton));
        assertEquals("TEA already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(panelOpen());

        type(R.id.itemNameText, "Milk");
        type(R.id.itemDescriptionText, "Oat");
        type(R.id.itemLimitText, "3");
        tap(view(R.id.positiveButton));
        assertFalse(panelOpen());
        assertEquals("Milk", rowText(1, R.id.listItemName));
        assertItem(stored().get(1), "Milk", "Oat", 3, 0);
    }

    /**
     * Limit -1 is the no-limit value from ListItem. The count goes 1 to 2 on add, then 1, 0 and 0
     * on three subtracts, which shows the count stops at zero.
     */
    @Test
    public void firstTapSelectsARowAndTheButtonsCountItNeverBelowZero() throws Exception {
        start(new ListItem("Tea", "Green", -1, 1));
        assertEquals(View.GONE, view(R.id.fabLayout).getVisibility());
        tapRow(0);
        assertTrue(list().findViewHolderForAdapterPosition(0).itemView.isSelected());
        assertFalse(panelOpen());
        assertEquals(View.VISIBLE, view(R.id.fabLayout).getVisibility());

        tap(view(R.id.addButton));
        assertEquals("2", rowText(0, R.id.listItemCount));
        tap(view(R.id.subtractButton));
        tap(view(R.id.subtractButton));
        tap(view(R.id.subtractButton));
        assertEquals("0", rowText(0, R.id.listItemCount));
    }

    /**
     * The first tap only selects the row; the second tap on the now-selected row opens the editor
     * with the remove button shown.
     */
    @Test
    public void tapOnTheSelectedRowEditsItAndAnEmptyLimitMeansNone() throws Exception {
        start(new ListItem("Tea", "Green", 2, 5));
        tapRow(0);
        tapRow(0);
        assertTrue(panelOpen());
        assertEquals("Tea", text(R.id.itemNameText));
        assertEquals("Green", text(R.id.itemDescriptionText));
        assertEquals("2", text(R.id.itemLimitText));
        assertEquals(View.VISIBLE, view(R.id.removeButton).getVisibility());

        // Saved again under its own name, with the limit box emptied.
        type(R.id.itemDescriptionText, "Black");
        // An empty limit is stored as -1 (see the assertItem below), and a later edit shows it as
        // an empty box again.
        type(R.id.itemLimitText, "");
        tap(view(R.id.positiveButton));
        assertFalse(panelOpen());
        assertEquals("Black", rowText(0, R.id.listItemDescription));
        assertItem(stored().get(0), "Tea", "Black", -1, 5);

        tapRow(0);
        assertEquals("", text(R.id.itemLimitText));
    }

    @Test
    public void removeAsksFirstAndCancelKeepsTheItem() throws Exception {
        start(new ListItem("Tea", "Green", 2, 5), new ListItem("Milk", "Oat", 1, 0));
        // Two taps open the editor for the row at position 1.
        tapRow(1);
        tapRow(1);

        tap(view(R.id.removeButton));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this item?", shadowOf(confirm).getMessage().toString());
        // The negative button must leave both rows in place.
        tap(confirm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(2, list().getAdapter().getItemCount());

        tap(view(R.id.removeButton));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(panelOpen());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(1, stored().size());
        assertEquals("Tea", stored().get(0).getItemName());

        // The removed row was selected: the count buttons must not reach past the list.
        tap(view(R.id.addButton));
        assertEquals("5", rowText(0, R.id.listItemCount));
    }

    /**
     * Tea has 1, below its limit of 2, so it is listed. Milk has 0 but limit -1, so it is left
     * out.
     */
    @Test
    public void lowStockAlertListsItemsBelowTheirLimitAndCopiesThem() throws Exception {
        start(new ListItem("Tea", "Green", 2, 1), new ListItem("Milk", "Oat", -1, 0));
        assertTrue(alertShown());

        menu(R.id.alert);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tea (1 in stock)\n", shadowOf(alert).getMessage().toString());
        // The negative button is the one that puts the alert text on the clipboard.
        tap(alert.getButton(DialogInterface.BUTTON_NEGATIVE));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("Tea (1 in stock)\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapRow(0);
        tap(view(R.id.addButton));
        // Tea now has 2, equal to its limit, and the alert hides, so only counts strictly below
        // the limit trigger it.
        assertFalse(alertShown());
    }

    @Test
    public void aboutShowsTheVersionAndTheImageOnTheTwentyFirstTap() throws Exception {
        start();
        menu(R.id.about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        // Only checks that "1.0" appears somewhere in the text, not the exact wording.
        assertTrue(((TextView) about.findViewById(R.id.aboutText)).getText().toString().contains("1.0"));

        // Twenty taps leave the image hidden; the twenty-first shows it.
        for (int i = 0; i < 20; i++) {
            about.findViewById(R.id.bView).performClick();
        }
        assertEquals(View.GONE, about.findViewById(R.id.bImage).getVisibility());
        about.findViewById(R.id.bView).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.bImage).getVisibility());
    }

    @Test
    public void dragMovesARowAndClearsTheSelection() throws Exception {
        start(new ListItem("A", "", -1, 0), new ListItem("B", "", -1, 0), new ListItem("C", "", -1, 0));
        tapRow(0);
        // The test assumes the list's first decoration is the ItemTouchHelper. Its callback is
        // private, so reflection reads the mCallback field.
        ItemTouchHelper helper = (ItemTouchHelper) list().getItemDecorationAt(0);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);

        RecyclerView.ViewHolder dragged = list().findViewHolderForAdapterPosition(0);
        // Moves row 0 onto row 2, then clearView ends the drag as a finished gesture would. A, B,
        // C becomes B, C, A and the selection is cleared.
        assertTrue(callback.onMove(list(), dragged, list().findViewHolderForAdapterPosition(2)));
        callback.clearView(list(), dragged);
        idle();
        assertEquals(-1, ListItemAdapter.getSelectedPos());
        assertEquals("B", rowText(0, R.id.listItemName));
        assertEquals("C", rowText(1, R.id.listItemName));
        assertEquals("A", rowText(2, R.id.listItemName));
    }

    @Test
    public void flingsOpenAndCloseThePanelAndBackLeavesWithoutIt() throws Exception {
        start();
        // A right-to-left fling over the list opens the panel; a left-to-right fling over the
        // panel's background closes it.
        fling(list(), 300, 50);
        assertTrue(panelOpen());
        fling(view(R.id.dialogBG), 50, 300);
        assertFalse(panelOpen());

        fling(list(), 300, 50);
        // While the panel is open, the first back press only closes it. The next back press
        // finishes the activity.
        activity.onBackPressed();
        idle();
        assertFalse(panelOpen());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countsAreStoredOnPauseAndComeBack() throws Exception {
        start(new ListItem("Tea", "Green", 2, 5));
        tapRow(0);
        tap(view(R.id.addButton));
        // The add tap changes the row but not the store: 5 is still saved until the activity
        // pauses.
        assertEquals(5, stored().get(0).getItemCount());

        controller.pause().stop().destroy();
        // Ending the lifecycle writes 6. The following start() seeds nothing, so the new activity
        // shows the saved 6.
        assertEquals(6, stored().get(0).getItemCount());
        start();
        assertEquals("6", rowText(0, R.id.listItemCount));
    }
}
