package com.garmera.creative.cls;

public class ClsRoundMultiple {

    //round a value to the nearest multiple.
    public static int round(int value, int multiple){
        // halves round up. Value 25 with multiple 10 gives 30, and -25 gives -20. A zero multiple
        // returns 0.
        return Math.round((float)value/multiple)*multiple;
    }
}
