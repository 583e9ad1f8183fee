/*
 * Holds one process-wide SessionRepository in a static field and refreshes it on demand:
 * refreshIfNeeded fetches the repository instance on first use, then calls update only when
 * needsUpdate reports it is due. Every exception in that path is swallowed, so callers get no sign
 * of a failed refresh.
 */
package session;

import kotlin.UninitializedPropertyAccessException;

import repository.SessionRepository;

public final class SessionManager {

    public static SessionRepository sharedSessionRepository;
    public static final SessionManager INSTANCE = new SessionManager();

    private SessionManager() {
    }

    public static final void refreshIfNeeded() {
        try {
            if (sharedSessionRepository == null) {
                INSTANCE.setSharedSessionRepository(SessionRepository.Companion.getInstance());
            }

            SessionRepository sessionRepository = INSTANCE.getSharedSessionRepository();
            if (sessionRepository.needsUpdate()) {
                sessionRepository.update();
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Throws UninitializedPropertyAccessException while the field is unset, instead of returning
     * null.
     */
    public final SessionRepository getSharedSessionRepository() {
        SessionRepository x = sharedSessionRepository;
        if (x != null) {
            return x;
        }
        throw new UninitializedPropertyAccessException("sharedSessionRepository");
    }

    public final void setSharedSessionRepository(SessionRepository sessionRepository) {
        sharedSessionRepository = sessionRepository;
    }
}
