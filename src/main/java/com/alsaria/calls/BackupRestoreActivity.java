/*
 * Loads call logs for the chosen date range, SIM, call type, filter and group, and writes the
 * matching XML text to a file on external storage. onCreate builds the group and filter name
 * arrays, fills the spinners, attaches their listeners and runs a first search(). Each search runs
 * CallSearchAsyncTask, which calls CallLogUtils.backUpCall, keeps the result in dashboadCallVO and
 * rebuilds the SIM labels. The start button runs backupAsyncTask, which passes the callBackXML of
 * that latest result to backupXML. A delayed handler message calls showAdd, which loads an
 * interstitial ad at most once per ADD_DELAY_REMAINING milliseconds, using a timestamp kept in
 * CallDataCache.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.FilterDBController;
import com.alsaria.calls.utils.GroupDBController;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BackupRestoreActivity extends CallBaseActivity {
    /**
     * Used only to build backup file names, so the start and end days appear as year-month-day
     * digits. DateFormat.format accepts the long millisecond values passed to it as Numbers.
     */
    static SimpleDateFormat orginformat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Dialog id passed to showDialog when the start button is pressed with a choice other than XML
     * backup; onCreateDialog builds the dialog for it.
     */
    private static final int DIALOG_ERROR_ENTRY = 37;



    /**
     * Read only by the start button's click handler. Any of restore, xls_file or google_drive
     * being checked blocks the backup.
     */
    RadioButton backup, restore, xml_file, xls_file, google_drive;
    View startButton;

    AsyncTask<Void, Void, Void> callLogAsyncTask = null;

    /**
     * Keeps the latest search task so search() can cancel it before starting a new one.
     */
    CallSearchAsyncTask mCallSearchAsyncTask = null;


    /**
     * Runs one call-log query with the current spinner choices. It shows the loading screen before
     * the query and, afterwards, rebuilds the SIM spinner and refreshes the date and count
     * displays.
     */
    private class CallSearchAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mLoadingScreen != null) {
                mLoadingScreen.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Maps the type spinner position to a call type: 1 gives STD, 2 gives ISD, 3 gives
            // LOCAL, and position 0 gives null. The value is passed as is to backUpCall.
            if (stdSpinner != null) {
                if (stdSpinner.getSelectedItemPosition() == 1) {
                    stdType = CallVO.STD;
                } else if (stdSpinner.getSelectedItemPosition() == 2) {
                    stdType = CallVO.ISD;
                } else if (stdSpinner.getSelectedItemPosition() == 3) {
                    stdType = CallVO.LOCAL;
                } else {
                    stdType = null;
                }
            }

            ArrayList<String> phoneFilter = null;
            ArrayList<String> phoneGroup = null;

            if (filterSpinner != null) {
                // Position 0 is the header entry, so only positions above 0 look up numbers. The
                // length check keeps the position within the header-plus-names array, and the
                // lookup uses the selected item's text as the filter name.
                if (filterSpinner.getSelectedItemPosition() > 0) {
                    if (filterList != null && filterList.length >= filterSpinner.getSelectedItemPosition()) {
                        phoneFilter = filterDBcon.getFilterNumbers(BackupRestoreActivity.this, (String) filterSpinner.getSelectedItem());
                    }
                }
            }
            if (groupSpinner != null) {
                // Same rule as the filter spinner: the header at position 0 leaves phoneGroup
                // null, and any other position resolves the group by its name.
                if (groupSpinner.getSelectedItemPosition() > 0) {
                    if (groupList != null && groupList.length >= groupSpinner.getSelectedItemPosition()) {
                        phoneGroup = groupDBcon.getGroupNumbers(BackupRestoreActivity.this, (String) groupSpinner.getSelectedItem());
                    }
                }
            }

            // Replaces dashboadCallVO with a new result built from the base class date range,
            // display type and number-name map plus the current sim. The start button later writes
            // out whatever this result holds.
            dashboadCallVO = CallLogUtils.backUpCall(
                    BackupRestoreActivity.this, mStartTime, mEndTime, mDisplayType, null, null, mNumberNameMap, false, sim, stdType, phoneFilter, phoneGroup);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Rebuilds the SIM labels: "All" first, then "SIM 1", "SIM 2" and so on for each
            // non-null key of simMap, in HashMap iteration order. Each label maps to its SIM value
            // in simKyMap. Two keys give ["All", "SIM 1", "SIM 2"]. The map holds no "All" key, so
            // picking position 0 later sets sim to null.
            HashMap<String, String> map = dashboadCallVO.simMap;
            simArrayList.clear();
            simArrayList.add("All");

            int i = 1;

            for (String simVl : map.keySet()) {
                if (simVl != null) {
                    String t = "SIM " + i;
                    simKyMap.put(t, simVl);
                    simArrayList.add(t);
                    System.out.println("sim " + simVl);
                    i++;
                }
            }

            // SimAdapter.setData takes an array, so the list is copied in order and indexes match
            // spinner positions.
            String[] chars = new String[simArrayList.size()];
            i = 0;
            for (String ch : simArrayList) {
                chars[i] = ch;
                i++;
            }
            mSimAdapter.setData(chars);

            updateEndDateDisplay();
            updateStartDateDisplay();

            if (mLoadingScreen != null) {
                mLoadingScreen.setVisibility(View.GONE);
            }
            // Shows the size of the log list, for example 42 logs gives "42 call logs", then
            // refreshes the date fields.
            if (dashboadCallVO != null && dashboadCallVO.getCallLogs() != null) {
                logs_count.setText(dashboadCallVO.getCallLogs().size() + " call logs");
                populateViews(BackupRestoreActivity.this.dashboadCallVO);
            }
            if (mSeachContainer != null) {
                mSeachContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screen layout is handed to the base class before its onCreate runs.
        super.initResource(R.layout.backup_restore_screen);
        super.onCreate(savedInstanceState);

        View top_container = findViewById(R.id.top_container);
        group_filter_header = top_container.findViewById(R.id.group_filter_spin_header);
        date_con = top_container.findViewById(R.id.date_container);

        bar = getSupportActionBar();

        this.addScreenView(R.layout.backup_restore_screen);
        settings = new SettingData(this);

        // Queues the message that mHandler later turns into a showAdd call.
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING);
        }

        Set<String> gset = groupDBcon.getGroupMap(this).keySet();

        logs_count = (TextView) findViewById(R.id.logs_count);

        // One slot larger than the group set: slot 0 holds the "group" header label and names
        // follow in key-set order, so 3 groups give a length of 4.
        groupList = new String[gset.size() + 1];
        groupList[0] = getResources().getString(R.string.group);
        int i = 1;
        for (String grp : gset) {
            groupList[i] = grp;
            i++;
        }

        Set<String> fset = filterDBcon.getFilterMap(this).keySet();

        // Sized like groupList; slots from 1 get the filter names and slot 0 is left for the
        // header, which is filled further down.
        filterList = new String[fset.size() + 1];
        i = 1;
        for (String fls : fset) {
            filterList[i] = fls;
            i++;
        }

        initViews();

        // The header slot is filled here, before filterAdapter receives the array.
        filterList[0] = getResources().getString(R.string.filter);
        simKyMap.put("ALL", null);
        LayoutInflater inflate = getLayoutInflater();
        // The SIM and time spinners live in an inflated view that becomes the action bar's custom
        // view. The filter, group and type spinners come from the screen layout.
        View spinner_container = inflate.inflate(R.layout.action_spinner, null);
        simSpinner = (Spinner) spinner_container.findViewById(R.id.sim_type_spinner);
        timeSpinner = (Spinner) spinner_container.findViewById(R.id.std_type_spinner);
        filterSpinner = (Spinner) findViewById(R.id.filter_spinner);
        groupSpinner = (Spinner) findViewById(R.id.group_spinner);
        stdSpinner = (Spinner) findViewById(R.id.std_spinner);

        timeSpinner.setVisibility(AdapterView.VISIBLE);

        mCustomViewLayoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT);

        bar.setCustomView(spinner_container, mCustomViewLayoutParams);

        /**
         * for showing spinnners
         */
        int flags = bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM;
        // flags holds the current options with DISPLAY_SHOW_CUSTOM flipped, and the mask limits
        // the change to that bit, so the custom view bit is toggled from its current value.
        bar.setDisplayOptions(flags, ActionBar.DISPLAY_SHOW_CUSTOM);
        // Same toggle for DISPLAY_USE_LOGO: XOR flips the bit and the mask keeps the other options
        // unchanged.
        flags = bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO;
        bar.setDisplayOptions(flags, ActionBar.DISPLAY_USE_LOGO);

        // All five adapters start without data. The SIM adapter is filled after each search and
        // the others are filled just below.
        mSimAdapter = new SimAdapter(this, R.layout.spinner_text, null);
        timeAdapter = new SimAdapter(this, R.layout.spinner_text, null);
        filterAdapter = new SimAdapter(this, R.layout.spinner_text, null);
        groupAdapter = new SimAdapter(this, R.layout.spinner_text, null);
        stdAdapter = new SimAdapter(this, R.layout.spinner_text, null);

        filterAdapter.setData(filterList);
        groupAdapter.setData(groupList);
        stdAdapter.setData(getResources().getStringArray(R.array.std_type));

        simSpinner.setAdapter(mSimAdapter);
        timeSpinner.setAdapter(timeAdapter);
        filterSpinner.setAdapter(filterAdapter);
        groupSpinner.setAdapter(groupAdapter);
        stdSpinner.setAdapter(stdAdapter);


        // The SIM, type, filter and group listeners rerun search(). The time listener hands the
        // position to setTimeSelection instead.
        AdapterView.OnItemSelectedListener spinnerListener =
                new myOnItemSelectedListener(BackupRestoreActivity.this, mSimAdapter);

        simSpinner.setOnItemSelectedListener(spinnerListener);

        AdapterView.OnItemSelectedListener stdSpinnerListener =
                new STDOnItemSelectedListener(BackupRestoreActivity.this, stdAdapter);

        stdSpinner.setOnItemSelectedListener(stdSpinnerListener);

        AdapterView.OnItemSelectedListener timeSpinnerListener =
                new TimeOnItemSelectedListener(BackupRestoreActivity.this, mSimAdapter);

        timeSpinner.setOnItemSelectedListener(timeSpinnerListener);

        AdapterView.OnItemSelectedListener filterListener =
                new FilterOnItemSelectedListener(BackupRestoreActivity.this, filterAdapter);

        filterSpinner.setOnItemSelectedListener(filterListener);

        AdapterView.OnItemSelectedListener groupSpinnerListener =
                new GroupOnItemSelectedListener(BackupRestoreActivity.this, groupAdapter);

        groupSpinner.setOnItemSelectedListener(groupSpinnerListener);


        String[] timechars = getResources().getStringArray(R.array.summary_month_week);
        timeAdapter.setData(timechars);




        backup = (RadioButton) findViewById(R.id.backup);
        restore = (RadioButton) findViewById(R.id.restore);
        xml_file = (RadioButton) findViewById(R.id.xml_file);
        xls_file = (RadioButton) findViewById(R.id.xls_file);
        google_drive = (RadioButton) findViewById(R.id.google_drive);

        startButton = findViewById(R.id.start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a backup to an XML file proceeds; any other checked choice shows the
                // under-development dialog. The file holds whatever the most recent search stored
                // in dashboadCallVO.
                if (!restore.isChecked() && !xls_file.isChecked() && !google_drive.isChecked()) {
                    backupAsyncTask asyncTask = new backupAsyncTask();
                    asyncTask.execute();
                } else {
                    showDialog(DIALOG_ERROR_ENTRY);
                }
            }
        });

        // First query, using the spinners' initial positions and the base class date range.
        search();

        MyCallApplication application = (MyCallApplication) getApplication();
        Tracker t = application.getTracker(
                MyCallApplication.TrackerName.APP_TRACKER);
        t = ((MyCallApplication) getApplication()).getTracker(
                MyCallApplication.TrackerName.APP_TRACKER);
        // Turns on advertising id collection for the app tracker before the screen name is
        // reported.
        t.enableAdvertisingIdCollection(true);
        setAnalyticScreen(getResources().getString(R.string.label_drawer_backup), BackupRestoreActivity.this);

    }

    @Override
    protected void onStart() {
        // Analytics start and stop reports are paired with the activity's visible lifetime.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Applies the theme's dark color to the action bar, header, date container and start button.
     * It runs from onResume, so every view it touches must already be set by onCreate.
     */
    private void applyTheme() {
        int color = Utils.getBackDarkColor(this, settings.getTheme());
        bar.setBackgroundDrawable(new ColorDrawable(color));
        group_filter_header.setBackgroundColor(color);
        date_con.setBackgroundColor(color);
        startButton.setBackgroundColor(color);

    }

    /**
     * Loads an interstitial only when more than ADD_DELAY_REMAINING milliseconds have passed since
     * the time stored under "display_add". A missing or unparsable value counts as 0, so the first
     * call proceeds. With stored time t and delay D, a call at exactly t + D is skipped because
     * the test is strictly greater.
     */
    public void showAdd() {
        Object addCntObj = CallDataCache.getInstance().get("display_add", BackupRestoreActivity.this);
        long addCount = 0;
        if (addCntObj != null && addCntObj instanceof String) {
            try {
                addCount = Long.parseLong((String) addCntObj);
                System.out.println("in...addCount " + addCount);
            } catch (Exception e) {

            }
        }


        long currentTime = System.currentTimeMillis();

        if (currentTime - addCount > ADD_DELAY_REMAINING) {

            // The new timestamp is stored before the ad loads, so a failed load still waits the
            // full delay before the next try.
            CallDataCache.getInstance().put("display_add", "" + System.currentTimeMillis(), BackupRestoreActivity.this);

            // Create the interstitial.

            interstitial = new InterstitialAd(BackupRestoreActivity.this);
            interstitial.setAdUnitId(getResources().getString(R.string.admob_id));

            interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                // The ad is shown as soon as it loads; load failures are ignored.
                public void onAdLoaded() {
                    System.out.println(" rece ad.." + interstitial);
                    if (interstitial != null) {

                        if (interstitial.isLoaded()) {

                            interstitial.show();

                        }
                    }
                }

                public void onAdFailedToLoad(int errorCode) {

                }
            });
            interstitial.loadAd(Utils.createAdRequest());


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        applyTheme();
        updateColor(R.id.backup);
    }

    @Override
    public void onDestroy() {
        // Drops the pending ad message so showAdd does not run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * An AsyncTask can execute only once, so each search builds a new task. Cancelling the
     * previous one keeps its onPostExecute from running with stale results. Exceptions thrown by
     * execute are only logged.
     */
    @Override
    public void search() {
        System.out.println(" search call...");
        if (mCallSearchAsyncTask != null) {
            mCallSearchAsyncTask.cancel(true);
            mCallSearchAsyncTask = new CallSearchAsyncTask();
        } else {
            mCallSearchAsyncTask = new CallSearchAsyncTask();
        }
        try {
            mCallSearchAsyncTask.execute();
        } catch (Exception e) {
            System.out.println(" error while exec search task");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("on pause..dashbord..");

        // Saves the current date range as strings in CallDataCache under these keys whenever the
        // screen is left.
        CallDataCache.getInstance().put("custom_start_date", "" + mStartTime, BackupRestoreActivity.this);
        CallDataCache.getInstance().put("custom_end_date", "" + mEndTime, BackupRestoreActivity.this);
    }

    /**
     * The three date dialogs are built by the base class. DIALOG_ERROR_ENTRY builds an alert with
     * the under_development text and an OK button that only closes it. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case START_DATE_DIALOG_ID:
                dialog = super.onCreateDialog(START_DATE_DIALOG_ID);
                break;
            case END_DATE_DIALOG_ID:
                dialog = super.onCreateDialog(END_DATE_DIALOG_ID);
                break;
            case DIALOG_DATE_ERROR:
                dialog = super.onCreateDialog(DIALOG_DATE_ERROR);
                break;
            case DIALOG_ERROR_ENTRY:
                LayoutInflater factory = LayoutInflater.from(this);
                final TextView textEntryView = (TextView) factory.inflate(R.layout.spinner_text, null);
                textEntryView.setText(R.string.under_development);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.label_drawer_backup)
                        .setView(textEntryView)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .create();
                break;
            default:
                break;

        }
        return dialog;
    }


    @Override
    public void onSort(MenuItem item) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Hides the sort, summary, add and share actions on this screen before the base class
        // prepares the menu.
        MenuItem action_sort = menu.findItem(R.id.action_sort);
        if (action_sort != null) {
            action_sort.setVisible(false);
        }

        MenuItem action_see_summary = menu.findItem(R.id.action_see_summary);
        if (action_see_summary != null) {
            action_see_summary.setVisible(false);
        }

        MenuItem action_show_hide_summary = menu.findItem(R.id.action_show_hide_summary);
        if (action_show_hide_summary != null) {
            action_show_hide_summary.setVisible(false);
        }

        MenuItem action_add = menu.findItem(R.id.action_add);
        if (action_add != null) {
            action_add.setVisible(false);
        }

        MenuItem action_share = menu.findItem(R.id.action_share);
        if (action_share != null) {
            action_share.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Opens GroupEdit with an empty group name; any other item goes to the base class.
            case R.id.action_add:
                Intent registerEdit = new Intent(BackupRestoreActivity.this, GroupEdit.class);
                registerEdit.putExtra(Constants.GROUP_NAME, "");
                startActivity(registerEdit);
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }
        return handled;
    }

    /**
     * Writes the latest search result's XML to a file on a background thread, then shows the
     * returned path or error text in logs_count and in a toast.
     */
    private class backupAsyncTask extends AsyncTask<Void, Void, Void> {
        String fileName = "no_file";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mLoadingScreen != null) {
                mLoadingScreen.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The start and end dates stored in the search result, not the current spinner dates,
            // name the file.
            fileName = backupXML(dashboadCallVO.callBackXML, dashboadCallVO.startDate, dashboadCallVO.endDate);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (mLoadingScreen != null) {
                mLoadingScreen.setVisibility(View.GONE);
            }

            logs_count.setText(fileName);

            Toast.makeText(BackupRestoreActivity.this, fileName, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the name as call_logs_S_TO_E from the start day S and end day E. The folder is
     * /mycallduration/mylog/ under external storage when it is mounted, otherwise a fixed app
     * path. Returns the file's absolute path on success, or the error string plus the exception
     * message when writing fails.
     */
    private String backupXML(StringBuffer fileText, long startDate, long endDate) {
        String fileName = "call_logs_" + orginformat.format(startDate) + "_TO_" + orginformat.format(endDate);
        String filePath = "/android/data/com.alsaria.calls/";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String myChoicePath = "/mycallduration/mylog/";
            filePath = Environment.getExternalStorageDirectory().toString().concat(myChoicePath);
        }

        System.out.println("file path " + filePath + fileName + ".txt");
        File dir = new File(filePath);
        // Creates any missing parent folders before the file is created in them.
        if (!dir.exists()) {
            System.out.println("directory create " + dir.mkdirs());
        }
        File logFile = new File(filePath + fileName + ".xml");
        if (!logFile.exists()) {
            try {
                System.out.println(" file not exist..." + logFile.createNewFile());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An existing file for the same range is deleted and recreated. The writer below opens
            // in append mode, so without this a second backup would be added after the old
            // contents.
            logFile.delete();
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        try {
            // BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(fileText);
            buf.newLine();
            buf.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The error text is returned in place of a path and shown to the user as is.
            return getString(R.string.error) + " " + e.getMessage();
        }
        return logFile.getAbsolutePath();
    }

    @Override
    public void populateViews(DashboardVO dashboadCallVO) {
        if (mStartDate != null)
            mStartDate.setText(Utils.FORMAT_DATE_NO_TIME.format(mStartTime));
        if (mEndDate != null)
            mEndDate.setText(Utils.FORMAT_DATE_NO_TIME.format(mEndTime));
    }

    @Override
    public void updateUsage() {

    }

    @Override
    public void updateTimerSpinner() {
        // The base class positions the time spinner to match the current selection.
        selectTimeSpinnerPosition(timeSpinner);
    }

    /**
     * Turns a SIM spinner position into a label and then into a SIM value through simKyMap. A new
     * search runs only when that value differs from sim.
     */
    public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        SimAdapter mLocalAdapter;

        public myOnItemSelectedListener(Activity cntxt, SimAdapter adapter) {
            mLocalContext = cntxt;
            mLocalAdapter = adapter;
        }

        public void onItemSelected(AdapterView<?> parent,
                                   View v, int pos, long row) {
            if (simArrayList.size() > 0) {
                if (simArrayList.size() >= pos) {
                    if (sim != simKyMap.get(simArrayList.get(pos))) {
                        sim = simKyMap.get(simArrayList.get(pos));
                        BackupRestoreActivity.this.search();
                    }
                    System.out.println(" selected sim " + sim);
                }
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Any call-type change reruns search(), which reads the type spinner's position itself.
     */
    public class STDOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        SimAdapter mLocalAdapter;

        public STDOnItemSelectedListener(Activity cntxt, SimAdapter adapter) {
            mLocalContext = cntxt;
            mLocalAdapter = adapter;
        }

        public void onItemSelected(AdapterView<?> parent,
                                   View v, int pos, long row) {
            BackupRestoreActivity.this.search();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Any filter change reruns search(), which resolves the selected filter's numbers itself.
     */
    public class FilterOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        SimAdapter mLocalAdapter;

        public FilterOnItemSelectedListener(Activity cntxt, SimAdapter adapter) {
            mLocalContext = cntxt;
            mLocalAdapter = adapter;
        }

        public void onItemSelected(AdapterView<?> parent,
                                   View v, int pos, long row) {
            BackupRestoreActivity.this.search();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Any group change reruns search(), which resolves the selected group's numbers itself.
     */
    public class GroupOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        SimAdapter mLocalAdapter;

        public GroupOnItemSelectedListener(Activity cntxt, SimAdapter adapter) {
            mLocalContext = cntxt;
            mLocalAdapter = adapter;
        }

        public void onItemSelected(AdapterView<?> parent,
                                   View v, int pos, long row) {
            BackupRestoreActivity.this.search();
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    /**
     * Passes the chosen period position to the base class's setTimeSelection, which handles the
     * date range.
     */
    public class TimeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

        Activity mLocalContext;
        SimAdapter mLocalAdapter;

        public TimeOnItemSelectedListener(Activity cntxt, SimAdapter adapter) {
            mLocalContext = cntxt;
            mLocalAdapter = adapter;
        }

        public void onItemSelected(AdapterView<?> parent,
                                   View v, int pos, long row) {
            BackupRestoreActivity.this.setTimeSelection(pos, BackupRestoreActivity.this);
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing.
        }
    }

    protected SimAdapter mSimAdapter;
    protected SimAdapter timeAdapter;
    protected SimAdapter filterAdapter;
    protected SimAdapter groupAdapter;
    protected SimAdapter stdAdapter;
    Spinner simSpinner, timeSpinner, groupSpinner, stdSpinner, filterSpinner;
    /**
     * Database controllers for the group and filter names and for the numbers behind each name.
     */
    final GroupDBController groupDBcon = new GroupDBController();
    final FilterDBController filterDBcon = new FilterDBController();
    /**
     * Header-plus-names arrays: index 0 holds the header label and spinner positions index them
     * directly.
     */
    String[] groupList = null;
    String[] filterList = null;
    ArrayList<String> contactList = new ArrayList<String>();
    /**
     * Replaced on each search from the type spinner, so this starting value is overwritten before
     * the first query.
     */
    String stdType = CallVO.STD;

    TextView logs_count;
    /**
     * Latest search result. The backup writes its callBackXML and uses its startDate and endDate
     * for the file name.
     */
    DashboardVO dashboadCallVO;
    String simnumber = "";
    /**
     * Current SIM value passed to backUpCall; null when "All" or nothing is selected.
     */
    String sim;
    ActionBar bar = null;
    /**
     * Labels shown in the SIM spinner, rebuilt after each search with "All" at index 0.
     */
    ArrayList<String> simArrayList = new ArrayList<String>();
    ArrayList<String> dateArrayList = new ArrayList<String>();
    private ActionBar.LayoutParams mCustomViewLayoutParams;
    View group_filter_header, date_con;
    View summary_table;

    /**
     * Maps SIM labels to the values backUpCall expects.
     */
    Map<String, String> simKyMap = new HashMap<String, String>();

    /**
     * Runs on the thread that created the activity. It turns DISPLAY_ADD_REMAINING into a showAdd
     * call and ignores other message codes.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISPLAY_ADD_REMAINING:
                    showAdd();
                    break;
            }

        }
    };
}
