/*
 * Static factories that each call one android.view.textclassifier builder constructor and return
 * the new builder, passing arguments through unchanged. No state is kept and calls need no order;
 * the six void methods have empty bodies.
 */
package androidx.tracing;

import android.view.textclassifier.TextClassification;
import android.view.textclassifier.TextClassificationContext;
import android.view.textclassifier.TextClassifier;
import android.view.textclassifier.TextLinks;
import android.view.textclassifier.TextSelection;

public final class Trace$$ExternalSyntheticApiModelOutline0 {
    public static TextClassification.Builder m() {
        return new TextClassification.Builder();
    }

    public static TextClassification.Request.Builder m(CharSequence text, int startIndex, int endIndex) {
        return new TextClassification.Request.Builder(text, startIndex, endIndex);
    }

    public static TextClassificationContext.Builder m(String packageName, String widgetType) {
        return new TextClassificationContext.Builder(packageName, widgetType);
    }

    public static TextClassifier.EntityConfig.Builder m_2() {
        return new TextClassifier.EntityConfig.Builder();
    }

    /**
     * When the argument's static type is String, overload resolution picks this method over the
     * CharSequence one, so a plain String yields a TextLinks.Builder.
     */
    public static TextLinks.Builder m(String fullText) {
        return new TextLinks.Builder(fullText);
    }

    /**
     * Chosen only when the argument's static type is not String, such as a CharSequence variable
     * or an explicit cast.
     */
    public static TextLinks.Request.Builder m(CharSequence text) {
        return new TextLinks.Request.Builder(text);
    }

    public static TextSelection.Builder m(int startIndex, int endIndex) {
        return new TextSelection.Builder(startIndex, endIndex);
    }

    public static TextSelection.Request.Builder m_3(CharSequence text, int startIndex, int endIndex) {
        return new TextSelection.Request.Builder(text, startIndex, endIndex);
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void m_4() {
    }

    public static void m$1() {
    }

    public static void m$2() {
    }

    public static void m$3() {
    }

    public static void m$4() {
    }

    public static void m$5() {
    }
}
