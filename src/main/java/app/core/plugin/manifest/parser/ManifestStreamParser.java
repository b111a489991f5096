/*
 * Reads a compiled Android XML file fully into memory, then walks its chunks one at a time through
 * next(). String pool and resource map chunks fill the lookup tables without producing events.
 * Namespace, start tag, end tag and text chunks update the shared current-event fields that the
 * XmlPullParser getters read. Namespaces are kept as a stack that prefix and count lookups search.
 * Parsing is forward only: there is no reset, and setInput, setFeature and setProperty all throw.
 */
package app.core.plugin.manifest.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over a compiled (binary) Android XML file such as an apk's AndroidManifest.xml:
 * string pool, resource map, namespace, element and text chunks.
 */
public class ManifestStreamParser implements XmlPullParser {
    /**
     * Values of the 16-bit type field at the start of every chunk. CHUNK_XML must open the file;
     * next() handles the others.
     */
    public static final int CHUNK_XML = 0x0003;
    public static final int CHUNK_STRING_POOL = 0x0001;
    public static final int CHUNK_RESOURCE_MAP = 0x0180;
    public static final int CHUNK_START_NAMESPACE = 0x0100;
    public static final int CHUNK_END_NAMESPACE = 0x0101;
    public static final int CHUNK_START_TAG = 0x0102;
    public static final int CHUNK_END_TAG = 0x0103;
    public static final int CHUNK_TEXT = 0x0104;

    /**
     * Attribute value type codes, equal to the matching android.util.TypedValue constants.
     * getAttributeValue formats values by them.
     */
    public static final int TYPE_REFERENCE = 0x01;
    public static final int TYPE_ATTRIBUTE = 0x02;
    public static final int TYPE_STRING = 0x03;
    public static final int TYPE_FLOAT = 0x04;
    public static final int TYPE_INT_DEC = 0x10;
    public static final int TYPE_INT_HEX = 0x11;
    public static final int TYPE_INT_BOOLEAN = 0x12;

    /**
     * Little-endian view over the whole file. Its position is always the start of the next chunk
     * that next() will read.
     */
    public ByteBuffer data;
    /**
     * Stays empty until a string pool chunk is read. Indices outside it resolve to null through
     * getString.
     */
    public String[] strings = new String[0];
    /**
     * Resource ids, indexed by an attribute's name string index; getAttributeNameResource reads
     * them.
     */
    public int[] resourceIds = new int[0];
    public boolean closeInput;

    public int eventType = START_DOCUMENT;
    /**
     * Number of open elements. Incremented at START_TAG; decremented only on the call after
     * END_TAG, so the end tag reports the same depth as its start tag.
     */
    public int depth = 0;
    public int lineNumber = -1;
    public String name;
    public String namespace;
    public String text;
    // per attribute: namespace, name, raw value, value type, value data (string pool indices or -1)
    public int[] attributes = new int[0];
    /**
     * Zero-based indices into the current tag's attributes. The file stores them one-based, so a
     * stored 0 becomes -1, meaning none.
     */
    public int idAttribute = -1;
    public int classAttribute = -1;
    public int styleAttribute = -1;
    /**
     * Set when END_TAG is returned so that the next call to next() lowers depth first.
     */
    public boolean pendingEndTag;
    // prefix/uri string indices and declaring element depth of the namespaces declared so far, in declaration order
    public List<int[]> namespaces = new ArrayList<>();

