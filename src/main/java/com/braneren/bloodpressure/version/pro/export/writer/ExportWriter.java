package com.braneren.bloodpressure.version.pro.export.writer;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import com.braneren.bloodpressure.version.pro.FileCore;
import com.braneren.toolkit.DateToolkit;

import java.util.Vector;

/**
 * Classe astratta per la scrittura di un file di export.
 */

public abstract class ExportWriter extends FileCore
{
    /*
     Dati privati.
     */

    // Nome del file.
    private static final String EXPORT_FILE = "bloodpressure";



    /*
     Metodi statici.
     */

    /**
     * Metodo che inizializza un oggetto di tipo ExportWriter, restituendo un'istanza di tipo ExportExcelWriter oppure un'istanza di tipo
     * ExportFileWriter a seconda della richiesta.
     * @param exportToExcel vero se si vuole istanziare un ExportExcelWriter, falso se un ExportFileWriter.
     * @return oggetto di tipo export.
     */
    public static ExportWriter getExportWriter(boolean exportToExcel)
    {
        // true gives the Excel writer; false gives the tab-separated text writer.
        return exportToExcel ? new ExportExcelWriter() : new ExportFileWriter();
    }



    /*
     Metodi astratti.
     */

    /**
     * @return estensione del file di export.
     */
    protected abstract String getFileExtension();

    /**
     * Metodo che inizializza l'oggetto e restituisce eventualmente il percorso del file appena creato.
     * @param context contesto.
     * @return percorso del file.
     */
    public abstract String init(Context context) throws Exception;

    /**
     * Metodo che effettua eventualmente il flush dei dati.
     */
    public abstract void flush() throws Exception;

    /**
     * Metodo che chiude eventuali flussi di dati aperti.
     */
    public abstract void clean();

    /**
     * Metodo che inizializza la copia in memoria dei dati di una riga.
     * @param columnCount numero delle colonne si cui è composta una riga del report.
     */
    public abstract void initCache(int columnCount);

    /**
     * Metodo che scrive le etichette in prima riga.
     * @param values valori delle etichette di ogni colonna.
     */
    public abstract void writeLabels(Vector<String> values);

    /**
     * Metodo che, per ogni riga da scrivere, imposta una stringa all'indice desiderato.
     * @param column identificativo della colonna.
     * @param value stringa.
     */
    public abstract void writeText(int column, String value);

    /**
     * Metodo che scrive la riga corrente su file.
     */
    public abstract void writeLine();

    /**
     * Metodo che aggiunge un blocco contenente il nome e la dose di una medicina.
     * @param position indice di partenza dell'aggiunta.
     * @param name nome della medicina.
     * @param dosage dose da assumere della medicina.
     * @param finalEntry vero se la medicina in esame è l'ultima del record corrente.
     */
    public abstract void writeMedRow(int position, String name, String dosage, boolean finalEntry);



    /*
     Metodi pubblici.
     */

    /**
     * Metodo che scrive il valore che si trova all'indice prescelto della riga corrente.
     * @param column indice della colonna corrente.
     * @param cursor cursore da cui prendere il valore.
     * @param position posizione del valore.
     */
    public void writeText(int column, Cursor cursor, int position)
    {
        // A null cell writes nothing, so the column keeps whatever the cache holds. In the text
        // writer that is an empty string after initCache or writeLine.
        if (!cursor.isNull(position))
        {
            String value = cursor.getString(position);
            writeText(column, value);
        }
    }

    /**
     * Metodo che scrive il valore che si trova all'indice prescelto della riga corrente, riformattandolo in modo da sostituire eventuali
     * capo riga con la conseguenza che ogni riga del file sarà composta da una sola riga di testo. In questa classe, la riformattazione non
     * viene eseguita, e la stringa viene semplicemente scritta nella posizione indicata.
     * @param column indice della colonna corrente.
     * @param cursor cursore da cui prendere il valore.
     * @param position posizione del valore.
     */
    public void writeCleanText(int column, Cursor cursor, int position)
    {
        // The base class does no rewriting. Writers that need single-line cells override this.
        writeText(column, cursor, position);
    }

    /**
     * Metodo che scrive il valore che si trova all'indice prescelto della riga corrente.
     * @param column indice della colonna corrente.
     * @param cursor cursore da cui prendere il valore.
     * @param position posizione del valore.
     */
    public void writeFloat(int column, Cursor cursor, int position)
    {
        // The float is read through getString, so the cell holds the cursor's text form of the
        // number.
        writeText(column, cursor, position);
    }

    /**
     * Metodo che scrive il valore che si trova all'indice prescelto della riga corrente.
     * @param column indice della colonna corrente.
     * @param cursor cursore da cui prendere il valore.
     * @param position posizione del valore.
     * @param options lista delle stringe di selezione dell'oggetto da esportare.
     */
    public void writeSelection(int column, Cursor cursor, int position, SparseArray<String> options)
    {
        if (!cursor.isNull(position))
        {
            int selection = cursor.getInt(position);
            // The stored integer is a key into options. SparseArray.get returns null for a key
            // that is not present, and that null is passed on as the cell value.
            String value = options.get(selection);
            writeText(column, value);
        }
    }

    protected String getOutputPath()
    {
        String externalStoragePath = getExternalStoragePath();
        String datetime = DateToolkit.getCurrentFileDatetime();
        String extension = getFileExtension();

        // The storage path is joined with no separator in between, so it must already end with
        // one. The result is bloodpressure_, then the datetime, then a dot and the extension, for
        // example .txt for the text writer.
        return String.format("%s%s_%s.%s", externalStoragePath, EXPORT_FILE, datetime, extension);
    }
}
