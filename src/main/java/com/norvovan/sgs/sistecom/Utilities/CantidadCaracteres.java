/*
 * Spells a non-negative amount below one billion as uppercase Spanish words, followed by the cents
 * as NN/100 and the word QUETZALES, with ** at both ends. The value is first cut to two decimals.
 * Its integer digits are then read as three-digit groups for millions, thousands and units. Each
 * group is spelled by convertNumber, which reads single digits through getDigitAt, and
 * MILLON/MILLONES or MIL is added after the higher groups. For example, 1234567.89 yields **UN
 * MILLON DOSCIENTOS TREINTA Y CUATRO MIL QUINIENTOS SESENTA Y SIETE 89/100 QUETZALES**.
 */
package com.norvovan.sgs.sistecom.Utilities;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Locale;

public class CantidadCaracteres {

    /**
     * Indexed directly by a value from 0 to 20; index 0 is empty, so a zero units part adds no
     * word.
     */
    private static final String UNIDADES[] = {"", "UN ", "DOS ", "TRES ",
            "CUATRO ", "CINCO ", "SEIS ", "SIETE ", "OCHO ", "NUEVE ", "DIEZ ", "ONCE ", "DOCE ",
            "TRECE ", "CATORCE ", "QUINCE ", "DIECISEIS ", "DIECISIETE ", "DIECIOCHO ", "DIECINUEVE ",
            "VEINTE "};

    /**
     * Indexed by the tens digit minus 2, so a tens digit of 2 maps to the prefix VENTI; it has no
     * trailing space, so the units word joins it, as in VENTICINCO.
     */
    private static final String DECENAS[] = {"VENTI", "TREINTA ", "CUARENTA ",
            "CINCUENTA ", "SESENTA ", "SETENTA ", "OCHENTA ", "NOVENTA ",
            "CIEN "};

    /**
     * Indexed by the hundreds digit minus 1; exactly 100 is answered before this lookup, so 105
     * gives CIENTO CINCO while 100 gives CIEN.
     */
    private static final String CENTENAS[] = {"CIENTO ", "DOSCIENTOS ",
            "TRESCIENTOS ", "CUATROCIENTOS ", "QUINIENTOS ", "SEISCIENTOS ",
            "SETECIENTOS ", "OCHOCIENTOS ", "NOVECIENTOS "};


    /**
     * Double.parseDouble rejects malformed text with NumberFormatException before any conversion
     * starts.
     */
    public static String convertNumberToLetter(String numero) throws NumberFormatException {
        return convertNumberToLetter(Double.parseDouble(numero));
    }

