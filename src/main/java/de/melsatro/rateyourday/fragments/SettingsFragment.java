/*
 * Settings screen bound to the stored preferences. It offers switches for emoji colour, reminders
 * and automatic backup, a button that shows and changes the reminder time, and buttons that open
 * the system document pickers to export or import a backup. onCreateView looks up every view, and
 * onViewCreated then loads each switch's state and attaches the listeners, so the lookups must
 * come first. Turning reminders on or off stores the flag, updates the visibility of the time
 * picker and reschedules through AlarmReceiver. Picking a time stores it and reschedules as well.
 * Document picker results go to the host activity under request codes 1 and 2.
 */
package de.melsatro.rateyourday.fragments;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;

import de.melsatro.rateyourday.Backup;
import de.melsatro.rateyourday.Emoji;
import de.melsatro.rateyourday.Notification;
import de.melsatro.rateyourday.R;
import de.melsatro.rateyourday.receiver.AlarmReceiver;

import java.util.Calendar;

public class SettingsFragment extends Fragment {
    /**
     * Set only by newInstance and null before it is called; it keeps pointing at the latest
     * instance even after that instance's view is gone.
     */
    private static SettingsFragment fragment;

    private Switch switchEmojiColor;
    private Switch switchNotification;
    private Switch switchAutoBackup;

    private TextView txtEmojiColorDescription;
    private TextView txtNotificationDescription;
    private TextView txtTimePickerDescription;
    private TextView txtImportBackup;
    private TextView txtExportBackup;
    private TextView txtAutoBackup;
    private TextView txtPrivacyPolicy;

    private Button btnTimePicker;
    private Button btnBackupImport;
    private Button btnBackupExport;

    public static SettingsFragment newInstance() {
        fragment = new SettingsFragment();
        return fragment;
    }

