package com.braneren.bloodpressure.version.pro.ranges;

import com.braneren.bloodpressure.version.ranges.TimeOfDayActivity;

/**
 * Attività che calcola la correzione dei limiti delle fasce orarie.
 */

public abstract class TimeOfDayCalculator extends TimeOfDayActivity
{
    /*
    Dati privati.
     */

    // Costanti.
    private static final int BEFORE = 2;
    /**
     * AFTER, MIDDLE and BEFORE index both the border points and the zones.
     */
    private static final int MIDDLE = 1;
    private static final int AFTER = 0;
    private static final int CURRENT = MIDDLE;
    /**
     * 1440 minutes, so time values run from 0 to 1439.
     */
    private static final int MINUTES_IN_A_DAY = 24 * 60;



    /*
    Metodi per l'aggiornamento della precedenza dei limiti di classificazione.
     */

    protected void verifyRangesStartingFrom(int range)
    {
        /*
        Si identifica se un nuovo limite di classificazione è compreso in altri intervalli e, in caso, si spostano i valori al minuto
        successivo o precedente per correggere il problema.
         */

        // Valore appena inserito.
        int value = timeMinutes[range];

        // Punti di confine.
        int[] borderPoints = getBorderPoints(range);

        // Zone definite dai punti di confine.
        int[][] zones = getZones(borderPoints);

        // Il valore corrente del limite appena impostato risulta coincidere con il punto di confine intermedio:
        boolean pointOverlaysMiddle = value == borderPoints[MIDDLE];

        // Se il nuovo limite si trova in una zona propria:
        if (pointBelongsToZone(value, zones[CURRENT]))
            // Niente da correggere.
            return;

        // Se il nuovo limite si trova in una zona precedente.
        else if (pointBelongsToZone(value, zones[AFTER]) || value == borderPoints[AFTER] || pointOverlaysMiddle)
        {
            // Correzione del limite che lo segue nella catena.
            int targetRange = getRangeId(range, 1);
            // The next limit moves to value + 1 so it stays strictly after the new one. For
            // example, a new value of 480 moves it to 481.
            moveTime(targetRange, value, +1);

            // Se avviene una sovrapposizione con il punto intermedio, lo si sposta di due minuti in avanti.
            if (pointOverlaysMiddle)
            {
                int middleRange = getRangeId(range, 2);
                // The middle limit moves to value + 2 so it stays after the next limit, which was
                // just moved to value + 1.
                moveTime(middleRange, value, +2);
            }

            // Verifica della sovrapposizione tra intervalli.
            verifyPointsStartingWith(targetRange, true);
        }

        // Se il nuovo limite si trova in una fascia successiva.
        else if (pointBelongsToZone(value, zones[BEFORE]) || value == borderPoints[BEFORE])
        {
            // Correzione dell'elemento immediatamente precedente a quello in esame.
            int targetRange = getRangeId(range, rangeCount - 1);
            // Going rangeCount - 1 steps ahead reaches the limit just before this one, which moves
            // to value - 1.
            moveTime(targetRange, value, -1);

            // If that limit lands on the middle one, the middle limit moves two minutes back.
            if (getAdjustedTimeValue(value, -1) == borderPoints[MIDDLE])
                moveTime(getRangeId(range, 2), value, -2);

            // Verifica della sovrapposizione tra intervalli.
            verifyPointsStartingWith(targetRange, true);
        }
    }

    private int[] getBorderPoints(int range)
    {
        // Recupero dei punti di confine.
        int nextRangeValue = getRangeValueWithOffset(range, 1);
        // The points are the limits 1, 2 and 3 steps ahead. Offset 3 is the limit just before only
        // when rangeCount is 4.
        int middleValue = getRangeValueWithOffset(range, 2);
        int previousRangeValue = getRangeValueWithOffset(range, 3);

        return new int[] { nextRangeValue, middleValue, previousRangeValue };
    }

