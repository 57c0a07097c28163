package com.braneren.bloodpressure.version.pro.export.writer;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Classe che consente di scrivere il contenuto di un file testuale.
 */

public class ExportFileWriter extends ExportWriter
{
    /*
     Dati privati.
     */

    // Costanti.
    private static final String EXPORT_FILE_EXTENSION = "txt";
    /**
     * Cells are joined with a tab, so cells "a", "" and "c" become the line a, tab, tab, c.
     */
    private static final String SEPARATOR = "\t";

    // Gestore del buffer di scrittura.
    private BufferedWriter outputBufferedWriter = null;

    // Array di stringhe che verranno scritte come una riga del file.
    private String[] exportRow;



    /*
     Metodi pubblici.
     */

    @Override
    protected String getFileExtension()
    {
        return EXPORT_FILE_EXTENSION;
    }

    @Override
    public String init(Context context) throws Exception
    {
        // Si prendono il percorso e il flusso di scrittura.
        String outputPath = getOutputPath();
        // The same path is opened here and returned to the caller, so the reported file is the one
        // written.
        FileWriter outputWriter = getOutputWriter(outputPath);

        // Si impostano le variabili per la scrittura.
        outputBufferedWriter = new BufferedWriter(outputWriter);

        // Si ritorna il percorso del file creato.
        return outputPath;
    }

    private FileWriter getOutputWriter(String outputPath) throws Exception
    {
        File outputFile = new File(outputPath);
        // cleanFile runs before the FileWriter opens the file. A FileWriter with no append flag
        // starts the file empty in any case.
        cleanFile(outputFile);

        return new FileWriter(outputFile);
    }

    @Override
    public void flush() throws IOException
    {
        outputBufferedWriter.flush();
    }

    @Override
    public void clean()
    {
        closeStream(outputBufferedWriter);
    }

    @Override
    public void initCache(int columnCount)
    {
        // Si inizializza l'array da una riga dati, in modo da poter sfruttare il metodo join unendo tutte le stringhe.
        exportRow = new String[columnCount];
        // Every cell starts as an empty string, so cells never set are joined as empty fields
        // instead of the text null.
        Arrays.fill(exportRow, "");
    }

    @Override
    public void writeLabels(Vector<String> values)
    {
        // Si scrivono le etichette intervallate dal carattere separatore.
        String columnLabelsLine = TextUtils.join(SEPARATOR, values);
        writeLine(columnLabelsLine);
    }

    @Override
    public void writeText(int column, String value)
    {
        // Si imposta il valore di stringa alla posizione prestabilita.
        exportRow[column] = value;
    }

    /**
     * Metodo che scrive il valore che si trova all'indice prescelto della riga corrente, riformattandolo in modo da sostituire eventuali
     * capo riga con la conseguenza che ogni riga del file sarà composta da una sola riga di testo. Contestualmente la stringa viene
     * incapsulata tra le virgolette.
     * @param column indice della colonna corrente.
     * @param cursor cursore da cui prendere il valore.
     * @param position posizione del valore.
     */
    @Override
    public void writeCleanText(int column, Cursor cursor, int position)
    {
        // Si compone la stringa.
        if (!cursor.isNull(position))
        {
            // Il carattere di capo riga, se presente, viene sostituito da uno spazio.
            String value = cursor.getString(position).replace("\n", " ");
            // Only line feeds are replaced. For example, a line feed between a and b gives a b,
            // wrapped in double quotes.
            value = String.format("\"%s\"", value);
            writeText(column, value);
        }
    }

    @Override
    public void writeMedRow(int position, String name, String value, boolean finalEntry)
    {
        // Si aggiunge una medicina come un blocco di 2 celle, eseguendo il salvataggio della riga solo se non è l'ultima.
        exportRow[position] = name;
        // A medicine takes two adjacent cells, so position + 1 must be below the column count
        // given to initCache.
        exportRow[position + 1] = value;
        // Earlier medicines are written without clearing, so each of their lines repeats the other
        // columns. The last medicine is left for the caller's writeLine, which writes the row and
        // clears it.
        if (!finalEntry)
            writeLine(false);
    }

    @Override
    public void writeLine()
    {
        // Si scrive la riga cancellando i dati.
        writeLine(true);
    }

    private void writeLine(boolean cleanData)
    {
        // Si scrive la riga che era stata impostata.
        String exportLine = TextUtils.join(SEPARATOR, exportRow);
        // Clearing happens only after the row is written, so a kept row still holds the values
        // just written.
        writeLine(exportLine);

        // Si cancella la cache se richiesto dall'esterno.
        if (cleanData)
            Arrays.fill(exportRow, "");
    }

    private void writeLine(String outputLine)
    {
        // Gli errori di scrittura vengono ignorati.
        try
        {
            // Si scrive il valore assegnato.
            outputBufferedWriter.append(outputLine);
            outputBufferedWriter.newLine();
        }
        catch (Exception ignore) {}
    }
}
