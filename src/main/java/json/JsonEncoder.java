/*
 * Keeps per-class encoder tables and builds Encoder objects that write a value through JsonWriter.
 * Object encoders and value encoders sit in two maps, and registering a class in one removes it
 * from the other. Value encoders for String, Boolean and Date are registered at construction.
 * JsonWriter also gets a fallback encoder, by default one that throws EncodingException naming the
 * value's class. Configuration methods return this for chaining.
 */
package json;

import encoders.Encoder;
import encoders.EncodingContext;
import encoders.EncodingException;
import encoders.ObjectEncoder;
import encoders.ValueEncoder;
import encoders.ValueWriter;

import config.Configurator;
import config.EncoderRegistry;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoder implements EncoderRegistry {
    private static final ObjectEncoder defaultEncoder;
    private static final ValueEncoder stringEncoder;
    private static final ValueEncoder booleanEncoder;
    private static final DateEncoder dateEncoder;

    static {
        defaultEncoder = (value, ctx) -> {
            throwNoEncoder(value, (EncodingContext) ctx);
        };
        stringEncoder = (value, writer) -> {
            encodeString((String) value, (ValueWriter) writer);
        };
        booleanEncoder = (value, writer) -> {
            encodeBoolean((Boolean) value, (ValueWriter) writer);
        };
        dateEncoder = new DateEncoder();
    }

    private final Map objectEncoders;
    private final Map valueEncoders;
    private ObjectEncoder fallbackEncoder;
    private boolean pretty;

    public static void encodeBoolean(Boolean value, ValueWriter writer) throws IOException {
        writer.writeBoolean(value);
    }

    public static void throwNoEncoder(Object value, EncodingContext ctx) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    public static void encodeString(String value, ValueWriter writer) throws IOException {
        writer.writeString(value);
    }

    public JsonEncoder() {
        this.objectEncoders = new HashMap();
        this.valueEncoders = new HashMap();
        this.fallbackEncoder = defaultEncoder;
        this.pretty = false;
        this.registerValueEncoder(String.class, stringEncoder);
        this.registerValueEncoder(Boolean.class, booleanEncoder);
        this.registerValueEncoder(Date.class, dateEncoder);
    }

    /**
     * Each write builds a fresh JsonWriter from the current maps, fallback and pretty flag.
     * Registrations or settings changed after createWriter therefore still apply to later writes.
     */
    public Encoder createWriter() {
        return new Encoder() {
            @Override
            public void write(Object value, Writer writer) throws IOException {
                JsonWriter jsonWriter = new JsonWriter(writer, JsonEncoder.this.objectEncoders, JsonEncoder.this.valueEncoders, JsonEncoder.this.fallbackEncoder, JsonEncoder.this.pretty);
                jsonWriter.writeValue(value, false);
                jsonWriter.finish();
            }

            @Override
            public String encode(Object value) {
                StringWriter output = new StringWriter();

                try {
                    this.write(value, output);
                } catch (IOException e) {
                    // writing into a StringWriter does not fail
                }

                return output.toString();
            }
        };
    }

    public JsonEncoder configure(Configurator configurator) {
        configurator.configure(this);
        return this;
    }

    public JsonEncoder setPretty(boolean pretty) {
        this.pretty = pretty;
        return this;
    }

    @Override
    public JsonEncoder registerEncoder(Class clazz, ObjectEncoder encoder) {
        this.objectEncoders.put(clazz, encoder);
        this.valueEncoders.remove(clazz);
        return this;
    }

    public JsonEncoder registerValueEncoder(Class clazz, ValueEncoder encoder) {
        this.valueEncoders.put(clazz, encoder);
        this.objectEncoders.remove(clazz);
        return this;
    }

    /**
     * Formats dates in UTC with millisecond precision and a literal trailing Z, using one static
     * SimpleDateFormat shared by every instance.
     */
    private static final class DateEncoder implements ValueEncoder {
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        public void encode(Date date, ValueWriter writer) throws IOException {
            writer.writeString(dateFormat.format(date));
        }

        @Override
        public void encode(Object object, Object writer) throws IOException {
            this.encode((Date) object, (ValueWriter) writer);
        }
    }
}
