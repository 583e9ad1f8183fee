/*
 * Runs a two-argument block with a receiver, taking one of two routes. Method a calls it against
 * the completion returned by h_2.a, inside context state set by k0_2.i and restored afterwards. It
 * passes any throwable, or any result other than de.b_2.e(), to that completion's g. Method b
 * calls the block against the scope, passes the result to scope.x0 and turns the answer into a
 * return value. It gives back de.b_2.e() when either the block or x0 answers with the suspended
 * marker.
 */
package df;

import ce.e_2;
import ce.i_2;

import cf.k0_2;
import cf.z_2;

import ee.h_2;

import app.functions.p_2;

import me.d0_2;

import xe.a0_2;
import xe.b2_2;

import yd.q_2;

public abstract class b_2 {
    // Runs the block at once in the completion's context and resumes the completion unless it suspended
    public static final void a(p_2 block, Object receiver, e_2 completion) {
        e_2 probedCompletion = h_2.a(completion);
        Object result;
        try {
            i_2 context = probedCompletion.getContext();
            // Keeps the value k0_2.i returns so the finally below can restore it.
            Object previousState = k0_2.i(context, null);
            try {
                h_2.b(probedCompletion);
                // A block that is not an ee.a_2 goes through de.b_2.d; otherwise it is cast with
                // d0_2.b(block, 2) and its m called directly.
                if (!(block instanceof ee.a_2)) {
                    result = de.b_2.d(block, receiver, probedCompletion);
                } else {
                    result = ((p_2) d0_2.b(block, 2)).m(receiver, probedCompletion);
                }
            } finally {
                // Restores the saved state even when the block throws, before the catch reports
                // the error.
                k0_2.f(context, previousState);
            }
        } catch (Throwable e) {
            yd.p_2.a_2 companion = yd.p_2.t;
            probedCompletion.g(yd.p_2.a(q_2.a(e)));
            return;
        }
        // When the block returned de.b_2.e(), the completion is not called here.
        if (result != de.b_2.e()) {
            probedCompletion.g(yd.p_2.a(result));
        }
    }

    // Runs the block in the scope coroutine and returns its final state, or the suspended marker
    public static final Object b(z_2 scope, Object receiver, p_2 block) {
        try {
            Object result;
            try {
                if (!(block instanceof ee.a_2)) {
                    result = de.b_2.d(block, receiver, scope);
                } else {
                    result = ((p_2) d0_2.b(block, 2)).m(receiver, scope);
                }
            } catch (Throwable e) {
                // A throwing block becomes an a0_2 carrying the throwable, so it passes through
                // scope.x0 like any other result.
                result = new a0_2(e, false, 2, null);
            }
            Object returned;
            if (result == de.b_2.e()) {
                returned = de.b_2.e();
            } else {
                Object state = scope.x0(result);
                // An x0 answer of b2_2.b is reported as the suspended marker.
                if (state == b2_2.b) {
                    returned = de.b_2.e();
                } else {
                    if (state instanceof a0_2) {
                        // A final state of type a0_2 throws the throwable it carries in field a,
                        // rather than returning it.
                        throw ((a0_2) state).a;
                    }
                    // Any other state is returned after b2_2.h unwraps it.
                    returned = b2_2.h(state);
                }
            }
            return returned;
        } catch (Throwable thrown) {
            // Passes the throwable on without needing a throws clause.
            throw rethrow(thrown);
        }
    }

    // Throws a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
