package com.braneren.bloodpressure.version.pro.ranges;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.toolkit.DateToolkit;

import java.util.Date;

/**
 * Attività che consente di modificare i limiti delle fasce orarie.
 */

public class TimeOfDayEditor extends TimeOfDayCalculator
{
    /*
     Metodo principale del ciclo di vita dell'attività.
     */

    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        inflateFooterButtons();
    }

    private void inflateFooterButtons()
    {
        // Si recupera l'elemento ViewStub che ospita i pulsanti a piè di pagina.
        ViewStub footerStub = (ViewStub) findViewById(R.id.time_of_day_footer);

        // Si assegna la struttura e si esegue il collegamento tra l'oggetto del layout e il suo contenitore.
        footerStub.setLayoutResource(com.braneren.bloodpressurepro.R.layout.time_of_day_footer);
        footerStub.inflate();
    }



    /*
     Metodi di callback dai campi di input.
     */

    /**
     * Metodo invocato quando si clicca su uno dei campi di input dei limiti delle fasce orarie.
     * @param view indica il campo di testo che ha scatenato l'evento.
     */
    @Override
    public void displayTimeOfDayDialog(View view)
    {
        // Indice e orario del limite selezionato.
        int range = timeFields.indexOf(view);
        Date time = times[range];

        TimeOfDayEditorDialog.showNewInstance(this, range, time);
    }



    /*
     Metodi di aggiornamento dei limiti di divisione dei dati temporali.
     */

    /**
     * Metodo di callback dall'oggetto dialog, che richiede di aggiornare il range indicato con il nuovo valore fornito.
     * @param range indice
     */
    public void updateTimeRange(int range, int hours, int minutes)
    {
        // timeMinutes must hold the new value before verifyRangesStartingFrom reads it. The
        // display is refreshed only after its corrections.
        setTime(range, hours, minutes);
        verifyRangesStartingFrom(range);
        updateTimeFieldsDisplay();
    }

    @Override
    protected void setTime(int range, int hours, int minutes)
    {
        // Impostazione della data.
        Date time = times[range];
        // The Date in times is changed in place. timeMinutes is kept in step because the
        // calculator reads only minutes.
        time.setHours(hours);
        time.setMinutes(minutes);

        // Assegnazione dell'orario in minuti dall'inizio della giornata.
        timeMinutes[range] = hours * 60 + minutes;
    }

    /**
     * Metodo che salva le modifiche effettuate all'elenco delle fasce orarie.
     * @param view oggetto invocante.
     */
    public void saveChanges(View view)
    {
        // Aggiornamento dei limiti di classificazione sul database delle preferenze e nella classe di validazione.
        String[] limits = serializeLimits();
        updateAndStoreRanges(limits);
        // Preferences and TimeOfDayRanges get the same limits array, so both see identical
        // strings.
        TimeOfDayRanges.updateRanges(limits, timeMinutes);

        finish();
    }

    private String[] serializeLimits()
    {
        String[] limits = new String[rangeCount];

        for (int i = 0; i < rangeCount; i++)
        {
            Date date = times[i];
            // There is one string per limit in index order, so a position in the saved list
            // matches the range index.
            limits[i] = DateToolkit.getTimeStringFromDate(date);
        }

        return limits;
    }

    private void updateAndStoreRanges(String[] limits)
    {
        // Serializzazione dei dati.
        String serializedLimits = TextUtils.join(";", limits);

        // Accesso alla preferenze utente e modifica.
        SharedPreferences preferences = UserManager.getPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("timeofday", serializedLimits);
        // commit writes synchronously, so the ';'-joined limits are stored before finish runs.
        editor.commit();
    }
}
