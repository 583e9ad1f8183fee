package source;

import a9.l_2;

public interface IdentifiedSource {

    l_2 getId();

    /**
     * Both methods return l_2; the restart flag is passed through to the implementation.
     */
    l_2 load(boolean restart);
}