    /**
     * Zone 0 runs from the next limit to the middle one. Zone 1 runs from the previous limit to
     * the next, which is this limit's own place. Zone 2 runs from the middle limit to the previous
     * one.
     */
    private int[][] getZones(int[] points)
    {
        // Ogni zona è delimitata da due punti di confine consecutivi.
        return new int[][]
        {
            new int[] { points[AFTER], points[MIDDLE] },
            new int[] { points[BEFORE], points[AFTER] },
            new int[] { points[MIDDLE], points[BEFORE] },
        };
    }

    private int getRangeId(int range, int offset)
    {
        // Indices wrap around: with rangeCount 4, range 3 and offset 2 give 1. range + offset must
        // not be negative.
        return (range + offset) % rangeCount;
    }

    private int getRangeValueWithOffset(int range, int offset)
    {
        int nextRangeId = getRangeId(range, offset);
        return timeMinutes[nextRangeId];
    }

    private boolean pointBelongsToZone(int value, int[] zone)
    {
        // Inizializzazione del risultato con l'assunzione che il punto non appartiene all'intervallo.
        boolean belongs = false;

        // Estremi dell'intervallo.
        int start = zone[0], end = zone[1];

        // Possibile caso degenere, inizio e fine coincidono.
        boolean pointIsNotValid = start == end;

        // A zone whose ends coincide holds no points.
        if (!pointIsNotValid)
        {
            // L'intervallo inizia dopo la sua fine?
            boolean zoneIncludesMidnight = start > end;

            // Controllo della posizione del punto rispetto all'intervallo.
            if (zoneIncludesMidnight)
            {
                // Bounds are exclusive. For a zone crossing midnight such as 1320 to 360, both
                // 1400 and 100 belong but 600 does not.
                boolean targetIsGreaterThanZoneStart = start < value;
                boolean targetIsSmallerThanZoneEnd = value < end;
                belongs = targetIsGreaterThanZoneStart || targetIsSmallerThanZoneEnd;
            }
            else if (start < value && value < end)
                belongs = true;
        }

        return belongs;
    }

    private void moveTime(int range, int value, int offset)
    {
        int adjustedTimeValue = getAdjustedTimeValue(value, offset);
        // For example, 1439 gives 23 hours and 59 minutes.
        int hours = adjustedTimeValue == 0 ? 0 : adjustedTimeValue / 60;
        int minutes = adjustedTimeValue % 60;
        setTime(range, hours, minutes);
    }

    private int getAdjustedTimeValue(int value, int offset)
    {
        int adjusted = value + offset;

        if (adjusted < 0)
        {
            // Offsets run from -2 to +2 and values from 0 to 1439, so 0 with -1 gives 1439 and
            // 1 with -2 gives 1439. 1439 with +1 wraps to 0.
            adjusted = adjusted + MINUTES_IN_A_DAY;
        }
        else if (adjusted >= MINUTES_IN_A_DAY)
        {
            adjusted = adjusted - MINUTES_IN_A_DAY;
        }

        return adjusted;
    }

    /**
     * Esegue una verifica a catena dei limiti delle fasce orarie, partendo dall'indice richiesto ed eliminando le sovrapposizioni
     * spostando i limiti di un minuto nel verso indicato.
     */
    private void verifyPointsStartingWith(int range, boolean clockwise)
    {
        // Numero di range da verificare.
        int count = rangeCount - 2;

        // Scorrimento dei range ad eccezione dell'ultimo.
        for (int i = 0; i < count; i++)
        {
            // Indice e valore corrente.
            int currentRange = getRangeId(range, i), currentValue = timeMinutes[currentRange];

            // Eliminazione delle sovrapposizioni.
            for (int j = i; j < count; j++)
            {
                // Each limit is compared with later ones up to rangeCount - 2 steps ahead, so the
                // limit just before the start is never moved. currentValue is read once per limit,
                // before any moves.
                int targetRange = getRangeId(range, j + 1), targetValue = timeMinutes[targetRange];

                // An equal limit is pushed one minute forward, so two limits at 480 become 480 and
                // 481.
                if (clockwise && currentValue == targetValue)
                    moveTime(targetRange, currentValue, 1);
                else if (!clockwise && currentValue == targetValue)
                    moveTime(targetRange, currentValue, -1);
            }
        }
    }



    /*
     Metodi astratti.
     */

    protected abstract void setTime(int range, int hours, int minutes);
}
