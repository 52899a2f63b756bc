/*
 * Loads the inventory list from shared preferences as a JSON string through Gson, shows it in a
 * RecyclerView through ListItemAdapter, and writes it back after every edit and in onPause. The
 * adapter keeps the selected row in a static field that this activity reads and resets, and on
 * every bind the adapter calls the static buttonVisibility, which shows the add/subtract buttons
 * only while a row is selected. Tapping a selected row again, a leftward fling or the add menu
 * entry opens a slide-in edit panel filled by setInfoView; saving or deleting there closes it
 * through onBackPressed. Each save also re-runs checkForAlerts, which needs alertIcon, so
 * onPrepareOptionsMenu must have run first.
 */
package com.talviria.badgr;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ListItemAdapter.listItemListener {

    /**
     * These views are static so the static buttonVisibility, which the adapter calls during
     * binding, can reach them; they are assigned at the end of onCreate.
     */
    private static LinearLayout fabLayout;
    private static FloatingActionButton subtractButton;
    private static FloatingActionButton addButton;
    /**
     * Fling thresholds compared against MotionEvent coordinates and velocity; e.g. a fling moving
     * 150 left at velocity 300 with 100 of vertical drift passes all three checks in onFling.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * The adapter is handed this same list object, so in-place changes here are what it displays;
     * giving this field a new list after onCreate would leave the adapter showing the old one.
     */
    private List<ListItem> listItems;
    /**
     * The edit panel; its visibility doubles as the "panel open" flag checked by onBackPressed and
     * onFling.
     */
    private View infoView;
    private GestureDetector gestureDetector;
    private SharedPreferences sharedPreferences;

    private TextView tutorial;
    /**
     * Assigned only in setInfoView and then read by onBackPressed to fade the dimmed overlay out.
     */
    private View backgroundView;
    private RecyclerView.Adapter adapter;

    public static final String INVENTORY_PREFS_FILE = "InventoryItems";
    public static final String LIST_ITEM_DATA = "listItemData";

    /**
     * Set in onPrepareOptionsMenu; checkForAlerts dereferences it, so any save or count change
     * must come after the menu is prepared.
     */
    private MenuItem alertIcon;

    /**
     * Kept on the activity, so clicks add up across separate openings of the about dialog.
     */
    private int clickCount = 0;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Set the app's color scheme for Android 5.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        //Setup toolbar for main app screen
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        tutorial = findViewById(R.id.tutorialText);

        infoView = findViewById(R.id.itemDialog);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The list's own size does not depend on its contents, which lets RecyclerView skip
        // relayouts on item changes.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //Read inventory data stored in shared prefs
        sharedPreferences = getSharedPreferences(INVENTORY_PREFS_FILE, MODE_PRIVATE);

        //Initialize Gson for converting the JSON string to ListItem objects
        String json = sharedPreferences.getString(LIST_ITEM_DATA, "");
        // Gson needs the TypeToken to know the list's element type, since List<ListItem> is erased
        // at runtime.
        Gson gson = new Gson();
        Type type = new TypeToken<List<ListItem>>(){}.getType();
        listItems = new ArrayList<>();

        // Parsing is skipped for the empty default, so listItems stays a non-null empty list and
        // the isEmpty checks below work.
        if (!json.isEmpty()) {
            listItems = gson.fromJson(json, type);
        }

        //If inventory list is blank, show the tutorial screen
        if (listItems.isEmpty()) {
            // Shown only here and in saveListItems; the layout's own default decides the initial
            // state otherwise.
            tutorial.setVisibility(View.VISIBLE);
        }

        // The tutorial text embeds the add and warning icons inline between three string
        // resources, using getIcon.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getResources().getString(R.string.tutorial_1))
        .append(getIcon(R.drawable.ic_library_add_white_24dp))
        .append(getResources().getString(R.string.tutorial_2))
        .append(getIcon(R.drawable.ic_warning_white_24dp))
        .append(getResources().getString(R.string.tutorial_3));
        tutorial.setText(builder);

        // Touches on the list feed the gesture detector for horizontal flings; gestureDetector is
        // assigned further down, but touches only arrive after onCreate returns.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        //Drag & drop to reorder list items
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            // Remembered by onMove so clearView can redraw the row where the drag ended.
            private int targetPos = -1;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {

                // Adjacent swaps carry the dragged item to the target while shifting the rows
                // between; e.g. moving 1 to 3 swaps (1,2) then (2,3), so the old item 1 lands at 3
                // and items 2 and 3 move up one.
                int currentPos = viewHolder.getAdapterPosition();
                targetPos = target.getAdapterPosition();

                if (currentPos < targetPos) {
                    for (int i = currentPos; i < targetPos; i++) {
                        Collections.swap(listItems, i, i + 1);
                    }
                } else {
                    for (int i = currentPos; i > targetPos; i--) {
                        Collections.swap(listItems, i, i - 1);
                    }
                }

                // Returning true tells ItemTouchHelper the move was applied, so it keeps dragging
                // from the new position.
                adapter.notifyItemMoved(currentPos, targetPos);
                return true;

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                // After the drop the target row and the rows around the old selection are redrawn,
                // e.g. selection 4 refreshes rows 3 to 5; the selection is then cleared, and
                // because the rebinds happen on the next layout pass they see -1 and show no
                // highlight.
                adapter.notifyItemChanged(targetPos);

                //Update the views around the selected position
                adapter.notifyItemRangeChanged(ListItemAdapter.getSelectedPos() - 1, 3);

                //Deselect item after drag & drop method
                ListItemAdapter.setSelectedPos(-1);
            }

            // Swiping is disabled by the 0 swipe flags above, so this is never triggered.
            @Override
            public void onSwiped(final RecyclerView.ViewHolder viewHolder, final int direction) {
            }
        });

        //Calling the class ListAdapter, passing this through so the method in MainActivity is available in ListAdapter
        adapter = new ListItemAdapter(listItems, this, this);
        // The adapter must be attached before the touch helper, which works through it.
        recyclerView.setAdapter(adapter);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        //Swipe detection for RecyclerView
        gestureDetector = new GestureDetector(this, new GestureListener());

        //Addition / subtraction FABs
        fabLayout = findViewById(R.id.fabLayout);
        subtractButton = findViewById(R.id.subtractButton);
        subtractButton.setOnClickListener(this);
        addButton = findViewById(R.id.addButton);
        addButton.setOnClickListener(this);
        // Hidden until a row is selected; buttonVisibility then animates it in.
        fabLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Change color of Alert Icon
        alertIcon = menu.findItem(R.id.alert);
        // mutate gives this menu its own drawable state, so the tint does not spread to other
        // users of the same icon resource.
        Drawable alertIconDrawable = alertIcon.getIcon();
        if (alertIconDrawable != null) {
            alertIconDrawable.mutate();
            alertIconDrawable.setColorFilter(getResources().getColor(R.color.colorAccentLight), PorterDuff.Mode.SRC_ATOP);
        }

        // This is the first point where alertIcon exists, so the alert icon's visibility is first
        // set here.
        checkForAlerts();

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case R.id.about:
                aboutDialog();
                break;
            case R.id.alert:
                lowItemDialog();
                break;
            case R.id.add_item:
                // -1 opens the edit panel blank, as a new item.
                setInfoView(-1);
                break;

            default: break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving here covers count changes from the FABs and drag reorders, which are not saved
        // when they happen.
        saveListItems();
    }

    @Override
    public void onBackPressed() {
        // While the edit panel is open, back closes it instead of leaving the activity.
        if (infoView.getVisibility() == View.VISIBLE) {

            // Views are hidden only when the slide and fade finish, so both animations stay
            // visible.
            final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    infoView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                }
            };

            //Slide view off RHS of screen
            infoView.animate().translationX(findViewById(R.id.toolbar).getWidth()).setDuration(200).setListener(animatorListener);
            //Fade background view from half-opacity to full transparent
            backgroundView.animate().alpha(0).setDuration(200);

            // The keyboard is hidden through the focused view's window token; with nothing focused
            // there is no keyboard to hide.
            View view = this.getCurrentFocus();

            //Hide the keyboard if a view has focus and the InputMethodManager is available
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }

        else {
            super.onBackPressed();
        }
    }

    @Override
    public void listItemClicked(int position) {
        // The adapter calls this only when an already-selected row is tapped again, so the panel
        // edits that row.
        setInfoView(position);
    }

    private void aboutDialog() {
        final View aboutDialog = getLayoutInflater().inflate(R.layout.about_dialog, null);

        final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setView(aboutDialog);

        TextView aboutText = aboutDialog.findViewById(R.id.aboutText);
        Button okButton = aboutDialog.findViewById(R.id.closeButton);

        // Stays empty if the package lookup fails, leaving the two text pieces joined with nothing
        // between.
        String versionName = "";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String aboutString = getResources().getString(R.string.about_dialog_1) + versionName + getResources().getString(R.string.about_dialog_2);
        aboutText.setText(aboutString);

        //Close button for about dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        //Show the hidden image after more than 20 clicks
        aboutDialog.findViewById(R.id.bView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ImageView bImage = aboutDialog.findViewById(R.id.bImage);
                clickCount++;

                // Above 20 means the image appears on the 21st click, counted across every opening
                // since the activity was created.
                if (clickCount > 20) {
                    bImage.setVisibility(View.VISIBLE);
                }
            }
        });

        alertDialog.show();
    }

    private void lowItemDialog() {
        SpannableString title = new SpannableString("Low inventory alert");
        title.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this).setTitle(title);

        final AlertDialog alertDialog = builder.create();
        // Lists every item below its limit; the menu icon that opens this dialog is only visible
        // when at least one such item exists.
        alertDialog.setMessage(getAlertString());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Copy to clipboard",
                new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The string is rebuilt at copy time, so counts changed since the dialog opened
                // would be included.
                ClipData clipData = ClipData.newPlainText("Items to reorder", getAlertString());

                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(clipData);
                }

                showToast("Low inventory items copied to clipboard");
                alertDialog.dismiss();
            }
        });

        alertDialog.show();

        // Dialog buttons exist only after show(), so their colors can only be set after it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    //Detects horizontal flings over the list to open / close infoView

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // Right to left or left to right fling to open / close infoView
            try {
                // Drift of more than 250 vertically is treated as scrolling, not a horizontal
                // fling.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }

                // A rightward fling closes an open panel, using the same path as the back button.
                if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && infoView.getVisibility() == View.VISIBLE) {

                    onBackPressed();
                }

                // A leftward fling opens the panel for the selected row; with no selection
                // getSelectedPos is -1, so it opens a blank new-item panel.
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && infoView.getVisibility() != View.VISIBLE) {

                    setInfoView(ListItemAdapter.getSelectedPos());

                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }

            // Returning false leaves the touch unconsumed, so the list still scrolls and rows
            // still receive clicks.
            return false;
        }
    }

    /**
     * Fills the single shared edit panel for a row, with -1 meaning a new item, and replaces every
     * button listener so the callbacks capture this call's position.
     */
    private void setInfoView(final int position) {
        //Title EditText box
        final EditText itemNameText = findViewById(R.id.itemNameText);

        if (position != -1) {
            itemNameText.setText(listItems.get(position).getItemName());
        }
        else {
            itemNameText.setText("");
        }

        //Switch input type flags when focus changes
        itemNameText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While focused, text is capitalized and autocorrected; on losing focus,
                    // suggestions are turned off.
                    itemNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                }

                else {
                    itemNameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }
        });

        //Description EditText box
        final EditText itemDescriptionText = findViewById(R.id.itemDescriptionText);

        if (position != -1) {
            itemDescriptionText.setText(listItems.get(position).getItemDescription());
        }
        else {
            itemDescriptionText.setText("");
        }

        //Switch input type flags when focus changes
        itemDescriptionText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    itemDescriptionText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
                }

                else {
                    itemDescriptionText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            }
        });

        //Limit EditText box
        final EditText itemLimitText = findViewById(R.id.itemLimitText);

        // A limit of -1 means "no limit" and is shown as a blank field; a blank field is saved
        // back as -1, and since counts never go below 0, such items never raise an alert.
        if (position != -1) {
            itemLimitText.setText(String.valueOf(listItems.get(position).getItemLimit()));
        }

        else {
            itemLimitText.setText("");
        }

        if (position != -1 && listItems.get(position).getItemLimit() == -1) {
            itemLimitText.setText("");
        }

        final Button removeButton = findViewById(R.id.removeButton);

        //If new item dialog is open, remove the remove button, if it's editing an existing then bring it back
        if (position == -1) {
            // A new item has nothing to delete.
            removeButton.setVisibility(View.GONE);
        }

        else {
            removeButton.setVisibility(View.VISIBLE);
        }


        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                alertDialog.setMessage("Delete this item?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                                // Removing by index relies on position still naming the row the
                                // panel was opened for.
                                listItems.remove(position);
                                adapter.notifyItemRemoved(position);
                                // Removing shifts later indices down, so the selection is cleared
                                // rather than left on another item or past the end.
                                ListItemAdapter.setSelectedPos(-1);
                                // Hides the count buttons now that the selection is -1.
                                buttonVisibility();
                                saveListItems();
                                // Closes the panel, which is still visible at this point.
                                onBackPressed();
                            }
                        });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });

                alertDialog.show();

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        });

        Button positiveButton = findViewById(R.id.positiveButton);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String itemNameString = itemNameText.getText().toString();
                String itemDescriptionString = itemDescriptionText.getText().toString();
                int itemLimitInteger;

                // A blank limit field becomes -1, the "no limit" value.
                if (!itemLimitText.getText().toString().equals("")) {
                    itemLimitInteger = Integer.parseInt(itemLimitText.getText().toString());
                } else {
                    itemLimitInteger = -1;
                }

                //Check if item is in list
                boolean inList = false;

                // The name check ignores case and skips the row being edited, so renaming "Tape"
                // to "tape" on the same row passes; for a new item position is -1, so any match
                // blocks it.
                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).getItemName().equalsIgnoreCase(itemNameString) && i != position) {
                        inList = true;
                        break;
                    }
                }

                if (inList) {
                    showToast(itemNameString + " already exists");
                }

                else if (position != -1) {
                    listItems.get(position).setItemName(itemNameString);
                    listItems.get(position).setItemDescription(itemDescriptionString);
                    listItems.get(position).setItemLimit(itemLimitInteger);

                    // Only the edited row is rebound, which also refreshes its highlight color
                    // against the new limit.
                    adapter.notifyItemChanged(position);
                    saveListItems();
                    onBackPressed();
                }

                else {
                    // New items start with a count of 0 and are appended, so their index is size -
                    // 1.
                    ListItem newItem = new ListItem(itemNameString, itemDescriptionString, itemLimitInteger, 0);
                    listItems.add(newItem);
                    adapter.notifyItemInserted(listItems.size() - 1);

                    saveListItems();
                    onBackPressed();
                }

                System.out.println("position: " + position);

            }
        });

        Button negativeButton = findViewById(R.id.negativeButton);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A clear view over the list while the panel is open.
        View dialogBackground = findViewById(R.id.dialogBG); //transparent view over list

        // Tapping outside the fields moves focus here and hides the keyboard.
        dialogBackground.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // Flings over the overlay reach the same detector, so a rightward fling closes the panel.
        dialogBackground.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Starts one toolbar width off the right edge and slides to 0, the reverse of the close
        // animation.
        infoView.setTranslationX(findViewById(R.id.toolbar).getWidth());
        infoView.setVisibility(View.VISIBLE);
        // The empty listener replaces the hiding listener set by onBackPressed, which would
        // otherwise fire at the end of this slide-in and hide the panel again.
        infoView.animate().translationX(0).setDuration(200).setListener(new AnimatorListenerAdapter() {});

        backgroundView = findViewById(R.id.background);
        backgroundView.setAlpha(0);
        backgroundView.setVisibility(View.VISIBLE);
        // Fades the overlay from transparent to half opacity to dim the list behind the panel.
        backgroundView.animate().alpha(0.5f).setDuration(200);
    }

    @Override
    public void onClick(View v) {
        // Counts change on the selected row; -1 means nothing is selected and both buttons do
        // nothing.
        int position = ListItemAdapter.getSelectedPos();

        //Only change counts when a list item is selected (i.e. position != -1)
        if (position != -1) {
            switch (v.getId()) {
                case R.id.addButton:
                    listItems.get(position).setItemCount(listItems.get(position).getItemCount() + 1);
                    adapter.notifyItemChanged(position);
                    checkForAlerts();
                    break;

                case R.id.subtractButton:

                    // The count never goes below 0; at 0 subtract does nothing.
                    if (listItems.get(position).getItemCount() >= 1) {
                        listItems.get(position).setItemCount(listItems.get(position).getItemCount() - 1);
                        adapter.notifyItemChanged(position);
                        checkForAlerts();
                    }

                    break;
            }
        }
    }

    /**
     * The adapter calls this on every bind and the delete path calls it after clearing the
     * selection, so the buttons track the static selection.
     */
    public static void buttonVisibility() {

        if (ListItemAdapter.getSelectedPos() == -1) {
            Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    fabLayout.setVisibility(View.GONE);
                }
            };

            // Fades the layout out and slides the buttons right, then sets it GONE once the fade
            // ends.
            fabLayout.animate().alpha(0).setListener(animatorListener);
            subtractButton.animate().translationX(600);
            addButton.animate().translationX(300);
        }

        else {
            fabLayout.setVisibility(View.VISIBLE);
            // The empty listener replaces the GONE listener from the hide branch, which would
            // otherwise hide the layout at the end of this fade-in.
            fabLayout.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });
            subtractButton.animate().translationX(0);
            addButton.animate().translationX(0);
        }
    }

    //Show a toast as standard method
    public void showToast(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //Method to write inventory data to shared preferences as JSON string
    public void saveListItems() {

        // The tutorial shows again whenever a save leaves the list empty.
        if (listItems != null) {
            tutorial.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // The whole list is written as one JSON string under the key onCreate reads; apply()
        // writes in the background.
        Gson gson = new Gson();
        String json = gson.toJson(listItems);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(LIST_ITEM_DATA, json);
        editor.apply();

        // Every save re-checks the alert icon, since limits, counts or the item set may have
        // changed.
        checkForAlerts();
    }

    /**
     * Builds one line per item below its limit, e.g. count 2 with limit 5 gives "Tape (2 in
     * stock)" followed by a newline; no such items gives an empty string.
     */
    private String getAlertString() {
        final StringBuilder alertString = new StringBuilder();

        for (ListItem item : listItems) {
            if (item.getItemCount() < item.getItemLimit()) {
                //Simple iterator to run through inventory list and check each item for contents below limit

                String itemName = item.getItemName();
                int itemCount = item.getItemCount();
                String itemCountString = Integer.toString(itemCount);

                alertString.append(itemName);
                alertString.append(" (");
                alertString.append(itemCountString);
                alertString.append(" in stock)\n");
            }
        }

        return alertString.toString();
    }

    /**
     * The loop hides the icon for each item at or above its limit and stops at the first item
     * below it, so it ends up visible only if some item is below its limit.
     */
    private void checkForAlerts() {
        //With no items there is nothing below its limit
        if (listItems.isEmpty()) {
            alertIcon.setVisible(false);
        }

        for (ListItem item : listItems) {
            if (item.getItemCount() < item.getItemLimit()) {
                //Simple iterator to run through inventory list and check each item for contents below limit
                alertIcon.setVisible(true);
                break;
            }

            else {
                alertIcon.setVisible(false);
            }
        }
    }

    /**
     * Wraps an icon as inline text: the ImageSpan covers the middle of three spaces, so one space
     * pads each side.
     */
    private SpannableString getIcon(int icon) {
        Drawable iconDrawable = ContextCompat.getDrawable(getApplicationContext(), icon);

        if (iconDrawable != null) {
            // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic
            // size.
            iconDrawable.setBounds(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
        }

        ImageSpan imageSpan = new ImageSpan(iconDrawable);
        SpannableString spannableString = new SpannableString("   ");
        spannableString.setSpan(imageSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }
}
