package source;

import com.google.android.gms.tasks.Task;

public interface IdentifiedSource {

    Task getId();

    /**
     * Both methods return Task; the restart flag is passed through to the implementation.
     */
    Task load(boolean restart);
}
