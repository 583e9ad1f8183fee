package serialization;

import encoding.CompositeDecoder;
import encoding.Decoder;

/**
 * Decoder that exposes the format it belongs to.
 */
public interface FormatProvider extends Decoder, CompositeDecoder {
    /**
     * Gives decoding code access to the owning format's configuration.
     */
    StringFormat getFormat();
}
