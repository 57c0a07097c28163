package com.braneren.bloodpressure.version.pro.ranges;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.version.ranges.PressureRangeActivity;
import com.braneren.toolkit.Toolkit;

/**
 * Attività che consente di inserire nuovi valori limite per gli intervalli di classificazione dei dati della pressione.
 */

public class PressureRangeEditor extends PressureRangeActivity
{
    /*
     Metodo principale del ciclo di vita dell'attività.
     */

    @Override
    protected void initializeUI()
    {
        super.initializeUI();
        // The footer stub lives in the layout built by the base class, so it is inflated only
        // after super.initializeUI.
        inflateFooterButtons();
    }

    private void inflateFooterButtons()
    {
        // Si recupera l'elemento ViewStub che ospita i pulsanti a piè di pagina.
        ViewStub footerStub = (ViewStub) findViewById(R.id.pressure_ranges_footer);

        // Si assegna la struttura e si esegue il collegamento tra l'oggetto del layout e il suo contenitore.
        footerStub.setLayoutResource(com.braneren.bloodpressurepro.R.layout.pressure_range_footer);
        footerStub.inflate();
    }



    /*
     Metodi di aggiornamento dei limiti di classificazione.
     */

    @Override
    public void displaySystolicDialog(View view)
    {
        // The limit index is the position of the tapped view in sysFields, so fields and values
        // share indices.
        int range = sysFields.indexOf(view);
        float value = systolic[range];
        // The new value must exceed the previous limit. The first limit only has to be above 0.
        float minimum = range > 0 ? systolic[range - 1] : 0;

        PressureRangeEditorDialog.showNewInstance(this, true, range, value, minimum);
    }

    @Override
    public void displayDiastolicDialog(View view)
    {
        int range = diaFields.indexOf(view);
        float value = diastolic[range];
        float minimum = range > 0 ? diastolic[range - 1] : 0;

        PressureRangeEditorDialog.showNewInstance(this, false, range, value, minimum);
    }

    /**
     * Metodo di callback dall'oggetto dialog, che richiede di aggiornare il range indicato con il nuovo valore fornito.
     * @param isSystolic vero se il range corrisponde a una classificazione della pressione sistolica.
     * @param range indice
     */
    public void updatePressureRange(boolean isSystolic, int range, float value)
    {
        // The arrays are changed in place, then the fields are refreshed from them.
        updatePressureRanges(isSystolic ? systolic : diastolic, range, value);
        updatePressureFieldsDisplay();
    }

    /**
     * Modifica del limite indicato, propagando la differenza ai limiti successivi.
     */
    public void updatePressureRanges(float[] ranges, int range, float value)
    {
        // Calcolo della differenza tra valore inserito e valore che era stato impostato precedentemente.
        float previousValue = ranges[range];
        // Later limits move by the same difference, which keeps their gaps. With 120, 130, 140 and
        // index 1 set to 135, the difference is 5 and the result is 120, 135, 145.
        float difference = value - previousValue;

        // Assegnazione del nuovo valore al limite del range.
        ranges[range] = value;

        // Spostamento dei successivi intervalli alla stessa distanza dal valore in modifica.
        for (int i = range + 1; i < rangeCount; i++)
        {
            ranges[i] += difference;
        }
    }

    /**
     * Metodo che salva le modifiche effettuate all'elenco degli intervalli dei dati di pressione.
     * @param view oggetto invocante.
     */
    public void saveChanges(View view)
    {
        // Aggiornamento dei limiti di classificazione sul database delle preferenze e nella classe di validazione.
        updateAndStoreRanges();
        // Preferences are written first, then the in-memory ranges are updated before the activity
        // closes.
        PressureRanges.updateRanges(systolic, diastolic);

        finish();
    }

    private void updateAndStoreRanges()
    {
        // Serializzazione dei dati.
        String serializedSystolic = serializeRanges(systolic);
        String serializedDiastolic = serializeRanges(diastolic);

        // Accesso alla preferenze utente e modifica.
        SharedPreferences preferences = UserManager.getPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("rangessystolic", serializedSystolic);
        editor.putString("rangesdiastolic", serializedDiastolic);
        // commit writes synchronously, so the values are stored before finish runs.
        editor.commit();
    }

    private String serializeRanges(float[] source)
    {
        // Si formatta ogni valore del range.
        int count = source.length;
        String[] rangeSet = new String[count];

        for (int i = 0; i < count; i++)
            rangeSet[i] = Toolkit.getFormattedFloat(source[i]);

        // Si effettua la serializzazione.
        return TextUtils.join(";", rangeSet);
    }
}
