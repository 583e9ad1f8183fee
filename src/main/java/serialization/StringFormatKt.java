package serialization;

import internal.FormatState;

public abstract class StringFormatKt {

    /**
     * Returns the state object of the given format.
     */
    public static final FormatState getState(StringFormat receiver) {
        // Static form of the instance getter; a null receiver throws NullPointerException.
        return receiver.getState();
    }

}
