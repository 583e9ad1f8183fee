/*
 * Declares a listener that receives session changes, reports whether it is enabled and names its
 * source; SessionDetails carries the session id as an immutable value.
 */
package session;

import java.util.Objects;

public interface SessionTracker {
    void onSessionChanged(SessionDetails sessionDetails);

    boolean isEnabled();

    SessionSource getSource();

    enum SessionSource {
        CRASHLYTICS,
        PERFORMANCE,
        MATT_SAYS_HI;
    }

    final class SessionDetails {
        private final String sessionId;

        public SessionDetails(String sessionId) {
            this.sessionId = sessionId;
        }

        public final String getSessionId() {
            return sessionId;
        }

        /**
         * Two details are equal when their ids are equal, with Objects.equals also treating two
         * null ids as equal; hashCode and toString use the id alone.
         */
        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;

            if (!(other instanceof SessionDetails))
                return false;

            SessionDetails otherSessionDetails = (SessionDetails) other;

            if (!Objects.equals(sessionId, otherSessionDetails.sessionId)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            return sessionId.hashCode();
        }

        @Override
        public String toString() {
            return "SessionDetails(sessionId=" + sessionId + ")";
        }
    }

}
