package com.braneren.bloodpressure.version.pro.ranges;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressurepro.R;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;
import com.braneren.ui.ConfirmationDialog;
import com.braneren.ui.Notifier;

/**
 * Classe che indica la finestra modale per l'inserimento di un nuovo valore limite per l'intervallo dei dati della pressione sanguigna da
 * classificare.
 */

public class PressureRangeEditorDialog extends ConfirmationDialog
{
    /*
     Dati privati.
     */

    // Etichetta del dialog.
    public static final String TAG = "pressureRangeDialog";

    // Valore in input memorizzato per il salvataggio dopo l'interruzione del ciclo di vita.
    private String storedValue = "";



    /*
     Metodi statici.
     */

    /**
     * Metodo che inizializza una nuova finestra modale. Viene impostato il valore corrente del limite da configurare.
     * @param fragmentActivity attività corrente a partire dalla quale viene avviata la finestra modale.
     */
    public static void showNewInstance(FragmentActivity fragmentActivity, boolean isPressureSystolic, int rangeId, float value, float minimum)
    {
        // Creazione di un nuovo oggetto.
        PressureRangeEditorDialog newInstance = new PressureRangeEditorDialog();

        // Creazione del bundle degli argomenti.
        Bundle arguments = new Bundle();
        // Every value the dialog needs travels in the arguments bundle, so it survives recreation
        // of the fragment.
        arguments.putBoolean("systolic", isPressureSystolic);
        arguments.putInt("range", rangeId);
        arguments.putFloat("value", value);
        arguments.putFloat("minimum", minimum);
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
        // Si preleva il valore dell'EditText e lo si salva nello stato.
        storedValue = getInputString();
        // getInputString reads through getView, so the dialog view must still exist when state is
        // saved.
        outState.putString("storedValue", storedValue);

        // Si richiama il metodo base allo scopo di salvare le impostazioni dell'oggetto.
        super.onSaveInstanceState(outState);
    }



    /*
     Metodi per la costruzione del dialog.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Si ripristina il valore dell'EditText nel caso il dialog sia stato ricreato.
        restoreStoredValue(savedInstanceState);

        // Creazione della vista effettiva.
        View dialog = inflater.inflate(R.layout.pressure_range_editor_dialog, container, false);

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
            // This is set only when the dialog is recreated. On a first show storedValue stays
            // empty and initInput falls back to the argument value.
            storedValue = savedInstanceState.getString("storedValue");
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
        String rangeName = PressureRanges.getLongLabelForRange(range);

        boolean systolic = arguments.getBoolean("systolic");
        int suffixId = systolic ? com.braneren.bloodpressure.R.string.export_pressure_sys
                : com.braneren.bloodpressure.R.string.export_pressure_dia;
        String pressureType = getString(suffixId);

        // The header is the range label followed by the systolic or diastolic label in
        // parentheses.
        return String.format("%s (%s)", rangeName, pressureType);
    }

    private void initInput(View dialog)
    {
        // Text restored after recreation takes priority over the value passed in, so the user's
        // edit is kept.
        if (Toolkit.valueNotEmpty(storedValue))
        {
            // Impostazione del valore precedentemente salvato, memorizzato nel ciclo di vita.
            UIToolkit.setText(dialog, R.id.dialog_input, storedValue);
        }
        else
        {
            // Recupero del valore richiesto.
            float value = getArguments().getFloat("value");

            // Impostazione del valore del limite di classificazione da editare.
            UIToolkit.setText(dialog, R.id.dialog_input, value);
        }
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
                float value = getInput();

                // Se il valore è maggiore del minimo indicato si aggiorna il range.
                if (valueIsAboveMinimum(value))
                    returnValue(value);
            }
        };
    }

    /**
     * Text that cannot be parsed becomes -1, which is rejected whenever the minimum is 0 or
     * higher.
     */
    private float getInput()
    {
        // Si esegue un parsing con controllo di errore.
        return Toolkit.safeFloatParse(getInputString(), -1f);
    }

    private String getInputString()
    {
        return UIToolkit.getText(getView(), R.id.dialog_input);
    }

    /**
     * @param value valore di cui effettuare il controllo.
     * @return vero il valore indicato è maggiore del limite di classificazione precedente.
     */
    private boolean valueIsAboveMinimum(float value)
    {
        // Controllo dell'argomento.
        float minimum = getArguments().getFloat("minimum");
        // The check is strict: with a minimum of 120, an input of 120 is rejected and 121 is
        // accepted.
        boolean isAboveMinimum = value > minimum;
        // On rejection a toast shows the minimum and the dialog stays open for another try.
        if (!isAboveMinimum)
            displayValueErrorMessage(minimum);

        // Ritorno del risultato.
        return isAboveMinimum;
    }

    private void displayValueErrorMessage(float minimum)
    {
        Activity parent = getActivity();
        String errorMessage = getString(com.braneren.bloodpressure.R.string.settings_pressure_range_error, minimum);
        Notifier.showToast(parent, errorMessage);
    }

    private void returnValue(float value)
    {
        // Se il parent è di tipo PressureRangeEditor lo si invoca.
        Activity activity = getActivity();
        // Only a PressureRangeEditor receives the value. With any other host the dialog just
        // closes.
        if (activity instanceof PressureRangeEditor)
        {
            PressureRangeEditor parent = (PressureRangeEditor) activity;

            // Recupero dell'argomento.
            Bundle arguments = getArguments();
            boolean isPressureSystolic = arguments.getBoolean("systolic");
            int rangeId = arguments.getInt("range");

            // Aggiornamento del range.
            parent.updatePressureRange(isPressureSystolic, rangeId, value);
        }

        // Chiusura del dialog.
        dismissDialog();
    }
}
