/*
 * Methods b and c each get an intercepted object from de.b_2.c and pass it to i_2.b with
 * p_2.a(a0_2.a); c first builds that object from the block, receiver and completion through
 * de.b_2.a. When either step throws, a hands the completion a failure wrapped by q_2.a and p_2.a
 * through g, then throws the same error again.
 */
package df;

import ce.e_2;

import cf.i_2;

import yd.a0_2;
import yd.p_2;
import yd.q_2;

public abstract class a_2 {
    // Resumes the completion with the failure, then throws it again
    private static final void a(e_2 completion, Throwable error) {
        try {
            p_2.a_2 companion = p_2.t;
            completion.g(p_2.a(q_2.a(error)));
            throw error;
        } catch (Throwable thrown) {
            // The throw above lands here too, so the original error, or anything g throws, leaves
            // unchanged whatever its checked type.
            throw rethrow(thrown);
        }
    }

    public static final void b(e_2 continuation, e_2 completion) {
        try {
            e_2 intercepted = de.b_2.c(continuation);
            p_2.a_2 companion = p_2.t;
            i_2.b(intercepted, p_2.a(a0_2.a));
            return;
        } catch (Throwable e) {
            a(completion, e);
            return;
        }
    }

    public static final void c(le.p_2 block, Object receiver, e_2 completion) {
        try {
            e_2 intercepted = de.b_2.c(de.b_2.a(block, receiver, completion));
            p_2.a_2 companion = p_2.t;
            i_2.b(intercepted, p_2.a(a0_2.a));
            return;
        } catch (Throwable e) {
            a(completion, e);
            return;
        }
    }

    // Throws a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable leaves as it is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
