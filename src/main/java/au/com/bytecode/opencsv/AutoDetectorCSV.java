/*
 * Builds a CSV reader configuration from a raw byte sample. The charset comes from ICU's detector,
 * and the separator comes from counting tab and semicolon bytes. The given number of leading rows
 * is then skipped.
 */
package au.com.bytecode.opencsv;

import com.ibm.icu.text.CharsetDetector;

public class AutoDetectorCSV {
    private String detectCharset(byte[] buffer){
        CharsetDetector charsetDetector = new CharsetDetector();
        charsetDetector.setText(buffer);
        return charsetDetector.detect().getName();
    }

    // Picks ';' when semicolons outnumber tabs, otherwise tab
    private char detectSeparator(byte[] buffer){
        int tabs = 0;
        int semicolons = 0;
        for (int i = 0; i < buffer.length; i++)
            switch (buffer[i])
            {
                // Byte 9 is the tab character, counted on raw bytes so no charset decoding is
                // needed first.
                case 9:
                    tabs++;
                    break;
                case ';':
                    semicolons++;
                    break;
            }

        return semicolons > tabs ? ';' : '\t';
    }

    public CSV createCSV(int startRow, byte[] buffer){
        return CSV.separator(detectSeparator(buffer))
                .charset(detectCharset(buffer))
                .skipLines(startRow)
                .create();
    }
}