    public static SettingsFragment getFragment() {
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        //Elemente */
        switchEmojiColor = view.findViewById(R.id.switchSettingsFragment_emojiColor);
        switchNotification = view.findViewById(R.id.switchSettingsFragment_notification);
        switchAutoBackup = view.findViewById(R.id.switchSettingsFragment_autoBackup);
        //Texte */
        txtEmojiColorDescription = view.findViewById(R.id.txtSettingsFragment_emojiColorDescription);
        txtNotificationDescription = view.findViewById(R.id.txtSettingsFragment_notificationDescription);
        txtTimePickerDescription = view.findViewById(R.id.txtSettingsFragment_timePickerTextDescription);
        txtImportBackup = view.findViewById(R.id.txtSettingsFragment_backupImport);
        txtExportBackup = view.findViewById(R.id.txtSettingsFragment_backupExport);
        txtAutoBackup = view.findViewById(R.id.txtSettingsFragment_autoBackup);

        txtPrivacyPolicy = view.findViewById(R.id.txtSettingsFragment_privacyPolicy);
        // startActivity throws ActivityNotFoundException if no installed app handles ACTION_VIEW
        // for this link.
        txtPrivacyPolicy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://www.app-maker.example/datenschutz.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        //Buttons */
        btnTimePicker = view.findViewById(R.id.btnSettingsFragment_timePickerTime);
        btnBackupImport = view.findViewById(R.id.btnSettingsFragment_backupImport);
        btnBackupExport = view.findViewById(R.id.btnSettingsFragment_backupExport);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Emoji Farben */
        switchEmojiColor.setChecked(Emoji.isEmojiColorEnabled(getActivity()));

        // The listener is attached after setChecked, so loading the saved state does not write it
        // back.
        switchEmojiColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Emoji.setEmojiColorEnabled(getActivity(), b);
            }
        });

        //Benachrichtigungen */
        switchNotification.setChecked(Notification.isNotificationEnabled(getActivity()));
        // The saved state is applied before this listener exists, so opening the screen does not
        // reschedule the alarm.
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Notification.setNotificationEnabled(getActivity(), b);
                // Reads back the flag just saved above, so it must run after
                // setNotificationEnabled.
                setTimePickerVisibility();

                //Alarm Manager aktualisieren /
                AlarmReceiver.setAlarmManager(getActivity(), b);
            }
        });

        //Auto backup
        checkAutoBackupVisibility();
        switchAutoBackup.setChecked(Backup.isAutoBackup(getContext()));
        // The switch may be hidden by checkAutoBackupVisibility, but its checked state is still
        // loaded.
        switchAutoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Backup.setAutoBackup(getActivity(), b);
            }
        });

        //Uhrzeit des Timepickers festlegen */
        btnTimePicker.setText(fixTime(String.valueOf(Notification.loadNotificationHour(view.getContext()))) + ":" + fixTime(String.valueOf(Notification.loadNotificationMinute(view.getContext()))));
        // The stored time is shown zero-padded; with the defaults hour 20 and minute 0 the button
        // reads "20:00".
        setTimePickerVisibility();

        btnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // The dialog opens at the current time rather than at the stored reminder time.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker;
                mTimePicker = new TimePickerDialog(view.getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // The time is stored first, then the alarm is reset using the stored
                        // enabled flag; with reminders off, false is passed.
                        Notification.saveNotificationTime(timePicker.getContext(), selectedHour, selectedMinute);
                        AlarmReceiver.setAlarmManager(getContext(), Notification.isNotificationEnabled(getContext()));
                        btnTimePicker.setText(fixTime(String.valueOf(selectedHour)) + ":" + fixTime(String.valueOf(selectedMinute)));
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(getString(R.string.settings_selectTime));
                mTimePicker.show();
            }
        });

        //Backup export */
        btnBackupExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileBackupDialog();
            }
        });

        //Backup import */
        btnBackupImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fileLoadDialog();
            }
        });
    }

    /**
     * Besides toggling visibility, it writes the loaded hour and minute back. On a first run, this
     * turns the defaults 20 and 0 into stored values.
     */
    private void setTimePickerVisibility() {
        // Invisible views keep their layout space.
        int switchState = Notification.isNotificationEnabled(getContext()) ? View.VISIBLE : View.INVISIBLE;
        txtTimePickerDescription.setVisibility(switchState);
        btnTimePicker.setVisibility(switchState);

        //set time to shared preferences
        Notification.saveNotificationTime(getContext(), Notification.loadNotificationHour(getContext()), Notification.loadNotificationMinute(getContext()));
    }

    private void openBackupSettings() {
        startActivityForResult(new Intent(Settings.ACTION_PRIVACY_SETTINGS), 0);
    }

    /**
     * Pads single-character numbers to two digits: "7" becomes "07", while "15" is returned
     * unchanged.
     */
    private String fixTime(String timeToCheck) {

        return timeToCheck.length() < 2 ? "0" + timeToCheck : timeToCheck;
    }

    /**
     * Launched through the activity with request code 1, so the chosen URI arrives in the
     * activity's onActivityResult, not in this fragment. The picker suggests the name "ryd_backup"
     * as a text/plain file.
     */
    private void fileBackupDialog() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "ryd_backup");

        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Uses request code 2 on the activity, which tells the import result apart from the export
     * result with code 1.
     */
    private void fileLoadDialog() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "ryd_backup");
        getActivity().startActivityForResult(intent, 2);
    }

    /**
     * Uses the view fields, so it works only while this fragment's view exists.
     */
    public void checkBackup() {
        switchAutoBackup.setChecked(Backup.isAutoBackup(getContext()));
        checkAutoBackupVisibility();
    }

    private void checkAutoBackupVisibility() {
        // GONE frees the layout space of the hidden auto-backup controls, unlike the INVISIBLE
        // used for the time picker.
        if(Backup.getBackupUri(getContext()) != "") {
            switchAutoBackup.setVisibility(View.VISIBLE);
            txtAutoBackup.setVisibility(View.VISIBLE);
        } else {
            switchAutoBackup.setVisibility(View.GONE);
            txtAutoBackup.setVisibility(View.GONE);
        }
    }
}