    /**
     * Reads the whole stream. With closeInput the stream is closed afterwards; otherwise the caller
     * keeps it.
     */
    public ManifestStreamParser(InputStream is, boolean closeInput) throws IOException {
        this.closeInput = closeInput;
        // The whole stream is copied into memory in 8 KB reads, because chunk offsets are absolute
        // positions in the file.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int read;
        try {
            while ((read = is.read(buf)) != -1) {
                bos.write(buf, 0, read);
            }
        } finally {
            // Sits in finally, so with closeInput the stream is closed even when a read fails.
            if (closeInput) {
                is.close();
            }
        }
        data = ByteBuffer.wrap(bos.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        // The file header must be at least 8 bytes long and carry type CHUNK_XML; anything else is
        // rejected before parsing begins.
        if (data.remaining() < 8 || (data.getShort(0) & 0xFFFF) != CHUNK_XML) {
            throw new IOException("not a binary xml file.");
        }
        // Skips the file header, using its 16-bit size at offset 2, so that next() starts at the
        // first inner chunk.
        data.position(data.getShort(2) & 0xFFFF);
    }

    /**
     * Negative indices, including the -1 marking an absent string, return null instead of
     * throwing.
     */
    public String getString(int index) {
        return index >= 0 && index < strings.length ? strings[index] : null;
    }

    /**
     * Reads the pool header fields: string count at +8, flags at +16, and the offset of the string
     * data at +20. The offset table of each string follows the header.
     */
    public final void readStringPool(int chunkStart, int chunkSize) {
        int count = data.getInt(chunkStart + 8);
        int flags = data.getInt(chunkStart + 16);
        int stringsStart = data.getInt(chunkStart + 20);
        // Bit 8 of the flags selects UTF-8 storage; otherwise strings are UTF-16.
        boolean utf8 = (flags & (1 << 8)) != 0;
        int headerSize = data.getShort(chunkStart + 2) & 0xFFFF;
        strings = new String[count];
        for (int i = 0; i < count; i++) {
            // The table entry is relative to the string data, which itself is relative to the
            // chunk start.
            int offset = chunkStart + stringsStart + data.getInt(chunkStart + headerSize + i * 4);
            if (utf8) {
                // utf-16 length, then utf-8 byte length, each 1 or 2 bytes
                int pos = offset;
                // The first length is a UTF-16 character count that is not used here. When its
                // high bit is set it spans 2 bytes, otherwise 1.
                pos += (data.get(pos) & 0x80) != 0 ? 2 : 1;
                int len = data.get(pos) & 0xFF;
                // A byte length with its high bit set spans two bytes. For example, 0x81 then 0x05
                // gives ((0x01) << 8) | 0x05 = 261 bytes.
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7F) << 8) | (data.get(pos + 1) & 0xFF);
                    pos += 2;
                } else {
                    pos += 1;
                }
                byte[] bytes = new byte[len];
                for (int j = 0; j < len; j++) {
                    bytes[j] = data.get(pos + j);
                }
                // Exactly len bytes are decoded; no terminator is read.
                strings[i] = new String(bytes, Charset.forName("UTF-8"));
            } else {
                int pos = offset;
                int len = data.getShort(pos) & 0xFFFF;
                pos += 2;
                // A 16-bit length with its high bit set continues into the next unit. For example,
                // 0x8001 then 0x0000 gives (1 << 16) | 0 = 65536 characters.
                if ((len & 0x8000) != 0) {
                    len = ((len & 0x7FFF) << 16) | (data.getShort(pos) & 0xFFFF);
                    pos += 2;
                }
                char[] chars = new char[len];
                for (int j = 0; j < len; j++) {
                    // Each UTF-16 unit is read little-endian and cast straight to a char.
                    chars[j] = (char) data.getShort(pos + j * 2);
                }
                strings[i] = new String(chars);
            }
        }
    }

    @Override
    public int next() throws XmlPullParserException, IOException {
        // Applies the depth drop deferred from the previous END_TAG before anything else, so depth
        // is right even when the document has ended.
        if (pendingEndTag) {
            pendingEndTag = false;
            depth--;
        }
        // Once the end is reached, every later call keeps returning END_DOCUMENT.
        if (eventType == END_DOCUMENT) {
            return END_DOCUMENT;
        }
        // Each chunk begins with an 8-byte header: type at +0, header size at +2, and total size
        // at +4.
        while (data.remaining() >= 8) {
            int chunkStart = data.position();
            int type = data.getShort(chunkStart) & 0xFFFF;
            int headerSize = data.getShort(chunkStart + 2) & 0xFFFF;
            int chunkSize = data.getInt(chunkStart + 4);
            // A size under 8 would never advance the position, and one past the limit would read
            // outside the file, so both stop parsing.
            if (chunkSize < 8 || chunkStart + chunkSize > data.limit()) {
                throw new XmlPullParserException("bad chunk at " + chunkStart);
            }
            // The position moves past the chunk before it is handled. Each continue therefore
            // lands on the next chunk, and field reads use absolute offsets from chunkStart.
            data.position(chunkStart + chunkSize);
            if (type == CHUNK_STRING_POOL) {
                readStringPool(chunkStart, chunkSize);
                continue;
            }
            if (type == CHUNK_RESOURCE_MAP) {
                // The ids fill the chunk body after its header, 4 bytes each. A 24-byte chunk with
                // an 8-byte header holds 4 ids.
                resourceIds = new int[(chunkSize - headerSize) / 4];
                for (int i = 0; i < resourceIds.length; i++) {
                    resourceIds[i] = data.getInt(chunkStart + headerSize + i * 4);
                }
                continue;
            }
            // Chunk types outside the namespace-to-text range are skipped without producing an
            // event.
            if (type < CHUNK_START_NAMESPACE || type > CHUNK_TEXT) {
                continue;
            }
            // Every node chunk carries its source line at +8; the node's own data begins after its
            // header.
            lineNumber = data.getInt(chunkStart + 8);
            int ext = chunkStart + headerSize;
            if (type == CHUNK_START_NAMESPACE) {
                // Stores prefix index, uri index, and depth + 1, which is the depth of the element
                // this declaration belongs to.
                namespaces.add(new int[]{data.getInt(ext), data.getInt(ext + 4), depth + 1});
                continue;
            }
            if (type == CHUNK_END_NAMESPACE) {
                // Namespace ends arrive innermost first, so popping the last entry removes the
                // matching declaration.
                if (!namespaces.isEmpty()) {
                    namespaces.remove(namespaces.size() - 1);
                }
                continue;
            }
            if (type == CHUNK_START_TAG) {
                namespace = getString(data.getInt(ext));
                name = getString(data.getInt(ext + 4));
                // The attribute start offset is relative to the node data, not to the chunk; each
                // entry is attributeSize bytes long.
                int attributeStart = data.getShort(ext + 8) & 0xFFFF;
                int attributeSize = data.getShort(ext + 10) & 0xFFFF;
                int attributeCount = data.getShort(ext + 12) & 0xFFFF;
                // The id, class and style slots are stored one-based. Subtracting 1 gives a
                // zero-based index, or -1 when the slot is 0.
                idAttribute = (data.getShort(ext + 14) & 0xFFFF) - 1;
                classAttribute = (data.getShort(ext + 16) & 0xFFFF) - 1;
                styleAttribute = (data.getShort(ext + 18) & 0xFFFF) - 1;
                attributes = new int[attributeCount * 5];
                for (int i = 0; i < attributeCount; i++) {
                    // Each entry is read as namespace at +0, name at +4, raw string at +8, value
                    // type byte at +15, and value data at +16. These are packed as five ints per
                    // attribute.
                    int at = ext + attributeStart + i * attributeSize;
                    attributes[i * 5] = data.getInt(at);
                    attributes[i * 5 + 1] = data.getInt(at + 4);
                    attributes[i * 5 + 2] = data.getInt(at + 8);
                    // The type byte is masked to 0–255 so that it compares directly with the TYPE_
                    // constants.
                    attributes[i * 5 + 3] = data.get(at + 15) & 0xFF;
                    attributes[i * 5 + 4] = data.getInt(at + 16);
                }
                text = null;
                depth++;
                eventType = START_TAG;
                return eventType;
            }
            if (type == CHUNK_END_TAG) {
                namespace = getString(data.getInt(ext));
                name = getString(data.getInt(ext + 4));
                attributes = new int[0];
                text = null;
                // depth is not lowered here; the next call does it, keeping getDepth equal to the
                // element's depth while END_TAG is the current event.
                pendingEndTag = true;
                eventType = END_TAG;
                return eventType;
            }
            // text
            text = getString(data.getInt(ext));
            // Text nodes carry no name, namespace or attributes, so leftovers from the previous
            // tag are cleared.
            name = null;
            namespace = null;
            attributes = new int[0];
            eventType = TEXT;
            return eventType;
        }
        // Reached when fewer than 8 bytes remain, including when trailing bytes are too short to
        // form a chunk header.
        eventType = END_DOCUMENT;
        return eventType;
    }

    /**
     * A null ns matches the name in any namespace. Attributes without a namespace report "", so
     * passing "" finds only those. Outside START_TAG the count is -1 and the result is -1.
     */
    public final int attributeIndex(String ns, String attrName) {
        for (int i = 0; i < getAttributeCount(); i++) {
            if (attrName.equals(getAttributeName(i))) {
                String attrNs = getAttributeNamespace(i);
                if (ns == null || ns.equals(attrNs)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns 0 when the name's string index has no entry in the resource map.
     */
    public int getAttributeNameResource(int index) {
        int nameIndex = attributes[index * 5 + 1];
        return nameIndex >= 0 && nameIndex < resourceIds.length ? resourceIds[nameIndex] : 0;
    }

    public int getAttributeValueType(int index) {
        return attributes[index * 5 + 3];
    }

    public int getAttributeValueData(int index) {
        return attributes[index * 5 + 4];
    }

    @Override
    public String getAttributeValue(int index) {
        int raw = attributes[index * 5 + 2];
        int valueType = attributes[index * 5 + 3];
        int valueData = attributes[index * 5 + 4];
        // A raw string, when present, wins over the typed value, so the text written in the source
        // is returned as is.
        if (raw != -1) {
            return getString(raw);
        }
        switch (valueType) {
            case TYPE_STRING:
                return getString(valueData);
            case TYPE_REFERENCE:
                // For example, a reference with data 0x7f010001 formats as "@7f010001"; an
                // attribute reference uses "?" in the same way.
                return "@" + Integer.toHexString(valueData);
            case TYPE_ATTRIBUTE:
                return "?" + Integer.toHexString(valueData);
            case TYPE_FLOAT:
                return String.valueOf(Float.intBitsToFloat(valueData));
            case TYPE_INT_HEX:
                return "0x" + Integer.toHexString(valueData);
            case TYPE_INT_BOOLEAN:
                return valueData != 0 ? "true" : "false";
            default:
                return String.valueOf(valueData);
        }
    }

    @Override
    public String getAttributeValue(String ns, String attrName) {
        int index = attributeIndex(ns, attrName);
        return index == -1 ? null : getAttributeValue(index);
    }

    @Override
    public int getAttributeCount() {
        // Attributes exist only on START_TAG; any other event reports -1, as XmlPullParser
        // specifies.
        return eventType == START_TAG ? attributes.length / 5 : -1;
    }

    @Override
    public String getAttributeNamespace(int index) {
        // An attribute with no namespace gets "" rather than null, so the equals check in
        // attributeIndex can match ns "".
        String ns = getString(attributes[index * 5]);
        return ns == null ? "" : ns;
    }

    @Override
    public String getAttributeName(int index) {
        return getString(attributes[index * 5 + 1]);
    }

    @Override
    public String getAttributePrefix(int index) {
        return prefixOfUri(attributes[index * 5]);
    }

    /**
     * Searches from the newest declaration back, so an inner declaration of the same uri shadows
     * an outer one. Returns null when the uri was never declared.
     */
    public final String prefixOfUri(int uriIndex) {
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            if (namespaces.get(i)[1] == uriIndex) {
                return getString(namespaces.get(i)[0]);
            }
        }
        return null;
    }

    @Override
    public String getAttributeType(int index) {
        return "CDATA";
    }

    @Override
    public boolean isAttributeDefault(int index) {
        return false;
    }

    @Override
    public int getEventType() {
        return eventType;
    }

    @Override
    public int nextToken() throws XmlPullParserException, IOException {
        // There are no comment or whitespace-only tokens here, so nextToken yields the same events
        // as next.
        return next();
    }

    @Override
    public void require(int type, String ns, String attrName) throws XmlPullParserException {
        // A null ns or attrName skips that check. The current namespace is "" when the tag has
        // none.
        if (type != eventType || (ns != null && !ns.equals(getNamespace()))
                || (attrName != null && !attrName.equals(getName()))) {
            throw new XmlPullParserException("expected " + TYPES[type] + " " + getPositionDescription());
        }
    }

    @Override
    public String nextText() throws XmlPullParserException, IOException {
        // After the text, exactly one END_TAG must follow. An element with no text returns "" and
        // leaves the parser on its END_TAG.
        if (eventType != START_TAG) {
            throw new XmlPullParserException("parser must be on START_TAG to read next text " + getPositionDescription());
        }
        int type = next();
        if (type == TEXT) {
            String result = text;
            if (next() != END_TAG) {
                throw new XmlPullParserException("event TEXT must be immediately followed by END_TAG " + getPositionDescription());
            }
            return result;
        } else if (type == END_TAG) {
            return "";
        }
        throw new XmlPullParserException("parser must be on START_TAG or TEXT to read text " + getPositionDescription());
    }

    @Override
    public int nextTag() throws XmlPullParserException, IOException {
        int type = next();
        // A single whitespace-only text node is skipped before the tag is required.
        if (type == TEXT && isWhitespace()) {
            type = next();
        }
        if (type != START_TAG && type != END_TAG) {
            throw new XmlPullParserException("expected start or end tag " + getPositionDescription());
        }
        return type;
    }

    @Override
    public void setFeature(String feature, boolean state) throws XmlPullParserException {
        throw new XmlPullParserException("setFeature is not supported.");
    }

    @Override
    public boolean getFeature(String feature) {
        // Reports namespace processing as on, since namespaces are resolved from the file's own
        // tables. Every other feature is off.
        return FEATURE_PROCESS_NAMESPACES.equals(feature);
    }

    @Override
    public void setProperty(String property, Object value) throws XmlPullParserException {
        throw new XmlPullParserException("setProperty is not supported.");
    }

    @Override
    public Object getProperty(String property) {
        return null;
    }

    @Override
    public void setInput(Reader in) throws XmlPullParserException {
        throw new XmlPullParserException("setInput is not supported.");
    }

    @Override
    public void setInput(InputStream inputStream, String inputEncoding) throws XmlPullParserException {
        throw new XmlPullParserException("setInput is not supported.");
    }

    @Override
    public String getInputEncoding() {
        return null;
    }

    @Override
    public void defineEntityReplacementText(String entityName, String replacementText) throws XmlPullParserException {
        throw new XmlPullParserException("defineEntityReplacementText is not supported.");
    }

    @Override
    public int getNamespaceCount(int depth) {
        // Counts declarations whose element depth is at most depth. Because the list is in
        // declaration order with growing depths, the loop stops at the first deeper one. For
        // example, entries at depths 1, 1 and 2 give a count of 2 for depth 1.
        int count = 0;
        for (int[] ns : namespaces) {
            if (ns[2] > depth) {
                break;
            }
            count++;
        }
        return count;
    }

    @Override
    public String getNamespacePrefix(int pos) throws XmlPullParserException {
        return getString(namespaces.get(pos)[0]);
    }

    @Override
    public String getNamespaceUri(int pos) throws XmlPullParserException {
        return getString(namespaces.get(pos)[1]);
    }

    @Override
    public String getNamespace(String prefix) {
        // Searches newest first, so the innermost binding of a prefix wins.
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String p = getString(namespaces.get(i)[0]);
            if (p != null && p.equals(prefix)) {
                return getString(namespaces.get(i)[1]);
            }
        }
        return null;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public String getPositionDescription() {
        return "binary XML line #" + lineNumber;
    }

    @Override
    public int getLineNumber() {
        return lineNumber;
    }

    @Override
    public int getColumnNumber() {
        return -1;
    }

    @Override
    public boolean isWhitespace() throws XmlPullParserException {
        // Also counts as whitespace when no text is current, for example on a tag event.
        return text == null || text.trim().length() == 0;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public char[] getTextCharacters(int[] holderForStartAndLength) {
        if (text == null) {
            return null;
        }
        // The returned array is a new copy of the whole text, so the start is always 0 and the
        // length is the text's length.
        holderForStartAndLength[0] = 0;
        holderForStartAndLength[1] = text.length();
        return text.toCharArray();
    }

    @Override
    public String getNamespace() {
        // Absent namespaces read as "", matching getAttributeNamespace.
        return namespace == null ? "" : namespace;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getPrefix() {
        // Prefixes of elements are not resolved; only attribute prefixes are, through prefixOfUri.
        return null;
    }

    @Override
    public boolean isEmptyElementTag() throws XmlPullParserException {
        // Start and end tags always arrive as separate chunks, so a tag is never reported as
        // empty.
        return false;
    }
}