    public static String convertNumberToLetter(double value) throws NumberFormatException {
        double doubleNumber;
        String floatString;
        StringBuilder numberToString = new StringBuilder();
        int decimalIteration = 0;
        Boolean isDecimal = false;


        //para obtenerlo sin coma
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // DOWN truncates rather than rounds, so 12.9999 keeps 12.99 instead of becoming 13.
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        String cadena = decimalFormat.format(value);

        // DecimalFormat follows the default locale, so in comma-decimal locales the separator's
        // position is found here and replaced by a dot for Double.parseDouble; 1234,5 becomes
        // 1234.5.
        for (int x = 0; x < cadena.length(); x++) {
            if (cadena.substring(x, x+1).equals(",")) {
                isDecimal = true;
                decimalIteration=x;
            }
        }

        doubleNumber = Double.parseDouble(
                isDecimal ? cadena.substring(0, decimalIteration) +"." +cadena.substring(decimalIteration + 1, cadena.length()) : cadena
        );



        // Only nine integer digits fit the three groups read below, hence this upper bound.
        if (doubleNumber > 999999999)
            throw new NumberFormatException("El numero es mayor de 999'999.999, no es posible convertirlo");

        if (doubleNumber < 0)
            throw new NumberFormatException("El numero debe ser positivo");

        // Locale.ROOT gives a dot and two fraction digits, so 5.0 becomes 5.00 and splits into 5
        // and 00; the dot is swapped for # because String.split takes a regex, where a bare dot
        // would match every character.
        floatString = String.format(Locale.ROOT, "%.2f", doubleNumber);
        floatString = floatString.replace('.', '#');
        String splitFloat[] = floatString.split("#");

        /****CONVERTIR PARTES ENTERAS****/

        //***************Millon
        int millonAux = Integer.parseInt(String.valueOf(getDigitAt(splitFloat[0], 8))
                + String.valueOf(getDigitAt(splitFloat[0], 7)) + String.valueOf(getDigitAt(splitFloat[0], 6)));

        // millonAux holds digits 8 to 6 from the right, and getDigitAt reads missing positions as
        // zero, so 1234567 gives 001 = 1 and takes the singular branch.
        if (millonAux == 1) {
            numberToString.append("**UN MILLON ");
        }
        else if (millonAux > 1) {
            // Only the first nonzero group writes the leading **, so the text gets a single
            // opening marker.
            numberToString.append("**");
            numberToString.append(convertNumber(String.valueOf(millonAux)) + "MILLONES ");
        }

        //***************Miles
        int milAux = Integer.parseInt(String.valueOf(getDigitAt(splitFloat[0], 5))
                + String.valueOf(getDigitAt(splitFloat[0], 4)) + String.valueOf(getDigitAt(splitFloat[0], 3)));

        // Once millions are written, the marker is already there, so a thousands group of 1 is
        // spelled through convertNumber as UN MIL with no second **.
        if (millonAux >= 1) {
            if (milAux == 1) {
                numberToString.append(convertNumber(String.valueOf(milAux)) + "MIL ");
            }
            else if (milAux > 1) {
                numberToString.append(convertNumber(String.valueOf(milAux)) + "MIL ");
            }
        } else {
            if (milAux == 1) {
                numberToString.append("**UN MIL ");
            }

            if (milAux > 1) {
                numberToString.append("**");
                numberToString.append(convertNumber(String.valueOf(milAux)) + "MIL ");
            }
        }

        //***************Centenas
        int centenaAux = Integer.parseInt(String.valueOf(getDigitAt(splitFloat[0], 2))
                + String.valueOf(getDigitAt(splitFloat[0], 1)) + String.valueOf(getDigitAt(splitFloat[0], 0)));


        // After a higher group, a zero units group adds nothing, so 2000000 reads **DOS MILLONES
        // 00/100 QUETZALES**.
        if (milAux >= 1 || millonAux >= 1) {
            if (centenaAux >= 1) {
                numberToString.append(convertNumber(String.valueOf(centenaAux)));
            }
        } else {
            if (centenaAux == 1) {
                numberToString.append("**UN ");
            }

            if (centenaAux > 1) {
                numberToString.append("**");
                numberToString.append(convertNumber(String.valueOf(centenaAux)));
            }
        }

        //***************Cero

        if ((centenaAux + milAux + millonAux) == 0) {
            // Reached only when all three groups are zero, so an amount such as 0.45 reads **CERO
            // 45/100 QUETZALES**.
            numberToString.append("**CERO ");
        }

        //*************Parte flotante

        if (splitFloat[1].length() == 1) {
            // A one-digit fraction gets a trailing zero, so 5 reads as 50/100.
            numberToString.append(splitFloat[1]);
            numberToString.append("0");
            numberToString.append("/100 ");
        }
        else {
            numberToString.append(splitFloat[1]);
            numberToString.append("/100 ");
        }

        //**************Se le asigna codigo de quetzal
        numberToString.append("QUETZALES**");

        return numberToString.toString();
    }

    /* Converts a number of up to 3 digits into text */

    private static String convertNumber(String numberString) {
        // Callers pass String.valueOf of a group below 1000, so numberString has no leading zeros
        // and at most three digits.
        if (numberString.length() > 3)
            throw new NumberFormatException(
                    "La longitud maxima debe ser 3 digitos");

        //Caso especial con el 100
        if (numberString.equals("100")) {
            return "CIEN ";
        }

        StringBuilder output = new StringBuilder();
        if (getDigitAt(numberString, 2) != 0)
            output.append(CENTENAS[getDigitAt(numberString, 2) - 1]);

        // k is the last two digits; from 0 to 20 it indexes UNIDADES directly, so 115 gives CIENTO
        // QUINCE.
        int k = Integer.parseInt(String.valueOf(getDigitAt(numberString, 1))+String.valueOf(getDigitAt(numberString, 0)));

        if (k <= 20)
            output.append(UNIDADES[k]);
        else {
            // Above 30, a nonzero units digit is joined with Y, as in CUARENTA Y CINCO; 21 to 29
            // take the else branch and fuse with VENTI, and round tens add the empty UNIDADES[0].
            if ((k > 30) && (getDigitAt(numberString, 0) != 0))
                output.append(DECENAS[getDigitAt(numberString, 1) - 2]
                        + "Y "
                        + UNIDADES[getDigitAt(numberString, 0)]);
            else
                output.append(DECENAS[getDigitAt(numberString, 1) - 2]
                        + UNIDADES[getDigitAt(numberString, 0)]);
        }


        return output.toString();
    }

    /* Gets the digit at position n (counted from the right) in a number */

    private static int getDigitAt(String origin, int position) {
        // Positions count from the right, starting at 0, and anything outside the string reads as
        // 0; subtracting 48, the code of the character 0, turns a digit character into its value,
        // so getDigitAt("567", 0) is 7.
        if (origin.length() > position && position >= 0) {
            return origin.charAt(origin.length() - position - 1) - 48;
        }
        return 0;
    }

}
