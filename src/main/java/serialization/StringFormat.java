package serialization;

import internal.DecodeMode;
import internal.Encoding;
import internal.FormatState;
import internal.Lexer;
import internal.Lexers;
import internal.OutputBuffer;
import internal.StreamingDecoder;

import modules.Modules;
import modules.SerializerModule;

import runtime.ConstructorMarker;

import serial.Deserializer;
import serial.Serializer;

/**
 * String format built from a configuration and a serializer module.
 */
public abstract class StringFormat {
    private final FormatConfiguration configuration;

    private final SerializerModule serializersModule;

    private final FormatState state;

    /**
     * Shared instance built at class load through the marker constructor.
     */
    public static final Default Default = new Default(null);

    private StringFormat(FormatConfiguration configuration, SerializerModule serializersModule) {
        this.configuration = configuration;
        this.serializersModule = serializersModule;
        // Each format instance gets its own FormatState, which is never shared between formats.
        this.state = new FormatState();
    }

    public StringFormat(FormatConfiguration configuration, SerializerModule serializersModule, ConstructorMarker marker) {
        // The marker is ignored; it only gives this constructor a distinct signature.
        this(configuration, serializersModule);
    }

    /**
     * Configuration of this format
     */
    public final FormatConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Serializer module of this format.
     */
    public SerializerModule getSerializersModule() {
        return serializersModule;
    }

    /**
     * State object created together with this format.
     */
    public final FormatState getState() {
        return state;
    }

    /**
     * Decodes the given string with the given deserializer.
     */
    public final Object decodeFromString(Deserializer deserializer, String string) {
        Lexer lexer = Lexers.create(this, string);
        Object result = new StreamingDecoder(this, DecodeMode.OBJ, lexer, deserializer.getDescriptor(), null).decode(deserializer);
        // Reached only when decode returns normally. An exception from decode skips this call.
        lexer.finish();
        return result;
    }

    /**
     * Encodes the given value to a string with the given serializer.
     */
    public final String encodeToString(Serializer serializer, Object value) {
        OutputBuffer result = new OutputBuffer();
        try {
            Encoding.encode(this, result, serializer, value);
            // The return value is computed before the finally block releases the buffer, so this
            // order must stay.
            return result.toString();
        } finally {
            // the buffer is released also when encoding fails
            result.release();
        }
    }

    /**
     * Default instance of [StringFormat] with default configuration.
     */
    public static final class Default extends StringFormat {
        private Default() {
            // Default configuration is paired with the default serializer module.
            super(new FormatConfiguration(false, false, false, false, false, false,
                    null, false, false, null, false, false,
                    null, false, false, false, null, 0x1FFFF, null),
                    Modules.defaultModule(), null);
        }

        public Default(ConstructorMarker marker) {
            this();
        }
    }
}
