/*
 * Holds one SVN property as a name, raw bytes and a binary flag, with factories that decide the
 * flag. Text values are encoded through PropertyCodec, and raw bytes are checked by
 * BinaryDetector. Helpers convert between maps of name to bytes and lists or maps of SvnProperty.
 * Text is read back through PropertyCodec or a strict UTF-8 decoder.
 */
package talvatra;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.jetbrains.annotations.Nullable;

public class SvnProperty {
    @Nullable
    public static byte[] toBytes(String value) {
        return PropertyCodec.encode(value);
    }

    @Nullable
    public static String decodeValue(byte[] value) {
        return PropertyCodec.decode(value);
    }

    public static boolean isSvnInternal(SvnProperty property) {
        return isSvnInternalName(property.name);
    }

    public static boolean isSvnInternalName(String propertyName) {
        return PropertyCodec.isSvnInternal(propertyName);
    }

    /**
     * Null-safe prefix check.
     */
    public static boolean isEntryName(String name) {
        return name != null && name.startsWith("svn:entry:");
    }

    public static SvnProperty fromRecord(PropertyRecord event) {
        final String name = event.getName();
        final PropertyValue prop = PropertyValue.create(name, event.getValue());

        return create(name, prop);
    }

    /**
     * A null value gives a property with no bytes, and a text value becomes encoded bytes marked
     * as text. Bytes from a binary value are checked again by content, so they may end up marked
     * as text.
     */
    public static SvnProperty create(String name, PropertyValue property) {
        if (property == null) {
            return create(name, null, false);
        }
        if (!property.isBinary()) {
            return create(name, toBytes(property.getText()), false);
        }

        return create(name, property.getBytes());
    }

    /**
     * BinaryDetector decides the flag from the content. If reading fails with an IOException, the
     * value is kept as text.
     */
    public static SvnProperty create(String name, byte[] value) {
        if (value == null) {
            return create(name, null, false);
        }

        try {
            final ByteArrayInputStream io = new ByteArrayInputStream(value);
            return BinaryDetector.isBinary(io) ? create(name, value, true) : new SvnProperty(name, value, false);
        } catch (IOException e) {
            // fall back to a text value
        }
        return new SvnProperty(name, value, false);
    }

    public static SvnProperty create(String name, byte[] value, boolean binary) {
        return new SvnProperty(name, value, binary);
    }

    /**
     * Keys must be Strings and values byte arrays; the list follows the map's iteration order.
     */
    public static List listFromMap(Map properties) {
        final List list = new ArrayList(properties.size());
        for (Iterator it = properties.entrySet().iterator(); it.hasNext(); ) {
            final Entry entry = (Entry) it.next();
            final String name = (String) entry.getKey();
            final byte[] value = (byte[]) entry.getValue();

            final SvnProperty prop = create(name, value);
            list.add(prop);
        }
        return list;
    }

    /**
     * The LinkedHashMap keeps the source iteration order, with each name mapped to its
     * SvnProperty.
     */
    public static Map propertiesFromMap(Map values) {
        final Map properties = new LinkedHashMap(values.size());
        for (Iterator it = values.entrySet().iterator(); it.hasNext(); ) {
            final Entry entry = (Entry) it.next();

            properties.put(entry.getKey(), create((String) entry.getKey(), (byte[]) entry.getValue()));
        }
        return properties;
    }

    /**
     * A repeated name keeps its first position but takes the last value. The values are the arrays
     * returned by getValue.
     */
    public static Map mapFromList(Collection properties) {
        final Map map = new LinkedHashMap(properties.size());
        for (Iterator it = properties.iterator(); it.hasNext(); ) {
            final SvnProperty prop = (SvnProperty) it.next();

            map.put(prop.getName(), prop.getValue());
        }
        return map;
    }

    /**
     * Leaves the name and value null and binary false.
     */
    protected SvnProperty() {
    }

    /**
     * Copies the array, so later changes to the caller's array do not reach this property; a null
     * value stays null.
     */
    private SvnProperty(String name, byte[] value, boolean binary) {
        this.name = name;
        if (value != null) {
            this.value = new byte[value.length];
            System.arraycopy(value, 0, this.value, 0, value.length);
        }
        this.binary = binary;
    }

    @Override
    public String toString() {
        return name;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isBinary() {
        return binary;
    }

    /**
     * Gives null when there is no value or when the value is binary.
     */
    @Nullable
    public final String getTextValue() {
        if (value == null) {
            return null;
        }
        if (!binary) {
            return decodeValue(value);
        }
        return null;
    }

    /**
     * Strict decoding: malformed UTF-8 throws InvalidPathException instead of being replaced. The
     * binary flag is ignored here.
     */
    @Nullable
    public final String getUtf8Value() {
        if (value == null) {
            return null;
        }
        try {
            final CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder();
            decoder.onMalformedInput(CodingErrorAction.REPORT);
            return decoder.decode(ByteBuffer.wrap(value)).toString();
        } catch (CharacterCodingException e) {
            throw new InvalidPathException(e);
        }
    }

    /**
     * Stores the array as given, with no copy, unlike the constructor.
     */
    public final void setValue(@Nullable byte[] value, boolean binary) {
        this.binary = binary;
        this.value = value;
    }

    public final byte[] getValue() {
        return value;
    }

    private boolean binary;
    private String name;
    private byte[] value;
}
