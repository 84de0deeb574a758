package app.etc.sync;

import android.content.Context;

public class RunLengthDecoder {

    public String label;
    public int lowCount= 0,highCount=0;
    public int lastValue = 0;


    public RunLengthDecoder(Context context) {

    }

    // Expands run lengths into alternating 1/0 values starting at offset; returns the number written
    public final int fillRuns(byte[] input, byte[] output,int offset){
        byte curn = 1;
        int len = 0;
        // Output must hold offset plus the sum of all runs. A zero or negative run writes nothing
        // but still flips the value; {2,1} writes 1,1,0.
        for (byte r : input) {
            for (int j = 0; j < r; j++) {
                output[offset] = curn;
                offset = offset + 1;
                len++;
            }
            curn = (byte) (curn ^ 1);//flip 0 to 1 or 1 to 0
        }
        return len;
    }

}
