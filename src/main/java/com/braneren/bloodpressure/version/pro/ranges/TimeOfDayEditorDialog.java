package com.braneren.bloodpressure.version.pro.ranges;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.bloodpressurepro.R;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;

import java.util.Date;

/**
 * Classe che indica la finestra modale per l'inserimento di un nuovo orario limite di una fascia oraria.
 */

public class TimeOfDayEditorDialog extends ConfirmationDialog
{
    /*
     Dati privati.
     */

    // Etichetta del dialog.
    public static final String TAG = "timeOfDayRangeDialog";

    // Impostazioni specifiche del dialog.
    private int storedHours = -1, storedMinutes = -1;



    /*
     Metodi statici.
     */

    /**
     * Metodo che inizializza una nuova finestra modale. Viene impostato il valore corrente del limite da configurare.
     * @param fragmentActivity attività corrente a partire dalla quale viene avviata la finestra modale.
     */
    public static void showNewInstance(FragmentActivity fragmentActivity, int range, Date time)
    {
        // Creazione di un nuovo oggetto.
        TimeOfDayEditorDialog newInstance = new TimeOfDayEditorDialog();

        // Creazione del bundle degli argomenti.
        Bundle arguments = new Bundle();
        // The dialog gets hours and minutes rather than the Date, so the arguments bundle holds
        // only primitive values.
        arguments.putInt("range", range);

        // Orario da impostare nella finestra modale.
        arguments.putInt("hours", time.getHours());
        arguments.putInt("minutes", time.getMinutes());

        newInstance.setArguments(arguments);

        // Visualizzazione della modale.
        newInstance.show(fragmentActivity);
    }



    /*
     Metodi override.
     */

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Si preleva l'orario del TimePicker e lo si salva nello stato.
        updateInputValues();
        // -1 in both fields marks that no time was saved. The picker never gives -1, so a time
        // read from it is always used on recreation.
        outState.putInt("storedHours", storedHours);
        outState.putInt("storedMinutes", storedMinutes);

        // Si richiama il metodo base allo scopo di salvare le impostazioni dell'oggetto.
        super.onSaveInstanceState(outState);
    }



    /*
     Metodi per la costruzione del dialog.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Si ripristina l'orario salvato nel caso il dialog sia stato ricreato.
        restoreStoredValue(savedInstanceState);

        // Creazione della vista effettiva.
        View dialog = inflater.inflate(R.layout.time_of_day_editor_dialog, container, false);

        // Inizializzazione degli elementi del dialog.
        initText(dialog);
        initInput(dialog);
        initButtons(dialog);

        // Ritorno della vista.
        return dialog;
    }

    private void restoreStoredValue(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // This runs only on recreation. A first show keeps -1 and reads the time from the
            // arguments.
            storedHours = savedInstanceState.getInt("storedHours");
            storedMinutes = savedInstanceState.getInt("storedMinutes");
        }
    }

    @Override
    protected void initText(View dialog)
    {
        // Impostazione del testo del dialog.
        String dialogLabel = getDialogLabel();
        UIToolkit.setText(dialog, R.id.dialog_text, dialogLabel);
    }

    private String getDialogLabel()
    {
        // Recupero dell'argomento.
        Bundle arguments = getArguments();

        // Composizione del messaggio d'intestazione del dialog.
        int range = arguments.getInt("range");
        String rangeName = TimeOfDayRanges.getLabelForRange(range, false);

        return getString(com.braneren.bloodpressure.R.string.settings_time_of_day_dialog, rangeName);
    }

    private void initInput(View dialog)
    {
        // Both fields must be set for the saved time to win over the arguments.
        if (storedHours != -1 && storedMinutes != -1)
        {
            // Impostazione del valore precedentemente salvato, memorizzato nel ciclo di vita.
            setTime(dialog, storedHours, storedMinutes);
        }
        else
        {
            // Recupero del valore richiesto.
            Bundle arguments = getArguments();
            int hours = arguments.getInt("hours");
            int minutes = arguments.getInt("minutes");

            // Impostazione del valore del limite di classificazione da editare.
            setTime(dialog, hours, minutes);
        }
    }

    private void setTime(View dialog, int hours, int minutes)
    {
        // Impostazione del contenitore.
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.dialog_time);

        // Impostazione dell'ora.
        Activity parent = getActivity();
        boolean is24h = DateFormat.is24HourFormat(parent);
        // The 12- or 24-hour mode follows the device setting and is set before the hour. The hour
        // passed stays 0 to 23 either way.
        timePicker.setIs24HourView(is24h);
        timePicker.setCurrentHour(hours);

        // Impostazione dei minuti.
        timePicker.setCurrentMinute(minutes);
    }

    @Override
    protected View.OnClickListener getOnClickListener()
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Si preleva il valore da restituire al chiamante.
                updateInputValues();
                // updateInputValues must run first, because returnTime sends the stored fields,
                // not the picker's current values.
                returnTime();
            }
        };
    }

    private void returnTime()
    {
        // Se il parent è di tipo TimeOfDayEditor lo si invoca.
        Activity activity = getActivity();
        // Only a TimeOfDayEditor receives the time. With any other host the dialog just closes.
        if (activity instanceof TimeOfDayEditor)
        {
            TimeOfDayEditor parent = (TimeOfDayEditor) activity;

            // Recupero dell'argomento.
            Bundle arguments = getArguments();
            int rangeId = arguments.getInt("range");

            // Aggiornamento del range.
            parent.updateTimeRange(rangeId, storedHours, storedMinutes);
        }

        // Chiusura del dialog.
        dismissDialog();
    }

    private void updateInputValues()
    {
        // This reads through getView, so the dialog view must exist, both on confirm and when
        // state is saved.
        TimePicker timePicker = (TimePicker) getView().findViewById(R.id.dialog_time);
        storedHours = timePicker.getCurrentHour();
        storedMinutes = timePicker.getCurrentMinute();
    }
}
